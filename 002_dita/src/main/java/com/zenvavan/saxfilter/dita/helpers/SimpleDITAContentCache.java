package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.buffer.IndexedBuffer;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple thread-safe LRU cache.
 * <p/>
 * This implementation uses a {@link LinkedHashMap} to implement LRU semantics.
 * Since LRU requires populating the cache in a linked-hash-map's read request,
 * it's necessary to use synchronized blocks everywhere or passably-fast
 * readwriteLocks and counting locks. The former is used here.
 * <p/>
 * Contains a maximum cache size parameter. This may be set via init parameters or
 * the setMaxSize method.
 */
public class SimpleDITAContentCache implements ConrefCache, LifecycleManaged {

	private static SimpleDITAContentCache dflt = new SimpleDITAContentCache();

	private LinkedHashMap<URI, IndexedBuffer> bufferCache;
	public static final int DFLT_SIZE = 20;

	public static synchronized SimpleDITAContentCache getDefault() {
		return dflt;
	}

	public static synchronized void setDefault(SimpleDITAContentCache cache) {
		dflt = (cache == null ? new SimpleDITAContentCache() : cache);
	}

	@Parameter
	private int maxSize = DFLT_SIZE;
	private String id = "contentCache";

	public SimpleDITAContentCache() {
		setMaxSize(DFLT_SIZE);
	}

	public void init(String id, Map<String, Object> params) throws FilterInitializationException {
		this.id = id;
		// Rebuilds the map so a maxSize supplied as a parameter takes effect.
		setMaxSize(maxSize);
	}

	public boolean isDestroyed() {
		return false;
	}

	@Override
	public synchronized void destroy() {
		if (bufferCache != null) {
			bufferCache.clear();
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * Cache size in number of URI buffers. Default is 20.
	 */
	public synchronized int getMaxSize() {
		return maxSize;
	}

	public synchronized void setMaxSize(final int maxSize) {
		this.maxSize = maxSize;
		// Access-ordered map, so every get moves an entry to the most-recently-used end.
		LinkedHashMap<URI, IndexedBuffer> map = new LinkedHashMap<URI, IndexedBuffer>(maxSize + 1, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry<URI, IndexedBuffer> eldest) {
				// A maxSize of 0 or less leaves the cache unbounded.
				return maxSize > 0 && size() > maxSize;
			}

		};
		if (bufferCache != null) {
			// Entries are copied in least-recently-used order, so shrinking from 20 to 5 keeps the
			// 5 most recently used.
			map.putAll(bufferCache);
		}
		bufferCache = map;
	}

	@Override
	public synchronized IndexedBuffer getContents(URI uri) {
		return bufferCache.get(uri);
	}
	
	@Override
	public synchronized void setContents(URI uri, IndexedBuffer buffer) {
		bufferCache.put(uri, buffer);
	}

	/**
	 * Clears the cache. Available via {@link LifecycleManaged#destroy()}.
	 */
	@Override
	public synchronized void clear() {
		bufferCache.clear();
	}

}
