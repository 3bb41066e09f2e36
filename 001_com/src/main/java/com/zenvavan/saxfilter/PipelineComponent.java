package com.zenvavan.saxfilter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.XMLFilter;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Interface for filters that can be chained together in a pipeline.
 */
public interface PipelineComponent extends XMLFilter, SAXHandler {
    /**
     * The name of the declaration handler property.
     */
    String DECL_PROPERTY = "http://xml.org/sax/properties/declaration-handler";

    /**
     * The name of the lexical handler property.
     */
    String LEX_PROPERTY = "http://xml.org/sax/properties/lexical-handler";

    /**
     * Supplies this filter with its output result object.
     * 
     * @param output
     *            The output of this object. Usually a {@link SAXResult}, {@link StreamResult} etc, but it
     *            may be any type of object that can be used by a filter.
     */
    void setOutput(Object output);

    /**
     * Gets the declaration handler for this filter to pass declaration events to.
     */
    DeclHandler getDeclHandler();

    /**
     * Sets this filter's declaration handler.
     */
    void setDeclHandler(DeclHandler declHandler);

    /**
     * Gets the lexical handler for this filter to pass lexical events to.
     */
    LexicalHandler getLexicalHandler();

    /**
     * Sets this filter's lexical handler.
     */
    void setLexicalHandler(LexicalHandler lexHandler);

    /**
     * Gets the local error handler set via {@link #setLocalErrorHandler(ErrorHandler)}.
     */
    ErrorHandler getLocalErrorHandler();

    /**
     * Sets a local error handler for this component.
     */
    void setLocalErrorHandler(ErrorHandler handler);

}
