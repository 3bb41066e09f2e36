/*
 * Stores nothing: each writer prints a banner with the id and returns a filter printing incoming
 * events to the same stream, while every lookup reports no markup.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.filters.DebugFilter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A no-op storage implementation that mainly is useful for debugging.
 * 
 */
public class DebugStorage implements MarkupStorage {

	/**
	 * Used for both the banner and the returned filter's output.
	 */
	private PrintStream out = System.out;

	public DebugStorage() {
	}

	public DebugStorage(PrintStream out) {
		this.out = out;
	}

	@Override
	public boolean exists(String id) {
		// Always false, as nothing written is kept.
		return false;
	}

	@Override
	public boolean delete(String id) {
		return false;
	}

	@Override
	public void deleteStartingWith(String prefix) {
	}

	@Override
	public ContentHandler getWriter(String id) throws IOException {
		out.println("============\n" + id + "\n============");
		return new DebugFilter(out);
	}

	@Override
	public void send(String id, ContentHandler out, int flags) throws SAXException, IOException {
	}

	@Override
	public Startable getStartable(String id) throws SAXException, IOException {
		return null;
	}

	@Override
	public void alias(String key, String alias) {
	}

	@Override
	public void remap(String oldKey, String newKey) {
	}

	@Override
	public Collection<String> getKeys() {
		// An empty, immutable set.
		return Collections.emptySet();
	}
}
