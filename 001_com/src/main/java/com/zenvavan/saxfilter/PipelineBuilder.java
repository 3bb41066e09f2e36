package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.xml.chain.XFilterChain;
import com.zenvavan.saxfilter.xml.tools.JAXBUriResolver;
import com.zenvavan.utils.config.ObjectConfigurator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Builds pipeline configurations from filter chain files and caches them by URI.
 */
public class PipelineBuilder {
    /**
     * Keyed by the URI each overload resolves to. Entries are never removed by this class.
     */
    private Map<URI, PipelineConfig> filterChainCache = Collections.synchronizedMap(new HashMap<URI, PipelineConfig>());
    private static final String FILTER_CHAIN_PACKAGE = XFilterChain.class.getPackage().getName();
    private ObjectConfigurator configurator;
    private JAXBContext jaxbContext;

    private XFilterChain getFilterChain(URI uri) throws PipelineConstructionException {
        InputStream in = null;
        try {
            // Created on the first call and reused for later parses.
            if (jaxbContext == null) {
                jaxbContext = JAXBContext.newInstance(FILTER_CHAIN_PACKAGE);
            }
            // The resolver is built from the URI as passed in, before the URI is replaced by its
            // parsed form.
            final JAXBUriResolver uriResolver = new JAXBUriResolver(uri);
            uri = JAXBUriResolver.parseUri(uri.toString());
            final XMLInputFactory xif = XMLInputFactory.newInstance();
            // External entities are disabled, so a chain file cannot pull in content through an
            // entity declaration.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(in = uri.toURL().openStream(), uri.toString()));
            xsr = xif.createFilteredReader(xsr, uriResolver);
            final Unmarshaller um = jaxbContext.createUnmarshaller();
            um.setAdapter(uriResolver);
            // A construction error in an adapter (such as a chain or stylesheet not found) stops the unmarshal.
            um.setEventHandler(event -> {
                final PipelineConstructionException notFound =
                    ExceptionUtils.throwableOfType(event.getLinkedException(), PipelineConstructionException.class);
                if (notFound != null) {
                    throw notFound;
                }
                return true;
            });
            final XFilterChain fc = (XFilterChain)um.unmarshal(xsr);
            uriResolver.close();
            return fc;
        } catch (final Exception e) {
            // Construction errors pass through unchanged. Any other error is wrapped with the
            // chain file's URI in the message.
            if (e instanceof PipelineConstructionException) {
                throw (PipelineConstructionException)e;
            }
            throw new PipelineConstructionException(
                Stringlib.T("ERROR_PARSING_FILTER_CHAIN_FILE", uri == null ? "null" : uri.toString()), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Sets the object configurator to use.
     */
    public void setConfigurator(final ObjectConfigurator configurator) {
        this.configurator = configurator;
    }

    /**
     * Gets the object configurator to use.
     */
    public ObjectConfigurator getConfigurator() {
        return configurator == null ? ObjectConfigurator.getDefaultinstance() : configurator;
    }

    /**
     * Build a filter chain and add it to the cache. Subsequent calls to {@link #buildPipeline(URI)} will return the
     * cached version.
     * 
     * @param file
     *            the file URI
     * @return the filter chain
     */
    public PipelineConfig buildPipeline(final File file) throws PipelineConstructionException {
        File f;
        try {
            // Canonical form lets different spellings of the same file share one cache entry. If
            // that lookup fails, the absolute path is used.
            f = file.getCanonicalFile();
        } catch (final IOException e) {
            f = file.getAbsoluteFile();
        }
        return buildPipeline(f.toURI());
    }

    /**
     * Build a filter chain and add it to the cache. Subsequent calls to {@link #buildPipeline(URI)} will return the
     * cached version.
     * <p>
     * If the pipeline path can't be converted to a URI, a file URI is assumed.
     * 
     * @param uri
     *            the string form of the pipeline. If it's in the form of a URI, then the URI is used. If it's just a
     *            file path, the filename is converted into a file:// path.
     * @return the filter chain
     */
    public PipelineConfig buildPipeline(final String uri) throws PipelineConstructionException {
        // Any string that parses as a URI is used as one. "dir/a.xml" stays a relative URI and is
        // not resolved as a file. A path with a backslash fails URI parsing and is treated as a
        // file.
        try {
            //Try it as a URI format first...
            return buildPipeline(new URI(uri));
        } catch (final URISyntaxException e) {
            //If it's not a valid URI, try it as a file path
            return buildPipeline(new File(uri));
        }
    }

    /**
     * Build a filter chain and add it to the cache. Subsequent calls to {@link #buildPipeline(URI)} will return the
     * cached version.
     * 
     * @param uri
     *            the filter chain URI
     * @return the filter chain
     */
    public PipelineConfig buildPipeline(final URI uri) throws PipelineConstructionException {
        PipelineConfig filterChain = filterChainCache.get(uri);
        // A failed build caches nothing, so the next call parses the file again.
        if (filterChain == null) {
            final XFilterChain spec = getFilterChain(uri);
            filterChain = new PipelineConfig(this, uri, spec);
            filterChainCache.put(uri, filterChain);
        }
        return filterChain;
    }

    /**
     * Builds a pipeline (if needed) and executes it.
     * 
     * @param pipeline
     *            the pipeline URI
     * @param resolver
     *            the entity resolver
     * @param params
     *            the pipeline parameters. This must be in the form [KEY][VALUE] so there should be an <code>even</code>
     *            number of parameters.
     */
    public void runPipeline(final String pipeline, final EntityResolver resolver, final ErrorHandler errorHandler, final Object... params)
        throws PipelineConstructionException, PipelineExecutionException, SAXException {
        final Map<String, Object> paramMap = new HashMap<>();
        // Arguments are read in key/value pairs. A trailing odd argument is ignored, so ("a", 1,
        // "b") gives {a=1}. A repeated key keeps its last value.
        for (int i = 0; i < params.length - 1; i += 2) {
            paramMap.put(params[i].toString(), params[i + 1]);
        }
        runPipeline(pipeline, paramMap, resolver, errorHandler);
    }

    /**
     * Builds a pipeline (if needed) and executes it.
     * 
     * @param pipeline
     *            the pipeline URI
     * @param params
     *            the parameter name/value pairs
     */
    public void runPipeline(final String pipeline, final Map<String, Object> params) throws PipelineConstructionException, PipelineExecutionException,
        SAXException {
        // No entity resolver or error handler is set on the context.
        runPipeline(pipeline, params, null, null);
    }

    /**
     * Builds a pipeline (if needed) and executes it.
     * 
     * @param pipeline
     *            the pipeline URI
     * @param resolver
     *            the entity resolver
     * @param params
     *            the parameter name/value pairs
     */
    public void runPipeline(final String pipeline, final Map<String, Object> params, final EntityResolver resolver, final ErrorHandler errorHandler)
        throws PipelineConstructionException, PipelineExecutionException, SAXException {
        final PipelineConfig config = buildPipeline(pipeline);
        // The built configuration is cached and shared, but each run gets its own context and
        // parameters.
        final PipelineContext cxt = new PipelineContext();
        for (final Map.Entry<String, Object> entry : params.entrySet()) {
            cxt.addParameter(entry.getKey(), entry.getValue());
        }
        cxt.setEntityResolver(resolver);
        cxt.setErrorHandler(errorHandler);
        final Pipeline ppl = config.instantiate(cxt);
        ppl.execute();
    }
}
