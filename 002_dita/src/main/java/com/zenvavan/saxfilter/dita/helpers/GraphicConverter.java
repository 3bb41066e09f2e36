package com.zenvavan.saxfilter.dita.helpers;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;

/**
 * The result is itself a Source, so it can be handed to another converter or to a parser.
 */
public interface GraphicConverter {
    
    /**
     * Produce a Source that is the result of the conversion specified
     * in the provided Source.
     * @param in
     * @return
     */
    Source convertGraphic(Source in) throws SAXException;

}
