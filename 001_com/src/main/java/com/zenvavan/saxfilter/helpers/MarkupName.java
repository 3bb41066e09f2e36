/*
 * Holds a namespace URI, qualified name and local name, and uses them to match start element and
 * processing instruction events, find attributes, and build DOM elements and attributes. Names are
 * built from strings, from "{uri}prefix:local" specs or from start element events, and are stored
 * through the string pool. Matching, equality and hashing use only the URI and the local name, so
 * a different prefix on the same name still matches.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.MarkupStringPool;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * Name to use as a matcher for an element or attribute.
 *
 */
public class MarkupName implements MarkupIdentifier {

	/**
	 * Group 2 is the URI inside the braces and group 3 is the full qualified name. For
	 * "{ns}p:item", group 2 is "ns" and group 3 is "p:item".
	 */
	private static final Pattern QNAME = Pattern.compile("(\\{([^\\}]+)\\})?(([^:]+:)?(.+))");

	public static MarkupName[] createMany(String ...qnames) {
		MarkupName[] arr = new MarkupName[qnames.length];
		for (int i = 0; i < qnames.length; i++)
			arr[i] = new MarkupName(qnames[i]);
		return(arr);
	}
	
    /**
     * Parses a spec like "{http://ns.example/kool}my:element" into the corresponding MarkupName.
     *
     * @param spec the input compressed spec
     * @return the name
     * @throws IllegalArgumentException when you submit garbage!
     */
    public static MarkupName parse(String spec) throws IllegalArgumentException {
        Matcher matcher = QNAME.matcher(spec);
        if (!matcher.matches()) {
            throw(new IllegalArgumentException("Invalid MarkupName spec."));
        }

        // Without braces group 2 is null, and the constructor turns that into the empty namespace.
        return(new MarkupName(matcher.group(2), matcher.group(3)));
    }
	
	private String uri;
	private String localName;
	private String qName;
	
	public MarkupName(String name) {
		this("", name);
	}
	
	public MarkupName(String uri, String name) {
		if (uri == null) uri = "";
		this.uri = MarkupStringPool.pooled(uri);
		this.qName = MarkupStringPool.pooled(name);
		// The local name is the text after the first colon. "p:item" gives "item", and "item"
		// gives "item" because the -1 from indexOf plus 1 is 0.
		this.localName = MarkupStringPool.pooled(name.substring(name.indexOf(':') + 1));
	}
	
	/**
	 * Event parameters are read in startElement order: URI, local name, then qualified name.
	 */
	public MarkupName(SAXEvent evt) {
		if (evt.getEventType() != SAXEventType.CH_START_ELEMENT)
			throw(new IllegalArgumentException());
		
		this.uri = MarkupStringPool.pooled((String) evt.getParameters()[0]);
		if (uri == null) uri = "";
		this.localName = MarkupStringPool.pooled((String) evt.getParameters()[1]);
		this.qName = MarkupStringPool.pooled((String) evt.getParameters()[2]);
	}
	
	public String getUri() {
		return uri;
	}

	public String getLocalName() {
		return localName;
	}

	public String getQName() {
		return qName;
	}

	@Override
	public boolean matches(String nsURI, String lname, String qname, Attributes atts) {
		// The qualified name and the attributes are ignored.
		if (uri.equals(nsURI)
		 && localName.equals(lname)) {
			return(true);
		}
		return(false);
	}

	
	/**
	 * The whole string is compared as a local name in the empty namespace, so "p:item" never
	 * matches a name whose local name is "item".
	 */
	public boolean matches(String qname) {
		return(matches("", qname, qname, null));
	}
	
	@Override
	public boolean matches(SAXEvent event) {
		switch (event.getEventType()) {

		case CH_START_ELEMENT:
			String ns = (String) event.getParameters()[0];
			String lname = (String) event.getParameters()[1];
			return(matches(ns, lname, null, null));
		// A processing instruction only matches a name with no namespace, with its target compared
		// to the local name.
		case CH_PI:
			String name = (String) event.getParameters()[0];
			
			if (uri.length() == 0 && name.equals(localName))
				return(true);
			else
				return(false);
		default:
			return(false);
		}
	}

	private Node lookupParent(Node n) {
		switch (n.getNodeType()) {
		
		// A fragment has no parent, so the search continues at the owner document's root element.
		case Node.DOCUMENT_FRAGMENT_NODE:
			return(n.getOwnerDocument().getDocumentElement());
		default: 
			return(n.getParentNode());
		}
	}
	
	private String lookupQName(Node location) {
		// Walks from the location up through its ancestors. A node in this namespace gives its own
		// prefix, otherwise the node is asked for a prefix bound to the URI. If no prefix is
		// bound, the qName as given is used.
		if (StringUtils.isBlank(uri)) return(localName);
		
		String pfx = null;
		for (Node n = location; n != null; n = lookupParent(n)) {
			if (uri.equals(n.getNamespaceURI())) {
				pfx = n.getPrefix();
				if (pfx == null) pfx = "";
				break;
			}

			pfx = n.lookupPrefix(uri);
			if (pfx != null) break;
		}
		
		if (pfx == null)
			return(qName); // no prefix bound for the namespace
		
		// An empty prefix means the default namespace, so the local name is used without a prefix.
		if (pfx.length() == 0)
			return(localName);
		
		return(pfx + ":" + localName);
	}
	
	public Element createElement(Node location) {
		if (! StringUtils.isBlank(uri)) {
			String qname = lookupQName(location);
			return(location.getOwnerDocument().createElementNS(uri, qname));
		}

		return(location.getOwnerDocument().createElement(localName));
	}
	
	public void setAttribute(Element el, String value) {

		if (! StringUtils.isBlank(uri)) {
			String qname = lookupQName(el);
			el.setAttributeNS(uri, qname, value);
		} else {
			el.setAttribute(localName, value);
		}
	}
	
	@Override
	public int find(Attributes atts) {
		// Attributes.getIndex gives -1 when no attribute has this URI and local name.
		return(atts.getIndex(uri, localName));
	}
	
	/**
	 * Returns the attribute value for this if present in the attributes.
	 * 
	 * @param atts the attributes
	 * @return the called-for value
	 */
	public String getValue(Attributes atts) {
		int index = find(atts);
		return((index == -1) ? null : atts.getValue(index));
	}
	
	/**
	 * Returns this name's qName prefix if it has one, or null.
	 * @return the prefix
	 */
	public String getPrefix() {
		// "p:item" gives "p", and "item" gives null.
		int ndx = qName.indexOf(':');
		return((ndx == -1) ? null : qName.substring(0, ndx));
	}

	@Override
	public int hashCode() {
		return(Objects.hash(uri, localName));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || ! (obj instanceof MarkupName)) return(false);
		
		MarkupName o = (MarkupName) obj;
		if (Objects.equals(uri, o.uri)
		 && Objects.equals(localName, o.localName))
			return(true);
		
		return(false);
	}

	@Override
	public String toString() {
		// Builds the form that parse reads. For example, URI "ns" and qName "p:item" give
		// "{ns}p:item", and an empty URI gives just the qName.
		StringBuilder b = new StringBuilder();
		if (uri.length() > 0) {
			b.append("{");
			b.append(uri);
			b.append("}");
		}
		b.append(qName);
		
		return(b.toString());
	}

}
