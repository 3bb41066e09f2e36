/*
 * Unchecked exception for failures while turning a pipeline spec into a running chain; it takes a
 * message, a cause, or both.
 */
package com.zenvavan.saxfilter;

/**
 * Exception that occurs during filter pipeline instantiation
 */
public class PipelineInstantiationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PipelineInstantiationException(String msg) {
		super(msg);
	}

	public PipelineInstantiationException(Throwable t) {
		super(t);
	}

	public PipelineInstantiationException(String msg, Throwable t) {
		super(msg, t);
	}
	
}
