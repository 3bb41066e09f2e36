/*
 * Turns the retrieval flags given to send into one pipeline stage, or null when no flag is set;
 * text-only wins over every other flag, otherwise the selected filters run in a chain.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.EventSuppressor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ContentRetrievalHelper {

	public static PipelineComponent getContentRetrievalFilter(int flags) {
		if(flags == 0) return null;
		if((flags & MarkupStorage.TEXT_ONLY) != 0) {
			return new SAXEventDelegator() {
				@Override
				public boolean handleEvent(SAXEvent evt) throws SAXException {
					if(evt.getEventType() != SAXEventType.CH_CHARACTERS) {
						// Every event other than character data returns false.
						return false;
					}
					return true;
				}
			};
		}
		// Flags 1, 2 and 4 combine in one chain, with the first-element filter applied first.
		FilterChain fc = new FilterChain();
		if((flags & MarkupStorage.FIRST_ELEMENT_ONLY) != 0) {
			fc.addComponent(new FirstElementFilter());
		}
		if((flags & MarkupStorage.IGNORE_DOC_EVENTS) != 0) {
			fc.addComponent(new EventSuppressor(SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT));
		}
		if((flags & MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY) != 0) {
			// passes only events below the outermost element
			fc.addComponent(new SAXEventDelegator() {
				private int depth = 0;

				@Override
				public boolean handleEvent(SAXEvent evt) throws SAXException {
					switch(evt.getEventType()) {
					case CH_START_ELEMENT:
						depth++;
						if(depth > 1) return true;
						return false;
					case CH_END_ELEMENT:
						// Decrementing before the check below drops the outermost end tag: in
						// <a><b/>x</a>, b's start, b's end and x pass, while a's two tags do not.
						depth--;
						break;
					default:
						break;
					}
					if(depth >= 1) return true;
					return false;
				}
			});
		}
		// With flags set but none of the three recognised bits, the chain has no added components.
		return fc;
	}

	/**
	 * Echoing stays off until the first top-level element starts and goes off after it ends; the
	 * flag keeps any later top-level element suppressed.
	 */
	private static class FirstElementFilter extends BaseFilterImpl {

		private int depth = 0;
		private boolean firstRootElementSeen = false;

		@Override
		public void startDocument() throws SAXException {
			// Without a call to super, startDocument itself is not passed on.
			setEchoing(false);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			depth++;
			if(depth == 1 && !firstRootElementSeen) {
				setEchoing(true);
				firstRootElementSeen = true;
			}
			// Forwarded after echoing is switched on, so the first element's start tag is emitted,
			// just as its end tag is forwarded before echoing stops.
			super.startElement(uri, localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if(depth == 1) setEchoing(false);
			depth--;
		}
	}
}
