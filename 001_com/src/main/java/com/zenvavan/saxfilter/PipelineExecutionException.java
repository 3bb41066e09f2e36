/*
 * Checked SAXException for failures while a pipeline runs, so it can pass through SAX callback
 * signatures.
 */
package com.zenvavan.saxfilter;

import org.xml.sax.SAXException;

public class PipelineExecutionException extends SAXException {

	private static final long serialVersionUID = 1L;

	public PipelineExecutionException(String msg) {
		super(msg);
	}

	public PipelineExecutionException(Exception e) {
		super(e);
	}

	public PipelineExecutionException(String msg, Exception t) {
		super(msg, t);
	}
	
}
