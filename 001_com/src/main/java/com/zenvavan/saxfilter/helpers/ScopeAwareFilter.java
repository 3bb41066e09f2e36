package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;

import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A filter that is particularly useful for storing data relative to an XML hierarchy
 * and then retrieving it again from descendant elements.
 * <p>
 * The logic is as follows: when receipt of a {@code startElement} SAX callback
 * triggers the initial call to {@link #doStartElement(String, String, String, org.xml.sax.Attributes)},
 * the method is processed in {@code this} element's <i>scope</i>. All calls to
 * {@link #setScopedData(String, Object)} made within this callback body will
 * result in data being stored against the current scope. When the
 * {@code endElement} callback is received, after the initial processing of
 * {@link #doEndElement(String, String, String)}, {@link #endScope()} is called,
 * which signifies that the current scope is over and cleans up any temporary data
 * that was stored during this element.
 * <p>
 * Therefore, the logic to (for example) store a user ID against an element and
 * then to retrieve it from a descendant requires the user ID to be stored in
 * {@link #doStartElement(String, String, String, org.xml.sax.Attributes)} using
 * {@code setScopedData("userId", userId)}, and then retrieved from some
 * descendant element using {@code getScopedData("userId")}.
 * <p>
 * This filter has the advantage that it need not intervene with any existing
 * logic of the document; it logs scope markers behind the scenes but does not
 * modify the document in any way.
 * <p>
 * Data stored outside of any element belongs to the base scope and persists
 * until the filter is initialised again.
 * 
 */
public abstract class ScopeAwareFilter extends BaseFilterImpl {

	/**
	 * Depth 0 is the base scope, where data set outside any element lives; the root element's
	 * scope is depth 1.
	 */
	private int depth = 0;
	/**
	 * Maps keyed by depth. A scope's map is created only on its first setScopedData call.
	 */
	private Map<Integer, Map<String, Object>> scopedData = new TreeMap<Integer, Map<String, Object>>();
	/**
	 * Set while doStartElement or doEndElement runs, so nested calls to startElement or endElement
	 * neither open nor close a scope.
	 */
	private boolean entered = false;

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		// Resetting here also drops base-scope data, which otherwise lives until the next init.
		depth = 0;
		scopedData.clear();
		entered = false;
	}

	/**
	 * Logs the beginning of a scope - please ensure that this method is called
	 * before the body of {@link #doStartElement(String, String, String, org.xml.sax.Attributes) }.
	 * Unless overriding either {@code doStartElement} or
	 * {@code startElement}, it is likely that you won't have to call
	 * this method.
	 */
	protected void startScope() {
		depth++;
	}
	
	/**
	 * Logs the end of a scope - please ensure that this method is called after
	 * the body of {@link #doEndElement(String, String, String) }.
	 * Unless overriding either {@code doEndElement} or
	 * {@code endElement}, it is likely that you won't have to call
	 * this method.
	 */
	protected void endScope() {
		// Only the current depth is removed; deeper scopes were already removed by their own
		// endScope.
		scopedData.remove(depth);				// clear as we'll start the next element at a shallower depth
		depth--;
	}

	/**
	 * Sets data under a given key for the current element.
	 * @param key the key to store the data against
	 * @param value the data to be stored
	 */
	public void setScopedData(String key, Object value) {
		Map<String, Object> scopeMap = scopedData.get(depth);
		if(scopeMap == null) {
			scopeMap = new TreeMap<String, Object>();
			scopedData.put(depth, scopeMap);
		}
		scopeMap.put(key, value);
	}

	/**
	 * Retrieves data stored under a given key, commencing at the current
	 * element and moving up the hierarchy until it is found.
	 * @param <T> the inferred type of the data retrieved
	 * @param key the key to look for
	 * @return the data found or {@code null} if there is no data to be found
	 */
	@SuppressWarnings({ "cast", "unchecked" })
	public <T> T getScopedData(String key) {
		// look for this key starting from our current scope and working outwards to the top, first come first served
		for(int i = depth; i >= 0; i--) {
			Map<String, Object> m = scopedData.get(i);
			// containsKey rather than a null check, so a key stored as null at an inner scope
			// hides outer values and yields null.
			if(m != null && m.containsKey(key)) {
				Object res = m.get(key);
				// Unchecked cast: a wrong T surfaces as a ClassCastException where the caller
				// assigns the result, not here.
				return (T)res;
			}
		}
		return null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// A nested call, such as a subclass emitting an element from its handler, passes straight
		// through without a scope of its own.
		if(entered) {
			super.startElement(uri, localName, qName, atts);
			return;
		}
		entered = true;
		// The scope is opened before the body so setScopedData inside doStartElement stores at
		// this element's depth.
		startScope();
		doStartElement(uri, localName, qName, atts);
		entered = false;
	}

	/**
	 * Processes an {@code startElement} SAX callback - please call
	 * {@code super.startElement(uri, localName, qName, atts)} if you
	 * override this.
	 */
	public void doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if(entered) {
			super.endElement(uri, localName, qName);
			return;
		}
		entered = true;
		doEndElement(uri, localName, qName);
		// Closed after the body so the element's own data is still readable in doEndElement.
		endScope();
		entered = false;
	}

	/**
	 * Processes an {@code endElement} SAX callback -
	 * please call {@code super.endElement(uri, localName, qName)} if
	 * you override this.
	 */
	public void doEndElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
}
