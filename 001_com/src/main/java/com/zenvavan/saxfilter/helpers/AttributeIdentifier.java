/*
 * Decides whether a SAX start-element event carries a given attribute, optionally only on certain
 * elements. Both matches methods first locate the attribute with the inherited find, treating -1
 * as absent. If element identifiers were supplied, at least one of them must also match the same
 * element; with none supplied, the attribute alone decides.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

public class AttributeIdentifier extends MarkupName {
	/**
	 * Element identifiers that limit where the attribute counts; empty or null means any element.
	 * The list-taking constructors keep the caller's list itself, so later changes to that list
	 * affect matching.
	 */
	private List<MarkupIdentifier> tagIdentifiers = new ArrayList<MarkupIdentifier>();

	public AttributeIdentifier(String name) {
		super(name);
	}
	
	public AttributeIdentifier(String uri, String qname) {
		super(uri, qname);
	}

	public AttributeIdentifier(MarkupIdentifier tagIdentifier, String name) {
		super(name);
		this.tagIdentifiers.add(tagIdentifier);
	}

	public AttributeIdentifier(List<MarkupIdentifier> tagIdentifiers, String name) {
		super(name);
		this.tagIdentifiers = tagIdentifiers;
	}

	public AttributeIdentifier(MarkupIdentifier tagIdentifier, String uri, String qname) {
		super(uri, qname);
		this.tagIdentifiers.add(tagIdentifier);
	}

	public AttributeIdentifier(List<MarkupIdentifier> tagIdentifiers, String uri, String qname) {
		super(uri, qname);
		this.tagIdentifiers = tagIdentifiers;
	}

	public AttributeIdentifier(MarkupName name) {
		super(name.getUri(), name.getQName());
	}

	public AttributeIdentifier(AttributeIdentifier attIdent) {
		this((MarkupName) attIdent);
		this.tagIdentifiers.addAll(attIdent.getTagIdentifiers());
	}
	
	public AttributeIdentifier(String uri, String qname, MarkupIdentifier ... tags) {
		super(uri, qname);
		this.tagIdentifiers.addAll(Arrays.asList(tags));
	}

	public AttributeIdentifier(String name, MarkupIdentifier ... tags) {
		super(name);
		this.tagIdentifiers.addAll(Arrays.asList(tags));
	}

	public AttributeIdentifier(MarkupName name, MarkupIdentifier ... tags) {
		this(name.getUri(), name.getQName(), tags);
	}

	public List<MarkupIdentifier> getTagIdentifiers() {
		return tagIdentifiers;
	}

	@Override
	public boolean matches(SAXEvent event) {
		// Only start-element events carry attributes, so any other event type fails at once.
		if (event.getEventType() != SAXEventType.CH_START_ELEMENT) {
			return false;
		}

		// The fourth event parameter holds the attributes, following startElement's argument
		// order.
		Attributes atts = (Attributes) event.getParameters()[3];

		int ndx = find(atts);
		if (ndx == -1) {
			return false;
		}

		// The identifiers are alternatives: the first one that matches the element is enough.
		if (tagIdentifiers != null && !tagIdentifiers.isEmpty()) {
			for (MarkupIdentifier tag : tagIdentifiers) {
				if (tag.matches(event)) {
					return true;
				}
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean matches(String nsURI, String lname, String qname, Attributes atts) {
		int ndx = find(atts);
		if (ndx == -1) {
			return false;
		}

		if (tagIdentifiers != null && !tagIdentifiers.isEmpty()) {
			for (MarkupIdentifier tag : tagIdentifiers) {
				if (tag.matches(nsURI, lname, qname, atts)) {
					return true;
				}
			}
			return false;
		}

		return true;
	}

}
