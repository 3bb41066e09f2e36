package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * A {@link MarkupStorage} implementation that uses disk space as the backing store.
 */
public class TempFileStorage extends StreamBasedStorage {

  private static final Logger logger = Logger.getLogger(TempFileStorage.class);
  private Map<String, File> files = new ConcurrentHashMap<String, File>();

  @Parameter
  private File basedir;

  private boolean createdBasedir = false;

  /**
   * Use the system {@code java.io.tmpdir}
   */
  public TempFileStorage() {
  }

  /**
   * Change the directory used to store temporary files. The directory will be created if it does
   * not already exist; a directory created this way is deleted together with its contents during
   * {@link #destroy()} when clear-on-destroy is enabled.
   * 
   * @param basedir the directory which will be used to store temporary files
   * @throws FilterInitializationException
   */
  public TempFileStorage(File basedir) throws FilterInitializationException {
    this.basedir = basedir;
    init();
  }

  @Override
  public void init(String id, Map<String, Object> params) throws FilterInitializationException {
    super.init(id, params);
    init();
  }

  /**
   * Finalize internal configuration.
   */
  protected void init() {
    if (basedir == null) {
      File tempFile = null;
      try {
        tempFile = File.createTempFile("puck-saxfilter-temp", "");
        basedir = new File(tempFile.getParentFile(), tempFile.getName() + "-dir");
        FileUtils.forceMkdir(basedir);
        createdBasedir = true;
      } catch (IOException e) {
        throw new FilterInitializationException(e);
      } finally {
        if (tempFile != null) {
          tempFile.delete();
        }
      }
    } else if (!basedir.exists()) {
      try {
        FileUtils.forceMkdir(basedir);
        createdBasedir = true;
      } catch (IOException e) {
        throw new FilterInitializationException(e);
      }
    }
  }

  @Override
  public void destroy() {
    try {
      if (isClearOnDestroy() && createdBasedir) {
        FileUtils.deleteDirectory(basedir);
      } else {
        super.destroy();
      }
    } catch (IOException e) {
      logger.error("Error cleaning up temporary storage.", e);
    }
  }

  @Override
  public boolean exists(String id) {
    return files.containsKey(id);
  }

  @Override
  public boolean delete(String id) {
    File f = files.remove(id);
    // A file still named by an alias stays on disk.
    if (f != null) { return files.containsValue(f) || f.delete(); }
    return false;
  }

  @Override
  public void deleteStartingWith(String prefix) {
    if (prefix.equals("*")) {
      for (File f : files.values()) {
        f.delete();
      }
      files.clear();
      return;
    }
    for (String key : files.keySet()) {
      if (key.startsWith(prefix)) {
        delete(key);
      }
    }
  }

  @Override
  protected OutputStream getOutputStream(String id) throws IOException {
    delete(id); // clear out any existing file reference on the same id
    String filename = FilenameUtils.getBaseName(id);
    // File.createTempFile requires a prefix of at least three characters
    while (filename.length() < 3) {
      filename += "_";
    }
    File outFile = File.createTempFile(filename, ".xml", basedir);
    files.put(id, outFile);
    return new FileOutputStream(outFile);
  }

  @Override
  protected InputStream getInputStream(String id) throws IOException {
    File f = files.get(id);
    if (f != null && f.isFile()) { return new FileInputStream(f); }
    return null;
  }

  @Override
  public void alias(String key, String alias) {
    // A key aliased to itself keeps its file.
    if (key.equals(alias)) return;
    delete(alias);
    File f = files.get(key);
    if (f != null) files.put(alias, f);
  }

  @Override
  public void remap(String oldKey, String newKey) {
    alias(oldKey, newKey);
    // drop only the old key; the file now belongs to newKey
    files.remove(oldKey);
  }

  @Override
  public Collection<String> getKeys() {
    return new ArrayList<String>(files.keySet());
  }
}
