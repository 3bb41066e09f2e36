/*
 * Replaces each reference to a local DITA map in a SAX stream with that map's content. A
 * qualifying topicref start tag is held back as pending state, and the map is pulled when the next
 * topicref starts or when the reference element ends. Pulling parses the map through a chain whose
 * output is this same filter, so maps referenced from pulled maps are expanded the same way. The
 * isMapref stack pairs each swallowed start tag with its end tag; pulled content is bracketed by
 * submap processing instructions and optionally wrapped in a topicgroup. startDocument must run
 * first to set up the profiling rule stack.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.DITAUtils;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.filters.ConditionalProcessor;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.helpers.AttrMatcher;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementFilter;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.saxfilter.helpers.GrammarPoolProvider;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * MapPuller scans a source XML document for topicref elements, and parses the DITA maps
 * they specify, including the DITA maps inside those maps, etc.
 * 
 */
public class MapPuller extends BaseFilterImpl {

    private static final Logger logger = Logger.getLogger(MapPuller.class);

    @Parameter
    private FilterChainSpec preFilterPipeline;
    @Parameter
    private FilterChainSpec postFilterPipeline;
    @Parameter
    private boolean insertTopicgroups = false;
    @Parameter
    private boolean useGrammarPool = true;
    @Parameter
    private GrammarPoolProvider grammarPoolProvider = PipelineEnvironment.getDefaultGrammarPoolProvider();

    @Parameter
    private ConditionalProcessor.Rule profilingRules;
    /**
     * Created per document in startDocument and inserted ahead of this filter; snapshots of it
     * give the profiling rules in effect at each map reference.
     */
    private ConditionalProcessor.RuleStack profilingRuleStack;
    
    private DITAReference pendingRef; // href, attributes for next topicref/mapref; element attributes copied from this href should be applied to the topicref/mapref attributes
    private DitaClass pendingRefClass;
    private HashMap<MarkupName,String> pendingRefAttrs; // attributes for next topicref/mapref; may be modified by attributes from this href
    /**
     * Profiling rules captured at the map reference and handed to the pre and post filter chains
     * as "profilingRules".
     */
    private ConditionalProcessor.Rule pendingProfiles;
    /**
     * One entry per open element; true marks an element whose start tag was replaced by pulled
     * content, so its end tag is swallowed too.
     */
    private Stack<Boolean> isMapref = new Stack<Boolean>();
    /**
     * Collected from every domains attribute seen, including those of pulled maps, whose events
     * pass back through this filter; handed to SubMapAttributeMerger.
     */
    private Set<MarkupName> profilingAtts = new HashSet<MarkupName>();
    
    @Parameter(name="filterchain:pipelineFactory")
    private PipelineBuilder pipelineFactory = PipelineEnvironment.getDefaultPipelineBuilder();
    @Parameter(name="filterchain:context")
    private PipelineContext pipelineContext = new PipelineContext();

    @Override
    public void startDocument() throws SAXException {
        // Only the outer document should reach here: the EventSuppressor ending each pull chain
        // drops nested documents' start and end events, which would otherwise reset this state
        // mid-pull.
        super.startDocument();
        pendingRef = null;
        pendingRefClass = null;
        pendingRefAttrs = null;
        pendingProfiles = null;
        isMapref.clear();
        profilingAtts.clear();
        profilingRuleStack = new ConditionalProcessor.RuleStack(profilingRules, true);
        insertBefore(profilingRuleStack);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

        // Pushed before any early return so every element, passed through or not, has an entry for
        // endElement to pop.
        isMapref.push(false);
        
        // Look for and record any profiling attributes defined in the map
        String domains = atts.getValue("domains");
        if (domains != null) {
            profilingAtts.addAll(DITAUtils.getPropsExtensions(domains));
        }

        // If this isn't a map reference, just pass it to the next stage
        if (!DITAConstants.DC_TOPICREF.matches(uri, localName, qName, atts)) {
            super.startElement(uri, localName, qName, atts);
            return;
        }        
        
        // A map reference held from an earlier topicref is pulled now; for a topicref nested in a
        // map reference, the map content is emitted before that child.
        sendPendingRef();
        
        // If this isn't a ditamap reference, just pass it to the next stage
        DITAReference ref;
        try {
            ref = new DITAReference(atts);
        }
        catch (URISyntaxException e) {
            logger.warn("Invalid map reference \"" + atts.getValue("href") + "\"", e);
            super.startElement(uri, localName, qName, atts);
            return;
        }
        // Only references with local scope, an href, format "ditamap", and neither keyref nor
        // conkeyref are pulled; anything else passes through unchanged.
        if (!"ditamap".equals(ref.getFormat()) || (ref.getScope()!=Scope.LOCAL)
                || !ref.hasHref() || (MarkupNames.KEYREF.find(atts) != -1) || (MarkupNames.CONKEYREF.find(atts) != -1)) {
            super.startElement(uri, localName, qName, atts);
            return;
        }

        // Save the attributes for use with the href
        pendingRef = ref;
        pendingRefClass = DitaClass.get(atts.getValue("class"));
        pendingRefAttrs = new HashMap<MarkupName, String>();
        pendingProfiles = profilingRuleStack.snapshot();
        // Keyed by namespace URI and qualified name; xml:base is then set to the map's URI,
        // replacing any value present.
        for (int i = 0; i < atts.getLength(); i++) {
            MarkupName name = new MarkupName(atts.getURI(i), atts.getQName(i));
            String value = atts.getValue(i);
            pendingRefAttrs.put(name, value);
        }
        pendingRefAttrs.put(MarkupNames.XML_BASE, ref.getObjectURI().toString());

        // The topicgroup keeps the reference's other attributes, with class replaced and href, toc
        // and navtitle moved into the puckdita namespace, so it no longer refers to the map
        // itself.
        if (insertTopicgroups) {
            AttributesImpl newAtts = new AttributesImpl(atts);
            int ndx = newAtts.getIndex("class");
            newAtts.setValue(ndx, DITAConstants.DC_TOPICGROUP.toString());
            MarkupNames.copyToPuckNS(newAtts, true, "href", "toc", "navtitle");
            AttributesHelpers.removeAttributes(newAtts, new String[] { "href", "toc", "navtitle" });
            super.startElement("", DITAConstants.DC_TOPICGROUP.getTagName(),
                    DITAConstants.DC_TOPICGROUP.getTagName(), newAtts);
        }
        // The false pushed above is replaced only once no early return is left.
        isMapref.pop();
        isMapref.push(true);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An end tag with an empty stack is passed through.
        Boolean isRef = isMapref.isEmpty() ? false : isMapref.pop();
        if (isRef) {
            // Pulls the map unless a nested topicref already did; the reference's own end tag is
            // never emitted.
            sendPendingRef();
            if (insertTopicgroups) {
                super.endElement("", DITAConstants.DC_TOPICGROUP.getTagName(),
                        DITAConstants.DC_TOPICGROUP.getTagName());
            }
        }
        else {
            super.endElement(uri, localName, qName);
        }
    }
    
    /**
     * Returns the pending reference's attributes, or null when nothing is pending. Chain order:
     * parser, pre-filter chain, ElementFilter for the href's fragment ID, SubMapFilter,
     * SubMapAttributeMerger, post-filter chain, EventSuppressor, then this filter.
     */
    private Map<MarkupName,String> sendPendingRef() throws SAXException {
        if (pendingRef == null)
            return null;

        URI uri = pendingRef.getObjectURI();
        FileParser parser = new FileParser(uri);
        parser.setUseGrammarPool(useGrammarPool);
        parser.setGrammarPoolProvider(grammarPoolProvider);
        parser.setEntityResolver(getEntityResolver());
        parser.setEmitDTDEvents(false);
        // Turns on XML Schema validation through the Apache parser feature.
        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
        PipelineComponent stage = parser;
        if (preFilterPipeline != null && preFilterPipeline.getComponents().size() > 0) {
            // Each chain gets its own context from makeCopy, with the map URI and profiling
            // snapshot added as "uri" and "profilingRules".
            PipelineContext cxt = pipelineContext.makeCopy();
            cxt.addParameter("uri", pendingRef.getObjectURI());
            cxt.addParameter("profilingRules", pendingProfiles);
            FilterChain fc = preFilterPipeline.instantiate(cxt);
            stage.setOutput(fc);
            stage = fc;
        }
        // A reference such as "sub.ditamap#part1" keeps only the element whose id is "part1".
        if (!StringUtils.isBlank(pendingRef.getPrimaryId())) {
            ElementFilter filter = new ElementFilter(new AttrMatcher("id", pendingRef.getPrimaryId()));
            stage.setOutput(filter);
            stage = filter;
        }
        SubMapFilter submapFilter = new SubMapFilter();
        stage.setOutput(submapFilter);
        stage = submapFilter;
        SubMapAttributeMerger attrDocFilter = new SubMapAttributeMerger(pendingRefClass, pendingRefAttrs, profilingAtts);
        stage.setOutput(attrDocFilter);
        stage = attrDocFilter;
        if (postFilterPipeline != null && postFilterPipeline.getComponents().size() > 0) {
            PipelineContext cxt = pipelineContext.makeCopy();
            cxt.addParameter("uri", pendingRef.getObjectURI());
            cxt.addParameter("profilingRules", pendingProfiles);
            FilterChain fc = postFilterPipeline.instantiate(cxt);
            stage.setOutput(fc);
            stage = fc;
        }
        EventSuppressor docHandler = new EventSuppressor(SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT);
        stage.setOutput(docHandler);
        stage = docHandler;        
        // Pending state is cleared before parsing because the parse re-enters this filter; a
        // topicref inside the pulled map would otherwise pull this same map again.
        Map<MarkupName,String> atts = pendingRefAttrs;
        String mapUri = pendingRef.getObjectURI().toString();
        pendingRef = null;
        pendingRefAttrs = null;
        pendingRefClass = null;
        stage.setOutput(this);
        // The instructions carry the map's URI as data and bracket every event of the pull.
        processingInstruction(MarkupNames.SUBMAP_BEGIN_PI, mapUri);
        parser.execute();        
        processingInstruction(MarkupNames.SUBMAP_END_PI, mapUri);
        return atts;
    }

}
