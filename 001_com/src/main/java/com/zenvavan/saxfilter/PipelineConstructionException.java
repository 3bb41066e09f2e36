/*
 * Unchecked exception for failures while building a pipeline spec, such as an unrecognised
 * resource element in a chain configuration.
 */
package com.zenvavan.saxfilter;

public class PipelineConstructionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PipelineConstructionException(String msg) {
		super(msg);
	}

	public PipelineConstructionException(Throwable t) {
		super(t);
	}

	public PipelineConstructionException(String msg, Throwable t) {
		super(msg, t);
	}
	
}
