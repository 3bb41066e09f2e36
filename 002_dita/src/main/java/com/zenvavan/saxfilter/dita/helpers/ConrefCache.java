package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.buffer.IndexedBuffer;

import java.net.URI;

/**
 * ConrefLoader keys entries by the referenced file's URI with no fragment, so one parsed buffer
 * serves every id in that file.
 */
public interface ConrefCache {

    /**
     * Fetch the text contents of a resolved content reference.
     * @param cacheKey
     * @return
     */
    IndexedBuffer getContents(URI cacheKey);

    /**
     * Save the text contents of a resolved content reference.
     * @param cacheKey
     * @param filtered
     */
    void setContents(URI cacheKey, IndexedBuffer filtered);

    /**
     * Clear the contents of the content cache
     */
    void clear();

}
