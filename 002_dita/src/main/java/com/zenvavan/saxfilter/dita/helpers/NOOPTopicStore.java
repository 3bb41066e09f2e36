/*
 * Records topic IDs in insertion order but holds no topic content. getTopicWriter adds the ID and
 * returns a new BaseFilterImpl; exists and sendTopic check membership, and remove drops an ID.
 * sendTopic writes nothing to the destination. It only throws FileNotFoundException for an ID that
 * was never written or has been removed.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.ProcessedTopicStore;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;

import java.io.FileNotFoundException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class NOOPTopicStore implements ProcessedTopicStore {
	private String id = getClass().getSimpleName();
	private Set<String> ids = new LinkedHashSet<String>();

	public String getId() {
		return id;
	}

	/**
	 * A null id keeps the default ID, the class's simple name.
	 */
	public void init(String id, Map<String, Object> params) throws FilterInitializationException {
		if (id != null)
			this.id = id;
	}

	public boolean isDestroyed() {
		return false;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void remove(String id) {
		ids.remove(id);
	}

	@Override
	public boolean exists(String id) {
		return ids.contains(id);
	}

	@Override
	public ContentHandler getTopicWriter(String id, DITAReference reference, boolean resourceOnly)
			throws SAXException {
		ids.add(id);
		return new BaseFilterImpl();
	}

	@Override
	public void sendTopic(String id, ContentHandler destination) throws SAXException, FileNotFoundException {
		if (!ids.contains(id))
			throw new FileNotFoundException();
	}

	@Override
	public void chunkTo(String topicrefId, String parentTopicrefId) {
	}

}
