package com.zenvavan.saxfilter.helpers;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;

/**
 * Provides XML schema grammars to XSD-aware filters. All callers of {@link #getGrammarPool()} are
 * provided with the same shared {@code XMLGrammarPool}, and {@link #reset()} clears it; it should be
 * called when the pool would otherwise become irrelevant -- for example in the event that a schema
 * with the same NS as a previously loaded one is loaded.
 * <p>
 * If {@link #reset()} is called often, a threadlocal-based provider such as
 * {@link ThreadLocalGrammarPoolProvider} might be preferable.
 * 
 */
public class SimpleGrammarPoolProvider implements GrammarPoolProvider {

	/**
	 * One pool per provider instance, shared by every thread that calls getGrammarPool.
	 */
	private XMLGrammarPool pool = new XMLGrammarPoolImpl();

	@Override
	public XMLGrammarPool getGrammarPool() {
		return pool;
	}

	@Override
	public void reset() {
		// Cleared in place, so callers already holding the pool see it emptied.
		pool.clear();
	}

}
