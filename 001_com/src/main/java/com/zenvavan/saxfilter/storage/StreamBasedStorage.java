package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.filters.Serializer;
import com.zenvavan.saxfilter.filters.StreamParser;
import com.zenvavan.saxfilter.helpers.FeaturesAndProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xml.sax.ContentHandler;

/**
 * A base class for {@link MarkupStorage} implementations that need to store {@link OutputStream}
 * and {@link InputStream} instances, rather than SAXEvent buffers. These storages are suitable for
 * more persistent storage implementations, such as a filesystem, database, etc.
 */
public abstract class StreamBasedStorage extends AbstractMarkupStorage {

  /**
   * @param id
   * @return an {@link OutputStream} to write to the specified location
   * @throws IOException
   */
  protected abstract OutputStream getOutputStream(String id) throws IOException;

  /**
   * @param id
   * @return an {@link InputStream} to read from the specified location, or {@code null} if there is
   *         no existing stream at the location
   * @throws IOException
   */
  protected abstract InputStream getInputStream(String id) throws IOException;

  /**
   * Maps the passed id into an identifier which can be used to drive base URI inference by the SAX
   * parser. The default implementation returns its argument unmodified.
   * 
   * @param id
   * @return a pseudo-URL String
   */
  protected String getParserContextIdentifier(String id) {
    return id;
  }

  @Override
  protected ContentHandler getRawWriter(String id) throws IOException {
    return new Serializer(getOutputStream(id));
  }

  @Override
  protected Startable getGenerator(String id) throws IOException {
    InputStream is = getInputStream(id);
    if (is == null) { return null; }
    StreamParser parser = new StreamParser(is, getParserContextIdentifier(id));
    FeaturesAndProperties.disableAllValidation(parser);
    return parser;
  }
}
