package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.buffer.BufferGenerator;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;

import java.io.IOException;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public abstract class BufferBasedStorage extends AbstractMarkupStorage {

	/**
	 * Saves markup represented by a list of {@code SAXEvent}s.
	 * @param id the storage identifier
	 * @param events the events making up the markup
	 */
	protected abstract void save(String id, List<SAXEvent> events) throws SAXException;

	/**
	 * Loads markup represented as a list of {@code SAXEvent} instances.
	 * @param id the storage identifier
	 * @return a list of SAX events or {@code null} if none were loaded
	 */
	protected abstract List<SAXEvent> load(String id) throws IOException;

	@Override
	protected Startable getGenerator(String id) throws IOException {
		List<SAXEvent> buffer = load(id);
		// A null from load becomes a null generator, which send reports as not found.
		return buffer == null ? null : new BufferGenerator(buffer);
	}

	@Override
	protected ContentHandler getRawWriter(final String id) throws IOException {
		return new SAXEventBuffer() {

			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				// Markup is saved only when endDocument arrives; a document that never ends stores
				// nothing.
				BufferBasedStorage.this.save(id, getBuffer());
			}
			
		};
	}

}
