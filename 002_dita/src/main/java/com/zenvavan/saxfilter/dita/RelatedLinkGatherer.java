package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.filters.Fork;
import com.zenvavan.saxfilter.filters.XSLTransformer;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.NamespaceAwareFilter;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Related link gatherer collects related links data from DITA content.
 * Extracted links are stored in a markup store and referenced by the 
 * provided id. 
 * This class forks the input through an XSLT and a namespace-aware filter 
 * into the markup storage writer.
 */
public class RelatedLinkGatherer extends Fork {
   /** Stores the marked up links */
   @Parameter(required=true)
   private MarkupStorage relatedLinksStore;
   
   /** Generated markup must have this name */
   private static final String LINKS_TAG = "topiclinks";
   
   /**
    * Records the namespace mappings in scope, so each stored fragment can replay them and stand
    * alone.
    */
   private NamespaceAwareFilter nsWatcher = new NamespaceAwareFilter();
   
   /** startDocument adds the watcher, the actual writer, and gears up the XSLT */
   public void startDocument() throws SAXException {
      try {
         XSLTransformer xsl = new XSLTransformer("classpath:/com/zenvavan/saxfilter/dita/related-links.xsl");
         xsl.setOutput(nsWatcher);
         nsWatcher.setOutput(new LinkSink());
         // The XSLT output goes through nsWatcher into LinkSink, which stores each link block.
         addChannel(xsl);
      } catch (URISyntaxException e) {
         throw new SAXException(e);
      }
      super.startDocument();
   }
   
   /** traps the link markup chunks produced by the XSLT */
   private class LinkSink extends ElementHandler {
      protected EndElementHandler doStartElement(String uri, String localName,
            String qName, Attributes atts) throws SAXException {
         super.startElement(uri, localName, qName, atts);
         // Only topiclinks elements in this namespace that carry an id are stored. Everything else
         // is ignored.
         if (MarkupNames.PUCK_DITA_NS.equals(uri) && LINKS_TAG.equals(localName)) {
            String id = atts.getValue("id");
            if (id != null) {
               try {
                  ContentHandler writer = relatedLinksStore.getWriter(id);
                  writer.startDocument();
                  // Prefixes are mapped before the start element so the stored fragment is well
                  // formed.
                  nsWatcher.sendStartMappingEvents(writer);
                  // Must do this last, so that all prefixes are mapped before start element 
                  writer.startElement(uri, localName, qName, atts);
                  return new LinkMarkupHandler(writer); 
               } catch (IOException e) {
                  // The element is then not captured, and null is returned.
                  error("Could not allocate storage for link data", e);
               }
            } 
         }
         return null;
      }
   }
   
   /** Sends the link element content to the writer and closes it at the end */
   private class LinkMarkupHandler implements ElementHandler.EndElementHandler {
      private ContentHandler writer;
      public LinkMarkupHandler(ContentHandler writer) { this.writer = writer;}
      /**
       * Closes in the reverse order of opening: element, prefix mappings, then document.
       */
      public void handleEndElement(String uri, String lname, String qname)
            throws SAXException {
         writer.endElement(uri, lname, qname);
         nsWatcher.sendEndMappingEvents(writer);
         writer.endDocument();
      }
      public ContentHandler getElementContentHandler() {
         return writer;
      }
   }
}
