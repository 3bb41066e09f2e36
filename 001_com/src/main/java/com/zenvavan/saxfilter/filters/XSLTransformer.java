/*
 * Sends each SAX document that reaches this filter through a compiled XSLT stylesheet and passes
 * the result to the filter's original downstream handler. On the first startDocument, the compiled
 * Templates come from the shared stylesheet cache, or they are compiled under a lock on the Saxon
 * factory and then cached. The filter keeps them for later documents. Each startDocument builds a
 * new TransformerHandler with resolvers, parameters, a message writer and an error listener, then
 * makes that handler the filter's output. endDocument closes the transformation and puts the
 * original output back, so startDocument and endDocument must come in pairs.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.BasicStylesheetCache;
import com.zenvavan.saxfilter.helpers.ClasspathAwareResolver;
import com.zenvavan.saxfilter.helpers.EntityResolverURIResolver;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;
import com.zenvavan.saxfilter.helpers.StylesheetCache;
import com.zenvavan.utils.config.Parameter;

import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.jaxp.TransformerImpl;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.OutputURIResolver;
import net.sf.saxon.serialize.MessageEmitter;
import net.sf.saxon.trans.XPathException;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * A Filter that uses xslt templates on the incoming xml stream.
 */
public class XSLTransformer extends BaseFilterImpl {
	private final static Logger logger = Logger.getLogger(XSLTransformer.class);
	/** 
	 * Maps the stylesheet to the compiled templates. This is used to cache the compiled templates as common resources among many Filters.
	 */
	@Parameter
	private StylesheetCache stylesheetCache = BasicStylesheetCache.getDefaultInstance();

	/**
	 * The downstream handler saved in startDocument, so that endDocument can restore it and
	 * destroy can destroy it.
	 */
	private ContentHandler origOutput;
	
	/**
	 * Its string form is the cache key and the href given to the URI resolver; when it is null,
	 * startDocument forwards events without transforming them.
	 */
	@Parameter(required=true)
	private URI stylesheet;
	
	/**
	 * Entries whose value is null are skipped when parameters are applied; a null map means no
	 * parameters at all.
	 */
	@Parameter
	private Map<String, Object> stylesheetParams = new HashMap<>();
	
	@Parameter
	private boolean emitOutputProps = false;
	
	/**
	 * Registered on the factory's configuration only when a stylesheet is actually compiled, not
	 * when the Templates come from the cache.
	 */
	@Parameter
	private List<? extends ExtensionFunctionDefinition> extensionFunctions; 

	/**
	 * One factory per filter instance; it compiles stylesheets and creates a new
	 * TransformerHandler for every document.
	 */
	private TransformerFactoryImpl transformerFactory = new TransformerFactoryImpl();
	
	/**
	 * When not configured, getURIResolver builds this once and keeps it for later calls.
	 */
	@Parameter
	private URIResolver uriResolver;
	
	@Parameter
	private EntityResolver stylesheetEntityResolver;
	
	/**
	 * Applied only when the runtime Transformer is Saxon's TransformerImpl.
	 */
	@Parameter
	private OutputURIResolver outputUriResolver;
	
	@Parameter
	private Writer messageWriter;
	
	/**
	 * Compiled or fetched on the first document and reused for each later one.
	 */
	private Templates templates;
	
	/**
	 * Suppresses logging and reporting of transformation warnings and errors.
	 */
	private boolean suppressErrorLogging = false;
	
	public XSLTransformer() {
		super();
	}

	public XSLTransformer(String stylesheet) throws URISyntaxException {
		this(ForgivingURIParser.parseUri(stylesheet));
	}

	public XSLTransformer(URI stylesheet) {
		this(stylesheet, new HashMap<>());
	}
	
	public XSLTransformer(URI stylesheet, Map<String, Object> params) {
		super();
		// The filter id is the last path segment of the URI, so "file:/x/report.xsl" gives
		// "report.xsl".
		this.setId(FilenameUtils.getName(stylesheet.toString()));
		this.stylesheet = stylesheet;
		// The map is copied, so later changes to the caller's map do not reach this filter; null
		// stays null.
		stylesheetParams = params == null ? null : new HashMap<>(params);
	}

	@Override
	public void init(String filterId, Map<String,Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		// getTemplates synchronizes on the cache, so it must not be null; the shared default
		// instance is put back if configuration left it null.
		if (stylesheetCache == null) {
			stylesheetCache = BasicStylesheetCache.getDefaultInstance(); 
		}
	}

	
	@Override
	public void destroy() {
		super.destroy();
		// The saved downstream handler is destroyed only if it is lifecycle-managed and not
		// already destroyed, so it is never destroyed twice.
		if (origOutput != null && origOutput instanceof LifecycleManaged && !((LifecycleManaged)origOutput).isDestroyed()) {
			((LifecycleManaged)origOutput).destroy();
		}
	}

	public StylesheetCache getStylesheetCache() {
		return stylesheetCache;
	}

	public Map<String, Object> getStylesheetParams() {
		return stylesheetParams;
	}

	public void setStylesheetParams(Map<String, Object> stylesheetParams) {
		// Unlike the constructor, this stores the caller's map itself rather than a copy.
		this.stylesheetParams = stylesheetParams;
	}

	public void setStylesheetCache(StylesheetCache stylesheetCache) {
		this.stylesheetCache = stylesheetCache;
	}

	public void setMessageWriter(Writer messageWriter) {
		this.messageWriter = messageWriter;
	}

	/** If set to true, specifies that a processing instruction with instructions on how to serialize the output should be output. */
	public void setEmitOutputProps(boolean emitOutputProps) {
		this.emitOutputProps = emitOutputProps;
	}

	public void setExtensionFunctions(List<? extends ExtensionFunctionDefinition> extensionFunctions) {
		this.extensionFunctions = extensionFunctions;
	}

	/**
	 * @param suppressErrorLogging the suppressErrorLogging to set
	 */
	public void setSuppressErrorLogging(boolean suppressErrorLogging) {
		this.suppressErrorLogging = suppressErrorLogging;
	}

	/**
	 * @return the suppressErrorLogging
	 */
	public boolean isSuppressErrorLogging() {
		return suppressErrorLogging;
	}

	public void setOutputUriResolver(OutputURIResolver resolver) {
		outputUriResolver = resolver;
	}

	protected URIResolver getURIResolver() {
		if (uriResolver == null) {
			// A stylesheet-specific entity resolver comes first, then the filter's own, then the
			// pipeline default.
			EntityResolver er = stylesheetEntityResolver == null ? this.getEntityResolver() : stylesheetEntityResolver;
			if (er == null) {
				er = PipelineEnvironment.getDefaultEntityResolver();
			}
			if (er instanceof URIResolver) {
				uriResolver = (URIResolver)er;
			}
			else {
				// An entity resolver that is not also a URIResolver is adapted so it can resolve
				// stylesheet hrefs.
				uriResolver = new EntityResolverURIResolver(er);
			}
			// Only a resolver built here gets classpath wrapping; a configured uriResolver is
			// returned as it was given.
			uriResolver = new ClasspathAwareResolver(uriResolver);
		}
		return uriResolver;
	}

	private Templates getTemplates() throws SAXException {		
		Templates t = null;
		//first look to see if we've already compiled the stylesheet.
		synchronized (stylesheetCache) {
			// The cache lock is released before compiling, so two filters that miss at the same
			// time can each compile the stylesheet, and the later cacheTemplates call stores its
			// result.
			t = stylesheetCache.getTemplates(stylesheet.toString());
		}
		if (t != null) {
			return t;
		}
		//if the templates weren't cached, we need to recompile them from the stylesheet
		//we need to synchronize here because the transformer factory is not threadsafe.
		synchronized (transformerFactory) {
			//now that we've got a lock on the transformer factory, register the extension functions.
			if (extensionFunctions != null)  { 
				for (ExtensionFunctionDefinition fn : extensionFunctions) { 
					transformerFactory.getConfiguration().registerExtensionFunction(fn); 
				}
			}
			URIResolver r = this.getURIResolver();
			transformerFactory.setURIResolver(r);
			Source resolvedStylesheet = null;
			try {
				// The href is resolved with a null base; a resolver failure becomes a
				// FilterInitializationException.
				resolvedStylesheet = r.resolve(stylesheet.toString(), null);
			} catch (TransformerException e) {
				throw new FilterInitializationException(e);
			}
			if (resolvedStylesheet == null) {
				// When the resolver gives no Source, the stylesheet URI is read directly as a
				// stream system id.
				resolvedStylesheet = new StreamSource(stylesheet.toString());
			}
			ErrorCollector errorListener = new ErrorCollector();
			transformerFactory.setErrorListener(errorListener);
			try {
				t = transformerFactory.newTemplates(resolvedStylesheet);
			}
			catch (TransformerConfigurationException e) {
				List<String> errors = errorListener.getErrors();
				if (!errors.isEmpty()) {
					// The messages are copied because the finally block clears the collector's
					// list.
					throw new StylesheetCompilationException(stylesheet.toString(), new ArrayList<>(errors), e);
				}
				throw new FilterInitializationException(e);
			}
			finally {
				errorListener.getErrors().clear();
			}
		}
		synchronized (stylesheetCache) {
			stylesheetCache.cacheTemplates(stylesheet.toString(), t);
		}
		return t;
	}

	@Override
	public void startDocument() throws SAXException {
		if (templates == null) {
			if (stylesheet == null) {
				super.startDocument();
				return;
			}
			templates = getTemplates();
		}
		// These processing instructions are sent before setOutput(handler), so they go straight to
		// the original output and do not pass through the stylesheet; a property method=xml yields
		// the data "method=xml".
		if (emitOutputProps) {
			//print out any output properties that might get picked up, such as whether to omit the DOCTYPE decl
			Properties outputProps = templates.getOutputProperties();
			Enumeration<?> propNames = outputProps.propertyNames();
			while(propNames.hasMoreElements()){
				String key = (String)propNames.nextElement();
				String val = outputProps.getProperty(key);
				StringBuilder sb = new StringBuilder(key);
				sb.append("=");
				sb.append(val);
				super.processingInstruction(Serializer.OUTPUT_PROP_PI, sb.toString());
			}
		}
		TransformerHandler handler;
		try {
			handler = transformerFactory.newTransformerHandler(templates);
		} catch (TransformerConfigurationException e) {
			throw new PipelineExecutionException(e);
		}
		Transformer t = handler.getTransformer();
		// The same resolver is used at run time, for example for documents the stylesheet loads.
		t.setURIResolver(this.getURIResolver());
		if (outputUriResolver != null && t instanceof TransformerImpl) {
			((TransformerImpl)t).getUnderlyingController().setOutputURIResolver(outputUriResolver);
		}
		
		if (stylesheetParams != null) {
			// JAXP's Transformer.setParameter rejects a null value, so null entries are filtered
			// out first.
			stylesheetParams.entrySet().stream().filter(e -> e.getValue() != null)
				.forEach(e -> t.setParameter(e.getKey(), e.getValue()));
		}
		if (messageWriter != null) {
			try {
				MessageEmitter msgEmitter = new MessageEmitter();
				msgEmitter.setWriter(messageWriter);
				((TransformerImpl)t).getUnderlyingController().setMessageEmitter(msgEmitter);
			} catch (XPathException e) {
				throw new SAXException(e);
			}
		}
		XSLTransformer filter = this;
		t.setErrorListener(new ErrorListener() {
			@Override
			public void warning(TransformerException exception) throws TransformerException {
				// With suppression on, warnings and errors are neither logged nor reported to the
				// filter, and the transformation goes on.
				if(!suppressErrorLogging) {
					logger.warn("XSLT Warning", exception);
					try {
						filter.warning(String.format("XSLT Warning: %s", exception.getMessageAndLocation()), exception);
					}
					catch (Exception e) {throw new TransformerException(e);}
				}
			}

			@Override
			public void fatalError(TransformerException exception) throws TransformerException {
				logger.fatal("XSLT Fatal Error", exception);
				try {
					filter.fatalError(String.format("XSLT Fatal Error: %s", exception.getMessageAndLocation()), exception);
				}
				catch (Exception e) {throw new TransformerException(e);}
				throw exception;
			}

			@Override
			public void error(TransformerException exception) throws TransformerException {
				if(!suppressErrorLogging) {
					logger.error("XSLT Error", exception);
					try {
						filter.error(String.format("XSLT Error: %s", exception.getMessageAndLocation()), exception);
					}
					catch (Exception e) {throw new TransformerException(e);}
				}
			}
		});
		origOutput = getContentHandler();
		// The transformer's output goes through a plain filter whose output is the original
		// handler; setting it as the lexical handler also forwards comments and CDATA events.
		BaseFilterImpl outputAdapter = new BaseFilterImpl();
		outputAdapter.setOutput(origOutput);
		SAXResult sr = new SAXResult(outputAdapter);
		sr.setLexicalHandler(outputAdapter);
		handler.setResult(sr);
		// From here on, every event this filter receives goes into the transformer handler.
		setOutput(handler);
		// Called after the swap, so the startDocument event goes to the transformer handler, not
		// downstream.
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		// Forwarded to the transformer handler, which ends the transformation and writes its
		// result to the original output.
		super.endDocument();
		// The transformer handler is finished; the original output takes its place again for the
		// next document.
		setOutput(origOutput);
	}
	
	/**
	 * Used only while compiling: it records the message and location of every warning and error,
	 * and rethrows fatal errors so compilation stops.
	 */
	private static class ErrorCollector implements ErrorListener {
		private List<String> errors;
		
		public ErrorCollector() {
			this(new ArrayList<>());
		}
		
		public ErrorCollector(List<String> errors) {
			this.errors = errors;
		}
		
		public List<String> getErrors() {
			return errors;
		}

		@Override
		public void warning(TransformerException exception) throws TransformerException {
			// Warnings are recorded as well, so a failed compile lists any warnings among its
			// messages.
			errors.add(exception.getMessageAndLocation());
		}

		@Override
		public void fatalError(TransformerException exception) throws TransformerException {
			errors.add(exception.getMessageAndLocation());
			throw exception;
		}

		@Override
		public void error(TransformerException exception) throws TransformerException {
			errors.add(exception.getMessageAndLocation());
		}
	}

}
