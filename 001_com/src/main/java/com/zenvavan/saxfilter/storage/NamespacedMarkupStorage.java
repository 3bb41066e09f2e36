/*
 * Scopes a wrapped MarkupStorage to one namespace by prefixing every id it is given with the
 * namespace string and, in getKeys, keeping only keys with that prefix and stripping it off. The
 * prefix is joined by plain concatenation with no separator, so namespace "run1/" and id "out"
 * become "run1/out". When cleanOnDestroy is set, which is the default, destroy removes every key
 * under the namespace from the wrapped storage.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A wrapper that manages a more complex topology of {@link MarkupStorage}
 * instances. It represents a namespace or subset of the (possibly enormous)
 * total storage space. This might be used, e.g., to keep your test results
 * together, or to keep all the output from a filter chain together.
 */
public class NamespacedMarkupStorage implements MarkupStorage, LifecycleManaged {

  @Parameter
  private MarkupStorage storage;

  private String id;
  
  @Parameter
  private String namespace;

  @Parameter
  private boolean cleanOnDestroy = true;

  public NamespacedMarkupStorage() {
    // config ctor
  }

  public NamespacedMarkupStorage(MarkupStorage storage, String namespace) {
    this.storage = storage;
    this.namespace = namespace;
  }

  @Override
  public void init(String id, Map<String, Object> params) throws FilterInitializationException {
    // Only the id is recorded; params are not read.
    this.id = id;
  }

  @Override
  public void destroy() {
    if (cleanOnDestroy) {
      storage.deleteStartingWith(namespace);
    }
  }

  @Override
  public boolean isDestroyed() {
    // Always reports not destroyed, even after destroy has run.
    return false;
  }

  @Override
  public String getId() {
    // Until init records an id, falls back to the wrapped storage's simple class name.
    return id == null ? storage.getClass().getSimpleName() : id;
  }

  @Override
  public boolean exists(String id) {
    return storage.exists(namespace + id);
  }

  @Override
  public boolean delete(String id) {
    return storage.delete(namespace + id);
  }

  @Override
  public void deleteStartingWith(String prefix) {
    // "*" becomes the namespace itself so only this namespace is wiped; passing "*" through would,
    // by the MarkupStorage contract, clear the whole wrapped storage.
    if ("*".equals(prefix)) {
      storage.deleteStartingWith(namespace);
    } else {
      storage.deleteStartingWith(namespace + prefix);
    }
  }

  @Override
  public ContentHandler getWriter(String id) throws IOException {
    return storage.getWriter(namespace + id);
  }

  @Override
  public void send(String id, ContentHandler out, int flags) throws SAXException, IOException {
    storage.send(namespace + id, out, flags);
  }

  @Override
  public Startable getStartable(String id) throws SAXException, IOException {
    return storage.getStartable(namespace + id);
  }

  @Override
  public void alias(String key, String alias) {
    storage.alias(namespace + key, namespace + alias);
  }

  @Override
  public void remap(String oldKey, String newKey) {
    storage.remap(namespace + oldKey, namespace + newKey);
  }

  @Override
  public Collection<String> getKeys() {
    // For namespace "run1/", key "run1/out" is returned as "out" and key "run2/out" is dropped.
    return storage.getKeys().stream().filter(k -> k.startsWith(namespace))
        .map(k -> k.substring(namespace.length())).collect(Collectors.toList());
  }
}
