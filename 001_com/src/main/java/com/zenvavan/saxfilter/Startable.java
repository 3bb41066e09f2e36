package com.zenvavan.saxfilter;

import org.xml.sax.SAXException;

/**
 * Start an associated executable process.
 * 
 */
public interface Startable extends PipelineComponent {
	/**
	 * Failures are reported as SAXException.
	 */
	public void execute() throws SAXException;
}
