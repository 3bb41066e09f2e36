package com.zenvavan.saxfilter.helpers;

/** Interface for caches (a subset of java.util.Map)
 * 
 */
public interface Cache<K,V> {
  /**
   * These signatures mirror java.util.Map, so a Map can back an implementation directly.
   */
  V get(Object key);
  V put(K key, V value);
  V remove(Object key); 
  void clear();
}
