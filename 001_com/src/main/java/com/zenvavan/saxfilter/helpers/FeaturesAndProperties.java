package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.filters.AbstractParser;

import org.xml.sax.SAXException;

/**
 * Names of parser features and properties, and settings made of them.
 */
public class FeaturesAndProperties {

	public static final String VALIDATION = "http://xml.org/sax/features/validation";
	public static final String SCHEMA_VALIDATION = "http://apache.org/xml/features/validation/schema";
	public static final String LOAD_DTD_GRAMMAR = "http://apache.org/xml/features/nonvalidating/load-dtd-grammar";
	public static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	/**
	 * Keeps the parser from validating and from loading any external DTD.
	 */
	public static void disableAllValidation(AbstractParser parser) {
		try {
			parser.setFeature(VALIDATION, false);
			parser.setFeature(SCHEMA_VALIDATION, false);
			parser.setFeature(LOAD_DTD_GRAMMAR, false);
			parser.setFeature(LOAD_EXTERNAL_DTD, false);
		} catch (SAXException e) {
			// AbstractParser only records features, so this can't happen.
			throw new IllegalStateException(e);
		}
	}
}
