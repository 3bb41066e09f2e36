package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;

import org.xml.sax.Attributes;

/**
 * If something matches a SAX event.
 *
 */
public interface MarkupIdentifier {

	/**
	 * Events other than those an implementation recognizes simply do not match.
	 */
	public boolean matches(SAXEvent evt);

	/**
	 * qName and atts may be null; MarkupName passes null for both.
	 */
	public boolean matches(String uri, String localName, String qName,
			Attributes atts);
	
	/**
	 * Looks up the index of the given attribute if present, or -1 if not.
	 * 
	 * @param atts the attributes found
	 * @return the corresponding index or -1
	 */
	public int find(Attributes atts);

}
