package com.zenvavan.saxfilter.helpers;

import org.apache.xerces.xni.grammars.XMLGrammarPool;

/**
 * Defines if a pipeline component has a grammar pool that can be reset.
 *
 */
public interface GrammarPoolProvider {

	/**
	 * Returns the grammar pool of this component.
	 *
	 * @return the grammar pool, which may be NULL
	 */
	public XMLGrammarPool getGrammarPool();

	/**
	 * Reset the pool.
	 */
	public void reset();
}
