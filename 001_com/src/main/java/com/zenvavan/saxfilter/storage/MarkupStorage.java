package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.Startable;

import java.io.IOException;
import java.util.Collection;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Interface that defines the contract for long-term storage of SAX markup.
 */
public interface MarkupStorage {

  /**
   * Suppress {@code startDocument} and {@code endDocument} events when sending
   * the stored markup.
   */
  short IGNORE_DOC_EVENTS = 1;

  /**
   * When sending the markup, repeat the first element stored for every stored
   * element. When combined with {@link #IGNORE_DOC_EVENTS} and
   * {@link #FIRST_ELEMENT_CONTENTS_ONLY}, this will repeat only the first
   * element's opening tag and namespace declarations when sending any stored
   * event.
   */
  short FIRST_ELEMENT_ONLY = 2;

  /**
   * Skip the first {@code startElement} event. This is not as redundant as it
   * may sound. The first event is usually the document/root , which usually has
   * a namespace prefix/URI pair declared on it. Sometimes you want to strip
   * this namespace declaration, add a different namespace declaration, send it
   * somewhere that's not validating namespaces, or for whatever reason not send
   * this event. Modify or specify a filter that modifies the first element,
   * then specify {@link #FIRST_ELEMENT_ONLY}. When combined with
   * {@link #IGNORE_DOC_EVENTS}, this effectively discards the root completely
   * and transforms every other element into a root element.
   */
  short FIRST_ELEMENT_CONTENTS_ONLY = 4;

  /**
   * Discard any {@code startElement} or {@code endElement} events, only send
   * {@code characters} events.
   */
  short TEXT_ONLY = 8;

  /**
   * Check whether the specified identifier represents an existing stored markup
   * stream.
   * 
   * @param id
   * @return whether there is stored markup associate with the specified
   *         identifier
   */
  boolean exists(String id);

  /**
   * Clean up the markup stream named by the specified identifier. After calling
   * this method, the storage must acknowledge that there is no longer any
   * stored markup by that name.
   * 
   * @param id
   * @return whether content was deleted
   */
  boolean delete(String id);

  /**
   * Clean up any markup streams whose name begins with the specified String. A
   * special value of {@code *} may be specified to delete any and all streams
   * managed by this storage instance.
   * 
   * @param prefix
   */
  void deleteStartingWith(String prefix);

  /**
   * @param streamName
   * @return a {@code ContentHandler} that will write (either accumulate or
   *         serialize) the markup it receives under the specified identifier.
   *         The caller<b>must</b> call {@code endDocument} on the returned
   *         {@code ContentHandler} to indicate that there is no further
   *         content.
   * @throws IOException
   */
  ContentHandler getWriter(String streamName) throws IOException;

  /**
   * Get the stored markup under {@code streamName} and send it to the specified
   * {@code out}, optionally transforming the stream according to the specified
   * {@code options}.
   * 
   * @param streamName
   * @param out
   * @param options a set of{@code OR}'d
   *          {@link MarkupStorage#IGNORE_DOC_EVENTS},
   *          {@link MarkupStorage#FIRST_ELEMENT_ONLY},
   *          {@link MarkupStorage#FIRST_ELEMENT_CONTENTS_ONLY}, and/or
   *          {@link MarkupStorage#TEXT_ONLY} values
   * @throws IOException
   * @throws SAXException
   */
  void send(String streamName, ContentHandler out, int options) throws SAXException, IOException;

  /**
   * @param streamName
   * @return a {@code Startable} that produces the markup under the specified
   *         {@code streamName} when started
   * @throws SAXException
   * @throws IOException
   */
  Startable getStartable(String streamName) throws SAXException, IOException;

  /**
   * @return the set of all keys for stored markup streams
   */
  Collection<String> getKeys();

  /**
   * @param key destination name
   * @param alias aliased name
   * @see #remap(String, String)
   */
  void alias(String key, String alias);

  /**
   * Similar to {@link #alias(String, String)}, but without keeping the original
   * key.
   * 
   * @param oldKey original/old key
   * @param newKey new key
   * @see #alias(String, String)
   */
  void remap(String oldKey, String newKey);
}
