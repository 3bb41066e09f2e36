/*
 * Reports a stylesheet that failed to compile, keeping its URI and the list of error messages. Its
 * localized message is built from the URI and those messages joined one per line, with the
 * configuration error kept as its cause.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.Stringlib;

import java.util.List;

import javax.xml.transform.TransformerConfigurationException;

import org.apache.commons.lang.StringUtils;

public class StylesheetCompilationException extends FilterInitializationException {

	private static final long serialVersionUID = 1L;
	private List<String> errors;
	private String stylesheetURI;
	
	public StylesheetCompilationException(
			String uri, List<String> errors, 
			TransformerConfigurationException e) {
		super(Stringlib.T("ERROR_PARSING_STYLESHEET", 
				uri, StringUtils.join(errors,"\n")),
				e);
		this.errors = errors;
		this.stylesheetURI = uri;
	}
	
	public String getStylesheetURI() {
		return stylesheetURI;
	}
	
	public List<String> getErrors() {
		return errors;
	}
}
