/*
 * Wraps a shared list of SAX events and marks a half-open slice of it, from start inclusive to end
 * exclusive, as one region. A region can be built from a list, a single text string, DOM nodes or
 * an XML string. Nodes are replayed through an identity Transformer, and parsed text through a
 * parser; in both cases an EventSuppressor drops the document start and end events before a
 * SAXEventBuffer collects the rest. Navigation methods count nested start and end element events
 * and return new regions over the same list and XPath factory, so no events are copied. Output
 * replays the slice to a ContentHandler, either directly, through a Serializer for XML text, or
 * through a BufferGenerator that serves as the XPath source.
 */
package com.zenvavan.saxfilter.buffer;

import com.zenvavan.saxfilter.MapBasedNamespaceContext;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.filters.AbstractParser;
import com.zenvavan.saxfilter.filters.Serializer;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.saxfilter.helpers.FeaturesAndProperties;
import com.zenvavan.saxfilter.helpers.MarkupIdentifier;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.helpers.XPathFactoryLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.om.NodeInfo;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>A BufferRegion represents a logical subset of a list of SAXEvents.
 */
public class BufferRegion implements Iterable<SAXEvent> {
    /**
     * Absolute index into buffer of the first event in this region, inclusive.
     */
    private int start;
    /**
     * Absolute index one past the last event of this region, so getLength is end minus start.
     */
    private int end;
    /**
     * Sub-regions made by navigation hold this same list, so a change to it is seen by every
     * region over it.
     */
    private List<SAXEvent> buffer;
    /**
     * The static default is read when the instance is created, so a later setDefaultXPathFactory
     * call leaves this region's factory unchanged.
     */
    private XPathFactory xpathFactory = defaultFactory;

    private static XPathFactory defaultFactory = XPathFactoryLoader.FACTORY;

    public static XPathFactory getDefaultXPathFactory() {
        return defaultFactory;
    }
    
    /**
     * Only regions created after this call pick up the new factory; each existing region keeps the
     * one it already holds.
     */
    public static void setDefaultXPathFactory(XPathFactory factory) {
        defaultFactory = factory;
    }
    
    /**
     * The list size is read once here, so events appended to the list afterwards fall outside this
     * region.
     */
    public BufferRegion(List<SAXEvent> buffer) {
        this(buffer, 0, buffer.size());
    }

    public BufferRegion(List<SAXEvent> buffer, int start, int end) {
        this(buffer, start, end, defaultFactory);
    }

    /**
     * The indices are stored without any check, so values outside the list only fail later, when
     * events are read.
     */
    public BufferRegion(List<SAXEvent> buffer, int start, int end, XPathFactory xpathFactory) {
        this.buffer = buffer;
        this.start = start;
        this.end = end;
        this.xpathFactory = xpathFactory;
    }

    /**
     * Constructs a buffer region which does nothing more than wrap a String
     * as a Characters event.
     * 
     * @param text the Text to represent
     */
    public BufferRegion(String text) {
        // Arrays.asList gives a fixed-size list holding one Characters event, so the region spans
        // [0, 1).
        this(Arrays.asList(new SAXEvent[]{SAXEventFactory.makeCharacters(text)}));
    }

    /**
     * This constructor does not set xpathFactory, so the field keeps the value from its
     * initializer, the default factory at construction time.
     */
    public BufferRegion(Node node) throws TransformerException, TransformerConfigurationException {

        DOMSource src = new DOMSource(node);
        SAXEventBuffer buffer = new SAXEventBuffer();

        // Generates SAX events from the node
        // and feeds them into the buffer
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();

        // The Transformer wraps the node's events in its own document start and end; dropping them
        // leaves only the node's content in the buffer.
        EventSuppressor docFix = new EventSuppressor(SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT);
        docFix.setOutput(buffer);

        // Events flow from the transform to the suppressor, and from it into the buffer; the
        // buffer then becomes this region's own new list.
        t.transform(src, new SAXResult(docFix));


        this.buffer = buffer.getBuffer();
        this.start = 0;
        this.end = this.buffer.size();

    }

    /**
     * Each node is transformed into the same SAXResult and suppressor, so the events of all nodes
     * are appended to one list in array order. An empty array gives the empty region [0, 0).
     */
    public BufferRegion(Node[] nodes) throws TransformerException, TransformerConfigurationException {
        SAXEventBuffer buffer = new SAXEventBuffer();
        EventSuppressor docFix = new EventSuppressor(SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT);
        docFix.setOutput(buffer);
        SAXResult result = new SAXResult(docFix);
        

        // Generates SAX events from the nodes
        // and feeds them into the buffer
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();

        for (int i = 0; i < nodes.length ; i++) {
            Node node = nodes[i];

            DOMSource src = new DOMSource(node);

            // Each call would emit a document start and end for its node; the shared suppressor
            // removes them, so the nodes sit side by side in the buffer.
            t.transform(src, result);
        }

        this.buffer = buffer.getBuffer();
        this.start = 0;
        this.end = this.buffer.size();
    }

    /**
     * Copies the region into a new list, so removing or adding events there leaves the shared list
     * untouched; the event objects themselves are not copied.
     */
    public List<SAXEvent> cloneEventsList() {
        LinkedList<SAXEvent> list = new LinkedList<SAXEvent>();

        for (SAXEvent evt : this) {
            list.add(evt);
        }

        return list;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return end - start;
    }

    public List<SAXEvent> getBuffer() {
        return buffer;
    }

    /**
     * Scans forward and settles at the first event of a listed type; any other event type is
     * skipped. For example, a region holding a start element followed by a document start gives
     * false. BufferGenerator uses the result to decide whether to emit its own startDocument.
     */
    public boolean hasStartDoc() {
        for (SAXEvent evt : this) {
            switch (evt.getEventType()) {
                case CH_START_DOCUMENT:
                    return true;
                case CH_START_ELEMENT:
                case CH_END_ELEMENT:
                case CH_CHARACTERS:
                case CH_PI:
                case LH_COMMENT:
                    // Content before any document start means there is none
                    return false;
            }

        }

        return false;
    }

    /**
     * Mirrors hasStartDoc, scanning backward from end minus one. A document end that has content
     * after it therefore yields false.
     */
    public boolean hasEndDoc() {
        for (int i = end - 1; i >= start; i--) {
            SAXEvent evt = buffer.get(i);

            switch (evt.getEventType()) {
                case CH_END_DOCUMENT:
                    return true;
                case CH_START_ELEMENT:
                case CH_END_ELEMENT:
                case CH_CHARACTERS:
                case CH_PI:
                case LH_COMMENT:
                    // Content after any document end means there is none
                    return false;
            }
        }

        return false;

    }

    /**
     * Joins the text of Characters events only, so markup, comments and processing instructions
     * add nothing. An empty region gives "".
     */
    public String getStringValue() {
        StringBuilder sb = new StringBuilder();

        for (int i = start; i < end; i++) {
            if (buffer.get(i).getEventType() != SAXEventType.CH_CHARACTERS) continue;
            // The parameters are read in ContentHandler.characters order: the char array, then the
            // offset, then the length. The local start below hides the field for the rest of this
            // loop body.
            char[] ch = (char[])(buffer.get(i).getParameters()[0]);
            int start = (Integer)(buffer.get(i).getParameters()[1]);
            int length = (Integer)(buffer.get(i).getParameters()[2]);

            sb.append(new String(ch, start, length));
        }

        return sb.toString();
    }
    
    /**
     * Walks absolute indices from start to end minus one. remove does nothing, so this iterator
     * never changes the shared list.
     */
    public Iterator<SAXEvent> iterator() {
        return new Iterator<SAXEvent>() {
            int i = start;

            public boolean hasNext() {
                if (i < end)
                    return true;
                return false;
            }

            public SAXEvent next() {
                i++;
                return buffer.get(i - 1);
            }

            public void remove() {
            }
        };
    }

    /**
     * Returns an absolute list index, not an offset within the region, or -1 when the region holds
     * no start element.
     */
    public int findFirstStartElement() {
        for (int i = start; i < end; i++) {
            if (buffer.get(i).getEventType() == SAXEventType.CH_START_ELEMENT) return i;
        }

        return -1;
    }

    public SAXEvent getFirstStartElement() {
        int ndx = findFirstStartElement();
        return ndx == -1 ? null : buffer.get(ndx);
    }

    /**
     * Searches backward from the region end, so it finds the close of the last element, which may
     * be a nested one.
     */
    public int findLastEndElement() {
        for (int index = end - 1; index >= start; index--) {
            SAXEvent evt = buffer.get(index);
            if (evt.getEventType() == SAXEventType.CH_END_ELEMENT) return index;
        }
        return -1;
    }

    public SAXEvent getLastEndElement() {
        int index = findLastEndElement();
        return index == -1 ? null : buffer.get(index);
    }

    public String getAttribute(String name) {
        return getAttribute(new MarkupName(name));
    }

    public String getAttribute(String uri, String lname) {
        return getAttribute(new MarkupName(uri, lname));
    }

    /**
     * Returns the value of the specified attribute
     * of the first start-tag of this buffer, if any.<br/>
     * Returns <code>null</code> if either that attribute has not been specified
     * or if this buffer does not contain any start-tag.<br/>
     *
     * @param  name the fully qualified name of the attribute
     */
    public String getAttribute(MarkupName name) {
        // Only the first start element is consulted, so attributes of later or nested elements are
        // never found here.
        SAXEvent evt = getFirstStartElement();

        return evt == null ? null : evt.getAttribute(name.getUri(), name.getLocalName());
    }

    public Iterator<BufferRegion> findElements(final MarkupIdentifier tagIdentifier) {
        return new MarkupIterator(tagIdentifier);
    }

    /**
     * Returns the first matching element in document order, or null when nothing matches.
     */
    public BufferRegion findElement(MarkupIdentifier tagIdentifier) {
        Iterator<BufferRegion> list = findElements(tagIdentifier);

        if (!list.hasNext()) {
            return null;
        }

        return list.next();
    }

    /**
     * Yields the top-level elements in order. For events S(a)0 E(a)1 C2 S(b)3 E(b)4, the first
     * element is [0, 2); the search then resumes at index 2 and finds S(b) at 3, giving [3, 5).
     * After that, curNdx is -1 and hasNext is false.
     */
    public Iterator<BufferRegion> getRootElements() {
        return new Iterator<BufferRegion>() {
            // Tracks current element
            private int curNdx = findFirstStartElement();

            public boolean hasNext() {
                if (curNdx != -1) return true;
                return false;
            }

            public BufferRegion next() {
                int endNdx = findMatchingEndElement(curNdx);

                BufferRegion ret = new BufferRegion(buffer, curNdx, endNdx, xpathFactory);

                // Find next start element
                curNdx = -1;

                // endNdx is already one past the closing event, so the scan starts right after the
                // element just returned and skips anything nested inside it.
                for (int i = endNdx; i < end; i++) {
                    if (buffer.get(i).getEventType() == SAXEventType.CH_START_ELEMENT) {
                        curNdx = i;
                        break;
                    }
                }

                return ret;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public Iterator<BufferRegion> findChildElement(String name) {
        return findChildElements(new MarkupName(name));
    }

    public Iterator<BufferRegion> findChildElements(String uri, String name) {
        return findChildElements(new MarkupName(uri, name));
    }

    /**
     * Filters getRootElements with one element of lookahead. The instance initializer fills next
     * before the caller's first hasNext, so that first call already knows whether a match exists.
     */
    public Iterator<BufferRegion> findChildElements(final MarkupName name) {
        final Iterator<BufferRegion> children = getRootElements();

        return new Iterator<BufferRegion>() {

            {
                findNext();
            }

            // This field has no initializer on purpose: the block above runs first and sets it,
            // and an "= null" here would run afterwards and erase that first match.
            private BufferRegion next;

            private void findNext() {
                while (true) {
                    if (!children.hasNext()) {
                        next = null;
                        return;
                    }

                    BufferRegion cur = children.next();

                    // A child matches only by the name of its own opening tag; its descendants are
                    // not checked.
                    if (!name.matches(cur.getFirstStartElement())) continue;

                    next = cur;
                    break;
                }
            }

            public boolean hasNext() {
                if (next != null) return true;
                return false;
            }

            public BufferRegion next() {
                BufferRegion ret = next;

                // Fetches the following match only when one was returned, so once exhausted, next
                // keeps returning null.
                if (next != null) findNext();

                return ret;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

   /**
    * Drives an iteration over its SAX events to a given ContentHandler.
    * 
    * @param handler the ContentHandler to receive the events
    * @throws SAXException If handler throws a SAXException or other SAX error occurs
    */
    public void send(ContentHandler handler) throws SAXException {
        // Replays events in list order. It stops at the first null entry, so events after a null
        // are never sent.
        for (int i = start; i < end; i++) {
            if (buffer.get(i) == null) return;
            buffer.get(i).send(handler);
        }
    }

    /**
     * Walks back through the whole list, past this region's start and over the elements closed
     * before it, to the start of the enclosing element. Returns null if there is none or it has no
     * matching end.
     */
    public BufferRegion getContainingElement() {
        // depth counts the closed elements passed on the way back. For S(a)0 S(b)1 E(b)2 and a
        // region starting at 3, E(b) raises depth to 1. At S(b), the post-decrement compares 1
        // with 0, which fails, and depth drops to 0. At S(a), 0 equals 0, so elStart becomes 0.
        int elStart;
        int depth = 0;

        // Find the first element behind this that starts the containing element
        for (elStart = start - 1; elStart >= 0; elStart--) {
            SAXEventType type = buffer.get(elStart).getEventType();
            if (type == SAXEventType.CH_END_ELEMENT)
                depth++;
            else if (type == SAXEventType.CH_START_ELEMENT && depth-- == 0)
                break;
        }

        // The loop ran past index 0 without finding an unclosed start element, so no element
        // encloses this region.
        if (elStart == -1) return null;

        int elEnd = findMatchingEndElement(elStart);

        if (elEnd == -1) return null;

        return new BufferRegion(buffer, elStart, elEnd, xpathFactory);
    }

    /**
     * Returns the events strictly between the first element's opening and closing events. For
     * S(a)2 C3 E(a)4, findMatchingEndElement gives 5, so the result is [3, 4). An element with no
     * content gives an empty region.
     */
    public BufferRegion getFirstElementContents() {
        int start = this.start;

        // Find the first element 
        for (;start < end && buffer.get(start).getEventType() != SAXEventType.CH_START_ELEMENT; start++)
            ;

        // No start element lies inside the region, so an empty region at [0, 0) is returned rather
        // than null.
        if (start == -1 || start >= end) {
            return new BufferRegion(buffer, 0, 0, xpathFactory);
        }

        int end = findMatchingEndElement(start);

        // The first element is never closed anywhere in the list, so an empty region is returned
        // instead.
        if (end == -1) {
            return new BufferRegion(buffer, 0, 0, xpathFactory);
        }

        return new BufferRegion(buffer, start + 1, end - 1, xpathFactory);
    }

    /**
     * Returns the exclusive index just past the matching end element, or -1 when start is out of
     * range, is not a start element, or is never closed. The scan runs to the end of the whole
     * list, not just to this region's end. For S(a)0 S(b)1 E(b)2 E(a)3 and start 0, depth goes to
     * 1, then 0, then -1 at index 3, so the result is 4.
     */
    public int findMatchingEndElement(int start) {
        if (start >= buffer.size() || start < 0) return -1;

        SAXEvent evt = buffer.get(start);

        if (evt.getEventType() != SAXEventType.CH_START_ELEMENT) return -1;

        int end = -1;
        int depth = 0;

        // The end == -1 test stops the loop once the match is found.
        for (int check = start + 1; check < buffer.size() && end == -1; check++) {
            evt = buffer.get(check);

            switch (evt.getEventType()) {
                case CH_START_ELEMENT:
                    depth++;
                    break;
                case CH_END_ELEMENT:
                    if (--depth == -1) end = check + 1;
                    break;
            }
        }

        return end;
    }

    public void toXML(Result result) throws SAXException {
        toXML(result, false);
    }

    /**
     * The region usually holds no document events, for example after fromXML, so the serializer
     * gets its own startDocument and endDocument around the replayed slice. The XML declaration is
     * omitted, so the output is a fragment.
     */
    public void toXML(Result result, boolean indent) throws SAXException {
        Serializer ser = new Serializer(result);
        ser.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        if (indent)
            ser.setOutputProperty(OutputKeys.INDENT, "yes");
        ser.startDocument();
        send(ser);
        ser.endDocument();
    }
    
    public void toXML(Writer writer) throws SAXException {
        toXML(writer, false);
    }

    public void toXML(Writer writer, boolean indent) throws SAXException {
        toXML(new StreamResult(writer), indent);
    }

    public void toXML(OutputStream out) throws SAXException {
        toXML(out, false);
    }

    public void toXML(OutputStream out, boolean indent) throws SAXException {
        toXML(new StreamResult(out), indent);
    }

    public String toXML() throws SAXException {
        return toXML(false);
    }

    /**
     * The writer is wrapped in a StreamResult and passed through the Result overload; the text is
     * read back once serialization ends.
     */
    public String toXML(boolean indent) throws SAXException {
        StringWriter writer = new StringWriter();
        toXML(writer, indent);
        writer.flush();
        return writer.toString();
    }
    
    public static BufferRegion fromXML(String xml) throws SAXException {
        return fromXML(xml, null);
    }

    /**
     * The events run from the parser to the suppressor and then into the buffer, so the region
     * spans every parsed event except the document start and end. The anonymous parser reads from
     * the string, and DTD processing is turned off. A null resolver leaves the parser's own
     * resolver in place.
     */
    public static BufferRegion fromXML(String xml, EntityResolver er) throws SAXException {
        final StringReader reader = new StringReader(xml);
        AbstractParser parser = new AbstractParser() {
            protected InputSource getInputSource() throws IOException, SAXException {
                return new InputSource(reader);
            }

        };
        // disable any DTD processing
        FeaturesAndProperties.disableAllValidation(parser);
        
        // suppress any document start and end events
        EventSuppressor sup = new EventSuppressor(SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT);
        parser.setOutput(sup);
        
        SAXEventBuffer buffer = new SAXEventBuffer();
        sup.setOutput(buffer);
        
        if (er != null) parser.setEntityResolver(er);
        
        parser.execute();
        
        return new BufferRegion(buffer.getBuffer());
    }

    /**
     * BufferGenerator acts as the XMLReader. Its parse ignores the empty InputSource and replays
     * this region, adding startDocument and endDocument when the region lacks them. A new
     * generator is made on each call.
     */
    public Source asSource() {
        return new SAXSource(new BufferGenerator(this), new InputSource());
    }
    public XPathFactory getXpathFactory() {
        return xpathFactory;
    }

    /**
     * A new XPath is made on every call; the map, if given, binds prefixes to namespace URIs for
     * the expression.
     */
    public XPath getXPath(Map<String,String> namespaces) {
        XPath xpath = xpathFactory.newXPath();
        if (namespaces != null)
            xpath.setNamespaceContext(new MapBasedNamespaceContext(namespaces));
        return xpath;
    }

    public void setXpathFactory(XPathFactory xpathFactory) {
        this.xpathFactory = xpathFactory;
    }

    public String xpathString(String xpath) throws XPathException {
        return xpathString(xpath, null);
    }

    public String xpathString(String xpath, Map<String,String> namespaces) throws XPathException {
        // Each evaluation replays the whole region through asSource, so repeated queries parse the
        // events again each time.
        return (String)getXPath(namespaces).evaluate(xpath, this.asSource(), XPathConstants.STRING);
    }

    public boolean xpathBool(String xpath) throws XPathException {
        return xpathBool(xpath, null);
    }

    public boolean xpathBool(String xpath, Map<String,String> namespaces) throws XPathException {
        return (Boolean)getXPath(namespaces).evaluate(xpath, this.asSource(), XPathConstants.BOOLEAN);
    }

    public double xpathNum(String xpath) throws XPathException {
        return xpathNum(xpath, null);
    }

    public double xpathNum(String xpath, Map<String,String> namespaces) throws XPathException {
        return (Double)getXPath(namespaces).evaluate(xpath, this.asSource(), XPathConstants.NUMBER);
    }

    public List<Node> xpathNodeset(String xpath) throws XPathException {
        return xpathNodeset(xpath, null);
    }
    
    @SuppressWarnings("unchecked")
    public List<Node> xpathNodeset(String xpath, Map<String,String> namespaces) throws XPathException {
        List<Node> nodes = new ArrayList<Node>();
        // Every item of the result passes through toNode, so the list holds DOM nodes even when
        // the engine returns its own node objects.
        for (Object o : (List)getXPath(namespaces).evaluate(xpath, this.asSource(), XPathConstants.NODESET))
            nodes.add(toNode(o));
        return nodes;
    }

    public Node xpathNode(String xpath) throws XPathException {
        return xpathNode(xpath, null);
    }

    public Node xpathNode(String xpath, Map<String,String> namespaces) throws XPathException {
        return toNode(getXPath(namespaces).evaluate(xpath, this.asSource(), XPathConstants.NODE));
    }

    /**
     * Saxon returns its own node objects; they are passed on through their DOM view.
     */
    private static Node toNode(Object o) {
        // Objects that are not NodeInfo are cast straight to Node, so any other item type throws
        // ClassCastException.
        return o instanceof NodeInfo ? NodeOverNodeInfo.wrap((NodeInfo)o) : (Node)o;
    }

    /**
     * Evaluates without namespace bindings and copies the matched node into a new region with its
     * own list. It returns null when nothing matches, and construction errors are rethrown as
     * XPathException.
     */
    public BufferRegion xpathBuffer(String xpath) throws XPathException {
        Node n = xpathNode(xpath);

        try {
            return n == null ? null : new BufferRegion(n);
        } catch (Exception e) {
            throw new XPathException(e);
        }
    }

    /**
     * Returns a BufferRegion containing a list of all NODES represented by
     * the evaluated XPath against this NODE BufferRegion.
     * 
     * @param xpath the xpath string
     * @return a BufferRegion of the nodes represented by the xpath
     * @throws javax.xml.xpath.XPathException if there was some xpath error or other exception from primitive nodetype
     * 
     * @see #xpathNodeset(java.lang.String, java.util.Map)
     */
    public BufferRegion xpathBufferNodeset(String xpath) throws XPathException {
        return xpathBufferNodeset(xpath, null);
    }

    /**
     * Returns a BufferRegion containing a list of all NODES represented by
     * the evaluated XPath against this NODE BufferRegion.
     * 
     * @param xpath the xpath string
     * @param namespaces a Map from prefix to namespace; can be null
     * @return a BufferRegion of the nodes represented by the xpath
     * @throws javax.xml.xpath.XPathException if there was some xpath error or other exception from primitive nodetype
     * @see #xpathNodeset(java.lang.String, java.util.Map)
     */
    public BufferRegion xpathBufferNodeset(String xpath, Map<String, String> namespaces) throws XPathException {
        List<Node> ns = xpathNodeset(xpath, namespaces);

        try {
            // All matched nodes are copied, in result order, into one region over a single new
            // list.
            return new BufferRegion(ns.toArray(new Node[ns.size()]));
        } catch (Exception e) {
            throw new XPathException(e);
        }
    }

    public BufferRegion[] xpathBuffers(String xpath) throws XPathException {
        return xpathBuffers(xpath, null);
    }

    /**
     * Each matched node gets its own region over a separate list; an empty match gives an empty
     * array.
     */
    public BufferRegion[] xpathBuffers(String xpath, Map<String, String> namespaces) throws XPathException {
        List<Node> ns = xpathNodeset(xpath, namespaces);
        BufferRegion[] arr = new BufferRegion[ns.size()];

        try {
            for (int i = 0; i < ns.size(); i++) {
                arr[i] = new BufferRegion(ns.get(i));
            }

            return arr;
        } catch (Exception e) {
            throw new XPathException(e);
        }
    }

    /**
     * @return a XML string representation of this BufferRegion
     */
    @Override
    public String toString() {
        // When serialization fails, this falls back to Object's default text rather than throwing.
        try {
            return toXML();
        } catch (SAXException e) {
            return super.toString();
        }
    }

    // implementation of Iterator to provide iteration over the matching regions
    private class MarkupIterator implements Iterator<BufferRegion> {

        private MarkupIdentifier tagIdentifier;
        /**
         * Absolute index of the next matching event, or -1 once no match remains before end.
         */
        private int nextStart;

        MarkupIterator(MarkupIdentifier tagName) {
            tagIdentifier = tagName;
            // Starts just before the region, so findNext tests the region's first event too.
            nextStart = start - 1;
            findNext();
        }

        /**
         * Starts one past the previous match, not past its closing event, so elements nested
         * inside an earlier match are found too. For example, with a matching element inside
         * another matching element, the outer one is returned first and then the inner one.
         */
        private void findNext() {
            boolean found = false;
            for (int i = nextStart + 1; i < end; i++) {
                SAXEvent evt = buffer.get(i);

                if (tagIdentifier.matches(evt)) {
                    nextStart = i;
                    found = true;
                    break;
                }
            }

            if (!found) {
                nextStart = -1;
            }
        }

        public boolean hasNext() {
            if (nextStart != -1) {
                return true;
            }
            return false;
        }

        /**
         * The region runs from the matching event to just past its closing event, found across the
         * whole list. findNext runs only after a successful lookup, so the lookahead moves to the
         * next match before the region is returned.
         */
        public BufferRegion next() {
            int regionStart = nextStart;

            int end = findMatchingEndElement(regionStart);

            if (end == -1) {
                return null;
            }

            findNext();

            return new BufferRegion(buffer, regionStart, end, xpathFactory);
        }

        public void remove() {
            // Do nothing; remove not supported
        }
    }
}
