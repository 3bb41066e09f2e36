/*
 * Tests SAX start-element attributes against one or more expected (namespace, local name, value)
 * triples and matches only when every triple is satisfied. Triples are stored flat in one array,
 * and REGEXP mode compiles one pattern per triple when the matcher is built. A null expected value
 * means the attribute must be absent, and a missing attribute fails any non-null expectation.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.MarkupStringPool;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

/**
 * A MarkupIdentifier that searches SAXParameters types of {@link SAXEventType#CH_START_ELEMENT} for attributes.
 * 
 */
public class AttrMatcher implements MarkupIdentifier {
	public enum MatchMode {EQUALS, CONTAINS, REGEXP};
	/**
	 * Triple k sits at [3k] namespace URI, [3k+1] local name and [3k+2] expected value.
	 */
	private final String[] atts;
	/**
	 * Non-null only in REGEXP mode; triple k uses element k, which is the loop index i divided by
	 * 3.
	 */
	private final Pattern[] patterns;
	private final MatchMode mode;
	
	
	public AttrMatcher(String name, String value) {
		this("", name, value, MatchMode.EQUALS);
	}

	public AttrMatcher(String name, String value, MatchMode matchMode) {
		this("", name, value, matchMode);
	}

	public AttrMatcher(String uri, String name, String value) {
		this(uri, name, value, MatchMode.EQUALS);
	}

	public AttrMatcher(String uri, String name, String value, MatchMode mode) {
		atts = new String[3];
		atts[0] = MarkupStringPool.pooled(uri);
		atts[1] = MarkupStringPool.pooled(name);
		atts[2] = MarkupStringPool.pooled(value);
		this.mode = mode;
		patterns = setupPatterns();
	}

	public AttrMatcher(Map<MarkupName, String> matchers) {
		this(matchers, MatchMode.EQUALS);
	}

	public AttrMatcher(Map<MarkupName, String> matchers, MatchMode mode) {
		// Triples follow the map's key iteration order.
		atts = new String[matchers.size() * 3];
		{
			int i = 0;
			for (MarkupName m : matchers.keySet()) {
				atts[i] = m.getUri();
				atts[i + 1] = m.getLocalName();
				atts[i + 2] = matchers.get(m);
				i += 3;
			}
		}
		this.mode = mode;
		patterns = setupPatterns();
	}

	private Pattern[] setupPatterns() {
		if (mode != MatchMode.REGEXP)
			return null;
		Pattern[] arr = new Pattern[atts.length / 3];
		for (int i = 0; i < atts.length; i += 3) {
			// In REGEXP mode every expected value must be a non-null, valid regular expression, or
			// the constructor throws.
			arr[i / 3] = Pattern.compile(atts[i + 2]);
		}
		return arr;
	}
	
	/**
	 * Performs essentially an "AND" match. If every configured name/value pair matches the given attributes,
	 * returns true. Else, returns false.
	 * If the match value is null, the attribute matches only when it does not exist.
	 */
	@Override
	public boolean matches(String nsURI, String lname, String qname, Attributes attrs) {
		if (attrs == null)
			return false;
		for (int i = 0; i < atts.length; i += 3) {
			int ndx = attrs.getIndex(atts[i], atts[i +1]);
			String myVal = atts[i + 2];
			if (ndx == -1) {
				if (myVal != null) {
					return false;
				}
			}
			else {
				String inVal = attrs.getValue(ndx);
				// A present attribute with a null value is compared as an empty string.
				if (inVal == null)
					inVal = "";
				switch (mode) {
				case CONTAINS:
					// A present attribute fails when its expectation is null; "btn" matches
					// class="btn primary".
					if (myVal == null || !inVal.contains(myVal))
						return false;
					break;
				case REGEXP:
					Pattern p = patterns[i / 3];
					// matches() must cover the whole value, so "b.*" matches "btn primary" but
					// "tn" does not.
					Matcher m = p.matcher(inVal);
					if (!m.matches()) {
						return false;
					}
					break;
				default:
					// A null expectation never equals a present value, so the triple requires the
					// attribute to be absent.
					if (!inVal.equals(myVal)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean matches(SAXEvent event) {
		if (event.getEventType() != SAXEventType.CH_START_ELEMENT)
			return false;
		// For start-element events, parameter 3 holds the Attributes; element names are not
		// passed, and only attributes are tested.
		Attributes atts = (Attributes)event.getParameters()[3];
		return this.matches(null, null, null, atts);
	}

	/**
	 * Not supported by this implementation.
	 */
	@Override
	public int find(Attributes attrs) {
		return -1;
	}

	@Override
	public int hashCode() {
		// patterns are derived from atts and mode, so hashing these two stays consistent with
		// equals.
		return Objects.hash(mode, Arrays.hashCode(atts));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof AttrMatcher))
			return false;
		AttrMatcher o = (AttrMatcher)obj;
		if (!Arrays.equals(o.atts, this.atts) || !o.mode.equals(this.mode))
			return false;
		return true;
	}


}
