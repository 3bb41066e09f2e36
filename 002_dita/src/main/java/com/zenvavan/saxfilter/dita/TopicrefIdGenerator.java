/*
 * Ensures every topicref-class element in a SAX stream carries an id. Each topicref's attributes
 * are parsed into a DITAReference, and idStrategy proposes an id from them. The id is then run
 * through mapInfo.generateUniqueId before being written. Other elements pass through unchanged,
 * and the attributes are copied only when the final id differs from the source one.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TopicrefIdGenerator extends BaseFilterImpl {
    @Parameter
    private TopicrefIdStrategy idStrategy = new DefaultTopicrefIdStrategy();

    @Parameter(required = true)
    private MapProcessingInfo mapInfo;

    /**
     * Proposes ids in priority order: an existing non-blank id, then one derived from the
     * reference, then the element's qname.
     */
    private class DefaultTopicrefIdStrategy implements TopicrefIdStrategy {
        @Override
        public String generateTopicrefId(String qname, Attributes atts, DITAReference ref) {
            String id = atts.getValue("id");

            if (!StringUtils.isBlank(id)) {
                return id;
            }

            if (ref.isLocalTopicReference()) {
                if (!StringUtils.isBlank(ref.getPrimaryId())) {
                    return ref.getPrimaryId();
                }

                // The URI string stands in when the path is blank. For example, a path of
                // topics/intro.dita gives the id intro.
                URI uri = ref.getObjectURI();
                String realPath = uri.getPath();
                if (StringUtils.isBlank(realPath)) {
                    realPath = uri.toString();
                }
                return FilenameUtils.getBaseName(realPath);
            } else if (ref.isLocalMapReference()) {
                URI uri = ref.getObjectURI();
                String realPath = uri.getPath();
                if (StringUtils.isBlank(realPath)) {
                    realPath = uri.toString();
                }
                // For example, sub/guide.ditamap becomes map-guide, and the prefix keeps it apart
                // from a topic with the same base name.
                return "map-" + FilenameUtils.getBaseName(realPath);
            } else if (ref.isLocalDocReference()) {
                // Non-DITA and external targets use the whole URI string. For example, a URI
                // ending in /docs/page.html gives external-page.
                return "nondita-" + FilenameUtils.getBaseName(ref.getObjectURI().toString());
            } else if (ref.getScope() == Scope.EXTERNAL && ref.getObjectURI() != null) {
                return "external-" + FilenameUtils.getBaseName(ref.getObjectURI().toString());
            }

            return qname;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        DitaClass dc = DitaClass.get(atts);

        if (!(DITAConstants.DC_TOPICREF.isSuperclassOf(dc))) {
            super.startElement(uri, localName, qName, atts);
            return;
        }

        DITAReference ref;
        try {
            ref = new DITAReference(atts);
        } catch (URISyntaxException e) {
            // A reference that cannot be parsed as a URI aborts parsing as a SAX error.
            throw new SAXException(e);
        }
        final String srcId = atts.getValue("id");
        String id = this.idStrategy.generateTopicrefId(qName, atts, ref);
        id = this.mapInfo.generateUniqueId(id);

        // The incoming Attributes interface is read-only, so a copy is made and edited. When srcId
        // is null the comparison fails, and the generated id is always set.
        if (!id.equals(srcId)) {
            AttributesImpl outAtts = new AttributesImpl(atts);
            AttributesHelpers.setAttribute(outAtts, "id", id);
            atts = outAtts;
        }

        super.startElement(uri, localName, qName, atts);
    }

}
