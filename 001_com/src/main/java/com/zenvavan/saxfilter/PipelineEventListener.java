package com.zenvavan.saxfilter;

/**
 * Listener to receive pipeline execution events.<p>
 * <b>NOTE</b>: implementations of this interface MUST be threadsafe
 * as they may be shared across multiple threads.
 */
public interface PipelineEventListener {
	
	/**
	 * Called for every event type; implementations filter on type themselves. data depends on the
	 * event and may be empty.
	 */
	public void handleEvent(FilterChain fc, PipelineEventType type, Object... data);
	
}
