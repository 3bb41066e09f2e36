package com.zenvavan.saxfilter.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A filter class extending BaseFilterImpl class. This base filter is namespace aware.
 */
public class NamespaceAwareFilter extends BaseFilterImpl {

	/**
	 * Each map holds bindings that are not shadowed within it. A new map is pushed only when a
	 * prefix is redeclared while still bound in the top map, so the maps follow redeclarations,
	 * not elements.
	 */
	private Stack<Map<String, String>> namespaces = new Stack<Map<String, String>>();

	@Override
	public void destroy() {
		super.destroy();
		namespaces.clear();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		if (namespaces.isEmpty()) {
			namespaces.push(new TreeMap<String, String>());
		}
		// a redeclared prefix gets a new map so the outer binding is kept
		if (namespaces.peek().containsKey(prefix)) {
			namespaces.push(new TreeMap<String, String>());
		}
		namespaces.peek().put(prefix, uri);

		super.startPrefixMapping(prefix, uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping(prefix);

		// .pop() returns the namespaces "stack" to its previous state,
		// not keeping empty maps in the stack
		if (!namespaces.isEmpty()) {
			// Only the top map is touched. Popping it once it is empty makes the outer binding of
			// a redeclared prefix visible again.
			namespaces.peek().remove(prefix);
			if (namespaces.peek().isEmpty()) {
				namespaces.pop();
			}
		}
	}

	/**
	 * @return current "effective" prefix-uri mapping.
	 */
	public Map<String, String> getEffectivePrefixes() {
		Map<String, String> resolved = new HashMap<String, String>();

		// Stack iterates bottom to top, so inner maps overwrite outer ones: "a"→u1 pushed before
		// "a"→u2 resolves to u2.
		for (Map<String, String> mappings : namespaces) {
			if (null != mappings) {
				// having to push/pop (rather than just clearing) the prefix
				// maps is critical here
				resolved.putAll(mappings);
			}
		}
		return resolved;
	}

	/**
	 * Send namespace prefix mapping events.
	 */
	public static void sendBindings(Map<String, String> mappings,
			ContentHandler out) throws SAXException {
		for (String binding : mappings.keySet()) {
			out.startPrefixMapping(binding, mappings.get(binding));
		}
	}

	/**
	 * Send end prefix mapping events.
	 */
	public static void closeBindings(Set<String> prefixes, ContentHandler out)
			throws SAXException {
		for (String pfx : prefixes) {
			out.endPrefixMapping(pfx);
		}
	}

	/**
	 * Send start prefix mapping events for the current prefixes bindings.
	 */
	public void sendStartMappingEvents(final ContentHandler ch)
			throws SAXException {
		for (Map.Entry<String, String> entry : getEffectivePrefixes().entrySet()) {
			ch.startPrefixMapping(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Send end prefix mapping events for the current prefixes bindings.
	 */
	public void sendEndMappingEvents(final ContentHandler ch)
			throws SAXException {
		// HashMap key order is unspecified, so end events need not mirror the order of start
		// events.
		for (String prefix : getEffectivePrefixes().keySet()) {
			ch.endPrefixMapping(prefix);
		}
	}
}
