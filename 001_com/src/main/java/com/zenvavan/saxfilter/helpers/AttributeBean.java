package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.MarkupStringPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * A POJO holding a single SAX attribute. Allows one to view and change it.
 * 
 */
public class AttributeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uri;
	private String lname;
	private String qname;
	private String value;
	
	/**
	 * Never returns null; null attributes give an empty list.
	 */
	public static List<AttributeBean> fromAttributes(Attributes atts) {
		List<AttributeBean> attList = new ArrayList<>();
		if (atts != null) {
			for (int i = 0; i < atts.getLength(); i++) {
				attList.add(new AttributeBean(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), atts.getValue(i)));
			}
			return attList;
		}
		return attList;
	}
	
	
	/**
	 * Convenience method to find the AttributeBean with a given qname in a List of AttributeBeans.
	 * 
	 * If no such attribute exists in the list, returns null.
	 * 
	 * If the list given is null, returns null.
	 * 
	 */
	public static AttributeBean find(List<AttributeBean> atts, String qname) {
		int ndx = AttributeBean.findIndex(atts, qname);
		// findIndex returns -1 for a null list, so get is never reached in that case.
		return ndx == -1 ? null : atts.get(ndx);
	}

	/**
	 * Convenience method to find the index of an AttributeBean with a given qname in a List of AttributeBeans.
	 * 
	 * If no such attribute exists in the list, returns -1.
	 * 
	 * If the list given is null, returns -1.
	 * 
	 * Matches either a local name or a qualified name.
	 */
	public static int findIndex(List<AttributeBean> atts, String qname) {
		if (atts == null)
			return -1;
		if (qname == null)
			return -1;
		for (int i = 0; i < atts.size(); i++) {
			AttributeBean b = atts.get(i);
			// The first bean in list order whose qname or local name equals the argument wins.
			// E.g. "id" finds both "id" and "x:id" (local name "id").
			if (qname.equals(b.getQname()) || qname.equals(b.getLname()))
				return i;
		}
		return -1;
	}
	
	/**
	 * Convenience method to find the AttributeBean for a local name in a particular namespace in a List of AttributeBeans.
	 * 
	 * If no such attribute exists in the list, returns null.
	 * 
	 * If the list given is null, returns null.
	 * 
	 */
	public static AttributeBean find(List<AttributeBean> atts, String uri, String lname) {
		int ndx = AttributeBean.findIndex(atts, uri, lname);
		return ndx == -1 ? null : atts.get(ndx);
	}

	/**
	 * Convenience method to find the index of an AttributeBean with a local name in a particular namespace in a List of AttributeBeans.
	 * 
	 * If no such attribute exists in the list, returns -1.
	 * 
	 * If the list given is null, returns -1.
	 * 
	 * A null namespace is treated as the empty namespace.
	 */
	public static int findIndex(List<AttributeBean> atts, String uri, String lname) {
		if (atts == null)
			return -1;
		if (lname == null)
			return -1;
		if (uri == null) {
			uri = "";
		}
		for (int i = 0; i < atts.size(); i++) {
			AttributeBean b = atts.get(i);
			// A bean whose uri is null never matches here, even when the requested namespace is
			// null.
			if (lname.equals(b.getLname()) && uri.equals(b.getUri())) 
				return i;
		}
		return -1;
	}

	public AttributeBean() {}

	/**
	 * Values are pooled only here; the setters store strings as given.
	 */
	public AttributeBean(String uri, String lname, String qname, String value) {
		this.uri = MarkupStringPool.pooled(uri);
		this.lname = MarkupStringPool.pooled(lname);
		this.qname = MarkupStringPool.pooled(qname);
		this.value = MarkupStringPool.pooled(value);
	}


	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getQname() {
		return qname;
	}

	public void setQname(String qname) {
		this.qname = qname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Uses the qname, e.g. "x:id=5".
		return String.format("%s=%s", qname, value);
	}
	
	
}
