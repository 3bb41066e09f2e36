package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** Adapter that handles SAXEvents by passing them to a wrapped
 * DefaultHandler.
 * Error methods (warning, error and fatalError) delegate directly to the instance variable.
 * 
 */
public class DefaultHandlerAdapter extends SAXEventDelegator {

//-----------------------------------------
//Variables
//-----------------------------------------
  private DefaultHandler handler;

//-----------------------------------------
//Constructors
//-----------------------------------------
  public DefaultHandlerAdapter(DefaultHandler dh) {
    // Every method dereferences this handler, so it must be non-null.
    this.handler = dh;
  }

//-----------------------------------------
//Filter methods
//-----------------------------------------

  /** Sends the event to the wrapped handler.
   * Always returns true.
   * 
   * @param evt The SAX event to handle
   * @return true
   */
  @Override
  public boolean handleEvent(SAXEvent evt) throws SAXException {
    // Dispatches to the matching DefaultHandler callback and reports the event as handled.
    evt.send(handler);
    return true;
  }

  /** Entity resolution methods are supported by delegating to the wrapped handler
   */
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    // DefaultHandler's own implementation returns null, leaving resolution to the parser.
    return handler.resolveEntity(publicId, systemId);
  }

  /** Error methods delegate directly to the instance variable.
   * @throws SAXException 
   */
  @Override
  public void error(SAXParseException exception) throws SAXException {
    // DefaultHandler's error and warning do nothing by default; fatalError rethrows.
    handler.error(exception);
  }

  @Override
  public void fatalError(SAXParseException exception) throws SAXException {
    handler.fatalError(exception);
  }

  @Override
  public void warning(SAXParseException exception) throws SAXException {
    handler.warning(exception);
  }
}
