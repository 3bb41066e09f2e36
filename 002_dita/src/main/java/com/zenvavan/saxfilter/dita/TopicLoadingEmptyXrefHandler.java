/*
 * Supplies the text for empty cross-references by reading titles and short descriptions straight
 * from the referenced topic files. getTextKey accepts a reference, hasContent parses its topic
 * file on first use into an in-memory store, and sendText replays the stored element's contents.
 * The stored keys and the lookup keys are built by the same getContentKey(URI, String, String), so
 * both sides agree on their format.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.helpers.GrammarPoolProvider;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class TopicLoadingEmptyXrefHandler extends EmptyXrefHandler {

	private MarkupStorage storage = new MemoryBufferStorage();
	/**
	 * URIs whose topic file has already been parsed, so that each file is read at most once.
	 */
	private Set<URI> loadedTopics = new HashSet<URI>();
	/**
	 * Maps a topic file's URI to the id of its first collected title or shortdesc, used when a
	 * reference names no id.
	 */
	private Map<URI, String> firstTopicIds = new HashMap<URI, String>();

	@Parameter(name = "filterchain:entityResolver")
	private EntityResolver entityResolver;

	@Parameter
	private GrammarPoolProvider grammarPoolProvider;

	/**
	 * Pairs element text with its type
	 */
	private static class TextKey {
		public final DITAReference ref;
		public final String type;

		public TextKey(DITAReference ref, TextType type) {
			this.ref = ref;
			this.type = (type == TextType.SHORTDESC)?"shortdesc":"title";
		}
	}

	@Override
	protected Object getTextKey(DITAReference ref, TextType type)
			throws SAXException, IOException {
		// Only local DITA references with an href and an absolute object URI get a key; any other
		// reference yields null.
		if(ref.isLocalDitaReference() && ref.hasHref() && ref.getObjectURI().isAbsolute()) {
			return new TextKey(ref, type);
		} else {
			return null;
		}
	}

	protected String getContentKey(URI uri, String id, String type) {
		// For example, URI file:/a/t.dita, id t1 and type title give "file:/a/t.dita#t1:title".
		return new StringBuilder(uri.toString()).append("#").append(id).append(":").append(type).toString();
	}

	protected String getContentKey(TextKey key) {
		DITAReference ref = key.ref;
		// The id is taken from the secondary id, then the primary id, and then the first id
		// recorded when the file was loaded.
		String id = (ref.getSecondaryId() != null)?ref.getSecondaryId():(ref.getPrimaryId() != null)?ref.getPrimaryId():firstTopicIds.get(ref.getObjectURI());
		if(id == null) {
			return null;
		}
		return getContentKey(ref.getObjectURI(), id, key.type);
	}

	@Override
	protected boolean hasContent(Object holder) throws SAXException {
		TextKey key = (TextKey) holder;
		DITAReference ref = key.ref;

		if(!loadedTopics.contains(ref.getObjectURI())) {
			// The URI is marked before loading, so a file that fails to parse is not parsed again.
			loadedTopics.add(ref.getObjectURI());
			loadTopicTitles(ref);
		}

		String contentKey = getContentKey(key);
		if(contentKey == null) {
			return false;
		}
		return storage.exists(contentKey);
	}

	@Override
	protected void sendText(Object holder, ContentHandler out)
			throws SAXException, IOException {
		TextKey key = (TextKey) holder;
		storage.send(getContentKey(key), out, MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY);
	}

	protected void loadTopicTitles(final DITAReference ref) throws SAXException {
		try {
			final FileParser p = new FileParser(ref.getObjectURI());
			p.setEntityResolver(entityResolver);
			p.setFeature("http://xml.org/sax/features/validation", false);
			p.setFeature("http://apache.org/xml/features/validation/dynamic", false);
			if(grammarPoolProvider != null) {
				p.setGrammarPoolProvider(grammarPoolProvider);
			}
			// Stores each title under a key built from the topic's URI instead of a topicref id,
			// and records the id of the first stored element.
			TitleCollector c = new TitleCollector(storage) {
				boolean first = true;
				@Override
				protected String getStorageKey(String id, String tag) {
					if(first) {
						firstTopicIds.put(ref.getObjectURI(), id);
						first = false;
					}
					return getContentKey(ref.getObjectURI(), id, tag);
				}
			};
			p.setOutput(c);
			p.execute();
		} catch(Exception e) {
			warning(String.format("Unable to load titles from topic file \"%s\"", ref.getObjectURI()));
		}
	}

}
