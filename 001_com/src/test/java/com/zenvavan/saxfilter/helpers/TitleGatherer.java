package com.zenvavan.saxfilter.helpers;

import com.zenvavan.utils.config.Parameter;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A chain step for tests: adds the text of each title element, less its b elements, to texts.
 */
public class TitleGatherer extends ElementHandler {

	@Parameter
	private List<String> texts;

	@Override
	protected EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		super.startElement(uri, localName, qName, atts);
		return "title".equals(localName) ? textGatherer(texts::add, new ElementRemover("b")) : null;
	}
}
