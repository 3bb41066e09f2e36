/*
 * Builds one line per event from the prefix, the event's method name and, for a few event types, a
 * short detail, then writes and flushes it right away.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.SAXException;

/**
 * Logs each received event to an outputstream, by default {@code System.out}.
 * @see com.zenvavan.saxfilter.filters.DebugFilter
 * 
 */
public class SimpleDebugFilter extends SAXEventDelegator {

	@Parameter
	private String prefix = "";
	@Parameter
	private OutputStream out = System.out;

	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		try {
			StringBuilder msg = new StringBuilder(prefix);
			msg.append(evt.getEventType().methodName);
			switch(evt.getEventType()) {
			case CH_CHARACTERS:
			case LH_COMMENT:
				msg.append(": ");
				char[] ch = (char[])evt.getParameters()[0];
				int start = (Integer)evt.getParameters()[1];
				int length = (Integer)evt.getParameters()[2];
				String text = new String(ch, start, length);
				// Runs of spaces, newlines and carriage returns become one space before the
				// 20-character cut, so a line break plus indent counts as one character; tabs are
				// kept.
				text = text.replaceAll("[ \\n\\r]+", " ");
				if(text.length() > 20) text = text.substring(0, 20);
				msg.append(text);
				break;
			case CH_START_ELEMENT:
			case CH_END_ELEMENT:
				// Parameter 2 of a start or end element event is its qualified name.
				msg.append(": ").append(evt.getParameters()[2]);
				break;
			case CH_PI:
			case CH_START_PREFIX_MAPPING:
			case CH_END_PREFIX_MAPPING:
				// Parameter 0 is the target of a processing instruction or the prefix of a
				// mapping.
				msg.append(": ").append(evt.getParameters()[0]);
				break;
			default:
				break;
			}
			msg.append("\n");
			out.write(msg.toString().getBytes());
			out.flush();
		}
		catch(IOException e) {
			// A write failure is printed and swallowed, and the event still returns true.
			e.printStackTrace();
		}
		return true;
	}
}
