/*
 * Filter that wraps every content, lexical and DTD callback into an event object built by
 * SAXEventFactory and offers it to the abstract handleEvent first. Only when handleEvent returns
 * true is the original callback, with its original arguments, passed on through the superclass;
 * false drops it. Subclasses therefore decide per event whether the next stage sees it, and may
 * act on the event themselves in either case.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.helpers.BaseFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base SAX event delegator
 */
public abstract class SAXEventDelegator extends BaseFilterImpl {

	public SAXEventDelegator() {
		super();
	}

	public SAXEventDelegator(String id) {
		super(id);
	}

	/**
	 * Return true to forward the callback downstream and false to drop it; an exception thrown
	 * here propagates and the callback is not forwarded.
	 */
	public abstract boolean handleEvent(SAXEvent se) throws SAXException; 

	public void comment(char[] ch, int start, int length) throws SAXException {
		// Each override here builds the event, asks handleEvent, and calls super only on true; a
		// callback without such an override would bypass handleEvent.
		if (handleEvent(SAXEventFactory.makeComment(ch, start, length)))
			super.comment(ch, start, length);
	}

	public void startCDATA() throws SAXException {
		// Dropping only one of startCDATA or endCDATA leaves an unmatched marker downstream, so
		// paired events need matching decisions.
		if (handleEvent(SAXEventFactory.makeStartCDATA()))
			super.startCDATA();
	}

	public void endCDATA() throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndCDATA()))
			super.endCDATA();
	}

	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
		// The same holds for DTD start and end; the DTD declaration callbacks below arrive between
		// them.
		if (handleEvent(SAXEventFactory.makeStartDTD(name, publicId, systemId)))
			super.startDTD(name, publicId, systemId);
	}

	public void endDTD() throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndDTD()))
			super.endDTD();
	}

	public void startEntity(String name) throws SAXException {
		if (handleEvent(SAXEventFactory.makeStartEntity(name)))
			super.startEntity(name);
	}

	public void endEntity(String name) throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndEntity(name)))
			super.endEntity(name);
	}

	public void attributeDecl(String eName, String aName, String type,
			String mode, String value) throws SAXException {
		if (handleEvent(SAXEventFactory.makeAttributeDecl(eName, aName, type, mode, value)))
			super.attributeDecl(eName, aName, type, mode, value);
	}

	public void elementDecl(String name, String model) throws SAXException {
		if (handleEvent(SAXEventFactory.makeElementDecl(name, model)))
			super.elementDecl(name, model);
	}

	public void externalEntityDecl(String name, String publicId, String systemId)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeExternalEntityDecl(name, publicId, systemId)))
			super.externalEntityDecl(name, publicId, systemId);
	}

	public void internalEntityDecl(String name, String value)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeInternalEntityDecl(name, value)))
			super.internalEntityDecl(name, value);
	}

	public void startDocument() throws SAXException {
		// Dropping startDocument or endDocument leaves the next stage without the start or end of
		// the document.
		if (handleEvent(SAXEventFactory.makeStartDocument()))
			super.startDocument();
	}

	public void endDocument() throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndDocument()))
			super.endDocument();
	}

	public void startElement(String nsURI, String lname, String qname,
			Attributes atts) throws SAXException {
		// Dropping a startElement while passing its endElement, or the reverse, unbalances the
		// element tree downstream.
		if (handleEvent(SAXEventFactory.makeStartElement(nsURI, lname, qname, atts)))
			super.startElement(nsURI, lname, qname, atts);
	}

	public void endElement(String nsURI, String lname, String qname)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndElement(nsURI, lname, qname)))
			super.endElement(nsURI, lname, qname);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive split over several characters calls; each chunk becomes its own event
		// and is decided separately.
		if (handleEvent(SAXEventFactory.makeCharacters(ch, start, length)))
			super.characters(ch, start, length);
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		// Prefix mappings surround the elements that use them; dropping a mapping while forwarding
		// those elements can leave prefixed names unbound downstream.
		if (handleEvent(SAXEventFactory.makeStartPrefixMapping(prefix, uri)))
			super.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (handleEvent(SAXEventFactory.makeEndPrefixMapping(prefix)))
			super.endPrefixMapping(prefix);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeIgnorableWhitespace(ch, start, length)))
			super.ignorableWhitespace(ch, start, length);
	}

	public void skippedEntity(String name) throws SAXException {
		if (handleEvent(SAXEventFactory.makeSkippedEntity(name)))
			super.skippedEntity(name);
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeProcessingInstruction(target, data)))
			super.processingInstruction(target, data);
	}

	public void notationDecl(String name, String publicId, String systemId)
			throws SAXException {
		if (handleEvent(SAXEventFactory.makeNotationDecl(name, publicId, systemId)))
			super.notationDecl(name, publicId, systemId);
	}

	public void unparsedEntityDecl(String name, String publicId,
			String systemId, String notationName) throws SAXException {
		if (handleEvent(SAXEventFactory.makeUnparsedEntityDecl(name, publicId, systemId, notationName)))
			super.unparsedEntityDecl(name, publicId, systemId, notationName);
	}

}
