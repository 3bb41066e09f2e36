package com.zenvavan.saxfilter.dita;

import java.io.IOException;
import java.net.URI;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/*
 * Repository of contextualized topics: provides writers to store them and
 * sends stored topics to a content handler.
 */
public interface ContextualizedTopicRepository {
	public void sendTopic(String topicId, ContentHandler out) throws IOException, SAXException;
	/**
	 * Stores a topic under topicId so that sendTopic can later send it.
	 */
	public ContentHandler getWriter(String topicId, URI uri) throws IOException;
}
