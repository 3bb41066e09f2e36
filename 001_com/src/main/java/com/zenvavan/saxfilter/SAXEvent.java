/*
 * Serializable form of one SAX callback with its type and arguments; send replays it onto a
 * ContentHandler, and attributes can be looked up.
 */
package com.zenvavan.saxfilter;

import java.io.Serializable;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface SAXEvent extends Serializable {

	public SAXEventType getEventType();

	public String getExtraInfo();

	public Object[] getParameters();

	public boolean send(ContentHandler handler) throws SAXException; 
	
	public String getAttribute(String key);
	
	public String getAttribute(String nsUri, String lname);

}
