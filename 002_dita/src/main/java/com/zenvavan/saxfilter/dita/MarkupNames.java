/*
 * Holds names shared by the DITA filters: attribute names as MarkupName and AttributeIdentifier
 * pairs, processing-instruction targets for topic, submap, conref and keyscope regions, the
 * puckdita namespace for the filters' own attributes, and the URI scheme of resolved topic links.
 * puckify and copyToPuckNS place names in the puckdita namespace, and generateResolvedTopicHref
 * builds the resolved link text that MapProcessingInfo recognizes by its scheme.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.helpers.AttributeIdentifier;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.MarkupIdentifier;
import com.zenvavan.saxfilter.helpers.MarkupName;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.helpers.AttributesImpl;

public class MarkupNames {

    public static final MarkupName LINKING = new MarkupName("linking");
    public static final MarkupName CONREF = new MarkupName("conref");
    public static final AttributeIdentifier CONREF_ATTR = new AttributeIdentifier(CONREF);
    public static final MarkupName KEYREF = new MarkupName("keyref");
    public static final AttributeIdentifier KEYREF_ATTR = new AttributeIdentifier(KEYREF);
    public static final MarkupName CONKEYREF = new MarkupName("conkeyref");
    public static final MarkupName KEYS = new MarkupName("keys");
    /**
     * The only identifier here built with an element identifier, the topicref class, besides its
     * name.
     */
    public static final AttributeIdentifier KEYS_ATTR = new AttributeIdentifier(KEYS,
            new MarkupIdentifier[]{DITAConstants.DC_TOPICREF});
    public static final MarkupName HREF = new MarkupName("href");
    public static final AttributeIdentifier HREF_ATTR = new AttributeIdentifier(HREF);
    public static final MarkupName ID = new MarkupName("id");
    public static final AttributeIdentifier ID_ATTR = new AttributeIdentifier(ID);
    public static final MarkupName PROCESSING_ROLE = new MarkupName("processing-role");
    public static final AttributeIdentifier PROCESSING_ROLE_ATTR = new AttributeIdentifier(PROCESSING_ROLE);
    public static final MarkupName XTRF = new MarkupName("xtrf");
    public static final MarkupName XTRC = new MarkupName("xtrc");

    /**
     * The standard XML namespace; xml:lang and xml:base use its fixed "xml" prefix.
     */
    public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
    public static final MarkupName XML_LANG = new MarkupName(XML_NS, "xml:lang");
    public static final AttributeIdentifier XML_LANG_ATTR = new AttributeIdentifier(XML_LANG);
    public static final MarkupName XML_BASE = new MarkupName(XML_NS, "xml:base");
    public static final AttributeIdentifier XML_BASE_ATTR = new AttributeIdentifier(XML_BASE);
    /**
     * The DITA value telling processors to take an attribute's value from the conref target.
     */
    public static final String DITA_USE_CONREF_TARGET = "-dita-use-conref-target";
    
    /**
     * Every target below ends with this suffix and comes in a begin and end pair; MapPuller emits
     * the submap pair with the pulled map's URI as data.
     */
    private static final String PI_SUFFIX = ".puck.saxfilter";
    
    public static final String TOPIC_BEGIN_PI = "startTopic"+PI_SUFFIX;
    public static final String TOPIC_END_PI = "endTopic"+PI_SUFFIX;
    public static final String SUBMAP_BEGIN_PI = "startSubmap"+PI_SUFFIX;
    public static final String SUBMAP_END_PI = "endSubmap"+PI_SUFFIX;
    public static final String CONREF_BEGIN_PI = "conrefBegin"+PI_SUFFIX;
    public static final String CONREF_END_PI = "conrefEnd"+PI_SUFFIX;
    public static final String KEYSCOPE_BEGIN_PI = "startKeyscope"+PI_SUFFIX;
    public static final String KEYSCOPE_END_PI = "endKeyscope"+PI_SUFFIX;
    public static final String SUBMAP_KEYSCOPE_BEGIN_PI = "startSubmapKeyscope"+PI_SUFFIX;
    public static final String SUBMAP_KEYSCOPE_END_PI = "endSubmapKeyscope"+PI_SUFFIX;

    
    public static final String PUCK_DITA_NS = "http://www.vendor.example/namespace/puck-saxfilter-dita";
    public static final String PUCK_DITA_PREFIX = "puckdita";
    /**
     * Attribute names in the puckdita namespace; MapPuller moves href into it on inserted
     * topicgroups.
     */
    public static final MarkupName ATT_PUCKDITA_HREF = puckify("href");
    public static final MarkupName ATT_PUCKDITA_UNCHUNKED = puckify("unchunked");
    
    public static final String OPENTOPIC_URI = "http://www.idiominc.com/opentopic";
    public static final String OPENTOPIC_PREFIX = "opentopic";
    public static final String TAG_OPENTOPIC_MAP = "opentopic:map";

    public static final String NONDITA_DECORATOR_NS = "http://www.vendor.example/ns/delivery/decoration";
    public static final String NONDITA_DECORATOR_PREFIX = "td";

    public static final String GENERIC_COMMENT_NS = "http://www.vendor.example/ns/delivery/comment";
    /**
     * Uses the same "td" prefix as the decorator namespace, bound to a different namespace URI.
     */
    public static final String GENERIC_COMMENT_PREFIX = "td";
    
    public static final MarkupName TD_ROLE = new MarkupName(NONDITA_DECORATOR_NS, NONDITA_DECORATOR_PREFIX+":role");
    public static final MarkupName TD_HREF = new MarkupName(NONDITA_DECORATOR_NS, NONDITA_DECORATOR_PREFIX+":href");
    public static final MarkupName TD_HREF_ATTR = new MarkupName(NONDITA_DECORATOR_NS, NONDITA_DECORATOR_PREFIX+":hrefAttrs");
    public static final MarkupName TD_LINKEND = new MarkupName(NONDITA_DECORATOR_NS, NONDITA_DECORATOR_PREFIX+":linkend");
    public static final MarkupName TD_LINKEND_ATTR = new MarkupName(NONDITA_DECORATOR_NS, NONDITA_DECORATOR_PREFIX+":linkendAttrs");

    /**
     * Scheme of hrefs in the form "puckditaxref:topicrefId#elementId"; MapProcessingInfo returns
     * references with this scheme unchanged instead of resolving them again.
     */
    public static final String RESOLVED_XREF_URI_SCHEME = "puckditaxref";
    
    /**
     * Delegates to AttributesHelpers.addNamespaceTo with the puckdita namespace and prefix; the
     * constants above and below are built this way.
     */
    public static MarkupName puckify(String qname) {
        return AttributesHelpers.addNamespaceTo(qname, PUCK_DITA_NS, PUCK_DITA_PREFIX);
    }

    /**
     * Passes the named attributes, the puckdita namespace and prefix, and removeOriginals to
     * AttributesHelpers.addNamespaceTo, which works on newAtts in place.
     */
    public static void copyToPuckNS(AttributesImpl newAtts, boolean removeOriginals,
            String... names) {
        AttributesHelpers.addNamespaceTo(newAtts, PUCK_DITA_NS, PUCK_DITA_PREFIX, removeOriginals, names);
    }

    public static final MarkupName RESOLVE_XREF_INSTRUCTION = puckify("resolveLink");
    
    /**
     * Both parts must be non-blank or IllegalArgumentException is thrown. Nothing is escaped:
     * "tr5" and "p22" give "puckditaxref:tr5#p22", while a part holding a space or another '#'
     * gives text that fails when parsed as a URI.
     */
    public static String generateResolvedTopicHref(String topicrefId, String resolvedElementId) {
        if (StringUtils.isBlank(topicrefId))
            throw new IllegalArgumentException("topicrefId must be specified");
        if (StringUtils.isBlank(resolvedElementId))
            throw new IllegalArgumentException("topicId must be specified");
        StringBuilder sb = new StringBuilder(RESOLVED_XREF_URI_SCHEME).append(":")
                .append(topicrefId).append("#").append(resolvedElementId);
        return sb.toString();
    }
    
}
