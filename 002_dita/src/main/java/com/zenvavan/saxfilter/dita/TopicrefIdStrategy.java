package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;

import org.xml.sax.Attributes;

/**
 * Called to generate the ID attribute for DITA topicrefs.
 *
 */
public interface TopicrefIdStrategy {
    /**
     * Called to generate an id for a topicref.
     * 
     * @param qname The element qname
     * @param atts The attributes of the topicref element
     * @param ref The parsed reference in the topicref
     * @return the generated id
     */
    String generateTopicrefId(String qname, Attributes atts, DITAReference ref);
}
