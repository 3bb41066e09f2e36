/*
 * Captures SAX events into one shared list and indexes every element carrying the id attribute
 * (default "id") as a region of that list. Each builder from getBufferBuilder writes into that
 * same list and id table. Starts push a frame with the element's id or null, and ends pop it and
 * file a region. findId and findAll then look regions up by id.
 */
package com.zenvavan.saxfilter.buffer;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IndexedBuffer {
	private final List<SAXEvent> buffer = new ArrayList<SAXEvent>();
	/**
	 * Regions are filed per id in the order their elements close, so findId returns an inner
	 * element before an ancestor that shares its id.
	 */
	private final Map<String, List<BufferRegion>> idTable = new HashMap<String,List<BufferRegion>>();
	private MarkupName idAttr;
	
	private class Context {
		String id;
		int startIndex;
	
		Context (String id, int startIndex){
			this.id = id;
			this.startIndex = startIndex;
		}
	}
	
	public IndexedBuffer() {
		this (new MarkupName("id"));
	}
	public IndexedBuffer(MarkupName idAttr) {
		this.idAttr = idAttr;
	}
	
	public List<SAXEvent> getBuffer() {
		return buffer;
	}
	
	public SAXEventBuffer getBufferBuilder() {
		return new IndexBuilder();
	}
	
	public BufferRegion findId(String id) {
		if (idTable.containsKey(id)) {
			return idTable.get(id).get(0);
		}
		return null;
	}
	
	public  BufferRegion [] findAll(String id){
		List<BufferRegion> l = idTable.get(id);
		if (l == null)
			return new BufferRegion[0];
		BufferRegion[] arr = new BufferRegion[l.size()];
		return l.toArray(arr);
	}
	
	private  class IndexBuilder extends SAXEventBuffer {
		private Stack<Context> stack = new Stack<Context>();
		
		IndexBuilder() {
			super(buffer);
		}
		
		@Override
		public void startElement(String nsURI, String lname,
				String qname, Attributes atts) throws SAXException {
			super.startElement(nsURI, lname, qname, atts);
			int idNdx = idAttr.find(atts);
			String id = idNdx == -1? null : atts.getValue(idNdx);
			// A frame is pushed even without an id, so that each end pops the frame of its own
			// start.
			stack.push(new Context(id,buffer.size() - 1));
		}
		@Override
		public void endElement(String nsURI, String lname, String qname)
				throws SAXException {
			Context c = stack.pop();
			if (c.id != null) {
				// The end index is taken before the end event is passed on. For example, a start
				// at 5 with children at 6 and 7 gives size 8 here and a region from 5 to 9.
				BufferRegion region = new BufferRegion(buffer, c.startIndex, buffer.size() + 1);
				List<BufferRegion> l = idTable.get(c.id);
				if (l == null) {
					l = new LinkedList<BufferRegion>();
					idTable.put(c.id, l);
				}
				l.add(region);
			}

			super.endElement(nsURI, lname, qname);
		}
	}

}
