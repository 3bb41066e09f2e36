package com.zenvavan.saxfilter.helpers;

import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathFactoryImpl;

/**
 * Loads a global instance of a JAXP {@code XPathFactory}.
 * 
 */
public class XPathFactoryLoader {

	/**
	 * Saxon's implementation is instantiated directly rather than through XPathFactory.newInstance
	 * lookup.
	 */
	public static final XPathFactory FACTORY;

	static {
		// use saxon by default
		FACTORY = new XPathFactoryImpl();
	}
}
