/*
 * Removes topicgroup elements from a SAX stream while passing their children through, and turns a
 * non-blank keyscope on a removed topicgroup into start and end processing instructions around the
 * content. doStartElement picks each element's fate and may return an end handler. doEndElement
 * reads the skipEndElement flag that such a handler sets. The inReltable flag keeps topicgroups
 * inside a reltable when keepInReltables is on.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Removes {@code <topicgroup>} elements, keeping their content. A keyscope on a removed
 * topicgroup is passed on as start and end processing instructions.
 *
 */
public class TopicgroupRemover extends DITAElementHandler {
    /**
     * Set by a removed topicgroup's end handler so that doEndElement withholds that element's end
     * tag; always cleared again afterwards.
     */
    private boolean skipEndElement = false;
    @Parameter
    private boolean keepInReltables = true;

    /**
     * Stays false when keepInReltables is off, so topicgroups in reltables are then removed as
     * well.
     */
    private boolean inReltable = false;

    @Override
    protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri, String localName, String qName,
            Attributes atts) throws SAXException {
        if (this.keepInReltables && DITAConstants.DC_RELTABLE.isSuperclassOf(dc)) {
            super.startElement(uri, localName, qName, atts);
            // Saving the previous value and restoring it in the end handler keeps the flag correct
            // when reltables nest.
            final boolean wasInReltable = this.inReltable;
            this.inReltable = true;
            return (endUri, endLocalName, endQName) -> {
                this.inReltable = wasInReltable;
            };
        } else if (this.inReltable || !DITAConstants.DC_TOPICGROUP.isSuperclassOf(dc)) {
            super.startElement(uri, localName, qName, atts);
            return null;
        }
        // The start tag is not forwarded from here on, so a topicgroup outside a reltable vanishes
        // but its children still flow.
        String keyscopeAttr = atts.getValue("keyscope");
        if (!StringUtils.isBlank(keyscopeAttr)) {
            this.processingInstruction("startKeyscope.puck.saxfilter", keyscopeAttr);
        }
        return beforeEndHandler((endUri, endLocalName, endQName) -> {
            this.skipEndElement = true;
            if (!StringUtils.isBlank(keyscopeAttr)) {
                this.processingInstruction("endKeyscope.puck.saxfilter", keyscopeAttr);
            }
        });
    }

    protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        if (!this.skipEndElement) {
            super.endElement(uri, localName, qName);
        }
        this.skipEndElement = false;
    }
}
