package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A filter for chain tests: keeps the parameters it was given under its id, and writes its
 * label as an attribute, named by its id, of the root element it passes on.
 */
public class Recorder extends BaseFilterImpl {
	static final Map<String, Recorder> made = new HashMap<String, Recorder>();

	Map<String, Object> params;
	@Parameter int count = -1;
	@Parameter long size;
	@Parameter double ratio;
	@Parameter boolean flag;
	@Parameter URI uri;
	@Parameter List<Integer> numbers;
	@Parameter Set<SAXEventType> events;
	@Parameter Map<MarkupName, Boolean> names;
	@Parameter Class<?> type;
	@Parameter SAXEventType event;
	@Parameter(name = "label") private String text;
	private boolean rootSeen;

	/** A subclass, to be named by a classOverrideParam. */
	public static class Sub extends Recorder {
	}

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		this.params = params;
		made.put(filterId, this);
	}

	String text() {
		return text;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (!rootSeen && text != null) {
			AttributesImpl a = new AttributesImpl(atts);
			a.addAttribute("", getId(), getId(), "CDATA", text);
			atts = a;
		}
		rootSeen = true;
		super.startElement(uri, localName, qName, atts);
	}
}
