package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.buffer.IndexedBuffer;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.io.FileNotFoundException;
import java.net.URI;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Basic DITA content reference handler.  This uses a
 * {@link ConrefCache} to store parsed content.
 * <p>
 * The class will execute a {@link FileParser} and
 * attempt to request the XML resolve.
 * </p><p>
 * Use a single instance to process all the files
 * required when tracking down a particular content
 * reference &mdash; otherwise the references will
 * be re-executed each time an instance exits.
 * </p>
 */
public class ConrefLoader {
    
    private ConrefCache cache = SimpleDITAContentCache.getDefault();
    private Locator locator;
    private ErrorHandler errorHandler = PipelineEnvironment.getDefaultErrorHandler();
    private EntityResolver entityResolver;
    private FilterChainSpec processor;
    
    /**
     * Standard constructor.  The parse filters will be executed on content loaded, using the
     * specified EntityResolver.
     * @param logger
     * @param cache
     * @param uriResolver
     * @param locator current document locator; may be null
     * @param processor XML filters to transform the loaded content
     */
    public ConrefLoader(ErrorHandler logger, ConrefCache cache, EntityResolver uriResolver, Locator locator, FilterChainSpec processor) {
        // The resolver is required because it is handed to every FileParser created in
        // getFileContents.
        if (uriResolver == null)
            throw new IllegalArgumentException("null entity resolver.");
        if (logger != null) {
            errorHandler = logger;
        }
        // A null cache falls back to the default. The second check keeps the field's initial value
        // if getDefault itself returns null.
        if (cache == null)
            cache = SimpleDITAContentCache.getDefault();
        if (cache != null)
            this.cache = cache;
        entityResolver = uriResolver;
        this.locator = locator;
        this.processor = processor;
    }
    
    /**
     * Retrieve the specified content if needed, and return an IndexedBuffer
     * containing the file contents.  If the file contents are not in the cache,
     * the file is loaded using the handler's entity resolver (if any), and an IndexedBuffer
     * is returned: the buffer will have the ids of all nodes in the document easily accessible.
     * @param uri
     * @param cxt
     * @return
     * @throws SAXException
     */
    public IndexedBuffer getFileContents(URI uri, PipelineContext cxt) throws SAXException {
        // From here on only the fragment-free file URI is used, so every reference into one file
        // shares a single cache entry and a single parse.
        DITAReference ref = new DITAReference(uri);
        uri = ref.getObjectURI();
        IndexedBuffer buff = cache.getContents(uri);
        if (buff != null)
            return buff;
        // Indexing on the id attribute lets callers reach any element of the loaded file by its
        // id.
        buff = new IndexedBuffer(new MarkupName("id"));
        // simple case: the referenced file exists
        FileParser parser = new FileParser(uri);
        parser.setEntityResolver(entityResolver);
        PipelineComponent o = parser;
        
        // With a processor the events run parser -> filter chain -> buffer. The "uri" parameter is
        // added to a copy of the context, where filters such as DITAFragmentFilter can bind it.
        if (processor != null) {
            cxt = cxt.makeCopy();
            cxt.addParameter("uri", uri);
            FilterChain fc = processor.instantiate(cxt);
            parser.setOutput(fc);
            o = fc;
        }
            
        // Here o is the last component in the pipeline: either the parser itself or the filter
        // chain.
        o.setOutput(buff.getBufferBuilder());
        
        String errorMsg = String.format("Unable to resolve conref to \"%s\"", uri);
        try {            
            parser.execute();
            
            // Only a successful parse is cached. A failure reports an error and returns null, so a
            // later request tries the load again.
            cache.setContents(uri, buff);
            return buff;
        } catch (PipelineExecutionException e) {
            Throwable cause = e.getCause();
            if (cause == null)
                cause = e;
            else if (cause instanceof FileNotFoundException) {
                // A missing file gets its own message and is reported with no cause attached.
                errorMsg = String.format("Unable to find conref file \"%s\"", uri);
                cause = null;
            }
            
            // SAXParseException only takes an Exception as its cause, so a cause that is not an
            // Exception is replaced by the wrapping exception.
            if (cause != null && !(cause instanceof Exception))
                cause = e;
            errorHandler.error(new SAXParseException(errorMsg, locator, (Exception) cause));
        } catch (Exception t) {
            errorHandler.error(new SAXParseException(errorMsg, locator, t));
        }
        return null;
    }
    
}
