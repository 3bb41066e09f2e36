/*
 * Declares a cache of JAXP Templates keyed by resource string.
 */
package com.zenvavan.saxfilter.helpers;

import javax.xml.transform.Templates;

public interface StylesheetCache {

	Templates getTemplates(String resource);

	void cacheTemplates(String resource, Templates t);

	void evict(String resource);

	void purge();
}
