/*
 * Drops SAX events whose type is in a set and passes on every other event. The set is filled from
 * constructors or the add methods, either by single event types or by whole interfaces.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.SAXInterfaceType;
import com.zenvavan.utils.config.Parameter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Suppresses any event in the set provided.
 * 
 *
 */
public class EventSuppressor extends SAXEventDelegator {

	/**
	 * Starts empty, so a new suppressor passes everything until types are added.
	 */
	@Parameter
	private Set<SAXEventType> eventsToSuppress;
	
	public EventSuppressor() {
		eventsToSuppress = new HashSet<SAXEventType>();
	}
	
	public EventSuppressor(SAXEventType ...suppressedEvents) {
		this();
		Arrays.stream(suppressedEvents).forEach(eventsToSuppress::add);
	}
	
	/**
	 * Each interface expands to all event types whose xface is that interface.
	 */
	public EventSuppressor(SAXInterfaceType...suppressedInterfaces) {
		this();
		Arrays.stream(suppressedInterfaces).forEach(this::addSuppressedInterface);
	}
	
	public void addSuppressedEvents(SAXEventType ...suppressedEvents) {
		Arrays.stream(suppressedEvents).forEach(eventsToSuppress::add);
	}

	/**
	 * Suppresses every event type belonging to the given interface.
	 * @param xface the interface whose events are suppressed
	 */
	public void addSuppressedInterface(SAXInterfaceType xface) {
		Arrays.stream(SAXEventType.values())
			.filter(t -> t.xface == xface)
			.forEach(eventsToSuppress::add);
	}
	
	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		// Returning false stops the event here, and true lets it continue to the output.
		return !(eventsToSuppress.contains(evt.getEventType()));
	}

}
