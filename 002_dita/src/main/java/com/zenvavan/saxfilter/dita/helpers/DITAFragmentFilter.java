package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A filter for extracting fragment IDs from XML.  This is designed
 * to work with DITA, but doesn't rely too heavily on the markup structure.
 * This filter also reads in a file URI and makes choices based on the fragment
 * specified there.
 * <p>
 * To use with an FileParser:
 * <pre>
 * FileParser fp = new FileParser(inp);
 * DITAFragmentFilter ff = new DITAFragmentFilter("someIdToExtract");
 * </pre>
 * </p>
 * @see {@link DITAReference}
 */
public class DITAFragmentFilter extends DITAElementHandler {
    
    private String topicId;
    private String elementId;
    /**
     * This is bound from the "uri" parameter and split into ids at init.
     */
    private @Parameter(name="uri") String uriParam;
    private boolean seenFirstTopic;
    /** Set once topicId holds a document's first topic id in place of "(first)". */
    private boolean firstTopicIdTaken;
    private final Stack<String> idStack = new Stack<>();

    public DITAFragmentFilter() {}
    
    /**
     * @param uri either a fragment (#id1/id2) or a full URI
     */
    public DITAFragmentFilter(String uri) {
        parseFragmentId(uri);
    }

    
    /**
     * Create a new filter with IDs extracted from the reference.
     * @param ref
     */
    public DITAFragmentFilter(DITAReference ref) {
        uriParam = ref.asURI().toString();
        
        topicId = ref.getPrimaryId();
        elementId = ref.getSecondaryId();
    }
    
    /**
     * Dissect a value for a 'uri' parameter into topicId and elementId
     * fields.  A zero-length value will keep the echo stack from triggering.
     * @param uri
     */
    private void parseFragmentId(String uri) {
        // An empty value leaves topicId null, so doStartElement never starts echoing.
        if (uri.length() == 0)
            return;
        // A bare "a/b" is treated as a fragment: it becomes "#a/b", giving topicId "a" and
        // elementId "b".
        if (!uri.startsWith("#"))
            uri = "#" + uri;
        // A value that cannot be parsed is ignored and leaves the ids as they were.
        try {
            DITAReference ref = new DITAReference(uri);

            topicId = ref.getPrimaryId();
            elementId = ref.getSecondaryId();
        } catch (URISyntaxException e) {
            // just ignore exception
        }
    }
    
    @Override
    public void init(String filterId, Map<String,Object> params) throws FilterInitializationException {
        super.init(filterId, params);
        if (uriParam != null)
            parseFragmentId(uriParam);
        idStack.clear();
    }
    
    @Override
    public void destroy() {
        idStack.clear();
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Reset for each document, so "(first)" picks the first topic of this document.
        seenFirstTopic = false;
        // "(first)" is a marker that is replaced by the id of the first topic element seen.
        if (topicId == null || firstTopicIdTaken)
            topicId = "(first)";
        // Only the selected fragment is echoed.
        setEchoing(false);
    }
    
    @Override
    public EndElementHandler doStartElement(DitaClass dc, String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        String id = atts.getValue("id");

        // elements without an id are not candidates
        if (topicId == null || StringUtils.isBlank(id)) {
            super.startElement(uri, localName, qName, atts);
            return null;
        }
        
        boolean isTopic = dc!=null && dc.isOfType(DITAConstants.DC_TOPIC);
        // Topic ids are pushed before the match test, so an element id matches only when the
        // wanted topic is somewhere among its enclosing topics.
        if (isTopic)
            idStack.push(id);
        if (!seenFirstTopic && isTopic) {
            seenFirstTopic = true;
            if ("(first)".equals(topicId)) {
                topicId = id;
                firstTopicIdTaken = true;
            }
        }
        boolean echoStarted = false;
        // With no elementId, echo the topic whose id equals topicId. Otherwise, echo the non-topic
        // element with elementId that lies inside a topic with topicId.
        if ((elementId == null && isTopic && topicId.equals(id)) ||
            (elementId != null && !isTopic && elementId.equals(id) && idStack.contains(topicId))) {
            echoStarted = true;
            setEchoing(true);
        }
        super.startElement(uri, localName, qName, atts);
        boolean disableEcho = echoStarted;
        // The end handler undoes only what this start did: it stops echoing only if this element
        // started it, and pops only if it pushed.
        return (u,l,q) -> {
            if (disableEcho)
                setEchoing(false);
            if (isTopic)
                idStack.pop();
        };
    }
    
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // always make sure we call startPrefix
        boolean e = isEchoing();
        // Prefix mappings are passed on even outside the echoed fragment, so the extracted
        // elements keep their namespace declarations. The previous echo state is then restored.
        setEchoing(true);
        super.startPrefixMapping(prefix, uri);
        setEchoing(e);
    }
    
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        boolean e = isEchoing();
        setEchoing(true);
        super.endPrefixMapping(prefix);
        setEchoing(e);
    }

    @Override
    public void endDocument() throws SAXException {
        // ensure the markup is properly terminated - we slammed
        // prefix mappings in there
        setEchoing(true);
        super.endDocument();
    }
}
