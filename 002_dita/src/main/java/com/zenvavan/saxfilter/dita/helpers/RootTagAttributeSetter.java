/*
 * Sets configured attribute values on the outermost element of a document and passes all other
 * events through. A depth counter rises on each start tag and falls after each end tag, so the
 * root is the tag seen at depth 0; init resets the counter. Each configured name, matched by
 * namespace URI and local name, is added if absent and overwritten if present.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class RootTagAttributeSetter extends BaseFilterImpl {
	@Parameter
	private Map<MarkupName, String> attrs = new HashMap<MarkupName, String>();
	private int depth = 0;

	public RootTagAttributeSetter() {
		super();
	}

	public RootTagAttributeSetter(Map<MarkupName, String> attrs) {
		this.attrs = attrs;
	}

	/**
	 * Arguments are read as name/value pairs: ("a","1","b","2") sets a=1 and b=2. An odd trailing
	 * name is ignored because the loop stops at length - 1.
	 */
	public RootTagAttributeSetter(String... attrs) {
		for (int i = 0; i < attrs.length - 1; i += 2) {
			this.attrs.put(new MarkupName(attrs[i]), attrs[i + 1]);
		}
	}

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		this.depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		Attributes outAtts = atts;
		if (depth == 0) {
			AttributesImpl newAtts = new AttributesImpl(atts);
			for (MarkupName n : attrs.keySet()) {
				int ndx = newAtts.getIndex(n.getUri(), n.getLocalName());
				if (ndx == -1) {
					newAtts.addAttribute(n.getUri(), n.getLocalName(), n.getQName(), "CDATA", attrs.get(n));
				} else {
					newAtts.setValue(ndx, attrs.get(n));
				}
			}
			outAtts = newAtts;
		}
		depth++;
		super.startElement(uri, localName, qName, outAtts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		depth--;
	}

}
