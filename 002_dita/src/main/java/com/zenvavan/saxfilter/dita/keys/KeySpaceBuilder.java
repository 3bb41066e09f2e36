/*
 * Forwards each start element and processing instruction unchanged while recording key scopes and
 * key definitions into the current KeySpace. Submap marker instructions keep a running map depth.
 * Key scope boundaries create child KeySpaces at that depth, one deeper when the boundary points
 * at a ditamap, and make them current until endKeyScope pops them. Topicref elements with a keys
 * attribute become KeyDefinitions whose topicmeta events are buffered and attached when the
 * element ends.
 */
package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementFilter;
import com.zenvavan.saxfilter.helpers.ElementHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Filter that builds a key space but passes all data through unmodified.
 * 
 */
public class KeySpaceBuilder extends KeyScopeAwareFilter {

  // ===========================================================================
  // Data
  // ===========================================================================

  private int mapDepth = 0;

  // ===========================================================================
  // Methods
  // ===========================================================================

  @Override
  public void init(String filterId, Map<String, Object> params)
      throws FilterInitializationException {
    super.init(filterId, params);
  }

  @Override
  public void processingInstruction(String target, String data)
      throws SAXException {
    // The instruction is forwarded first, so downstream filters see it whether or not it is a
    // submap marker.
    super.processingInstruction(target, data);

    // The start and end markers come in pairs around submap content, so mapDepth counts nesting:
    // two nested submaps give depth 2, which returns to 0 after both end markers.
    if ("startSubmap.puck.saxfilter".equals(target)) {
      mapDepth++;
    } else if ("endSubmap.puck.saxfilter".equals(target)) {
      mapDepth--;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#startKeyScope(com.zenvavan
   * .saxfilter.helpers.DitaClass, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  protected void startKeyScope(DitaClass boundaryElement, String names,
      Attributes atts) throws SAXException {
    // A boundary counts as a map reference only if it has an href, plain or in the puck namespace,
    // and its format is "ditamap". A missing format defaults to "dita", so an href alone does not
    // count.
    boolean isMapref = false;
    if (atts != null) {
      int hrefIndex = atts.getIndex("href");
      if (hrefIndex == -1) {
        hrefIndex = atts.getIndex(MarkupNames.PUCK_DITA_NS,
            "href");
      }
      if (hrefIndex != -1) {
        int formatIndex = atts.getIndex("format");
        if (formatIndex == -1) {
          formatIndex = MarkupNames.puckify("format").find(atts);
        }
        String format = formatIndex == -1 ? "dita" : atts
            .getValue(formatIndex);
        isMapref = "ditamap".equals(format);
      }
    }
    
    //A reference to another map gets a deeper map depth.
    int depth = mapDepth + (isMapref ? 1 : 0);
    
    // A current key space is required here. The new scope is added as a child entry of the current
    // one before it becomes current.
    KeySpace curScope = getCurrentKeySpace();
    KeySpace newScope = new KeySpace(curScope, names, boundaryElement,
        depth);
    curScope.addEntry(newScope);
    setCurrentKeySpace(newScope);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#subMapKeyNames(java.lang
   * .String)
   */
  @Override
  protected void subMapKeyNames(String names) throws SAXException {
    // The names are split on whitespace and appended, so "a b" adds "a" and "b". Without a current
    // key space the call does nothing.
    if (getCurrentKeySpace() != null) {
      getCurrentKeySpace().getNames()
          .addAll(Arrays.asList(StringUtils.split(names)));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#endKeyScope()
   */
  @Override
  protected void endKeyScope() throws SAXException {
    popKeyScope();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#doStartElement(com.zenvavan
   * .saxfilter.dita.keys.KeySpace, com.zenvavan.saxfilter.helpers.DitaClass,
   * java.lang.String, java.lang.String, java.lang.String,
   * org.xml.sax.Attributes)
   */
  @Override
  protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace, DitaClass dc,
      String uri, String localName, String qName, Attributes atts)
      throws SAXException {
    // The element is forwarded before any key handling, so downstream gets the start event before
    // the metadata is gathered.
    super.startElement(uri, localName, qName, atts);
    
    if (dc != null && dc.isOfType(DITAConstants.DC_TOPICREF)) {
      //Process the key definition
      int keysNdx = atts.getIndex("keys");
      ElementHandler.EndElementHandler keysHandler = null;
      if (keysNdx != -1) {
        // Build key def
        final KeyDefinition keydef = new KeyDefinition(keyspace, atts, mapDepth);
        // The definition records the plain mapDepth, without the +1 given to ditamap scope
        // boundaries, and joins the key space passed in.
        keyspace.addEntry(keydef);

        // Gather metadata for the key def
        SAXEventBuffer buffer = new SAXEventBuffer();
        // Only topicmeta content reaches the buffer, and gathering stops once the enclosing
        // topicref ends.
        ElementFilter filter = new ElementFilter(DITAConstants.DC_TOPICMETA);
        filter.setStopAfter(DITAConstants.DC_TOPICREF);
        filter.setOutput(buffer);

        // When the topicref ends, the lambda copies the buffered events into the key definition.
        // The returned handler must run for the metadata to be set.
        keysHandler = contentProcessor(
            filter,
            true,
            (elemUri, elemLocalName, elemQName) -> {
              List<SAXEvent> events = buffer.getBuffer();
              keydef.setMetadata(events);
            });
      }
      
      return keysHandler;
    }
    
    // Elements other than topicrefs need no end handler.
    return null;
  }
}
