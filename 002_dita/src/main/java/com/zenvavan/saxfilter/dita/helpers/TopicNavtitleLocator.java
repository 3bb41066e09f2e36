/*
 * Passes every event through and captures title events from the first topic. The first title is
 * gathered only while nothing is captured yet, and any navtitle is gathered and replaces the
 * earlier capture. The topic count only rises, so once a second topic element starts, nothing more
 * is captured. getTitleEvents returns the capture, or null if there is none.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TopicNavtitleLocator extends DITAElementHandler {
	private List<SAXEvent> titleEvents;
	private int topicDepth = 0;

	public List<SAXEvent> getTitleEvents() {
		return titleEvents;
	}

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		topicDepth = 0;
	}

	@Override
	protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (dc == null) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		if (dc.isOfType(DITAConstants.DC_TOPIC))
			topicDepth++;

		if (topicDepth > 1) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		super.startElement(uri, localName, qName, atts);
		if ((dc.isOfType(DITAConstants.DC_TITLE) && titleEvents == null) || dc.isOfType(DITAConstants.DC_NAVTITLE)) {
			return eventGatherer(false, events -> titleEvents = events);
		}

		return null;
	}

}
