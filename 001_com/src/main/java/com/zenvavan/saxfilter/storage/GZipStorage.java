/*
 * Adds GZip compression to another StreamBasedStorage: the stream accessors wrap the delegate's
 * streams in GZIP streams, while existence, deletion, aliasing, remapping and key listing pass
 * straight to the delegate, since compression changes contents but not keys. The delegate must be
 * supplied through the constructor or setStreamStorage before any call, or each method fails on a
 * null delegate.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A {@link StreamBasedStorage} that wraps another {@code StreamBasedStorage} in
 * GZip (de)compression.
 */
public class GZipStorage extends StreamBasedStorage {

  @Parameter(required = true)
  private StreamBasedStorage streamStorage;

  /**
   * Leaves the delegate null until setStreamStorage supplies it.
   */
  public GZipStorage() {
    // config
  }

  public GZipStorage(StreamBasedStorage streamStorage) {
    this.streamStorage = streamStorage;
  }

  /**
   * @return the storage to wrap
   */
  public StreamBasedStorage getStreamStorage() {
    return streamStorage;
  }

  /**
   * @param streamStorage
   * @see #getStreamStorage()
   */
  public void setStreamStorage(StreamBasedStorage streamStorage) {
    this.streamStorage = streamStorage;
  }

  @Override
  protected InputStream getInputStream(String id) throws IOException {
    // A null from the delegate means nothing is stored, so it is returned as is rather than
    // wrapped; GZIPInputStream reads the GZip header on construction and throws IOException if the
    // stream is not GZip data.
    InputStream is = streamStorage.getInputStream(id);
    if (is == null) { return null; }
    return new GZIPInputStream(is);
  }

  @Override
  protected OutputStream getOutputStream(String id) throws IOException {
    OutputStream os = streamStorage.getOutputStream(id);
    if (os == null) { return null; }
    return new GZIPOutputStream(os);
  }

  @Override
  public boolean delete(String id) {
    return streamStorage.delete(id);
  }

  @Override
  public void deleteStartingWith(String prefix) {
    streamStorage.deleteStartingWith(prefix);
  }

  @Override
  public boolean exists(String id) {
    return streamStorage.exists(id);
  }

  @Override
  public void alias(String key, String alias) {
    streamStorage.alias(key, alias);
  }

  @Override
  public void remap(String oldKey, String newKey) {
    streamStorage.remap(oldKey, newKey);
  }

  @Override
  public Collection<String> getKeys() {
    return streamStorage.getKeys();
  }
}
