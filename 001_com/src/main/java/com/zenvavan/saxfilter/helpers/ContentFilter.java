package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.utils.config.Parameter;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Filter that echoes only the contents of the document contained within
 * elements matching a specific markup identifier.
 * When stopWhenFound is set, the document is ended after the first matching
 * element and a ContentFoundException is thrown.
 * 
 */
public class ContentFilter extends BaseFilterImpl {

  public static class ContentFoundException extends SAXException {
    private static final long serialVersionUID = 1L;
  }

//-----------------------------------------
//Variables
//-----------------------------------------
  @Parameter(required=true)
  private MarkupIdentifier matcher;

  @Parameter
  private boolean stopWhenFound = false;
  private int depth;
  /**
   * -1 means "not inside a matched element".
   */
  private int echoDepth = -1;

//-----------------------------------------
//Constructors
//-----------------------------------------
  public ContentFilter() {}

  public ContentFilter(MarkupIdentifier matcher, boolean stopWhenFound) {
    this.matcher = matcher;
    this.stopWhenFound = stopWhenFound;
  }

//-----------------------------------------
//Filter methods
//-----------------------------------------
  @Override
  public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
    depth = 0;
  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    // Nothing passes until a matching element starts.
    this.setEchoing(false);
  }

  @Override
  public void endDocument() throws SAXException {
    // Echoing is off outside matches, and the document must still be closed downstream.
    setEchoing(true);
    super.endDocument();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    depth ++;
    // Only the outermost match starts echoing; matches nested inside it are ignored while
    // echoDepth is set.
    if (echoDepth == -1 && matcher.matches(uri, localName, qName, atts)) {
      echoDepth = depth;
      setEchoing(true);
    }
    // Called after echoing is enabled, so the matching start tag itself is emitted.
    super.startElement(uri, localName, qName, atts);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // Called before echoing is disabled, so the matching end tag is emitted too.
    super.endElement(uri, localName, qName);
    if (echoDepth == depth) {
      setEchoing(false);
      echoDepth = -1;
      if (stopWhenFound) {
        // Closes the output document, then aborts parsing with the exception. depth is not
        // decremented on this path.
        endDocument();
        throw new ContentFoundException();
      }
    }
    depth--;
  }

}
