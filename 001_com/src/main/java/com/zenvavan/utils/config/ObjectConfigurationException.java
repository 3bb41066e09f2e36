package com.zenvavan.utils.config;

/**
 * Thrown when an object can't be configured from its parameters.
 */
public class ObjectConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectConfigurationException(String message) {
		super(message);
	}

	public ObjectConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
