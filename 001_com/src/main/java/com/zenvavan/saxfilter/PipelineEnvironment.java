/*
 * Holds process-wide static defaults shared by all threads: an error handler that writes to
 * standard error, an entity resolver built on the static XML catalog manager, a pipeline builder
 * and a grammar pool provider, each replaceable through its setter, plus a locale kept per thread.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.helpers.GrammarPoolProvider;
import com.zenvavan.saxfilter.helpers.ThreadLocalGrammarPoolProvider;

import java.lang.ref.SoftReference;
import java.util.Locale;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Default configurable settings for the execution environment
 */
public class PipelineEnvironment {

	/**
	 * Each thread's locale sits behind a SoftReference; when none is set or it has been cleared,
	 * getThreadLocale returns the JVM default.
	 */
	private static ThreadLocal<SoftReference<Locale>> curLocale
		= new ThreadLocal<SoftReference<Locale>>();
	
	/**
	 * Warnings are only printed; errors print a stack trace and let parsing continue; fatal errors
	 * print and rethrow, ending the parse.
	 */
	private static ErrorHandler defaultErrorHandler = new ErrorHandler() {
		@Override
		public void warning(SAXParseException exception) throws SAXException {
			System.err.println("[WARNING] " + exception.getMessage());
		}

		@Override
		public void fatalError(SAXParseException exception)
				throws SAXException {
			System.err.println("[FATAL]");
			exception.printStackTrace();
			throw exception;
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			System.err.println("[ERROR]");
			exception.printStackTrace();
		}
	};

	private static EntityResolver defaultEntityResolver;

	private static PipelineBuilder defaultPipelineBuilder = new PipelineBuilder();
	
	private static GrammarPoolProvider defaultGrammarPoolProvider
		= new ThreadLocalGrammarPoolProvider();
	
	static {
		CatalogManager mgr = CatalogManager.getStaticManager();
		// Tolerates a missing catalog properties file instead of reporting it.
		mgr.setIgnoreMissingProperties(true);
		defaultEntityResolver = new CatalogResolver(mgr);
	}
	
	public static Locale getThreadLocale() {
		if (curLocale.get() != null && curLocale.get().get() != null && !curLocale.get().isEnqueued())
			return curLocale.get().get();
		else
			return curLocale.get() == null || curLocale.get().get() == null ? 
					Locale.getDefault(): curLocale.get().get(); 
	}
	
	public static void setThreadLocale(Locale locale) {
		// Null clears this thread's setting, restoring the JVM default.
		if (locale == null)
			curLocale.set(null);
		else
			curLocale.set(new SoftReference<Locale>(locale));
	}

	public static void setDefaultEntityResolver(EntityResolver er) {
		defaultEntityResolver = er;
	}
	
	public static EntityResolver getDefaultEntityResolver() {
		return defaultEntityResolver;
	}

	public static ErrorHandler getDefaultErrorHandler() {
		return defaultErrorHandler;
	}

	public static void setDefaultErrorHandler(ErrorHandler defaultErrorHandler) {
		PipelineEnvironment.defaultErrorHandler = defaultErrorHandler;
	}

	public static PipelineBuilder getDefaultPipelineBuilder() {
		return defaultPipelineBuilder;
	}

	public static void setDefaultPipelineBuilder(
			PipelineBuilder defaultPipelineBuilder)
			throws IllegalArgumentException {
		// Null is refused here, unlike the other setters, because callers such as PipelineRunner
		// use the returned builder directly.
		if (defaultPipelineBuilder == null)
			throw new IllegalArgumentException();
		PipelineEnvironment.defaultPipelineBuilder = defaultPipelineBuilder;
	}

	public static GrammarPoolProvider getDefaultGrammarPoolProvider() {
		return defaultGrammarPoolProvider;
	}

	public static void setDefaultGrammarPoolProvider(
			GrammarPoolProvider defaultGrammarPoolProvider) {
		// Replaces the provider for all threads at once.
		PipelineEnvironment.defaultGrammarPoolProvider = defaultGrammarPoolProvider;
	}

}
