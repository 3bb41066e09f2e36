/*
 * Names the four SAX handler interfaces an event can target, and keeps the Class object of each in
 * xfaceType.
 */
package com.zenvavan.saxfilter;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Enumeration of a SAX specification's component interface.
 */
public enum SAXInterfaceType {
    
    CONTENT_HANDLER(ContentHandler.class),
    LEXICAL_HANDLER(LexicalHandler.class),
    DTD_HANDLER(DTDHandler.class),
    DECL_HANDLER(DeclHandler.class);
    
    public final Class<?> xfaceType;
    
    SAXInterfaceType(Class<?> clazz) {
        xfaceType = clazz;
    }
}
