/*
 * Replaces each start element's attributes with only those picked out by the configured keep
 * identifiers, copying name, type and value, then passes the element on. With the default empty
 * list every attribute is dropped, and kept attributes appear in the order of keep rather than the
 * source order.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.utils.config.Parameter;

import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class AttributeStripper extends BaseFilterImpl {

	@Parameter
	private List<AttributeIdentifier> keep = Collections.emptyList();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		AttributesImpl newAtts = new AttributesImpl();

		for (AttributeIdentifier att : keep) {
			if (att.matches(uri, localName, qName, atts)) {
				int ndx = att.find(atts);
				newAtts.addAttribute(atts.getURI(ndx), atts.getLocalName(ndx), atts.getQName(ndx), atts.getType(ndx),
						atts.getValue(ndx));
			}

		}

		super.startElement(uri, localName, qName, newAtts);
	}

}
