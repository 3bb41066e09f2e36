package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.MapProcessingInfo;
import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Resolves DITA key references.
 * 
 * <p>Both inline keys and key definitions are resolved.  This only 
 * works if the topic IDs can be contextualized correctly.</p>
 * 
 */
public class KeyrefResolver extends KeySpaceConsumer {
  // ===========================================================================
  // Data
  // ===========================================================================

  @Parameter(required = true)
  private MapProcessingInfo mapInfo;

  /**
   * Maps an object URI to the topic ID used when a reference gives no topic ID.
   */
  @Parameter(required = true)
  private Map<URI, String> topicIdLookup;

  // ===========================================================================
  // Methods
  // ===========================================================================

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.zenvavan.saxfilter.dita.keys.KeySpaceConsumer#doStartElement(com.zenvavan.saxfilter
   * .dita.keys.KeySpace, com.zenvavan.saxfilter.helpers.DitaClass,
   * java.lang.String, java.lang.String, java.lang.String,
   * org.xml.sax.Attributes)
   */
  @Override
  protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace, DitaClass dc,
      String uri, String localName, String qName, Attributes atts)
      throws SAXException {
    String keyref = MarkupNames.KEYREF.getValue(atts);

    // Elements outside any key space, or without a keyref, pass through untouched.
    if (keyspace == null || StringUtils.isBlank(keyref)) {
      super.startElement(uri, localName, qName, atts);
      return null;
    }

    // Looks up the definition that takes effect in the current scope.
    KeyDefinition keydef = keyspace.findEffectiveDefinition(keyref);
    if (keydef == null) {
      // An undefined key is only a warning, and the element passes through unchanged.
      warning(String.format("No key definition for key \"%s\"", keyref));
      super.startElement(uri, localName, qName, atts);
      return null;
    }

    // Merge key def attributes with the element being processed
    AttributesImpl newAtts = new AttributesImpl(atts);
    // Merges into a copy. The incoming attributes are never modified.
    keydef.mergeAttributes(keyspace, newAtts);

    // Get resolved reference
    DITAReference ref = null;
    try {
      // A malformed URI falls back to an empty reference instead of failing the element.
      ref = new DITAReference(newAtts);
    } catch (URISyntaxException e) {
      ref = new DITAReference();
    }

    // Attempt to resolve primary URI if it is interpreted relative to the
    // current topic/map
    String uriHref = ref.toString();
    // A keyref with an element part points inside a topic. Example: href "a.dita", element ID
    // "p1", and the lookup for a.dita gives "t1", so the result is "a.dita#t1/p1". An unknown
    // topic ID uses the placeholder "(first)".
    if (!StringUtils.isBlank(ref.getKeyId())) {
      // Resolve the URI for the topic itself by adding the key reference as a
      // fragment
      try {
        StringBuilder hrefFix = new StringBuilder(uriHref);
        String topicId = ref.getPrimaryId();
        if (topicId == null) {
          // Use the first topic ID
          topicId = topicIdLookup.get(ref.getObjectURI());
          if (topicId == null) {
            topicId = "(first)";
          }
          if (topicId != null) {
            hrefFix.append("#").append(topicId);
          }
        }
        hrefFix.append("/").append(ref.getKeyId());
        
        uriHref = hrefFix.toString();
        
        // The rebuilt reference keeps scope, format, type and keyref.
        ref = new DITAReference(uriHref, ref.getScope().attrValue, 
            ref.getFormat(), ref.getType(), ref.getKeyref());
      } catch (URISyntaxException e) {
        error("Error resolving URI for keyref " + keyref);
      }
    }

    // linking="none" on the key definition suppresses all linking.
    boolean linking = !"none".equals(MarkupNames.LINKING.getValue(keydef
        .atts()));
    // Only ph, dt, keyword and term with a resolvable href are wrapped in a generated xref.
    boolean makeXref = linking && ref.hasHref() && dc.isOfAType(GEN_XREF_FOR);
    // The link attributes are stripped when an xref will carry them, or when linking is off, so
    // the element itself does not link.
    if (makeXref || !linking) {
      String[] linkAttrs = new String[] {
          "href", "scope", "format", "type"};
      AttributesHelpers.removeAttributes(newAtts, MarkupName.createMany(linkAttrs));
    }
    
    // Local topic references are contextualized against the map, except on topicref types.
    if ((makeXref || linking) && ref.isLocalTopicReference()
        && !DITAConstants.DC_TOPICREF.isSuperclassOf(dc)) {
      // May need to contextualize the reference
      String topicrefId = keydef.atts().getValue("id");

      DITAReference cxtRef = null;
      // Resource-only definitions have no topicref in the map to anchor to, so they are
      // contextualized by topic alone.
      if ("resource-only".equals(keydef.atts().getValue("processing-role"))) {
        //Resource-only definitions are contextualized without a topicref ID.
        cxtRef = mapInfo.contextualizeReference(ref, topicIdLookup);
      } else {
        cxtRef = mapInfo.contextualizeReference(topicrefId, ref, topicIdLookup);
      }
      
      // If contextualization fails, the uncontextualized reference is kept.
      if (cxtRef == null) {
        // We cannot reference the topic, so don't do anything special.
        warning(String
            .format(
                "Topic \"%s\" referenced via key reference but does not exist in the document.",
                ref.getObjectURI()));
      } else {
        // Use the contextualized link instead of the basic link
        ref = cxtRef;
        // When the element keeps its own link, its earlier href is saved in the puck namespace
        // before the contextualized one replaces it.
        if (!makeXref) {
          MarkupNames.copyToPuckNS(newAtts, false, "href");
          AttributesHelpers.setAttribute(newAtts, "href", ref.toString());
        }
      }
    }
    
    // Process contents such that content can be filtered into place
    super.startElement(uri, localName, qName, newAtts);
    
    // The xref opens after the element's start tag, so it nests inside the element. The end
    // handler closes it before the element ends.
    if (makeXref) {
      //Wrap the content in a generated xref
      AttributesImpl xrefAtts = new AttributesImpl();
      AttributesHelpers.setAttribute(xrefAtts, "class",
          DITAConstants.DC_XREF.toString());
      // The xref carries the contextualized link, while the puck-namespace href keeps the
      // uncontextualized one.
      ref.apply(xrefAtts);
      // Keep the un-contextualized href in the puck namespace
      AttributesHelpers.setAttribute(xrefAtts,
          MarkupNames.puckify("href"), uriHref);
      super.startElement("", "xref", "xref", xrefAtts);
    }

    // Children are gathered until the element ends so the handler can check whether the element
    // has content.
    return eventGatherer(true,
      (events) -> {
          boolean hasContent = false;
          // Any character event, including whitespace, or any child element counts as existing
          // content.
          for (SAXEvent evt : events) {
            if (evt.getEventType() == SAXEventType.CH_CHARACTERS
                || evt.getEventType() == SAXEventType.CH_START_ELEMENT) {
              hasContent = true;
              break;
            }
          }
          
          // Only empty elements are filled from the key definition. Authored content always wins.
          if (!hasContent) {
            //Provide content
            if (dc.isOfType(DITAConstants.DC_LINK)) {
              //Linktext is expected to be provided
              BufferRegion text = findKeyrefContents(dc, keydef);
              // desc is written only together with linktext, never on its own.
              if (text != null) {
                DITAConstants.DC_TOPIC_LINKTEXT.sendElement(
                    getContentHandler(), text);
                BufferRegion desc = findKeyrefDesc(dc, keydef);
                if (desc != null) {
                  DITAConstants.DC_DESC.sendElement(
                      getContentHandler(), desc);
                }
              }
            } else if (!dc.isOfAType(NO_CONTENT_FOR)) {
              //Key definition contents are expected as well
              BufferRegion keydefContents = findKeyrefContents(dc, keydef);
              if (keydefContents != null) {
                keydefContents.send(getContentHandler());
              }
            }
          }

          // Must come before the element's own end event to keep nesting well-formed.
          if (makeXref) {
            // Close off the generated xref
            endElement("", "xref", "xref");
          }
        });
  }

  // ---------------------------------------------------------------------------
  // Private Methods
  // ---------------------------------------------------------------------------

  /** Elements for which we generate xrefs when resolving keyrefs */
  private static final Set<DitaClass> GEN_XREF_FOR = Collections
      .unmodifiableSet(new HashSet<DitaClass>(Arrays.asList(
          // <ph>
          DITAConstants.DC_PH,
          // <dt>
          DITAConstants.DC_DT, 
          // <keyword>
          DITAConstants.DC_KEYWORD,
          // <term>    (glossary)
          DITAConstants.DC_TERM
      )));

  /**
   * For these elements, keyword or term text is preferred over the generalization match.
   */
  private static final Set<DitaClass> NON_LINKS;

  static {
    Set<DitaClass> nonLinks = new HashSet<DitaClass>(Arrays.asList(new DitaClass[] { 
        // <cite>
        DITAConstants.DC_CITE,
        // <indexterm>
        DITAConstants.DC_INDEXTERM,
        // <index-base>
        DITAConstants.DC_INDEX_BASE,
        // <indexterm-ref>
        DITAConstants.DC_INDEXTERMREF,
    }));
    // The xref-generating elements also take keyword or term text.
    nonLinks.addAll(GEN_XREF_FOR);
    NON_LINKS = Collections.unmodifiableSet(nonLinks);
  }

  /**
   * object and param never receive key definition content.
   */
  private static final Set<DitaClass> NO_CONTENT_FOR = Collections
      .unmodifiableSet(new HashSet<DitaClass>(Arrays
          .asList(
              // <object>
              DITAConstants.DC_OBJECT,
              // <param>
              DITAConstants.DC_PARAM
          )));
  
  /**
   * Search order: keyword then term for NON_LINKS, otherwise the generalization match. Then map
   * linktext, topic linktext, navtitle, and finally the navtitle attribute. Returns null if
   * nothing matches.
   */
  private BufferRegion findKeyrefContents(
      DitaClass ref, KeyDefinition keydef) {
    BufferRegion metadata = new BufferRegion(keydef.getMetadata());
    BufferRegion match = null;
    
    if (ref.isOfAType(NON_LINKS)) {
      //Try to find a <keyword> or <term>
      match = metadata.findElement(DITAConstants.DC_KEYWORD);
      if (match == null) {
        match = metadata.findElement(DITAConstants.DC_TERM);
      }
    } else {
      //Use the generalization matcher
      match = metadata.findElement(ref.getGeneralizationMatcher());
    }
    
    //If no match found, try to find a <linktext>/<navtitle> 
    //(linktext is preferred, navtitle second)
    if (match == null) {
      match = metadata.findElement(DITAConstants.DC_MAP_LINKTEXT);
    }
    if (match == null) {
      match = metadata.findElement(DITAConstants.DC_TOPIC_LINKTEXT);
    }
    if (match == null) {
      match = metadata.findElement(DITAConstants.DC_NAVTITLE);
    }
    
    if (match == null) {
      //See if there is a navtitle that is specified via attribute rather than
      //being contained by topicmeta in the key definition
      String navtitle = DITAConstants.DC_NAVTITLE.getMarkupName().getValue(
          keydef.getMergedAttributes(getCurrentKeySpace()));
      // The attribute is read from the definition's attributes merged in the current scope. Its
      // value is returned as a single text event.
      if (!StringUtils.isBlank(navtitle)) {
        return new BufferRegion(Arrays.asList(new SAXEvent[] {SAXEventFactory.makeCharacters(navtitle)}));
      }
    }
    
    // Returns only the content of the first matching element, without the element's own tags.
    return match == null ? null : match.getFirstElementContents();
  }
  
  private BufferRegion findKeyrefDesc(
      DitaClass ref, KeyDefinition keydef) {
    BufferRegion metadata = new BufferRegion(keydef.getMetadata());
    // The short description is used as the desc of a link.
    BufferRegion match = metadata.findElement(DITAConstants.DC_SHORTDESC);
    return match == null ? null : match.getFirstElementContents();
  }
}
