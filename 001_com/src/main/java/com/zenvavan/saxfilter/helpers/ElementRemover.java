package com.zenvavan.saxfilter.helpers;

import com.zenvavan.utils.config.Parameter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simple element remover filter.
 *
 */
public class ElementRemover extends ElementHandler {

	@Parameter
	private MarkupIdentifier matcher;

	public ElementRemover() {
	}

	public ElementRemover(String lname) {
		this.matcher = new MarkupName(lname);
	}

	public ElementRemover(String uri, String lname) {
		this.matcher = new MarkupName(uri, lname);
	}

	public ElementRemover(MarkupIdentifier matcher) {
		this.matcher = matcher;
	}

	@Override
	protected EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {

		// The start element is not passed on, and echoing stays off for the whole content. The
		// default end handler runs after the end element, so that is dropped too. Each match
		// restores the state it saw, so nested matches unwind correctly.
		if (matcher != null && matcher.matches(uri, localName, qName, atts)) {
            // turn off the echoing
            // of events and then return
            // it back on once the
            // handler has turned up.
			boolean wasEchoing = isEchoing();
			setEchoing(false);
			return ((u, l, q) -> setEchoing(wasEchoing));
		}

		// Non-matching start elements must be forwarded explicitly.
		super.startElement(uri, localName, qName, atts);
		return null;
	}

}
