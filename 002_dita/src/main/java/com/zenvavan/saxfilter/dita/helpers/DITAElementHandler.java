package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base class for element handlers that simply should not operate
 * on non-DITA markup.  This uses the @class attribute to decide
 * whether or not to apply the filter's behavior to unknown
 * markup.
 */
public abstract class DITAElementHandler extends ElementHandler {

    @Parameter
    protected boolean onlyDitaElements = false;
    
    
    /**
     * Uses the class attribute to decide whether the subclass sees the element. When
     * onlyDitaElements is set, an element with no class, or one whose class DitaClass.get maps to
     * null, is only passed on by super.startElement and gets no end handler.
     */
    protected final EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        String clazz = atts.getValue("class");
        DitaClass dc;
        if (clazz == null) {
            if (onlyDitaElements) {
                super.startElement(uri, localName, qName, atts);
                return null;
            }
            // Without the restriction, an element with no class still reaches the subclass, as
            // DC_UNKNOWN rather than null.
            dc = DITAConstants.DC_UNKNOWN;
        } else
            dc = DitaClass.get(clazz);

        if (onlyDitaElements && dc == null) {
            super.startElement(uri, localName, qName, atts);
            return null;
        }
        return doStartElement(dc, uri, localName, qName, atts);
    }
    
    /**
     * Handle a start element for one of the DITA-compatible markup.
     * @return an end element handler that will execute if echoing is enabled
     * @throws SAXException
     */
    protected abstract EndElementHandler doStartElement(DitaClass dc, String uri, String localName, String qName, Attributes atts) throws SAXException;

}
