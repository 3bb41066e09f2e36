package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.utils.config.Parameter;

import org.xml.sax.SAXException;

/**
 * Catches exceptions thrown while passing events on and reports them as errors
 * instead. The class remembers whether an error has occurred and, based on its
 * settings, either keeps passing events on or stops after the first error.
 * 
 */
public class ErrorTrap extends SAXEventDelegator {

	@Parameter
	private boolean continueAfterError;
	
	public boolean isContinueAfterError() {
		return continueAfterError;
	}

	public void setContinueAfterError(boolean continueAfterError) {
		this.continueAfterError = continueAfterError;
	}

	private boolean hasError = false;
	
	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {

		try {
			// After the first error, events are dropped unless continueAfterError is set. hasError
			// is never reset.
			if (continueAfterError || ! hasError)
				evt.send(getContentHandler());
		} catch (Exception e) {
			hasError = true;
			error("Unexpected exception", e);
		}

		// Sending is done above, so returning false keeps the delegator from passing the event on
		// a second time.
		return(false); // error traps don't propagate
	}
	
}
