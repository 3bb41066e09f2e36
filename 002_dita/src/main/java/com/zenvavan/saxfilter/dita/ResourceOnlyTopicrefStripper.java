/*
 * Drops each topicref whose processing-role is resource-only, with its whole subtree, by turning
 * echoing off at its start and restoring the earlier state at its end.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResourceOnlyTopicrefStripper extends DITAElementHandler {
   protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri,
         String localName, String qName, Attributes atts) throws SAXException {
      if (dc != null && dc.isOfType(DITAConstants.DC_TOPICREF) && 
            "resource-only".equals(atts.getValue("processing-role"))) 
      {
         // Saving the prior state keeps nested resource-only topicrefs muted until the outermost
         // one closes.
         boolean isEchoing = isEchoing();
         setEchoing(false);
         return (euri, lname, qname) -> setEchoing(isEchoing);
      }
      super.startElement(uri, localName, qName, atts);
      return null;
   }
}
