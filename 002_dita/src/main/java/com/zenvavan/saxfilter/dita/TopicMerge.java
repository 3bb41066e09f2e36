/*
 * Replaces each topicref in a map with the stored content of its topic, keyed by the topicref's
 * id. The map's own markup is not echoed; a topic's events go directly to the downstream handler.
 * Its root end tag is held back and sent only when the topicref ends, so nested topicrefs are
 * merged inside the parent topic. Topicrefs inside a reltable are left out.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Merges together the content of the topics pointed to by topicref elements,
 * replacing the topicrefs with the topic content and ignoring topicrefs inside reltables.
 */
public class TopicMerge extends DITAElementHandler {

	/**
	 * A repository of topic content.
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private ProcessedTopicStore topicStore;

	private ContentHandler nextFilter;
	private boolean inReltable;

	public TopicMerge() {
	}

	public TopicMerge(ProcessedTopicStore topicStore) {
		this.topicStore = topicStore;
	}

	@Override
	public void startDocument() throws SAXException {
		// Keeps the downstream handler so topic events can be sent to it even while echoing is
		// off.
		nextFilter = getContentHandler();
		inReltable = false;
		super.startDocument();
		// Echoing is turned off only after the parent's startDocument, so the start-of-document
		// event still reaches the output.
		setEchoing(false);
	}

	@Override
	public void endDocument() throws SAXException {
		setEchoing(true);
		super.endDocument();
	}

	protected EndElementHandler doStartElement(DitaClass dc,
			String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		if(DITAConstants.DC_RELTABLE.matches(uri, localName, qName, atts)) {
			inReltable = true;
			// The flag is cleared when the reltable ends.
			return (u,l,q) -> inReltable = false;
		} else if (DITAConstants.DC_TOPICREF.matches(uri, localName, qName, atts) && !inReltable) {
			//resource-only means the topic isn't really part of the data stream
			if("resource-only".equals(atts.getValue("processing-role"))) {
				return null;
			}
			String id = atts.getValue("id");
			if(id == null || !topicStore.exists(id)) {
				// A topicref with no id, or whose id has no stored topic, adds nothing to the
				// output.
				return null;
			}
			//Otherwise, copy the topic into our pipeline
			EventSuppressor suppressor = new EventSuppressor(new SAXEventType[] {SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT});
			// Start and end document events of the stored topic are dropped, and the remaining
			// events go through the keeper to the downstream handler.
			EndElementKeeper endKeeper = new EndElementKeeper();
			suppressor.setOutput(endKeeper);
			endKeeper.setOutput(nextFilter);
			try {
				topicStore.sendTopic(id, suppressor);

				// Read only after the whole topic has been sent. It stays null if the stored topic
				// had no root end tag.
				SAXEvent endEl = endKeeper.endElement;
				if(endEl == null) {
					warning(String.format("Problem rendering topic %s: closing tag not found", id));
					return null;
				} else {
					return (u,l,q) -> {
						// Closing the topic's root here puts the content of nested topicrefs
						// inside it.
						endEl.send(nextFilter);
					};
				}
			} catch (SAXParseException e) {
				// A parse error is reported and the topicref is skipped. Any other SAX exception
				// stops processing, with the href and id added to the message.
				error(String.format("Problem rendering topic %s", id), e);
				return null;
			} catch (SAXException e) {
				throw new SAXException(String.format("Error merging topic \"%s\" (\"%s\")", atts.getValue("href"), id), e);
			} catch (IOException e) {
				warning(e.getMessage(), e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Passes events through except the end tag at depth 1, which is kept as an event for later. A
	 * new keeper is made for each topicref, so its depth starts at zero.
	 */
	private static class EndElementKeeper extends BaseFilterImpl {

		private int depth = 0;

		public SAXEvent endElement;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			depth++;
			super.startElement(uri, localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(depth == 1) {
				//Keep this event
				endElement = SAXEventFactory.makeEndElement(uri, localName, qName);
			} else {
				super.endElement(uri, localName, qName);
			}
			depth--;
		}
	}

}
