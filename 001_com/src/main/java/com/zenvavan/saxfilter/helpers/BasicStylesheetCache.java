package com.zenvavan.saxfilter.helpers;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Templates;

/** Basic XSLT stylesheet caching implementation, based on regular synchronized maps.
 * 
 * This cache associates the stylesheet's URI to its compiled template,
 * checking the stylesheet's timestamp each time it is accessed. If the file was modified
 * after the entry was added, the entry is removed from the cache and must be re-cached.
 * 
 * <p>This cache supports a maximum number of cached entries, defaulting to <em>DEFAULT_MAX_ENTRIES</em>;
 * the least recently accessed entry is dropped when the limit is exceeded.
 * 
 */
public class BasicStylesheetCache implements StylesheetCache {

//-----------------------------------------
//Constants
//-----------------------------------------

  /** Maximum default number of stylesheets to cache. */
  public static final int DEFAULT_MAX_ENTRIES = 10;

  /** Shared instance for this compiled stylesheet cache class */
  public static BasicStylesheetCache getDefaultInstance() {
    return defaultInstance;
  }
  private static final BasicStylesheetCache defaultInstance = new BasicStylesheetCache();

  protected static class CacheEntry {
    public final long dateAdded;
    public final Templates templates;
    public CacheEntry(Templates templates) {
      dateAdded = System.currentTimeMillis();
      this.templates = templates;
    }
  }

//-----------------------------------------
//Variables
//-----------------------------------------

  /** Maximum number of stylesheets to cache */
  protected final int maxEntries;

  /** Cached stylesheets */
  protected final Map<String, CacheEntry> cache;

//-----------------------------------------
//Constructors
//-----------------------------------------

  public BasicStylesheetCache() {
    this(DEFAULT_MAX_ENTRIES);
  }

  public BasicStylesheetCache(int maxSize) {
    maxEntries = maxSize;
    // Access-order map (third argument true), so every get() moves its entry to the end and the
    // eldest entry is the least recently read. Capacity maxEntries + 1 holds the one extra entry
    // that exists briefly before removeEldestEntry drops it. For example, with 10 entries, the
    // 11th put evicts the least recently read stylesheet.
    Map<String, CacheEntry> cache = new LinkedHashMap<String, CacheEntry>(maxEntries + 1, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest)  {
        if (size() > maxEntries) {
          return true;
        }
        return false;
      }
    };
    // Even get() reorders an access-order map, so reads go through the same lock as writes.
    this.cache = Collections.synchronizedMap(cache);
  }
  
//-----------------------------------------
//Cache methods
//-----------------------------------------

  /** Adds the templates reference to the cache
   * 
   * @see com.zenvavan.saxfilter.helpers.StylesheetCache#cacheTemplates(java.lang.String, javax.xml.transform.Templates)
   * @param rel_uri The URI for the stylesheet
   * @param templates The compiled stylesheet templates reference.
   */
  @Override
  public void cacheTemplates(String rel_uri, Templates templates) {
    cache.put(rel_uri, new CacheEntry(templates));
  }

  /** Returns the pre-compiled Templates object representing the specified stylesheet,
   * or null if there is no Templates object for this stylesheet in the cache.
   * 
   * <p>If the URI is in the cache, the file's last-modified time is compared to the
   * time the entry was added. If the file is not older, the cached entry is removed and null is returned.
   * 
   * @see com.zenvavan.saxfilter.helpers.StylesheetCache#getTemplates(java.lang.String)
   * @param rel_uri The URI of the stylesheet to retrieve from the cache
   * @return the compiled Templates reference or null
   */
  @Override
  public Templates getTemplates(String rel_uri) {
    // This lookup also marks the entry as most recently used.
    CacheEntry e = cache.get(rel_uri);
    if (e == null)
      return null;
    long modDate = this.getLastModified(rel_uri);
    // A timestamp of 0 or -1 (missing file, non-file URI, parse failure) keeps the entry.
    // Otherwise a file changed at or after caching time invalidates it, including a change in the
    // same millisecond.
    if (modDate > 0 && modDate >= e.dateAdded) {
      cache.remove(rel_uri);
      return null;
    }
    return e.templates;
  }

//-----------------------------------------
//Getters and setters
//-----------------------------------------

  public int getMaxEntries() {
    return maxEntries;
  }

  /** Returns a shallow copy of this cache */
  public BasicStylesheetCache copy() {
    return copy(maxEntries);
  }

  /** Returns a shallow copy of this cache with the specified maximum size */
  public BasicStylesheetCache copy(int maxSize) {
    BasicStylesheetCache copy = newInstance(maxSize);
    // Entries keep their original dateAdded. They are inserted eldest first, so a smaller maxSize
    // keeps the most recently accessed ones.
    synchronized (cache) {
      copy.cache.putAll(cache);
    }
    return copy;
  }

  /**
   * Overridable so that copy() on a subclass returns an instance of that subclass.
   */
  protected BasicStylesheetCache newInstance(int size) {
    return new BasicStylesheetCache(size);
  }

//-----------------------------------------
//Utility methods
//-----------------------------------------

  protected long getLastModified(String rel_uri) {
    try {
      // Any failure yields -1, which getTemplates treats as "no timestamp".
      return new File(ForgivingURIParser.parseUri(rel_uri)).lastModified();
    }
    catch (Exception e) {
      return -1;
    }
  }

  @Override
  public void evict(String rel_uri) {
    cache.remove(rel_uri);
  }

  @Override
  public void purge() {
    cache.clear();
  }
}
