/*
 * Adds two tracing attributes to every element: an xtrc value "qName:count" giving the element's
 * running occurrence number within the current counting scope, and an xtrf value holding the
 * current document URI. startDocument declares the namespace prefixes these attribute names need,
 * making up prefixes where a namespace has none, and can place a BaseURITracker ahead of this
 * filter whose listeners open and close counting scopes as the base URI changes. Attributes
 * already present on an element are left as they are.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.BaseURITracker;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XTRPopulator extends BaseFilterImpl
{
    @Parameter
    private URI uri;

    @Parameter
    private MarkupName xtrcAttr = MarkupNames.XTRC;

    @Parameter
    private MarkupName xtrfAttr = MarkupNames.XTRF;

    @Parameter
    private boolean trackBaseUri;

    /**
     * One map per counting scope, keyed by qName; the top map is the active scope, and the bottom
     * one is pushed at startDocument.
     */
    private Stack<Map<String, Integer>> counts = new Stack<>();

    private BaseURITracker baseTracker;

    public XTRPopulator()
    {
        super();
    }

    public XTRPopulator(URI uri)
    {
        this.uri = uri;
    }

    @Override
    public void init(String filterId, Map<String, Object> params)
            throws FilterInitializationException
    {
        super.init(filterId, params);
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        this.counts.clear();
        this.counts.push(new HashMap<>());

        String xtrcPrefix = xtrcAttr.getPrefix();
        String xtrcNamespace = xtrcAttr.getUri();
        if (!StringUtils.isBlank(xtrcNamespace))
        {
            if (StringUtils.isBlank(xtrcPrefix))
            {
                // A namespace with no prefix gets a generated one, and the attribute name is
                // rebuilt so its qName carries that prefix.
                xtrcPrefix = "_xtrc_ns";
                this.xtrcAttr = new MarkupName(xtrcNamespace,
                                               xtrcPrefix + ":" + xtrcAttr.getLocalName());
            }
            super.startPrefixMapping(xtrcPrefix, xtrcNamespace);
        }
        String xtrfPrefix = xtrfAttr.getPrefix();
        String xtrfNamespace = xtrfAttr.getUri();
        if (!StringUtils.isBlank(xtrfNamespace))
        {
            if (StringUtils.isBlank(xtrfPrefix))
            {
                // When both attributes share a namespace, xtrf reuses xtrc's prefix so the
                // namespace is declared only once.
                if (xtrfNamespace.equals(xtrcNamespace))
                {
                    xtrfPrefix = xtrcPrefix;
                    this.xtrfAttr = new MarkupName(xtrfNamespace,
                                                   xtrfPrefix + ":" + xtrfAttr.getLocalName());
                } else
                {
                    xtrfPrefix = "_xtrf_ns";
                    this.xtrfAttr = new MarkupName(xtrfNamespace,
                                                   xtrfPrefix + ":" + xtrfAttr.getLocalName());
                }
            }
            // The second mapping is skipped only when namespace and prefix both match the one
            // already declared for xtrc.
            if (!xtrfNamespace.equals(xtrcNamespace) || !xtrfPrefix.equals(xtrcPrefix))
                super.startPrefixMapping(xtrfPrefix, xtrfNamespace);
        }

        // Base tracking needs both a starting URI and trackBaseUri; otherwise the single starting
        // scope is used for the whole document.
        if (this.uri != null && this.trackBaseUri)
        {
            this.baseTracker = new BaseURITracker(this.uri);
            // Each new base URI pushes an empty map, so counts restart inside it, and popping on
            // its end resumes the outer counts where they left off.
            this.baseTracker.addUriStartListener( (uri)->{this.counts.push(new HashMap<>());} );
            this.baseTracker.addUriEndListener( (uri)->{this.counts.pop();} );
            insertBefore(this.baseTracker);
        }
    }

    @Override
    public void startElement(String nsUri, String localName, String qName, Attributes atts)
            throws SAXException
    {
        AttributesImpl newAtts = new AttributesImpl(atts);

        // An element that already has xtrc keeps its value and does not advance the count; for
        // example, the third counted p in a scope gets "p:3".
        int ndx = this.xtrcAttr.find(newAtts);
        if (ndx == -1)
        {
            Integer count = this.counts.peek().get(qName);
            if (count == null) count = 1;
            else count = count + 1;
            this.counts.peek().put(qName, count);

            String xtrc = String.format("%s:%s", qName, count);
            newAtts.addAttribute(xtrcAttr.getUri(),
                                 xtrcAttr.getLocalName(),
                                 xtrcAttr.getQName(),
                                 "CDATA",
                                 xtrc);
        }

        // xtrf is added only when a URI source exists and the element lacks the attribute; the
        // tracker's current URI takes precedence over the fixed uri.
        if (this.baseTracker != null || this.uri != null)
        {
            ndx = this.xtrfAttr.find(newAtts);
            if (ndx == -1)
            {
                URI curUri = this.baseTracker != null
                        ? this.baseTracker.getCurrentURI()
                        : this.uri;
                // Neither source is guaranteed to give a URI here, and a null result means no xtrf
                // is added.
                if (curUri != null)
                {
                    newAtts.addAttribute(xtrfAttr.getUri(),
                                         xtrfAttr.getLocalName(),
                                         xtrfAttr.getQName(),
                                         "CDATA",
                                         curUri.toString());
                }
            }
        }

        super.startElement(nsUri, localName, qName, newAtts);
    }
}
