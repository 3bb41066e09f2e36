/*
 * Rewrites the href of xref, link and data elements that point at local topics, replacing it with
 * the reference as mapped through mapInfo and topicIdLookup. A non-blank topicrefId attribute in
 * the puck namespace selects which topicref context to resolve against, and it is removed, along
 * with chunkTopicrefId, from the forwarded element. Before the href is overwritten, its old value
 * is copied into the puck namespace. Unparseable or unmapped references produce warnings and are
 * passed on unchanged.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XrefIdResolver extends BaseFilterImpl
{
    @Parameter(required = true)
    private URI topicUri;

    @Parameter(required = true)
    private MapProcessingInfo mapInfo;

    @Parameter(required = true)
    private Map<URI, String> topicIdLookup;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException
    {
        DitaClass dc = DitaClass.get(atts);
        if (dc != null && dc.isOfAType(DITAConstants.DC_XREF,
                                       DITAConstants.DC_LINK,
                                       DITAConstants.DC_DATA))
        {
            DITAReference ref;
            try
            {
                ref = new DITAReference(atts);
            } catch (URISyntaxException e)
            {
                // A malformed href is reported and the element is forwarded with its original
                // attributes.
                this.warning(String.format("Unable to process reference \"%s\"",
                                           atts.getValue("href")));
                super.startElement(uri, localName, qName, atts);
                return;
            }

            String resolveInstruction = MarkupNames.RESOLVE_XREF_INSTRUCTION.getValue(atts);
            // Resolution is skipped only when the resolve-xref instruction attribute is exactly
            // "false"; an absent value allows it.
            if (ref.isLocalTopicReference() && !"false".equals(resolveInstruction) )
            {
                AttributesImpl outAtts = new AttributesImpl(atts);
                // The original attributes are forwarded unless at least one change is made to the
                // copy.
                boolean changedAtts = false;

                DITAReference outRef;

                String specifiedTopicrefId = atts.getValue(MarkupNames.PUCK_DITA_NS,
                                                           "topicrefId");
                // A blank topicrefId counts as absent and falls back to resolving without a
                // topicref context.
                if (!StringUtils.isBlank(specifiedTopicrefId))
                {
                    outRef = mapInfo.contextualizeReference(specifiedTopicrefId,
                                                                    ref,
                                                                    topicIdLookup);
                    AttributesHelpers.removeAttributes(outAtts,
                                                       new MarkupName[] {
                                                               new MarkupName(MarkupNames.PUCK_DITA_NS,
                                                                              "topicrefId"),
                                                               new MarkupName(MarkupNames.PUCK_DITA_NS,
                                                                              "chunkTopicrefId")});
                    // The topicrefId and chunkTopicrefId attributes are stripped even when the
                    // lookup then returns null, so the forwarded element loses them regardless.
                    changedAtts = true;
                }
                else
                {
                    outRef = mapInfo.contextualizeReference(ref,
                                                                    topicIdLookup);
                }

                // A null result means the topic is not in the map; the href stays as written.
                if (outRef == null)
                {
                    this.warning(String.format(
                                               "Topic \"%s\" referenced from \"%s\" but not the map",
                                               ref.toString(),
                                               this.topicUri));
                }
                else
                {
                    MarkupNames.copyToPuckNS(outAtts, false, "href");
                    AttributesHelpers.setAttribute(outAtts,
                                                    "href",
                                                    outRef.toString());
                    changedAtts = true;
                }
                if (changedAtts) atts = outAtts;
            }
        }
        super.startElement(uri, localName, qName, atts);
    }
}
