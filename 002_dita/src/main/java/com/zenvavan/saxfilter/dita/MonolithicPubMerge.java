/*
 * Builds one merged document for a map. startDocument reroutes this filter's output through a
 * resource-only topicref stripper into a fork. The fork feeds both the original downstream handler
 * and an in-memory event list. The first element opens an opentopic:map wrapper. Its end handler
 * closes the wrapper, replays the buffered map events through a TopicMerge backed by topicStore,
 * and restores the original output. startDocument must run before any element so that
 * defaultOutput and mapBuffer exist.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.filters.Fork;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.utils.config.Parameter;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The MonolithicPubMerge builds a single document for a publication map.
 * The map content is wrapped in an "opentopic:map" element, after which the
 * buffered map is passed through a TopicMerge to append the stored topics.
 */
public class MonolithicPubMerge extends DITAElementHandler {
   @Parameter(required=true)
   private ProcessedTopicStore topicStore;
   private boolean started = false;
   private List<SAXEvent> mapBuffer;
   /**
    * The downstream handler captured before rerouting; it receives the merged topics and is
    * restored as output at the end.
    */
   private ContentHandler defaultOutput;
   
   public MonolithicPubMerge() {}
   public MonolithicPubMerge(ProcessedTopicStore topicStore) {
      this.topicStore = topicStore;
   }
   public void setTopicStore(ProcessedTopicStore topicStore) {this.topicStore = topicStore;}
   public ProcessedTopicStore getTopicStore() {return this.topicStore;}
   
   public void startDocument() throws SAXException {
      defaultOutput = getContentHandler();
      
      // Remove "resource-only" topicrefs
      ResourceOnlyTopicrefStripper roStripper = new ResourceOnlyTopicrefStripper();
      Fork fork = new Fork();
      fork.setOutput(defaultOutput);
      roStripper.setOutput(fork);
      setOutput(roStripper);
      
      // Buffer map content
      mapBuffer = new LinkedList<SAXEvent>();
      // Every event leaving the stripper is recorded here, so the replay sees the map with
      // resource-only topicrefs already removed.
      SAXEventBuffer mapBufferHandler = new SAXEventBuffer(mapBuffer);
      fork.addChannel(mapBufferHandler);
      // Reset per document so a reused instance opens the wrapper again for the next map.
      started = false;
      super.startDocument();
   }
   protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri, 
         String localName, String qName, Attributes atts) throws SAXException
   {
      super.startElement(uri, localName, qName, atts);
      // Only the first element, the map root, gets the wrapper and the end handler; deeper
      // elements fall through to return null.
      if (!started) {
         started = true;
         getContentHandler().startPrefixMapping(
               "opentopic", "http://www.idiominc.com/opentopic");
         getContentHandler().startElement(
               "http://www.idiominc.com/opentopic", "map", "opentopic:map", 
               new AttributesImpl());
         return beforeEndHandler((endUri, endLocalName, endQName) -> {
            // Close open topic map
            getContentHandler().endElement(
                  "http://www.idiominc.com/opentopic", "map", "opentopic:map");
            getContentHandler().endPrefixMapping("opentopic");
            
            // Pass map buffer through topic merger
            TopicMerge topicMerge = new TopicMerge(topicStore);
            // Drops document start and end from the merger's output, since those events belong to
            // the enclosing stream.
            EventSuppressor docHandler = new EventSuppressor(new SAXEventType[] {
               SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT
            });
            docHandler.setOutput(defaultOutput);
            topicMerge.setOutput(docHandler);
            topicMerge.startDocument();
            for (SAXEvent e : mapBuffer) {e.send(topicMerge);}
            topicMerge.endDocument();
            
            // Cleanup
            mapBuffer.clear();
            // Later events, such as the root's end tag, now bypass the stripper and the buffer.
            setOutput(defaultOutput);
         });
      }
      return null;
   }
}
