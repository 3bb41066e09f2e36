package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Interface for transient storage of processed topics.
 * Example applications include topic caching between filter pass and 
 * single-page document creation. 
 */
public interface ProcessedTopicStore extends LifecycleManaged {
   /**
    * Determines if content with the specified topic ID exists. 
    * @param topicId
    */
   public boolean exists(String topicId);
   
   /**
    * Removes any content available for the given topic ID. 
    * @param topicId
    */
   public void remove(String topicId);
   
   /**
    * Sets up a handler for receiving topic data. 
    * @param topicId
    * @param ref reference to the topic. Can be null. 
    * @param replaceExisting if true, overwrite any existing content. 
    * @return
    * @throws SAXException
    * @throws IOException 
    */
   public ContentHandler getTopicWriter(
         String topicId, DITAReference ref, boolean replaceExisting) throws SAXException, IOException;
   
   /**
    * Sends stored topic data to the given consumer. 
    * @param topicId
    * @param consumer
    * @throws SAXException
    * @throws IOException 
    */
   public void sendTopic(String topicId, ContentHandler consumer) throws SAXException, IOException;
   
   /**
    * Records that the stored topic is chunked into the topic of the given parent topicref
    * @param topicId
    * @param parentTopicrefId
    * @throws IOException 
    */
   public void chunkTo(String topicId, String parentTopicrefId) throws IOException;
}
