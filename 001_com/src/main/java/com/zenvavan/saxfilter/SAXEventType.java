/*
 * Lists each SAX callback the event classes can record, pairing it with the handler interface that
 * declares it and the callback's method name. SAXEventImpl.send switches first on the interface
 * group to choose which cast to try, then on the constant itself, so a new constant needs a case
 * there or send returns false.
 */
package com.zenvavan.saxfilter;

/**
 * Unified representation of all SAX event types.
 */
public enum SAXEventType {

    CH_START_DOCUMENT(SAXInterfaceType.CONTENT_HANDLER, "startDocument"),
    CH_END_DOCUMENT(SAXInterfaceType.CONTENT_HANDLER, "endDocument"),
    CH_START_ELEMENT(SAXInterfaceType.CONTENT_HANDLER, "startElement"),
    CH_END_ELEMENT(SAXInterfaceType.CONTENT_HANDLER, "endElement"),
    CH_CHARACTERS(SAXInterfaceType.CONTENT_HANDLER, "characters"),
    CH_PI(SAXInterfaceType.CONTENT_HANDLER, "processingInstruction"),
    CH_IGNORABLE_WHITESPACE(SAXInterfaceType.CONTENT_HANDLER, "ignorableWhitespace"),
    CH_SKIPPED_ENTITY(SAXInterfaceType.CONTENT_HANDLER, "skippedEntity"),
    CH_START_PREFIX_MAPPING(SAXInterfaceType.CONTENT_HANDLER, "startPrefixMapping"),
    CH_END_PREFIX_MAPPING(SAXInterfaceType.CONTENT_HANDLER, "endPrefixMapping"),

    LH_COMMENT(SAXInterfaceType.LEXICAL_HANDLER, "comment"),
    LH_START_DTD(SAXInterfaceType.LEXICAL_HANDLER, "startDTD"),
    LH_END_DTD(SAXInterfaceType.LEXICAL_HANDLER, "endDTD"),
    LH_START_ENTITY(SAXInterfaceType.LEXICAL_HANDLER, "startEntity"),
    LH_END_ENTITY(SAXInterfaceType.LEXICAL_HANDLER, "endEntity"),
    LH_START_CDATA(SAXInterfaceType.LEXICAL_HANDLER, "startCDATA"),
    LH_END_CDATA(SAXInterfaceType.LEXICAL_HANDLER, "endCDATA"),

    DTDH_NOTN_DECL(SAXInterfaceType.DTD_HANDLER, "notationDecl"),
    DTDH_UNPARSED_ENT_DECL(SAXInterfaceType.DTD_HANDLER, "unparsedEntityDecl"),

    DECLH_ELEMENT_DECL(SAXInterfaceType.DECL_HANDLER, "elementDecl"),
    DECLH_ATTRIBUTE_DECL(SAXInterfaceType.DECL_HANDLER, "attributeDecl"),
    DECLH_INTERNAL_ENTITY_DECL(SAXInterfaceType.DECL_HANDLER, "internalEntityDecl"),
    DECLH_EXTERNAL_ENTITY_DECL(SAXInterfaceType.DECL_HANDLER, "externalEntityDecl");
    
    /**
     * Group that send uses to decide whether the handler must also be cast to LexicalHandler,
     * DTDHandler or DeclHandler.
     */
    public final SAXInterfaceType xface;
    /**
     * Callback name used as the leading text of SAXEventImpl.toString.
     */
    public final String methodName;
    
    SAXEventType(final SAXInterfaceType xface, final String name) {
        this.xface = xface;
        this.methodName = name;
    }
}
