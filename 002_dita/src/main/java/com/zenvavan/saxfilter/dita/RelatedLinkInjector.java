package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.DitaClassAttr;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Injects links for a topic or map into the appropriate place, creating or appending to 
 * the topic's DITA conformant related-links element if necessary. 
 * This filter injects all data into the FIRST topic - it's NOT a generic fix-all solution.
 * For that kind of functionality, you should extend this or create a new solution that
 * identifies the link-appropriate location(s).
 * <p>
 * You must provide the ID of the topicref and supply a 
 * MarkupStorage implementation (data source) to draw markup from.
 */
public class RelatedLinkInjector extends DITAElementHandler {
   /** Stores the marked up links */
   @Parameter(required=true)
   private MarkupStorage relatedLinksStore;
   
   @Parameter(required=true)
   private String topicrefId;
   
   /**
    * Both are reset in init so one instance can process several documents.
    */
   private boolean injected = false;
   private int topicCount = 0;

   public void init(String filterId, Map<String, Object> params)
         throws FilterInitializationException {
      super.init(filterId, params);
      injected = false;
      topicCount = 0;
   }

   private void injectLinks(boolean withWrapper) throws SAXException {
      // Links are injected at most once per document.
      if (injected) {return;}
      // No stored links: nothing is written, and injected stays false.
      if (!relatedLinksStore.exists(topicrefId)) { return;}
      if (withWrapper) {
         super.startElement("", "related-links", "related-links", 
               new DitaClassAttr(DITAConstants.DC_RELATED_LINKS));
      }
      try {
         relatedLinksStore.send(topicrefId, getContentHandler(), MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY);
      } catch (IOException e) {
         // After a failure the wrapper is still closed and injected is set, so there is no second
         // attempt.
         error(String.format("Unable to inject related links for \"%s\"", topicrefId), e);
      }
      if (withWrapper) {
         super.endElement("", "related-links", "related-links");
      }
      injected = true;
   }
   protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri,
         String localName, String qName, Attributes atts) throws SAXException 
   {
      // Without both required parameters the filter passes everything through.
      if (topicrefId == null || relatedLinksStore == null) {
         super.startElement(uri, localName, qName, atts);
         return null;
      }
      if (dc != null && dc.isOfType(DITAConstants.DC_TOPIC)) {
         topicCount++;
         // A second topic start means the first topic had no related-links before its nested
         // topic. A new wrapper goes here, ahead of the nested topic.
         if (topicCount == 2 && !injected) {
            // First topic had no "related-links" yet; add a new wrapper before the nested topic
            injectLinks(true);
            super.startElement(uri, localName, qName, atts);
            return null;
         }
         if (topicCount == 1) {
            // inject at the end of the first topic if not done yet
            super.startElement(uri, localName, qName, atts);
            // If the first topic has no nested topic, links go in just before its end.
            return beforeEndHandler((euri, elName, eqName) -> 
            {
               if (!injected) {injectLinks(true);}
            });
         }
      } else if (topicCount == 1 && dc != null && dc.isOfType(DITAConstants.DC_RELATED_LINKS) && !injected) {
         super.startElement(uri, localName, qName, atts);
         return beforeEndHandler((euri, elName, eqName) -> 
         {
               injectLinks(false);
         });
      }
      super.startElement(uri, localName, qName, atts);
      return null;
   }
}
