/*
 * Answers namespace lookups from a caller-supplied map of prefixes to URIs. getNamespaceURI checks
 * the two reserved prefixes before it checks the map. getPrefix takes the first match that
 * getPrefixes finds by scanning the map's entries, so when several prefixes share a URI the one
 * returned depends on the map's iteration order.
 */
package com.zenvavan.saxfilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A {@link NamespaceContext} that binds the prefixes of a prefix to namespace URI map.
 */
public class MapBasedNamespaceContext implements NamespaceContext {

	/**
	 * Held as given rather than copied, so later changes to the caller's map show up in lookups.
	 */
	private Map<String, String> namespaces;

	public MapBasedNamespaceContext(Map<String, String> namespaces) {
		this.namespaces = namespaces;
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null)
			throw new IllegalArgumentException("Null prefix");
		// The xml and xmlns prefixes are bound by the specification, whatever the map holds.
		if (XMLConstants.XML_NS_PREFIX.equals(prefix))
			return XMLConstants.XML_NS_URI;
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		String uri = namespaces.get(prefix);
		// An unbound prefix yields XMLConstants.NULL_NS_URI rather than null.
		return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		// Returns null when no prefix is bound to the URI.
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null)
			throw new IllegalArgumentException("Null namespace URI");
		List<String> prefixes = new ArrayList<String>();
		// Only the map is searched here, so the reserved xml and xmlns bindings are found only if
		// the map itself holds them.
		for (Map.Entry<String, String> e : namespaces.entrySet()) {
			if (namespaceURI.equals(e.getValue()))
				prefixes.add(e.getKey());
		}
		return prefixes.iterator();
	}
}
