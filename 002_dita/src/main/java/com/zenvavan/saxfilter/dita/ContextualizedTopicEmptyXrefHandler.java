/*
 * Supplies link text for empty cross-references from stored topic titles and short descriptions in
 * a MarkupStorage. getTextKey turns a reference into a storage key, hasContent checks that the key
 * exists, and sendText writes the stored first element's contents out.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/*
 * Queries a MarkupStorage container for the title or short description
 * text used when rendering links to topics.
 */
public class ContextualizedTopicEmptyXrefHandler extends EmptyXrefHandler {
	@Parameter(required=true)
	private MarkupStorage topicTitleStore;

	public ContextualizedTopicEmptyXrefHandler() {
		super();
	}

	public ContextualizedTopicEmptyXrefHandler(MarkupStorage topicTitleStore) {
		super();
		this.topicTitleStore = topicTitleStore;
	}

	/**
	 * Only local topic references with the puckditaxref scheme get a key: the text after the
	 * scheme name minus its first character, then a colon and the type. For example,
	 * puckditaxref:t1 gives t1:title. Any other reference gets null.
	 */
	private String getStorageKey(DITAReference ref, String type) {
		if (ref.isLocalTopicReference() && "puckditaxref".equals(ref.getObjectURI().getScheme())) {
			String keyPart = StringUtils.substringAfter(ref.asURI().toString(), "puckditaxref").substring(1);
			return new StringBuilder(keyPart).append(":").append(type).toString();
		} else {
			return null;
		}		
	}

	@Override
	protected Object getTextKey(DITAReference ref, TextType type)
			throws SAXException, IOException {
		String typeStr;
		switch (type) {
		case SHORTDESC:
			typeStr = "shortdesc";
			break;
		// Every type other than SHORTDESC uses the title key.
		default:
			typeStr = DITAConstants.ATT_TITLE;
			break;
		}
		return getStorageKey(ref, typeStr);
	}

	@Override
	protected boolean hasContent(Object holder) throws SAXException {
		return topicTitleStore.exists((String)holder);
	}

	@Override
	protected void sendText(Object holder, ContentHandler out)
			throws SAXException, IOException {
		topicTitleStore.send((String)holder, getContentHandler(), MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY);
	}

}
