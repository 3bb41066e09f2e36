/*
 * A deprecated SAX filter that, on meeting a topicref to a local, absolute DITA topic, parses that
 * topic file and splices its events into its own output, bracketed by startTopic and endTopic
 * processing instructions. doStartElement records at most one reference in pendingRef, and
 * sendPendingRef later builds a one-off pipeline (parser, root xml:base setter, optional
 * pre-selection chain, DITAFragmentFilter, optional post-selection chain, start/end-document
 * suppressor), runs it into this filter's content handler, then clears pendingRef. A pending
 * reference is flushed by the end handler returned for its topicref, or earlier when the next
 * topicref starts.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.helpers.DITAFragmentFilter;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.RootTagAttributeSetter;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.dita.keys.KeySpace;
import com.zenvavan.saxfilter.dita.keys.KeySpaceConsumer;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@Deprecated
public class TopicrefPuller extends KeySpaceConsumer
{
    private static final Logger logger = Logger.getLogger(TopicrefPuller.class);
    
    /**
     * Pairs a reference with the key space in force where it was found; the key space is later
     * handed to each filter chain as its "keyspace" parameter.
     */
    private static class PendingRef
    {
        final DITAReference reference;
        final KeySpace keyspace;


        PendingRef(DITAReference ref, KeySpace keyspace)
        {
            this.reference = ref;
            this.keyspace = keyspace;
        }


    }

    /**
     * Null when nothing is queued; holds at most one reference, because each new topicref flushes
     * the previous one before queueing its own.
     */
    private PendingRef pendingRef;

    @Parameter
    private FilterChainSpec preIdSelectionFilters;

    @Parameter
    private FilterChainSpec postIdSelectionFilters;

    /**
     * When false, topicrefs whose processing-role is "resource-only" are dropped together with
     * everything inside them.
     */
    @Parameter
    private boolean includeResourceOnly = false;

    /**
     * Never handed to chains directly: sendPendingRef makes a fresh copy per chain and adds the
     * uri and keyspace parameters to that copy.
     */
    @Parameter(name = "filterchain:context")
    private PipelineContext parentContext;

    @Override
    public void startDocument() throws SAXException
    {
        error("TopicrefPuller is deprecated.");
        super.startDocument();
        // Clears any reference left over from an earlier document, so nothing from it is pulled
        // into this one.
        this.pendingRef = null;
    }

    public FilterChainSpec getPreIdSelectionFilters()
    {
        return preIdSelectionFilters;
    }

    public void setPreIdSelectionFilters(FilterChainSpec preIdSelectionFilters)
    {
        this.preIdSelectionFilters = preIdSelectionFilters;
    }

    public FilterChainSpec getPostIdSelectionFilters()
    {
        return postIdSelectionFilters;
    }

    public void setPostIdSelectionFilters(FilterChainSpec postIdSelectionFilters)
    {
        this.postIdSelectionFilters = postIdSelectionFilters;
    }

    @Override
    protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace, DitaClass dc, String uri, String localName, String qName, Attributes atts)
            throws SAXException
    {
        // While echoing is off (for instance inside a dropped resource-only topicref) elements are
        // neither forwarded nor given end handlers.
        if (!isEchoing()) return null;

        if (!DITAConstants.DC_TOPICREF.matches(uri, localName, qName, atts)) 
        {
            super.startElement(uri, localName, qName, atts);
            return null;
        }

        // A nested topicref flushes its parent's topic first, so the parent's content is emitted
        // before the child's start tag rather than lost when pendingRef is overwritten.
        sendPendingRef();

        if (!this.includeResourceOnly)
            if ("resource-only".equals(atts.getValue("processing-role")))
            {
                // Echoing is known to be on here, so the end handler turns it back on once the
                // resource-only topicref closes, ending the suppression of its subtree.
                boolean isEchoing = isEchoing();
                setEchoing(false);
                return (x, y, z)->setEchoing(isEchoing);
            }

        // The topicref start tag is forwarded before its reference is examined, so a topic pulled
        // in later lands inside this element.
        super.startElement(uri, localName, qName, atts);

        DITAReference ref;
        try 
        {
            ref = new DITAReference(atts);
        } 
        catch (URISyntaxException e) 
        {
            logger.warn("Invalid topicref URI: \"" + atts.getValue("href") + "\"", e);
            return null;
        }

        // Only a topicref with a target, local scope and DITA format is pulled; all others stay as
        // plain forwarded elements with no end handler.
        if (ref.getObjectURI() == null) return null;
        if (ref.getScope() != Scope.LOCAL) return null;
        if (!"dita".equals(ref.getFormat())) return null; // not sure what to do with non-DITA resources
        // The URI is handed directly to FileParser, so a relative one is reported and skipped
        // rather than resolved.
        if (!ref.getObjectURI().isAbsolute())
        {
            logger.error("Relative URIs are not supported: \"" + ref.getObjectURI() + "\"");
            return null;
        }

        // Note: there can be only one active topicref element at a time.
        // otherwise it would have to be a map, not topicref.
        logger.info("Queueing \""+ref.asURI()+"\" for processing."); 
        this.pendingRef = new PendingRef(ref, keyspace);

        // The end handler flushes the queued topic when the topicref closes, unless a nested
        // topicref has already flushed it.
        return beforeEndHandler((x,y,z)->sendPendingRef());
    }

    /**
     * Builds the pipeline back to front by keeping pipelineTail as its last stage: each new stage
     * becomes the output of the current tail, then becomes the tail itself.
     */
    private void sendPendingRef() throws SAXException
    {
        if (this.pendingRef == null) return;

        FileParser parser = new FileParser(this.pendingRef.reference.getObjectURI());
        // DTD events from the pulled file are not emitted into the surrounding stream.
        parser.setEmitDTDEvents(false);
        parser.setEntityResolver(getEntityResolver());

        PipelineComponent pipelineTail = parser;

        {
            final Map<MarkupName, String> rootAtts = new HashMap<>();
            // The pulled topic's root element is given xml:base equal to the file's URI, so
            // components further down see where its content came from.
            rootAtts.put(MarkupNames.XML_BASE, this.pendingRef.reference.getObjectURI().toString());
            RootTagAttributeSetter setter = new RootTagAttributeSetter(rootAtts);
            pipelineTail.setOutput(setter);
            pipelineTail = setter;
        }

        // A null or empty chain spec adds no stage.
        if ((preIdSelectionFilters != null) && (preIdSelectionFilters.getComponents().size() > 0))
        {
            PipelineContext cxt = this.parentContext.makeCopy();
            cxt.addParameter("uri", pendingRef.reference.getObjectURI());
            cxt.addParameter("keyspace", pendingRef.keyspace);

            FilterChain fc = preIdSelectionFilters.instantiate(cxt);
            pipelineTail.setOutput(fc);
            pipelineTail = fc;
        }

        DITAFragmentFilter filter = new DITAFragmentFilter(pendingRef.reference);
        pipelineTail.setOutput(filter);
        pipelineTail = filter;

        if ((postIdSelectionFilters != null) && (postIdSelectionFilters.getComponents().size() > 0))
        {
            PipelineContext cxt = this.parentContext.makeCopy();
            cxt.addParameter("uri", pendingRef.reference.getObjectURI());
            cxt.addParameter("keyspace", pendingRef.keyspace);

            FilterChain fc = postIdSelectionFilters.instantiate(cxt);
            pipelineTail.setOutput(fc);
            pipelineTail = fc;
        }

        {
            // The nested parse's startDocument and endDocument are dropped so the outer stream
            // remains a single document.
            EventSuppressor suppressor = new EventSuppressor(new SAXEventType[] {SAXEventType.CH_START_DOCUMENT,
                    SAXEventType.CH_END_DOCUMENT});
            pipelineTail.setOutput(suppressor);
            pipelineTail = suppressor;
        }

        // The tail feeds this filter's downstream handler directly, so the pulled events skip this
        // filter's own element handling.
        pipelineTail.setOutput(getContentHandler());

        String topicUri = this.pendingRef.reference.getObjectURI().toString();
        processingInstruction("startTopic.puck.saxfilter", topicUri);
        try 
        {
            parser.execute();
        } 
        catch (PipelineExecutionException e) 
        {
            // A failed parse is logged and swallowed; the endTopic instruction is still written
            // and the outer document continues.
            logger.error("Unable to load topic \"" + topicUri+"\"", e);
        }
        processingInstruction("endTopic.puck.saxfilter", topicUri);

        this.pendingRef = null;
    }

}
