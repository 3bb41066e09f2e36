/*
 * Keeps each stored item as a byte array in a concurrent map keyed by id; written bytes appear
 * only when the writer's stream is closed, and reads wrap the array in a fresh stream.
 */
package com.zenvavan.saxfilter.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores markup in byte arrays in memory.
 * 
 */
public class ByteArrayStorage extends StreamBasedStorage {

	private Map<String, byte[]> buffers = new ConcurrentHashMap<String, byte[]>();

	@Override
	public boolean exists(String id) {
		return buffers.containsKey(id);
	}

	@Override
	public boolean delete(String id) {
		if(buffers.remove(id) != null) return true;
		return false;
	}

	@Override
	public void deleteStartingWith(String prefix) {
		for(String id : buffers.keySet()) {
			// The concurrent map allows removal while its keys are iterated, and "*" matches every
			// key.
			if(prefix.equals("*") || id.startsWith(prefix)) delete(id);
		}
	}

	@Override
	protected OutputStream getOutputStream(final String id) throws IOException {
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				// Without a close the bytes are never stored.
				ByteArrayStorage.this.buffers.put(id, toByteArray());
			}
		};
	}

	@Override
	protected InputStream getInputStream(String id) throws IOException {
		byte[] buff = buffers.get(id);
		return buff == null ? null : new ByteArrayInputStream(buff);
	}

	@Override
	public void alias(String key, String alias) {
		// The alias shares the same array; aliasing a missing key throws NullPointerException, as
		// the map rejects null values.
		buffers.put(alias, buffers.get(key));
	}

	@Override
	public void remap(String oldKey, String newKey) {
		alias(oldKey, newKey);
		// Removal follows the copy so the data stays reachable under one key throughout.
		buffers.remove(oldKey);
	}

	@Override
	public Collection<String> getKeys() {
		return new ArrayList<String>(buffers.keySet());
	}
}
