/*
 * Static helpers that edit SAX AttributesImpl sets by name: removing, setting, copying, renaming
 * and moving attributes into another namespace. The copy, rename and namespace operations all go
 * through setAttribute, which overwrites an existing value or appends a new CDATA attribute.
 * Renames and namespace moves also go through moveAttribute, which copies a value under a new name
 * and can then delete the source. Lookups by MarkupName use its URI and local name.
 */
package com.zenvavan.saxfilter.helpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AttributesHelpers {
	public static interface NameTest {
		boolean accept(MarkupName name);
	}

	public static void removeAttributes(final AttributesImpl atts, String... names) {
		for (String name : names) {
			// Looks up by qualified name; names that are not present are skipped without error.
			int ndx = atts.getIndex(name);

			if (ndx >= 0) {
				atts.removeAttribute(ndx);
			}
		}
	}

	public static void removeAttributes(final AttributesImpl atts, MarkupName... names) {
		for (MarkupName name : names) {
			int ndx = atts.getIndex(name.getUri(), name.getLocalName());

			if (ndx != -1) {
				atts.removeAttribute(ndx);
			}
		}
	}

	/**
	 * Builds a name in the given namespace by prefixing the given qname, whose
	 * colons are replaced by underscores.
	 * 
	 * "prefix:namespace_localName"
	 *
	 * @param qname
	 *            the qname of the attribute
	 * @param uri
	 *            the uri of the target namespace
	 * @param prefix
	 *            the prefix of the target namespace
	 * @return the new Markup name
	 */
	public static MarkupName addNamespaceTo(String qname, String uri, String prefix) {
		// For example, qname "xlink:href" with prefix "ns" yields "ns:xlink_href" in the given
		// URI.
		qname = qname.replace(':', '_');
		return new MarkupName(uri, String.format("%s:%s", prefix, qname));
	}

	public static void addNamespaceTo(AttributesImpl atts, String uri, String prefix, boolean removeOriginals,
			String... qnames) {
		addNamespaceTo(atts, uri, prefix, removeOriginals, MarkupName.createMany(qnames));
	}

	public static void addNamespaceTo(AttributesImpl atts, String uri, String prefix, boolean removeOriginals,
			MarkupName... names) {
		for (MarkupName name : names) {
			int curNdx = atts.getIndex(name.getUri(), name.getLocalName());

			// Only attributes already present are moved; the new name is built from the source's
			// qname, so its original prefix survives after the underscore.
			if (curNdx != -1) {
				MarkupName newAtt = addNamespaceTo(name.getQName(), uri, prefix);
				moveAttribute(atts, name, newAtt, removeOriginals);
			}
		}
	}

	public static void setAttribute(AttributesImpl attsImpl, String name, String value) {
		setAttribute(attsImpl, new MarkupName(name), value);
	}

	public static void setAttribute(AttributesImpl attsImpl, String uri, String name, String value) {
		setAttribute(attsImpl, new MarkupName(uri, name), value);
	}

	public static void setAttribute(AttributesImpl attsImpl, MarkupName name, String value) {
		int ndx = attsImpl.getIndex(name.getUri(), name.getLocalName());

		// An existing attribute keeps its type and position; only its value changes.
		if (ndx != -1) {
			attsImpl.setValue(ndx, value);
		} else {
			attsImpl.addAttribute(name.getUri(), name.getLocalName(), name.getQName(), "CDATA", value);
		}
	}

	public static void copyAttribute(AttributesImpl attsImpl, String oldName, String newName) {
		copyAttribute(attsImpl, new MarkupName(oldName), new MarkupName(newName));
	}

	public static void copyAttribute(AttributesImpl attsImpl, MarkupName oldName, MarkupName newName) {
		moveAttribute(attsImpl, oldName, newName, false);

	}

	public static void renameAttribute(AttributesImpl attsImpl, MarkupName oldName, MarkupName newName) {
		moveAttribute(attsImpl, oldName, newName, true);
	}

	private static void moveAttribute(AttributesImpl attsImpl, MarkupName oldName, MarkupName newName,
			boolean removeOriginal) {
		int index = attsImpl.getIndex(oldName.getUri(), oldName.getLocalName());

		// The removal below reuses the index found before setAttribute, which stays valid because
		// a new attribute is appended at the end.
		if (index != -1) {
			setAttribute(attsImpl, newName, attsImpl.getValue(index));
			if (removeOriginal) {
				attsImpl.removeAttribute(index);
			}
		}
	}

	public static void copyAttributes(Attributes from, AttributesImpl to, MarkupName... names) {
		for (MarkupName name : names) {
			int index = from.getIndex(name.getUri(), name.getLocalName());

			if (index != -1) {
				setAttribute(to, name, from.getValue(index));
			}
		}

	}

	public static void copyNewAttributes(Attributes from, final AttributesImpl to) {
		// An empty exception list, so only the already-present check applies.
		copyNewAttributesExcept(from, to, new MarkupName[0]);
	}

	public static void copyNewAttributesExcept(Attributes from, final AttributesImpl to, String... qnames) {
		copyNewAttributesExcept(from, to, MarkupName.createMany(qnames));
	}

	public static void copyNewAttributesExcept(Attributes from, final AttributesImpl to,
			MarkupName... exceptions) {
		final Set<MarkupName> except = new HashSet<MarkupName>(Arrays.asList(exceptions));

		copyAttributesConditionally(from, to, new NameTest() {
			@Override
			public boolean accept(MarkupName name) {
				// Names listed as exceptions and names already in the target are skipped, so
				// existing target values are never overwritten.
				return !except.contains(name) && to.getIndex(name.getUri(), name.getLocalName()) == -1;

			}
		});

	}

	public static void copyAttributesConditionally(Attributes from, AttributesImpl to, NameTest filter) {
		for (int i = 0; i < from.getLength(); i++) {
			MarkupName name = new MarkupName(from.getURI(i), from.getQName(i));

			// A null filter copies every attribute.
			if (filter == null || filter.accept(name)) {
				setAttribute(to, name, from.getValue(i));
			}
		}
	}

	@SafeVarargs
	public static <T> void setAttributes(AttributesImpl atts, T... pairs) {
		// Arguments are read as name/value pairs, and an odd trailing argument is ignored; for
		// example, three arguments set only the first pair.
		for (int i = 0; i < pairs.length - 1; i += 2) {
			// MarkupName keys keep their namespace; any other key is turned into a plain name
			// through toString.
			if (pairs[i] instanceof MarkupName) {
				setAttribute(atts, (MarkupName) pairs[i], pairs[i + 1].toString());
			} else {
				setAttribute(atts, pairs[i].toString(), pairs[i + 1].toString());
			}
		}
	}

	public static String toString(Attributes atts) {
		StringBuilder sb = new StringBuilder();
		// Each attribute becomes qname="value" followed by a newline; an empty set gives an empty
		// string.
		for (int i = 0; i < atts.getLength(); i++) {
			sb.append(atts.getQName(i));
			sb.append("=\"");
			sb.append(atts.getValue(i));
			sb.append("\"\n");
		}
		return sb.toString();
	}
}
