package com.zenvavan.saxfilter.helpers;

import java.lang.ref.SoftReference;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;

/**
 * Provides XML schema grammars to XSD-aware filters. Callers of
 * {@link #getGrammarPool()} receive the grammar pool bound to their own thread;
 * grammar pool references are softly cached within each thread's threadlocal map.
 * Should be preferred over {@link SimpleGrammarPoolProvider} if an
 * {@link #reset()} might be issued frequently.
 * 
 */
public class ThreadLocalGrammarPoolProvider implements GrammarPoolProvider {

	/**
	 * Soft references let idle pools be garbage-collected; a cleared reference just leads to a
	 * fresh pool.
	 */
	private ThreadLocal<SoftReference<XMLGrammarPool>> pools = new ThreadLocal<SoftReference<XMLGrammarPool>>();

	@Override
	public XMLGrammarPool getGrammarPool() {
		SoftReference<XMLGrammarPool> poolRef = pools.get();
		if(poolRef != null && poolRef.get() != null) {
			return poolRef.get();
		}
		XMLGrammarPool pool = createPool();
		poolRef = new SoftReference<XMLGrammarPool>(pool);
		pools.set(poolRef);
		return pool;
	}

	/**
	 * Override to supply a differently configured pool.
	 */
	protected XMLGrammarPool createPool() {
		return new XMLGrammarPoolImpl();
	}

	@Override
	public void reset() {
		// Replacing the ThreadLocal gives every thread a fresh pool on its next call. Old pools
		// are not cleared, and callers still holding one keep using it.
		pools = new ThreadLocal<SoftReference<XMLGrammarPool>>();
	}

}
