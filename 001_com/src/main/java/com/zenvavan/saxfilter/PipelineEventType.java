package com.zenvavan.saxfilter;

/**
 * Pipeline event types
 */
public enum PipelineEventType {
	EXECUTING,
	COMPLETE,
	FATAL_ERROR,
	/**
	 * On this event, PipelineConfig destroys the resources its instantiation created.
	 */
	DESTROYED
}
