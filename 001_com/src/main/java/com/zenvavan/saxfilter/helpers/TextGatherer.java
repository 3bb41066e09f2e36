package com.zenvavan.saxfilter.helpers;

import org.xml.sax.SAXException;

/**
 * Collects the character data it receives, and passes it on.
 */
public class TextGatherer extends BaseFilterImpl {

	private StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	/**
	 * The character data received so far.
	 */
	public String getText() {
		return text.toString();
	}
}
