package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.buffer.BufferGenerator;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A chain step for tests: writes the document into storage under "doc", then sends it back with
 * the flags and passes what came back on as a whole document.
 */
public class StorageRoundTrip extends BaseFilterImpl {

	@Parameter
	private MarkupStorage storage;

	@Parameter
	private int flags;

	private ContentHandler out;

	@Override
	public void startDocument() throws SAXException {
		out = getContentHandler();
		try {
			setOutput(storage.getWriter("doc"));
		} catch (IOException e) {
			throw new SAXException(e);
		}
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		SAXEventBuffer back = new SAXEventBuffer();
		try {
			storage.send("doc", back, flags);
		} catch (IOException e) {
			throw new SAXException(e);
		}
		BufferGenerator gen = new BufferGenerator(back.getBuffer());
		gen.setOutput(out);
		gen.execute();
	}
}
