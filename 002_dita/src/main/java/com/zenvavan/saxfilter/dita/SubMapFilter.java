package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Filter out a top-level map, leaving only submaps
 *
 */
public class SubMapFilter extends BaseFilterImpl {
	
	//Depth of top-level children
	private int depth = -1;
	private boolean hasKeyscope = false;	
	// Set when the root is itself a topicref or reltable: a branch selected by id
	private boolean branchRoot = false;
	
	@Override
	public void init(String filterId, Map<String, Object> params)
			throws FilterInitializationException {
		super.init(filterId, params);
		// Starts at -1 so the root element, counted on entry, sits at depth 0.
		depth = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Map markup is withheld until the first topicref or reltable turns echoing on.
		setEchoing(false);
		hasKeyscope = false;
		branchRoot = false;
	}

	@Override
	public void endDocument() throws SAXException {
		setEchoing(true);
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		depth++;
		if(depth == 0) {
			int keyscopeIndex = atts.getIndex("keyscope");
			if(keyscopeIndex != -1) {
				//Handle the keyscope attribute manually
				boolean echoing = isEchoing();
				// Echoing is forced on just for the instruction and then restored, so the keyscope
				// marker is emitted even while map markup is suppressed.
				setEchoing(true);
				super.processingInstruction("startSubmapKeyscope.puck.saxfilter", atts.getValue(keyscopeIndex));
				setEchoing(echoing);
				hasKeyscope = true;
			}
		}
		if(DITAConstants.DC_TOPICREF.matches(uri, localName, qName, atts) || DITAConstants.DC_RELTABLE.matches(uri, localName, qName, atts)) {
			//Found second-level elements - turn on echoing
			setEchoing(true);
			branchRoot |= depth == 0;
		}
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The root's end tag is passed on only for a branch, whose start tag was passed on too.
		if(depth > 0 || branchRoot) {
			super.endElement(uri, localName, qName);
		}
		if(depth == 0 && hasKeyscope) {
			//Handle the keyscope attribute manually
			boolean echoing = isEchoing();
			setEchoing(true);
			super.processingInstruction("endSubmapKeyscope.puck.saxfilter","");
			setEchoing(echoing);
		}
		depth--;
	}
}
