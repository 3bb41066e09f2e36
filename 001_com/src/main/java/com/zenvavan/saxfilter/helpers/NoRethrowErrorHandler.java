package com.zenvavan.saxfilter.helpers;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A {@link ErrorHandler} that delegates to another error handler to perform its
 * handling, but swallows any {@link SAXException} the nested handler throws,
 * so that parsing can continue after errors have been handled.
 */
public class NoRethrowErrorHandler implements ErrorHandler {

	private ErrorHandler nestedHandler;

	/**
	 * Create a new NoRethrowErrorHandler, and use the passed ErrorHandler to
	 * handle all errors, fatal errors, and warnings.
	 * 
	 * @param nestedHandler
	 *            Another ErrorHandler for handling parse exceptions. null is
	 *            not allowed, and will cause an IllegalArgumentException to be
	 *            thrown.
	 */
	public NoRethrowErrorHandler(ErrorHandler nestedHandler) {
		// Rejecting null here lets the three callbacks use the nested handler without a null
		// check.
		if (nestedHandler == null)
			throw new IllegalArgumentException();

		this.nestedHandler = nestedHandler;
	}

	@Override
	public void error(SAXParseException exception) {
		try {
			nestedHandler.error(exception);
		} catch (SAXException e) {
			// do nothing
		}
	}

	@Override
	public void fatalError(SAXParseException exception) {
		// Only SAXException is swallowed; a RuntimeException from the nested handler still
		// propagates. After a fatal error the parser itself may still end the parse.
		try {
			nestedHandler.fatalError(exception);
		} catch (SAXException e) {
			// do nothing
		}
	}

	@Override
	public void warning(SAXParseException exception) {
		try {
			nestedHandler.warning(exception);
		} catch (SAXException e) {
			// do nothing
		}
	}
}
