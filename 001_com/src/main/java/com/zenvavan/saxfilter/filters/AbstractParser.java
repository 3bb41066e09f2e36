/*
 * An abstract SAX filter that builds a Xerces SAX reader, configures it, makes it this filter's
 * parent and parses the input source the subclass supplies. setFeature and setProperty only record
 * values in maps. setupParser applies them to a new reader each time execute runs, so they must be
 * called before execute. DTD declarations pass downstream only while emitDTDEvents is set;
 * otherwise echoing is switched off at startDTD and back on at endDTD. Two flags decide whether
 * parse errors and fatal errors are rethrown.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.GrammarPoolProvider;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class AbstractParser extends BaseFilterImpl implements Startable {

	private static final Logger logger = Logger.getLogger(AbstractParser.class);

	/**
	 * Replaced by a new reader on every setupParser call, so settings never carry over from one
	 * run to the next.
	 */
	private XMLReader parser;

	/**
	 * When false, DTD declaration events are dropped and the reader's DTD and declaration handlers
	 * are cleared during setup.
	 */
	@Parameter
	private boolean emitDTDEvents = true;

	@Parameter
	private Map<String, Object> properties;

	@Parameter
	private Map<String, Boolean> features;

	@Parameter
	private boolean useGrammarPool = true;

	/**
	 * Defaults make recoverable errors go to the inherited handler and fatal errors be rethrown.
	 */
	@Parameter
	private boolean throwErrors = false;

	@Parameter
	private boolean throwFatalErrors = true;

	/**
	 * Whether to emit doctype-public and doctype-system as PI events
	 */
	@Parameter
	private boolean emitDoctypeOutputProps = false;

	/**
	 * Consulted only while useGrammarPool is true; a null provider means no pool is set.
	 */
	@Parameter
	private GrammarPoolProvider grammarPoolProvider = PipelineEnvironment.getDefaultGrammarPoolProvider();

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
	}

	/**
	 * Gets the parser's input source
	 */
	protected abstract InputSource getInputSource() throws IOException, SAXException;

	/**
	 * Records a feature to be set on the parser.
	 *
	 * @param name
	 *            The feature name.
	 * @param value
	 *            The feature value.
	 * @exception org.xml.sax.SAXNotRecognizedException
	 *                If the feature is not supported.
	 * @exception org.xml.sax.SAXNotSupportedException
	 *                If the feature can not be set at this time.
	 */
	@Override
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		// Created lazily; recording the same name again replaces the earlier value in the HashMap.
		if (features == null) {
			features = new HashMap<String, Boolean>();
		}
		features.put(name, value);
	}

	/**
	 * Set the value of a property.
	 *
	 * @param name
	 *            The property name, which is a fully-qualified URI.
	 * @param value
	 *            The requested value for the property.
	 * @exception org.xml.sax.SAXNotRecognizedException
	 *                If the property value is not recognized.
	 * @exception org.xml.sax.SAXNotSupportedException
	 *                If the property value is not supported.
	 * @see #getProperty
	 */
	@Override
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		// Same lazy map as for features; values are applied only in setupParser, after the grammar
		// pool.
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		properties.put(name, value);
	}

	public void setEmitDTDEvents(boolean emitDTDEvents) {
		this.emitDTDEvents = emitDTDEvents;
	}

	public boolean isEmitDTDEvents() {
		return emitDTDEvents;
	}

	public void setEmitDoctypeOutputProps(boolean emitDoctypeOutputProps) {
		this.emitDoctypeOutputProps = emitDoctypeOutputProps;
	}

	public boolean isEmitDoctypeOutputProps() {
		return emitDoctypeOutputProps;
	}

	/**
	 * Get the GrammarPoolProvider.
	 *
	 * @return the GrammarPoolProvider
	 */
	public GrammarPoolProvider getGrammarPoolProvider() {
		return grammarPoolProvider;
	}

	/**
	 * Set the GrammarPoolProvider.
	 *
	 * @param grammarPoolProvider
	 *            the GrammarPoolProvider
	 */
	public void setGrammarPoolProvider(GrammarPoolProvider grammarPoolProvider) {
		this.grammarPoolProvider = grammarPoolProvider;
	}

	public boolean isUseGrammarPool() {
		return useGrammarPool;
	}

	public void setUseGrammarPool(boolean useGrammarPool) {
		this.useGrammarPool = useGrammarPool;
	}

	/**
	 * Steps run in a fixed order: features, then grammar pool, then properties, then DTD switches,
	 * so an entry in properties that uses the grammar-pool name replaces the provider's pool.
	 */
	private void setupParser() throws SAXException, ParserConfigurationException {
		// create base Xerces parser
		parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		if (features != null) {
			for (final String f : features.keySet()) {
				final Boolean value = features.get(f);
				// Null entries are skipped because unboxing a null Boolean for setFeature would
				// throw.
				if (value == null) {
					continue;
				}
				parser.setFeature(f, value);
			}
		}

		// set up grammar pool
		if (useGrammarPool && grammarPoolProvider != null) {
			final XMLGrammarPool pool = grammarPoolProvider.getGrammarPool();
			// With no pool from the provider, the grammar-pool property is left unset.
			if (pool != null) {
				try {
					parser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", pool);
				} catch (SAXNotRecognizedException e) {
					e.printStackTrace();
				}
			}
		}

		// set properties
		if (properties != null) {
			for (final String p : properties.keySet()) {
				// Only SAXNotRecognizedException is caught and logged; SAXNotSupportedException
				// propagates out and execute wraps it.
				try {
					parser.setProperty(p, properties.get(p));
				} catch (final SAXNotRecognizedException e) {
					logger.warn(e);
				}
			}
		}

		// turn off DTD emission if needed
		if (!emitDTDEvents) {
			parser.setDTDHandler(null);
			parser.setProperty("http://xml.org/sax/properties/declaration-handler", null);
		}
	}

	@Override
	public void attributeDecl(String eName, String aName, String type, String mode, String value) throws SAXException {
		if (emitDTDEvents) {
			super.attributeDecl(eName, aName, type, mode, value);
		}
	}

	@Override
	public void elementDecl(String name, String model) throws SAXException {
		if (emitDTDEvents) {
			super.elementDecl(name, model);
		}
	}

	@Override
	public void internalEntityDecl(String name, String value) throws SAXException {
		if (emitDTDEvents) {
			super.internalEntityDecl(name, value);
		}
	}

	@Override
	public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException {
		if (emitDTDEvents) {
			super.externalEntityDecl(name, publicId, systemId);
		}
	}

	@Override
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		// Doctype PIs are emitted whether or not DTD events are, and before startDTD is forwarded;
		// blank IDs are skipped. For example, systemId "book.dtd" yields a PI whose data is
		// "doctype-system=book.dtd".
		if (emitDoctypeOutputProps) {
			if (!StringUtils.isBlank(publicId)) {
				super.processingInstruction(Serializer.OUTPUT_PROP_PI, "doctype-public=" + publicId);
			}
			if (!StringUtils.isBlank(systemId)) {
				super.processingInstruction(Serializer.OUTPUT_PROP_PI, "doctype-system=" + systemId);
			}
		}
		if (emitDTDEvents) {
			super.startDTD(name, publicId, systemId);
		}
		else {
			// Paired with the setEchoing(true) in endDTD, so it must not be removed alone.
			setEchoing(false);
		}
	}

	@Override
	public void endDTD() throws SAXException {
		if (emitDTDEvents) {
			super.endDTD();
		}
		else {
			setEchoing(true);
		}
	}

	@Override
	public void parse(final InputSource input) throws SAXException, IOException {
		// The argument is ignored; the document always comes from getInputSource via execute.
		execute();
	}

	@Override
	public void execute() throws SAXException {
		try {
			setupParser();
		} catch (final Exception e) {
			throw new PipelineExecutionException(e);
		}

		// A CatalogResolver is installed when none is set, so resolver below is normally non-null.
		if (getEntityResolver() == null) {
			setEntityResolver(new CatalogResolver(false));
		}
		final EntityResolver resolver = getEntityResolver();
		if (resolver != null) {
			// A Xerces XMLEntityResolver is passed through the internal property; any other SAX
			// resolver uses the standard setter.
			if (resolver instanceof XMLEntityResolver) {
				parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver", resolver);
			}
			else {
				parser.setEntityResolver(getEntityResolver());
			}
		}

		parser.setErrorHandler(getErrorHandler());

		// Makes the freshly built reader this filter's parent, which super.parse then drives.
		setParent(parser);
		InputSource is = null;
		try {
			is = getInputSource();
		} catch (final IOException e) {
			// No system ID is known yet, so the message gets the literal "null".
			throw new PipelineExecutionException(Stringlib.T("FILE_PARSE_FAILED", "null"), e);
		}
		// This is reached when the subclass returns null.
		if (is == null) {
			throw new PipelineExecutionException(Stringlib.T("FILE_PARSE_FAILED", "null"));
		}
		try {
			super.parse(is);
		} catch (final IOException e) {
			// Unlike the earlier failures, this message carries the input's system ID.
			throw new PipelineExecutionException(Stringlib.T("FILE_PARSE_FAILED", is.getSystemId()), e);
		}
	}

	@Override
	public void error(final SAXParseException e) throws SAXException {
		// With throwErrors false (the default), the error is handed to the inherited handler and
		// parsing goes on.
		if (throwErrors) {
			throw e;
		}
		else {
			super.error(e);
		}
	}

	@Override
	public void fatalError(final SAXParseException e) throws SAXException {
		// When throwFatalErrors is false, the fatal error goes to the inherited error method, not
		// fatalError.
		if (throwFatalErrors) {
			throw e;
		}
		else {
			super.error(e);
		}
	}

}
