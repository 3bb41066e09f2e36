package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.ParserContext;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.SAXFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * <p>
 * A base class for SAX2 XMLFilter implementations. It connects the Java exception
 * framework up to the SAX exception framework.
 * <p>
 * 
 * @see PipelineExecutionException
 * @see FilterChain
 */
public class BaseFilterImpl extends XMLFilterImpl implements SAXFilter
{
    /**
     * Returned by getId() and toString(); when blank, both fall back to a name built from the
     * class.
     */
    private String filterId;
    /**
     * When false, every forwarded SAX event is dropped, including those produced by the
     * content-generation helpers below.
     */
    private boolean echoing = true;
    private LexicalHandler lexicalHandler;
    private DeclHandler declHandler;
    /**
     * Kept so that warning(), error() and fatalError() can attach a position. It is null before
     * the parser supplies one and after destroy().
     */
    private Locator locator;
    /**
     * Takes precedence over the error handler inherited from XMLFilterImpl.
     */
    private ErrorHandler localErrorHandler;
    
    private boolean destroyed = false;

    /**
     * Initialize a new base filter implementation.
     */
    public BaseFilterImpl()
    {
        this(null);
    }

    /**
     * Initialize a new base filter implementation.
     * 
     * @param id The ID of this filter.
     */
    public BaseFilterImpl(String id)
    {
        this.filterId = id;
    }

    @Override
    public void init(String filterId, Map<String, Object> params) throws FilterInitializationException
    {
        // Reset everything
        this.echoing = true;
        this.filterId = filterId;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        // The locator is still forwarded downstream, so the next filter sees the same document
        // position.
        super.setDocumentLocator(locator);
        this.locator = locator;
    }

    public Locator getDocumentLocator()
    {
        return locator;
    }

    @Override
    public boolean isDestroyed()
    {
        return destroyed;
    }

    @Override
    public void destroy()
    {
        // Destroy the downstream handler first. Once setContentHandler(null) runs below, this
        // filter no longer holds a reference to it.
        ContentHandler ch = getContentHandler();
        // The isDestroyed() check keeps a handler that is reachable more than once from being
        // destroyed twice.
        if (ch != null && ch instanceof LifecycleManaged
                && !((LifecycleManaged) ch).isDestroyed()) {
            ((LifecycleManaged) ch).destroy();
        }

        setContentHandler(null);
        setDeclHandler(null);
        setLexicalHandler(null);
        setDTDHandler(null);
        setEntityResolver(null);
        setParent(null);
        setErrorHandler(null);
        // The content handler is already null at this point, so XMLFilterImpl does not forward
        // this null locator downstream.
        setDocumentLocator(null);

        destroyed = true;
    }

    @Override
    public String getId()
    {
        // Blank means null, empty or whitespace only. In that case the short class name is used,
        // and the full class name if that is blank too.
        if (StringUtils.isBlank(filterId)) {
            String id = ClassUtils.getShortClassName(this, "");
            if (StringUtils.isBlank(id)) {
                id = getClass().getName();
            }
            return id;
        }
        return filterId;
    }

    public void setId(String id)
    {
        filterId = id;
    }

    @Override
    public LexicalHandler getLexicalHandler()
    {
        return lexicalHandler;
    }

    @Override
    public void setLexicalHandler(LexicalHandler lexicalHandler)
    {
        this.lexicalHandler = lexicalHandler;
    }

    @Override
    public DeclHandler getDeclHandler()
    {
        return declHandler;
    }

    @Override
    public void setDeclHandler(DeclHandler declHandler)
    {
        this.declHandler = declHandler;
    }

    /**
     * Insert a filter after this one in the parent chain. This filter will
     * become the new parser for the inserted filter.
     * 
     * @param filter
     *            The filter to put after this one.
     */
    protected void insertAfter(SAXFilter filter)
    {
        // "filter" takes over my current output.
        filter.setOutput(getContentHandler());

        // Parser is before its child.
        setOutput(filter);
    }

    /**
     * Insert a filter before this one in the parent chain. The inserted filter
     * will become the new content handler, etc. of this filter's parent, and
     * will become the parent (parser) of this filter.
     * 
     * @param filter
     *            The filter to put before this one.
     */
    protected void insertBefore(SAXFilter filter)
    {
        // A FilterChain parent does its own splicing. Any other parent is rewired here by hand.
        XMLReader parent = getParent();
        if (parent != null && parent instanceof FilterChain) {
            ((FilterChain) parent).insertBefore(filter);
        }
        else {
            if (parent != null) {
                if (parent instanceof PipelineComponent) {
                    ((PipelineComponent) parent).setOutput(filter);
                }
                else {
                    parent.setContentHandler(filter);
                    parent.setDTDHandler(filter);
                    // A parent that rejects the lexical-handler or declaration-handler property is
                    // left without it. The insert still goes ahead.
                    try {
                        parent.setProperty(
                                "http://xml.org/sax/properties/lexical-handler",
                                filter);
                    }
                    catch (SAXNotSupportedException e) {}
                    catch (SAXNotRecognizedException e) {}
                    try {
                        parent.setProperty(
                                "http://xml.org/sax/properties/declaration-handler",
                                filter);
                    }
                    catch (SAXNotSupportedException e) {}
                    catch (SAXNotRecognizedException e) {}
                }
            }
            // "filter" is now my parser!
            filter.setOutput(this);
        }
    }

    /**
     * Get whether this filter is allowing events to proceed in the parser chain.
     * 
     * @return The "echoing" status of this filter.
     */
    public boolean isEchoing()
    {
        return echoing;
    }

    public void setEchoing(boolean echoing)
    {
        this.echoing = echoing;
    }

    @Override
    public void setOutput(Object output)
    {
        // Each handler slot is either set or cleared, so no handler from a previous output remains
        // after a switch.
        if (output instanceof ContentHandler) {
            setContentHandler((ContentHandler) output);
        }
        else {
            setContentHandler(null);
        }

        if (output instanceof DTDHandler) {
            setDTDHandler((DTDHandler) output);
        }
        else {
            setDTDHandler(null);
        }

        if (output instanceof LexicalHandler) {
            setLexicalHandler((LexicalHandler) output);
        }
        else {
            setLexicalHandler(null);
        }

        if (output instanceof DeclHandler) {
            setDeclHandler((DeclHandler) output);
        }
        else {
            setDeclHandler(null);
        }

        // Unlike the other slots, the error handler is only replaced, never cleared, when the
        // output is not an ErrorHandler.
        if (output instanceof ErrorHandler) {
            setErrorHandler((ErrorHandler) output);
        }

        // The link goes both ways: a downstream XMLFilter gets this filter as its parser.
        if (output instanceof XMLFilter) {
            ((XMLFilter) output).setParent(this);
        }
    }

    // ---------- PROPERTY HANDLING --------- //
    @Override
    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // These two properties are kept on this filter and not passed on to the parent as
        // XMLFilterImpl would do. A value of the wrong type throws ClassCastException.
        if ("http://xml.org/sax/properties/declaration-handler".equals(name)) {
            declHandler = (DeclHandler) value;
        }
        else if ("http://xml.org/sax/properties/lexical-handler".equals(name)) {
            lexicalHandler = (LexicalHandler) value;
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException
    {
        if ("http://xml.org/sax/properties/declaration-handler".equals(name)) {
            return declHandler;
        }
        else if ("http://xml.org/sax/properties/lexical-handler".equals(name)) {
            return lexicalHandler;
        }
        else {
            return super.getProperty(name);
        }
    }

    // ---------- XMLREADER EVENTS FOR parse() --------- //
    /**
     * Overrides the SAX XMLFilterImpl.parse call, but doesn't error out before
     * calling it. This overridden method ensures that the Declaration handler,
     * Lexical handler are correctly set before the parse begins. Callers
     * <b>MUST</b> ensure that their super.parse(InputSource) call is done last
     * in their parse(InputSource) method. If the super.parse(InputSource) call
     * is done first, lots of properties will not be set properly.
     */
    @Override
    public void parse(InputSource input) throws SAXException, IOException
    {
        XMLReader parent = getParent();
        if (parent != null) {
            // XMLFilterImpl's parse only installs the entity resolver, DTD, content and error
            // handlers on the parent. Without these two calls, lexical and declaration events
            // would never reach this filter. A parent that does not recognise either property
            // makes parse fail before anything is read.
            getParent().setProperty(
                    "http://xml.org/sax/properties/declaration-handler", this);
            getParent().setProperty(
                    "http://xml.org/sax/properties/lexical-handler", this);
        }

        super.parse(input);
    }

    /**
     * Get the list of filters in this filter's parent stack. If this filter is
     * the root of an XMLFilter chain, returns a singleton list containing only
     * this filter.
     * 
     * @return The list of filters in the input chain, starting with this filter.
     */
    protected List<String> getParentStack()
    {
        XMLReader parent = this;
        List<String> filterList = new ArrayList<>();

        while (parent != null) {
            String id = parent.getClass().getSimpleName();
            if (StringUtils.isBlank(id)) {
                id = parent.getClass().getName();
            }

            if (parent instanceof SAXFilter) {
                String filterId = ((SAXFilter) parent).getId();
                if (!StringUtils.isBlank(filterId)) {
                    id = String.format("%s (%s)", id, filterId);
                }
            }

            filterList.add(id);

            if (parent instanceof XMLFilter) {
                parent = ((XMLFilter) parent).getParent();
            }
            else {
                parent = null;
            }
        }

        return filterList;
    }

    /**
     * Handle an exception in a filter. The caught exception is reported as a
     * fatal error and then wrapped in a PipelineExecutionException.
     * 
     * @param e
     *            The exception caught by the filter.
     * @param eventType
     *            The event type (method name) in which the exception was thrown.
     * @throws SAXException
     *             Always, as a PipelineExecutionException wrapping the caught
     *             exception.
     */
    protected void handleException(Throwable e, SAXEventType eventType)
            throws SAXException
    {
        // Example chain text: "BaseURITracker (base) -> BaseFilterImpl (root)", listed from this
        // filter back toward the original parser.
        String filterChain = StringUtils.join(getParentStack(), " -> ");
        String id = StringUtils.isEmpty(getId())
                ? getClass().getSimpleName()
                : getId();
        String msg = String.format(
                "Exception \"%s\" trapped at filter \"%s\" in event \"%s\"\nParsing Context:\n  %s\nFilter Chain:\n  %s",
                e.getClass().getName(), id, eventType.methodName,
                ParserContext.asString("\n  "),
                filterChain.toString());

        // Errors and other non-Exception throwables are wrapped in a RuntimeException so they fit
        // the SAX error-reporting signature.
        Exception ex = (e instanceof Exception) ? (Exception) e
                : new RuntimeException(e);

        // This might not throw a SAXException... if there is no ErrorHandler, it
        // won't.
        try {
            // An error handler that rethrows would otherwise replace the
            // PipelineExecutionException. The catch below keeps the thrown type the same whether
            // or not a handler is set.
            this.fatalError(msg, ex);
        }
        catch (SAXException e1) {}

        // The caught exception is never rethrown directly; it always leaves as a
        // PipelineExecutionException.
        throw new PipelineExecutionException(msg, ex);
    }

    // ---------- LEXICAL HANDLER EVENTS --------- //
    @Override
    public void comment(char[] ch, int start, int length) throws SAXException
    {
        // The event is dropped when echoing is off or when no lexical handler is attached.
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.comment(ch, start, length);
            }
            catch (PipelineExecutionException e) {
                // A failure that was already wrapped further down is passed through as is.
                // Otherwise every filter on the way up would wrap and report it again.
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_COMMENT);
            }
        }
    }

    @Override
    public void startCDATA() throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.startCDATA();
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_START_CDATA);
            }
        }
    }

    @Override
    public void endCDATA() throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.endCDATA();
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_END_CDATA);
            }
        }
    }

    @Override
    public void startDTD(String name, String publicId, String systemId)
            throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.startDTD(name, publicId, systemId);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_START_DTD);
            }
        }
    }

    @Override
    public void endDTD() throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.endDTD();
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_END_DTD);
            }
        }
    }

    @Override
    public void startEntity(String name) throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.startEntity(name);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_START_ENTITY);
            }
        }
    }

    @Override
    public void endEntity(String name) throws SAXException
    {
        if (echoing && lexicalHandler != null) {
            try {
                lexicalHandler.endEntity(name);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.LH_END_ENTITY);
            }
        }
    }

    // ---------- DECLARATION HANDLER EVENTS --------- //
    @Override
    public void attributeDecl(String eName, String aName, String type,
            String mode,
            String value) throws SAXException
    {
        // The event is dropped when echoing is off or when no declaration handler is attached.
        if (echoing && declHandler != null) {
            try {
                declHandler.attributeDecl(eName, aName, type, mode, value);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DECLH_ATTRIBUTE_DECL);
            }
        }
    }

    @Override
    public void elementDecl(String name, String model) throws SAXException
    {
        if (echoing && declHandler != null) {
            try {
                declHandler.elementDecl(name, model);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DECLH_ELEMENT_DECL);
            }
        }
    }

    @Override
    public void externalEntityDecl(String name, String publicId,
            String systemId) throws SAXException
    {
        if (echoing && declHandler != null) {
            try {
                declHandler.externalEntityDecl(name, publicId, systemId);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DECLH_EXTERNAL_ENTITY_DECL);
            }
        }
    }

    @Override
    public void internalEntityDecl(String name, String value)
            throws SAXException
    {
        if (echoing && declHandler != null) {
            try {
                declHandler.internalEntityDecl(name, value);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DECLH_INTERNAL_ENTITY_DECL);
            }
        }
    }

    // ---------- CONTENT HANDLER EVENTS --------- //
    @Override
    public void startDocument() throws SAXException
    {
        // XMLFilterImpl forwards only when a content handler is set. Echoing off drops the event
        // at this filter, and the same pattern is repeated for each content and DTD event below.
        if (echoing) {
            try {
                super.startDocument();
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_START_DOCUMENT);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        if (echoing) {
            try {
                super.endDocument();
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_END_DOCUMENT);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes atts) throws SAXException
    {
        if (echoing) {
            try {
                super.startElement(uri, localName, qName, atts);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_START_ELEMENT);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        if (echoing) {
            try {
                super.endElement(uri, localName, qName);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_END_ELEMENT);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        if (echoing) {
            try {
                super.characters(ch, start, length);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_CHARACTERS);
            }
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException
    {
        if (echoing) {
            try {
                super.startPrefixMapping(prefix, uri);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_START_PREFIX_MAPPING);
            }
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
        if (echoing) {
            try {
                super.endPrefixMapping(prefix);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_END_PREFIX_MAPPING);
            }
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException
    {
        if (echoing) {
            try {
                super.ignorableWhitespace(ch, start, length);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_IGNORABLE_WHITESPACE);
            }
        }
    }

    @Override
    public void skippedEntity(String name) throws SAXException
    {
        if (echoing) {
            try {
                super.skippedEntity(name);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_SKIPPED_ENTITY);
            }
        }
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException
    {
        if (echoing) {
            try {
                super.processingInstruction(target, data);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.CH_PI);
            }
        }
    }

    // ---------- DTD HANDLER EVENTS --------- //
    @Override
    public void notationDecl(String name, String publicId, String systemId)
            throws SAXException
    {
        if (echoing) {
            try {
                super.notationDecl(name, publicId, systemId);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DTDH_NOTN_DECL);
            }
        }
    }

    @Override
    public void unparsedEntityDecl(String name, String publicId,
            String systemId, String notationName) throws SAXException
    {
        if (echoing) {
            try {
                super.unparsedEntityDecl(name, publicId, systemId, notationName);
            }
            catch (PipelineExecutionException e) {
                throw e;
            }
            catch (Throwable e) {
                handleException(e, SAXEventType.DTDH_UNPARSED_ENT_DECL);
            }
        }
    }

    // ----------- CONTENT GENERATION -------------- //
    /**
     * Insert a comment into the document. This method makes no attempt to ensure
     * well-formedness.
     * 
     * @param comment
     *            The comment to insert. If null, the comment will be a single
     *            space. If blank, it will be inserted as-is.
     * @throws SAXException
     *             If an error occurs further down the filter chain.
     */
    public void comment(String comment) throws SAXException
    {
        if (comment == null) {
            // A null comment becomes one space, so a comment event is still produced.
            comment = " ";
        }
        comment(comment.toCharArray(), 0, comment.length());
    }

    /**
     * Write a start tag into the document. Attribute names are written in pairs
     * with their value. This method makes no attempt to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param atts The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void startTag(String tag, String... atts) throws SAXException
    {
        startTag(new MarkupName(tag), atts);
    }

    /**
     * Write a start tag into the document. Attribute names are written in pairs
     * with their values. This method makes no attempt to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param atts The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void startTag(MarkupName tag, String... atts) throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        // Arguments are read as name/value pairs. A trailing name with no value is ignored, so
        // ("a","1","b") yields only a="1", and no arguments yield no attributes.
        for (int i = 0; i < atts.length - 1; i += 2) {
            // The attribute has no namespace URI, the same string as local and qualified name, and
            // type CDATA.
            attrs.addAttribute(
                    "", atts[i], atts[i], "CDATA", atts[i + 1]);
        }
        // This goes through this filter's own startElement, so the echoing flag and exception
        // wrapping apply to generated tags too.
        startElement(tag.getUri(), tag.getLocalName(),
                tag.getQName() , attrs);
    }

    /**
     * Write an end tag into the document. This method makes no attempt to ensure
     * well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void endTag(String tag) throws SAXException
    {
        // The namespace URI is empty, and the tag is used as both local and qualified name.
        endElement("", tag, tag);
    }

    /**
     * Write an end tag into the document.
     * @param tag The tag to close.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void endTag(MarkupName tag) throws SAXException
    {
        endElement(tag.getUri(), tag.getLocalName(), tag.getQName());
    }

    /**
     * Write some text into the document.
     * @param text The text to be written.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void text(String text) throws SAXException
    {
        // Don't allow nulls, but don't worry about anything else.
        if (text == null) {
            // A null text produces no characters event at all.
            return;
        }
        characters(text.toCharArray(), 0, text.length());
    }

    /**
     * Write a full tag (start tag, text, and end tag) into the document. Attribute
     * names are written in pairs with their value. This method makes no attempt
     * to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param content The content of the new tag.
     * @param attrs The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void tagAndText(String tag, String content, String... attrs)
            throws SAXException
    {
        startTag(tag, attrs);
        text(content);
        endTag(tag);
    }

    /**
     * Write a full tag (start tag, text, and end tag) into the document. Attribute
     * names are written in pairs with their values. This method makes no attempt
     * to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param content The content of the new tag.
     * @param attrs The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void tagAndText(MarkupName tag, String content, String... attrs)
            throws SAXException
    {
        startTag(tag, attrs);
        text(content);
        endTag(tag);
    }

    /**
     * Write a single tag into the document. Attribute
     * names are written in pairs with their values. This method makes no attempt
     * to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param attrs The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void singletonTag(String tag, String... attrs)
            throws SAXException
    {
        // Because text(null) emits nothing, this gives a start event directly followed by an end
        // event.
        tagAndText(tag, null, attrs);
    }

    /**
     * Write a single tag into the document. Attribute
     * names are written in pairs with their values. This method makes no attempt
     * to ensure well-formedness.
     * @param tag The tag name. Namespace handling must be done by the caller.
     * @param attrs The tag's attributes and their values.
     * @throws SAXException If an error occurs further down the filter chain.
     */
    public void singletonTag(MarkupName tag, String... attrs)
            throws SAXException
    {
        tagAndText(tag, null, attrs);
    }

    // -------------- ERROR HANDLING --------------- //
    /**
     * Report a warning in the underlying application. By default, this may be
     * ignored.
     * 
     * @param message
     *            The message to report.
     * @throws SAXException
     *             If the warning wasn't handled quite right.
     */
    public void warning(String message) throws SAXException
    {
        // The locator may be null. SAXParseException then reports unknown line and column numbers.
        warning(new SAXParseException(message, locator));
    }

    /**
     * Report a warning in the underlying application. By default, this may be
     * ignored.
     * 
     * @param message
     *            The message to report.
     * @param ex
     *            The exception to report.
     * @throws SAXException
     *             If the warning wasn't handled quite right.
     */
    public void warning(String message, Exception ex) throws SAXException
    {
        warning(new SAXParseException(message, locator, ex));
    }

    /**
     * Report an error in the underlying application. An error should probably
     * not kill processing.
     * 
     * @param message
     *            The message to report.
     * @throws SAXException
     *             If the error wasn't handled quite right.
     */
    public void error(String message) throws SAXException
    {
        error(message, null);
    }

    /**
     * Report an error in the underlying application. An error should probably
     * not kill processing.
     * 
     * @param message
     *            The message to report.
     * @param ex
     *            The exception to report.
     * @throws SAXException
     *             If the error wasn't handled quite right.
     */
    public void error(String message, Exception ex) throws SAXException
    {
        error(new SAXParseException(message, locator, ex));
    }

    /**
     * Report a fatal error in the underlying application. A fatal error should
     * probably kill processing.
     * 
     * @param message
     *            The message to report.
     * @throws SAXException
     *             If the fatal error wasn't handled quite, um, fatal.
     */
    public void fatalError(String message) throws SAXException
    {
        fatalError(message, null);
    }

    /**
     * Report a fatal error in the underlying application. A fatal error should
     * probably kill processing.
     * 
     * @param message
     *            The message to report.
     * @param ex
     *            The exception to report.
     * @throws SAXException
     *             If the fatal error wasn't handled quite, um, fatal.
     */
    public void fatalError(String message, Exception ex) throws SAXException
    {
        fatalError(new SAXParseException(message, locator, ex));
    }

    @Override
    public void warning(SAXParseException e) throws SAXException
    {
        // With no local handler, XMLFilterImpl forwards to the error handler set on this filter,
        // and does nothing if there is none.
        if (localErrorHandler != null) {
            localErrorHandler.warning(e);
        }
        else {
            super.warning(e);
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException
    {
        if (localErrorHandler != null) {
            localErrorHandler.error(e);
        }
        else {
            super.error(e);
        }
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException
    {
        // Returns normally when neither handler is set, so callers cannot count on a fatal error
        // stopping the parse.
        if (localErrorHandler != null) {
            localErrorHandler.fatalError(e);
        }
        else {
            super.fatalError(e);
        }
    }

    @Override
    public ErrorHandler getLocalErrorHandler()
    {
        return localErrorHandler;
    }

    @Override
    public void setLocalErrorHandler(ErrorHandler handler)
    {
        this.localErrorHandler = handler;
    }

    @Override
    public String toString()
    {
        // Unlike getId(), this uses the simple class name, which is empty for anonymous
        // subclasses.
        if (filterId == null || filterId.length() == 0) {
            return getClass().getSimpleName();
        }
        return filterId;
    }
}
