/*
 * Accepts writes and discards them while reporting every id as present; reading is not supported,
 * as send throws and getStartable returns null.
 */
package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.Startable;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Does nothing except act as a storage.
 */
public class NullStorage implements MarkupStorage {

  @Override
  public boolean exists(String id) {
    // Claims every id exists although nothing is stored, so callers that check exists before send
    // still reach the exception in send.
    return true;
  }

  @Override
  public boolean delete(String id) {
    return false;
  }

  @Override
  public void deleteStartingWith(String prefix) {
    // intentionally do nothing
  }

  @Override
  public ContentHandler getWriter(String id) throws IOException {
    // A fresh XMLFilterImpl with no content handler set drops every event it receives.
    return new XMLFilterImpl();
  }

  @Override
  public void send(String id, ContentHandler out, int flags) throws SAXException, IOException {
    throw new SAXException("NullStorage does not support content retrieval.");
  }

  @Override
  public Startable getStartable(String id) throws SAXException, IOException {
    return null;
  }

  @Override
  public void alias(String key, String alias) {
    // do nothing
  }

  @Override
  public void remap(String oldKey, String newKey) {
    // do nothing
  }

  @Override
  public Collection<String> getKeys() {
    return Collections.emptySet();
  }
}
