/*
 * Filters a map's SAX stream so that the topicmeta of each map and topicref is rebuilt with
 * cascaded metadata. Events inside a topicmeta are redirected into a buffer, recognised metadata
 * elements become entries of a Metadata cloned from the enclosing one, and the merged result is
 * sent when the topicmeta ends. A topicref without its own topicmeta gets its parent's cascaded
 * metadata instead, sent before its first child topicref starts or when it ends. Three stacks
 * follow the nesting: mdStack holds one Metadata per open element that had a topicmeta, and two
 * Boolean stacks record for each open map or topicref whether its metadata was sent and whether it
 * had its own topicmeta.
 */
package com.zenvavan.saxfilter.dita.metadata;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class MapMetadataHandler
        extends DITAElementHandler
{
    private final static Logger logger = Logger.getLogger(MapMetadataHandler.class);
    private Stack<Metadata> mdStack = new Stack<Metadata>();
    /**
     * Non-null only between a topicmeta's start and end, which is how the handler tells it is
     * inside one.
     */
    private SAXEventBuffer buffer = null;
    /**
     * True while a recognised metadata element is open, so its descendants go into the buffer
     * without being classified.
     */
    private boolean insideEntry;
    private ContentHandler origOutput;
    /**
     * One flag per open map or topicref, plus a bottom entry pushed by the first sendMetadata
     * call; a flag turns true once that element's metadata is sent.
     */
    private Stack<Boolean> metadataSentForTopicref = new Stack<Boolean>();
    private Stack<Boolean> topicrefHasMetadata = new Stack<Boolean>();

    @Override
    public void startDocument()
            throws SAXException
    {
        super.startDocument();
        this.mdStack.clear();
        this.buffer = null;
        // Captured so the end of a topicmeta can restore output after it was redirected to the
        // buffer.
        origOutput = getContentHandler();
        insideEntry = false;
        metadataSentForTopicref.clear();
        topicrefHasMetadata.clear();
    }

    @Override
    protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri,
            String localName, String qName, Attributes atts)
            throws SAXException
    {
        if( dc == null || insideEntry )
        {
            super.startElement(uri, localName, qName, atts);
            return null;
        }
        if( dc.isOfType(DITAConstants.DC_TOPICMETA) )
        {
            buffer = new SAXEventBuffer();
            setOutput(buffer);
            // Replaces the current map's or topicref's flag; this needs an open map or topicref,
            // or pop throws EmptyStackException.
            topicrefHasMetadata.pop();
            topicrefHasMetadata.push(true);
            MarkupName name = new MarkupName(uri, qName);
            if( this.mdStack.isEmpty() )
            {
                // This will primarily happen if we're starting on a map.
                this.mdStack.push(new Metadata(name, atts));
            }
            else
            {
                // child topicref
                this.mdStack.push(
                        this.mdStack.peek().cloneForChildTopicref(name, atts));
            }
            super.startElement(uri, localName, qName, atts);
            // At the topicmeta end, output is restored and the merged metadata is sent; this marks
            // the topicref as sent, so its own end does not send again.
            return (endUri, endLocalName, endQName) ->
            {
                setOutput(origOutput);
                buffer = null;
                this.sendMetadata();
            };
        }
        if( this.buffer != null )
        {
            // Types are tried in ALL_TYPES order and the first whose map class matches wins; start
            // is the buffer index where this element's events begin.
            for(MetadataType mdType : MetadataType.ALL_TYPES)
            {
                if( !dc.isOfType(mdType.getMapTagClass()) )
                    continue;
                int start = this.buffer.getBuffer().size();
                insideEntry = true;
                super.startElement(uri, localName, qName, atts);
                // The entry covers the buffer from the element's start to the buffer size when the
                // end handler runs. It is merged with PARENT_TO_CHILD, so the first own entry of a
                // MOST_SPECIFIC type drops the inherited ones.
                return (endUri, endLocalName, endQName) ->
                {
                    BufferRegion region =
                            new BufferRegion(this.buffer.getBuffer(), start,
                                    this.buffer.getBuffer().size());
                    MetadataEntry entry = new MetadataEntry(mdType, region);
                    this.mdStack.peek().addEntry(entry,
                            MergeMode.PARENT_TO_CHILD);
                    insideEntry = false;
                };
            }
            // An unmatched element inside a topicmeta is not forwarded, and null means no end
            // handler runs for it.
            logger.warn("Unknown metadata type \"" + qName + "\" ignored.");
            return null;
        }
        if( dc.isOfType(DITAConstants.DC_TOPICREF) ||
            dc.isOfType(DITAConstants.DC_MAP) )
        {
            // A parent whose metadata is not yet sent has it sent before the child's start tag, so
            // the metadata comes before its children. Example: topicref A without a topicmeta,
            // then child B; the start of B first sends the metadata A inherits.
            if( this.metadataSentForTopicref.isEmpty() ||
                !this.metadataSentForTopicref.peek() )
            {
                this.sendMetadata();
            }
            super.startElement(uri, localName, qName, atts);
            this.metadataSentForTopicref.push(false);
            this.topicrefHasMetadata.push(false);
            // At the end, a topicref whose metadata was never sent, such as a leaf without a
            // topicmeta, sends it now. A Metadata pushed by its own topicmeta is then popped, so
            // siblings clone from the parent.
            return beforeEndHandler((endUri, endLocalName, endQName) ->
            {
                if( !this.metadataSentForTopicref.pop() )
                    this.sendMetadata();
                if( this.topicrefHasMetadata.pop() )
                    mdStack.pop();
            });
        }
        super.startElement(uri, localName, qName, atts);
        return null;
    }

    private void sendMetadata()
            throws SAXException
    {
        // Own metadata is sent as collected; otherwise a child clone of the nearest enclosing
        // Metadata is sent, and nothing at all when mdStack is empty. In every case the top sent
        // flag becomes true, or true is pushed when the stack is empty.
        if( !this.topicrefHasMetadata.isEmpty() &&
            this.topicrefHasMetadata.peek() )
        {
            this.mdStack.peek().send(this.getContentHandler());
        }
        else if( !this.mdStack.isEmpty() )
        {
            // Always send a topicmeta, even if we didn't have any metadata.
            Metadata childMetadata =
                    this.mdStack.peek().cloneForChildTopicref();
            childMetadata.send(this.getContentHandler());
        }
        if( !this.metadataSentForTopicref.isEmpty() )
            this.metadataSentForTopicref.pop();
        this.metadataSentForTopicref.push(true);
    }
}
