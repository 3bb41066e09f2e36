/*
 * Keeps each stored SAX event buffer in a concurrent map keyed by stream id; save and load put and
 * get whole lists, and alias makes two keys share one list object, so deleting either key leaves
 * the buffer reachable through the other.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.SAXEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * In-heap storage implementation.
 */
public class MemoryBufferStorage extends BufferBasedStorage {

  /** map of identifier keys to SAX event buffers in this storage */
  private Map<String, List<SAXEvent>> buffers = createMap();

  /**
   * @return the current state of this storage.
   */
  public Map<String, List<SAXEvent>> getBuffers() {
    // Returns the live map, not a copy, so changes made through it change this storage.
    return buffers;
  }

  @Override
  public boolean exists(String id) {
    return buffers.containsKey(id);
  }

  @Override
  public boolean delete(String id) {
    if (buffers.remove(id) != null) {
      return true;
    }
    return false;
  }

  @Override
  public void deleteStartingWith(String prefix) {
    if ("*".equals(prefix)) {
      buffers.clear();
      return;
    }
    // Removing entries while iterating the keySet works with the ConcurrentHashMap that createMap
    // returns, whose iterators tolerate concurrent changes.
    for (String key : buffers.keySet()) {
      if (key.startsWith(prefix)) {
        buffers.remove(key);
      }
    }
  }

  @Override
  protected void save(String id, List<SAXEvent> buffer) throws SAXException {
    buffers.put(id, buffer);
  }

  @Override
  protected List<SAXEvent> load(String id) throws IOException {
    return buffers.get(id);
  }

  protected Map<String, List<SAXEvent>> createMap() {
    return new ConcurrentHashMap<String, List<SAXEvent>>();
  }

  @Override
  public void alias(String key, String alias) {
    buffers.put(alias, buffers.get(key));
  }

  @Override
  public void remap(String oldKey, String newKey) {
    // Aliasing before removing keeps the buffer reachable under newKey.
    alias(oldKey, newKey);
    buffers.remove(oldKey);
  }

  @Override
  public Collection<String> getKeys() {
    // Copies the keys so callers get a snapshot that later saves and deletes do not change.
    return new ArrayList<String>(buffers.keySet());
  }
}
