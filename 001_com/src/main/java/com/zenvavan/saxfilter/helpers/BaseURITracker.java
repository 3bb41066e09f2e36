/*
 * Tracks the effective xml:base URI while SAX events pass through, using a stack of resolved URIs
 * whose top is the current context. When a start element carries a non-blank xml:base, the value
 * is resolved against the current top, normalized and pushed. The new URI is then optionally
 * announced as a processing instruction and handed to the start listeners. The end callback
 * returned for that element notifies the end listeners, pops the entry and re-announces the
 * restored URI. init rebuilds the stack from startUri, so that parameter must be set before init
 * is called.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BaseURITracker extends ElementHandler
{
    public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
    public static final MarkupName XML_BASE = new MarkupName(XML_NS, "xml:base");
    public static final AttributeIdentifier XML_BASE_ATTR = new AttributeIdentifier(
            XML_BASE);
    public static final String XML_BASE_START = "com.zenvavan.saxfilter.baseUri";

    @Parameter private String startUri;
    private boolean sendPIs = true;
    /**
     * The bottom entry is the starting context; each xml:base adds one entry above it, which its
     * end callback removes.
     */
    private Stack<URI> baseUris = new Stack<>();
    private List<Consumer<URI>> uriStartListeners = new ArrayList<>();
    private List<Consumer<URI>> uriEndListeners = new ArrayList<>();

    public BaseURITracker()
    {}

    public BaseURITracker(String baseUri) throws URISyntaxException
    {
        this(ForgivingURIParser.parseUri(baseUri));
    }

    /**
     * A null URI falls back to the working directory's absolute file URI. Instances built here
     * send no processing instructions, while the no-argument constructor leaves them on.
     */
    public BaseURITracker(URI baseUri)
    {
        if (baseUri == null) {
            baseUri = new File(".").getAbsoluteFile().toURI();
        }

        startUri = baseUri.toString();
        baseUris.push(baseUri);
        sendPIs = false;
    }

    /**
     * Get the current URI context.
     * @return The current URI context. May be null.
     */
    public URI getCurrentURI()
    {
        return baseUris.isEmpty() ? null : baseUris.peek();
    }

    /**
     * Add a listener that will be notified when the parser encounters
     * an xml:base=""
     * @param handler The listener, given the new base uri.
     */
    public void addUriStartListener(Consumer<URI> handler)
    {
        uriStartListeners.add(handler);
    }

    /**
     * Add a listener that will be notified when the parser leaves
     * an xml:base=""
     * @param handler The listener, given the base uri being left.
     */
    public void addUriEndListener(Consumer<URI> handler)
    {
        uriEndListeners.add(handler);
    }

    @Override
    public void init(String filterId, Map<String, Object> params)
            throws FilterInitializationException
    {
        super.init(filterId, params);
        // Clearing first drops entries left by the constructor or an earlier run, so exactly one
        // entry remains after init. Without startUri, the relative URI "." is used.
        baseUris.clear();

        try {
            if (startUri != null) {
                baseUris.push(ForgivingURIParser.parseUri(startUri));
            }
            else {
                baseUris.push(new URI("."));
            }
        }
        catch (URISyntaxException e) {
            throw new FilterInitializationException(e);
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();

        baseUris.clear();
    }

    @Override
    protected EndElementHandler doStartElement(String uri, String localName,
            String qName, Attributes atts) throws SAXException
    {
        try {
            int baseIndex = XML_BASE_ATTR.find(atts);

            if (baseIndex == -1) {
                return null;
            }

            String newBase = atts.getValue(baseIndex);

            if (StringUtils.isBlank(newBase)) {
                return null;
            }

            URI newUri;
            try {
                newUri = ForgivingURIParser.parseUri(newBase);
            }
            catch (URISyntaxException e) {
                throw new SAXException(e);
            }

            // Example: with file:/data/a/doc.xml on top, an xml:base of "../b/" resolves to
            // file:/data/b/.
            newUri = baseUris.peek().resolve(newUri).normalize();
            baseUris.push(newUri);

            if (sendPIs) {
                super.processingInstruction(XML_BASE_START, newUri.toString());
            }

            URI finalUri = newUri;
            uriStartListeners.forEach(c -> c.accept(finalUri));

            return (u, l, q) -> {
                uriEndListeners.forEach(c -> c.accept(finalUri));

                // The guard keeps a pop on a stack already emptied by destroy from throwing
                // EmptyStackException.
                if (!baseUris.isEmpty()) {
                    baseUris.pop();
                }

                // The closing instruction carries the URI that becomes current again, not the one
                // being left.
                if (sendPIs && !baseUris.isEmpty()) {
                    processingInstruction(XML_BASE_START, baseUris.peek().toString());
                }
            };
        }
        finally {
            // Runs in finally, so the element is passed on even when base handling throws. It runs
            // after the start instruction has been sent, so that instruction reaches the output
            // before the element.
            super.startElement(uri, localName, qName, atts);
        }
    }
}
