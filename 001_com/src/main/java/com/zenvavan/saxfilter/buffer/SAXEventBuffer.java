package com.zenvavan.saxfilter.buffer;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.utils.config.Parameter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * SAXEventBuffer captures a running  list of SAXEvents. It may be instantiated to control an existing list.
 * On initialization the list is cleared, or a new List implementation is created if there is none.
 *
 */
public class SAXEventBuffer extends SAXEventDelegator {

	/**
	 * The list may be injected by configuration. init then empties it rather than replacing it, so
	 * holders of the same list see it cleared.
	 */
	@Parameter
	private List<SAXEvent> buffer;

	public SAXEventBuffer(){
		this(new LinkedList<SAXEvent>());
	}
	
	public SAXEventBuffer(List<SAXEvent> buffer) {
		this.buffer = buffer;
	}
	
	public List<SAXEvent> getBuffer(){
		return buffer;
	}
	
	@Override
	public void init(String id, Map<String, Object> params)
			throws FilterInitializationException {
		super.init(id, params);
		// A null list after configuration is replaced by a new empty LinkedList.
		if (buffer == null)
			buffer = new LinkedList<SAXEvent>();
		else
			buffer.clear();
	}
	
	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		buffer.add(evt);
		return true;
	}
	
	// -- public methods --
	public void send(ContentHandler output) throws SAXException {
		// Events are replayed in recorded order to the given handler.
		for (SAXEvent e : buffer) {
			e.send(output);
		}
	}

}
