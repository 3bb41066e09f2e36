package com.zenvavan.saxfilter;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Combined handler marker interface
 *
 */
public interface SAXHandler extends ContentHandler, LexicalHandler, DeclHandler, DTDHandler, ErrorHandler, EntityResolver {

}
