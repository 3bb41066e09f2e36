/*
 * Records SAX callbacks as replayable event objects and replays them onto handlers. Each static
 * make method copies or pools its inputs and wraps them in a SAXEventImpl, which holds the event
 * type, a short label and the arguments of the matching SAX method in that method's order. send
 * later casts those arguments back in the same order and calls the handler. Character buffers are
 * copied and attribute lists are rebuilt as SerializableAttributesImpl, so a recorded event does
 * not depend on parser state after the callback returns. The argument order for each type is
 * shared by the make methods, send and getAttribute, and must be changed in all of them together.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.helpers.DitaClass;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * SAX events as POJOs that can be replayed.  Where possible string parameters are converted to {@link MarkupStringPool} compliant instances.
 *
 */
public class SAXEventFactory {

    /**
     * SAX events as POJO.
     */
    
    public static class SAXEventImpl implements SAXEvent {

        private static final long serialVersionUID = 1L;
        private SAXEventType type;
        /**
         * Label shown by toString; for named events it is the same pooled string instance as the
         * first argument, and for character, comment and bare start/end events it is null.
         */
        private String extraInfo;
        /**
         * Arguments in the exact order of the SAX method for this type; for a start element they
         * are namespace URI, local name, qualified name, then the attributes at index 3, which
         * getAttribute reads.
         */
        protected Object[] args;

        /**
         * The varargs array is stored directly without a copy; each factory call builds a new
         * array, so events do not share argument arrays.
         */
        SAXEventImpl(SAXEventType type, String extraInfo, Object... args) {
            this.type = type;
            this.extraInfo = extraInfo;
            this.args = args;
        }

        public SAXEventType getEventType() {
            return type;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public Object[] getParameters() {
            return args;
        }

        /**
         * Returns the value of the first attribute, in attribute order, whose qualified name
         * equals name; returns null when none matches or when the event is not a start element;
         * name must not be null because equals is called on it.
         */
        public String getAttribute(final String name) {
            if (type != SAXEventType.CH_START_ELEMENT)
                return null;

            Attributes atts = (Attributes) args[3];
            for (int i = 0 ; i < atts.getLength() ; i++) {
                if (name.equals(atts.getQName(i)))
                    return atts.getValue(i);
            }
            
            return null;
        }

        /**
         * Same lookup, but namespace URI and local name must both match; attributes built by the
         * name-only makeStartElement carry an empty URI, so they are found only with nsUri "".
         */
        public String getAttribute(final String nsUri, final String lname) {
            if (type != SAXEventType.CH_START_ELEMENT)
                return null;

            Attributes atts = (Attributes) args[3];
            for (int i = 0 ; i < atts.getLength() ; i++) {
                if (nsUri.equals(atts.getURI(i)) && lname.equals(atts.getLocalName(i)))
                    return atts.getValue(i);
            }
            
            return null;
        }
        
        /**
         * Push this SAX event to a designated handler
         * 
         * @param handler the handler receiving the event
         * @return <code>true</code> if event is dispatched successfully (or at least is dispatched to the designated handler).
         * @throws SAXException if the handler fails
         */
        public boolean send(final ContentHandler handler) throws SAXException {
            // Dispatch has two levels: the interface group in type.xface decides which cast is
            // tried, then the concrete type picks the call; boxed Integer start and length
            // arguments are unboxed to int for the handler.
            switch (type.xface) {
                case CONTENT_HANDLER:
                    switch (type) {
                        case CH_START_DOCUMENT:
                            handler.startDocument();
                            break;
                            
                        case CH_END_DOCUMENT:
                            handler.endDocument();
                            break;
                            
                        case CH_START_ELEMENT:
                            handler.startElement((String) args[0], (String) args[1], (String) args[2], (Attributes) args[3]);
                            break;
                            
                        case CH_END_ELEMENT:
                            handler.endElement((String) args[0], (String) args[1], (String) args[2]);
                            break;
                            
                        case CH_CHARACTERS:
                            handler.characters((char[]) args[0], (Integer) args[1], (Integer) args[2]);
                            break;
                            
                        case CH_PI:
                            handler.processingInstruction((String) args[0], (String) args[1]);
                            break;
                            
                        case CH_IGNORABLE_WHITESPACE:
                            handler.ignorableWhitespace((char[]) args[0], (Integer) args[1], (Integer) args[2]);
                            break;
                            
                        case CH_SKIPPED_ENTITY:
                            handler.skippedEntity((String) args[0]);
                            break;
                            
                        case CH_START_PREFIX_MAPPING:
                            handler.startPrefixMapping((String) args[0], (String) args[1]);
                            break;
                            
                        case CH_END_PREFIX_MAPPING:
                            handler.endPrefixMapping((String) args[0]);
                            break;
                            
                        default:
                            return false;
                    }
                    break;
                    
                case LEXICAL_HANDLER:
                    LexicalHandler lh;
                    
                    // A handler that does not also implement LexicalHandler makes this cast throw,
                    // and the event is reported as not dispatched instead of failing.
                    try {
                        lh = (LexicalHandler) handler;
                    }
                    catch (ClassCastException e) {
                        return false;
                    }

                    switch (type) {
                        case LH_COMMENT:
                            lh.comment((char[]) args[0], (Integer) args[1], (Integer) args[2]);
                            break;
                            
                        case LH_START_DTD:
                            lh.startDTD((String) args[0], (String) args[1], (String) args[2]);
                            break;
                            
                        case LH_END_DTD:
                            lh.endDTD();
                            break;
                            
                        case LH_START_ENTITY:
                            lh.startEntity((String) args[0]);
                            break;
                            
                        case LH_END_ENTITY:
                            lh.endEntity((String) args[0]);
                            break;
                            
                        case LH_START_CDATA:
                            lh.startCDATA();
                            break;
                            
                        case LH_END_CDATA:
                            lh.endCDATA();
                            break;
                            
                        default:
                            return false;
                    }
                    break;
                    
                case DTD_HANDLER:
                    DTDHandler dtdh;
                    
                    // As above, handlers without DTDHandler make send return false for notation
                    // and unparsed entity declarations.
                    try {
                        dtdh = (DTDHandler) handler;
                    }
                    catch (ClassCastException e) {
                        return false;
                    }

                    switch (type) {
                        case DTDH_NOTN_DECL:
                            dtdh.notationDecl((String) args[0], (String) args[1], (String) args[2]);
                            break;
                            
                        case DTDH_UNPARSED_ENT_DECL:
                            dtdh.unparsedEntityDecl((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
                            break;
                            
                        default:
                            return false;
                    }
                    break;

                case DECL_HANDLER:
                    DeclHandler dh;
                    
                    // As above, handlers without DeclHandler make send return false for element,
                    // attribute and entity declarations.
                    try {
                        dh = (DeclHandler) handler;
                    }
                    catch (ClassCastException e) {
                        return false;
                    }
                    switch (type) {
                        case DECLH_ELEMENT_DECL:
                            dh.elementDecl((String) args[0], (String) args[1]);
                            break;
                            
                        case DECLH_ATTRIBUTE_DECL:
                            dh.attributeDecl((String) args[0], (String) args[1], (String) args[2], (String) args[3], (String) args[4]);
                            break;
                            
                        case DECLH_INTERNAL_ENTITY_DECL:
                            dh.internalEntityDecl((String) args[0], (String) args[1]);
                            break;
                            
                        case DECLH_EXTERNAL_ENTITY_DECL:
                            dh.externalEntityDecl((String) args[0], (String) args[1], (String) args[2]);
                            break;
                            
                        default:
                            return false;
                    }
                    break;
                    
                default:
                    return false;
            }
            // Reached only after the handler method returned normally; any SAXException it throws
            // propagates out of send.
            return true;
        }

        @Override
        public String toString() {
            // For example, a start element for p prints "startElement: p", and a start document
            // prints just "startDocument".
            StringBuilder b = new StringBuilder(type.methodName);
            if (extraInfo != null) {
                b.append(": ");
                b.append(extraInfo);
            }
            return b.toString();
        }
    }

    /**
     * SAX lets a parser reuse the array it passes to characters, comment and ignorableWhitespace,
     * so only the slice from start for length chars is copied into a new array, which the event
     * then stores with start 0; a slice outside ch makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    private static char[] copyChars(final char[] ch, final int start, final int length) {
        char[] buff = new char[length];
        System.arraycopy(ch, start, buff, 0, length);
        return buff;
    }

    /**
     *  Convenience method for character sequences represented as <code>String</code>.
     */
    public static SAXEvent makeCharacters(final String str) {
        // For example, "abc" gives a three-char array that the overload copies again, and the
        // event stores start 0 and length 3.
        return makeCharacters(str.toCharArray(), 0, str.length());
    }

    /**
     * Make a character sequence.
     */
    public static SAXEvent makeCharacters(final char[] ch, final int start, final int length) {
        char[] buff = copyChars(ch, start, length);
        return new SAXEventImpl(SAXEventType.CH_CHARACTERS, null, buff, 0, length);
    }
    
    public static SAXEvent makeStartDocument() {
        return new SAXEventImpl(SAXEventType.CH_START_DOCUMENT, null);
    }

    public static SAXEvent makeEndDocument() {
        return new SAXEventImpl(SAXEventType.CH_END_DOCUMENT, null);
    }

    public static SAXEvent makeStartPrefixMapping(final String prefix, final String uri) {
        String p = MarkupStringPool.pooled(prefix);
        // The same pooled prefix serves as both label and first argument; the URI is pooled
        // separately as the second argument.
        return new SAXEventImpl(SAXEventType.CH_START_PREFIX_MAPPING, p, p, MarkupStringPool.pooled(uri));
    }

    public static SAXEvent makeEndPrefixMapping(final String prefix) {
        String p = MarkupStringPool.pooled(prefix);
        return new SAXEventImpl(SAXEventType.CH_END_PREFIX_MAPPING, p, p);
    }
    
    public static SAXEvent makeStartElement(final String nsURI, final String lname, final String qname, final Attributes atts) {
        // SAX Attributes are only valid during the callback, so they are copied into a
        // SerializableAttributesImpl, which also pools every URI, name, type and value.
        SerializableAttributesImpl buffAtts = new SerializableAttributesImpl(atts);
        String q = MarkupStringPool.pooled(qname);
        return new SAXEventImpl(SAXEventType.CH_START_ELEMENT, q, MarkupStringPool.pooled(nsURI), MarkupStringPool.pooled(lname), q, buffAtts);
    }
    
    public static SAXEvent makeStartElement(final String name, final String... attributes) {
        SerializableAttributesImpl atts = new SerializableAttributesImpl();
        // Reads the varargs as name/value pairs; a trailing name without a value is ignored. For
        // example, ("a", "1", "b") adds only a=1, because at i = 2 the test 2 < 2 fails.
        for (int i = 0 ; i < attributes.length - 1 ; i += 2) {
            String aname = MarkupStringPool.pooled(attributes[i]);
            // Each attribute gets an empty namespace, identical local and qualified names and type
            // CDATA; values are pooled when makeStartElement copies the list.
            atts.addAttribute("", aname, aname, "CDATA", attributes[i + 1]);
        }
        
        // The plain name serves as both local and qualified name, with an empty namespace URI.
        return makeStartElement("", name, name, atts);
    }
    
    public static SAXEvent makeStartElement(final DitaClass dc, final String... attributes) {
        // The class attribute is placed first, so getAttribute("class") returns this value even if
        // the caller also passes its own class pair.
        String[] realAtts = new String[attributes.length + 2];
        realAtts[0] = "class";
        realAtts[1] = MarkupStringPool.pooled(dc.toString());
        System.arraycopy(attributes, 0, realAtts, 2, attributes.length);
        
        return makeStartElement(dc.getTagName(), realAtts);
    }
    
    public static SAXEvent makeEndElement(final String nsURI, final String lname, final String qname) {
        String q = MarkupStringPool.pooled(qname);
        return new SAXEventImpl(SAXEventType.CH_END_ELEMENT, q, MarkupStringPool.pooled(nsURI), MarkupStringPool.pooled(lname), q);
    }
    
    public static SAXEvent makeEndElement(final DitaClass dc) {
        // Uses the same empty namespace and single-name form as makeStartElement(DitaClass), so
        // the start and end events of a pair carry matching names.
        String name = MarkupStringPool.pooled(dc.getTagName());
        return makeEndElement("", name, name);
    }
    
    public static SAXEvent makeIgnorableWhitespace(final char[] ch, final int start, final int length) {
        char[] buff = copyChars(ch, start, length);
        return new SAXEventImpl(SAXEventType.CH_IGNORABLE_WHITESPACE, null, buff, 0, length);
    }

    public static SAXEvent makeProcessingInstruction(final String target, final String data) {
        // The label joins target and data with a space; a null data only adds the text null to the
        // label, while the argument stays as pooled.
        StringBuilder b = new StringBuilder(target);
        b.append(" ");
        b.append(data);
        return new SAXEventImpl(SAXEventType.CH_PI, b.toString(), MarkupStringPool.pooled(target), MarkupStringPool.pooled(data));
    }
    
    public static SAXEvent makeSkippedEntity(final String name) {
        String n = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.CH_SKIPPED_ENTITY, n, n);
    }

    public static SAXEvent makeStartDTD(final String name, final String publicId, final String systemId) {
        // The root element name is both label and first argument, followed by the public and
        // system identifiers.
        String s = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.LH_START_DTD, s, s, MarkupStringPool.pooled(publicId), MarkupStringPool.pooled(systemId));        
    }

    public static SAXEvent makeEndDTD() {
        return new SAXEventImpl(SAXEventType.LH_END_DTD, null);        
    }

    public static SAXEvent makeStartEntity(final String name) {
        String s = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.LH_START_ENTITY, s, s);        
    }

    public static SAXEvent makeEndEntity(final String name) {
        String s = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.LH_END_ENTITY, s, s);        
    }

    public static SAXEvent makeStartCDATA() {
        return new SAXEventImpl(SAXEventType.LH_START_CDATA, null);        
    }

    public static SAXEvent makeEndCDATA() {
        return new SAXEventImpl(SAXEventType.LH_END_CDATA, null);        
    }

    public static SAXEvent makeComment(final char[] ch, final int start, final int length) {
        // Comment text is copied the same way as character data, so the event keeps its text after
        // the parser reuses its buffer.
        char[] buff = copyChars(ch, start, length);
        return new SAXEventImpl(SAXEventType.LH_COMMENT, null, buff, 0, length);
    }

    public static SAXEvent makeElementDecl(final String name, final String model) {
        String n = MarkupStringPool.pooled(name);
        // The content model string is stored as given, without pooling; only the element name is
        // pooled.
        return new SAXEventImpl(SAXEventType.DECLH_ELEMENT_DECL, n, n, model);
    }

    public static SAXEvent makeAttributeDecl(final String eName, final String aName,
            final String type, final String mode, final String value) {
        // The label has the form eName/@aName, for example element topic and attribute id give
        // "topic/@id", and it is pooled like the five arguments.
        StringBuilder b = new StringBuilder(eName);
        b.append("/@");
        b.append(aName);
        
        return new SAXEventImpl(SAXEventType.DECLH_ATTRIBUTE_DECL,
                MarkupStringPool.pooled(b.toString()), MarkupStringPool.pooled(eName), MarkupStringPool.pooled(aName),
                MarkupStringPool.pooled(type), MarkupStringPool.pooled(mode), MarkupStringPool.pooled(value));
    }

    public static SAXEvent makeInternalEntityDecl(final String name, final String value) {
        String n = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.DECLH_INTERNAL_ENTITY_DECL, n, n, MarkupStringPool.pooled(value));
    }

    public static SAXEvent makeExternalEntityDecl(final String name, final String publicId, final String systemId) {
        String n = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.DECLH_EXTERNAL_ENTITY_DECL, n, n, MarkupStringPool.pooled(publicId), MarkupStringPool.pooled(systemId));
    }

    public static SAXEvent makeNotationDecl(final String name, final String publicId, final String systemId) {
        String n = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.DTDH_NOTN_DECL, n, n, MarkupStringPool.pooled(publicId), MarkupStringPool.pooled(systemId));
    }

    /**
     * The four arguments follow the order of DTDHandler.unparsedEntityDecl; send replays the event
     * only to handlers that also implement DTDHandler.
     */
    public static SAXEvent makeUnparsedEntityDecl(final String name, final String publicId, final String systemId, final String notationName) {
        String n = MarkupStringPool.pooled(name);
        return new SAXEventImpl(SAXEventType.DTDH_UNPARSED_ENT_DECL, n, n, MarkupStringPool.pooled(publicId), MarkupStringPool.pooled(systemId),
                MarkupStringPool.pooled(notationName));
    }


}
