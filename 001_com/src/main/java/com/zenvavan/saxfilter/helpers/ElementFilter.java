package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.utils.config.Parameter;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**Filter that "finds" and echoes all elements matching its query specification.
 * By default, this filter ignores its input event except for matched tags, and does not pass through
 * its input.
 * 
 * <p>When firstOnly is true, only a single occurrence of the matched element is found. If stopAfter is set,
 * searching stops as soon as the specified markup is encountered.
 * 
 * <p>The rootOnly parameter restricts matches to root-level occurrences of the query tag.
 * 
 */
public class ElementFilter extends ElementHandler {

//-----------------------------------------
//Variables
//-----------------------------------------

  @Parameter(required=true)
  private MarkupIdentifier query;

  @Parameter
  private boolean firstOnly;

  @Parameter
  private boolean rootOnly;

  @Parameter
  private MarkupIdentifier stopAfter;

  private int depth = 0; 
  /**
   * Turned off by stopAfter or by the first match with firstOnly; only init turns it back on.
   */
  private boolean searching = true; 

//-----------------------------------------
//Constructors
//-----------------------------------------
  public ElementFilter() {}

  public ElementFilter(MarkupIdentifier query) {
    this.query = query;
    // Output stays off except inside matches.
    setEchoing(false);
  }

//-----------------------------------------
//Getters and setters
//-----------------------------------------
  public MarkupIdentifier getQuery() {
    return query;
  }
  public void setQuery(MarkupIdentifier query) {
    this.query = query;
  }

  public boolean isFirstOnly() {
    return firstOnly;
  }
  public void setFirstOnly(boolean firstOnly) {
    this.firstOnly = firstOnly;
  }

  public boolean isRootOnly() {
    return rootOnly;
  }
  public void setRootOnly(boolean rootOnly) {
    this.rootOnly = rootOnly;
  }

  public void setStopAfter(MarkupIdentifier stopAfter) {
    this.stopAfter = stopAfter;
  }
  public MarkupIdentifier getStopAfter() {
    return stopAfter;
  }

//-----------------------------------------
//Filter methods
//-----------------------------------------

  @Override
  public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
    super.init(filterId, params);
    // Resets per-run state so an instance can be reused.
    setEchoing(false);
    depth = 0;
    searching = true;
  }

  @Override
  public void startDocument() throws SAXException {
    // Document events always pass, so downstream sees a whole document; echoing is restored after.
    final boolean echoState = isEchoing();
    setEchoing(true);
    super.startDocument();
    setEchoing(echoState);
  }

  @Override
  public void endDocument() throws SAXException {
    setEchoing(true);
    super.endDocument();
  }

  @Override
  protected EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

    //increment depth before testing
    depth++;

    // Counted before testing, so the root element is at depth 1. stopAfter is tested before query,
    // so an element matching both is not echoed.
    if (searching && stopAfter != null && stopAfter.matches(uri, localName, qName, atts))
      searching = false;

    // With rootOnly, only a match at depth 1 counts.
    if (searching && query.matches(uri, localName, qName, atts) 
        && (depth <= 1 || ! rootOnly)) { //if root only, required depth to be 1

      //Clients can set echoing ahead of before having this method invoked (for example,
      //to discard the wrapping element of the element being searched for)
      final boolean echoState = isEchoing();

      setEchoing(true);
      if (firstOnly)
        searching = false;

      // Called after echoing is enabled, so the matched start tag is emitted.
      super.startElement(uri, localName, qName, atts);
      // Restores the echo state captured before the match. A match nested in already-echoed
      // content leaves echoing on.
      return (u, l, q) -> setEchoing(echoState);
    }
    super.startElement(uri, localName, qName, atts);
    return null;
  }

  @Override
  protected void doEndElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    // Decremented after forwarding, mirroring the increment before tests in doStartElement.
    depth--;
  }
}
