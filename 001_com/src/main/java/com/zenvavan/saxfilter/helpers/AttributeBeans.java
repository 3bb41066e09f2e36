package com.zenvavan.saxfilter.helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * An implementation of the {@link Attributes} interface backed by a list of {@link AttributeBean}.
 * 
 */
public class AttributeBeans implements Attributes, Serializable {
	private static final long serialVersionUID = 1L;
	private List<AttributeBean> attributesList;
	
	public AttributeBeans() {
		attributesList = new ArrayList<>();
	}
	
	public AttributeBeans(Attributes atts) {
		this.attributesList = AttributeBean.fromAttributes(atts);
	}
	
	/**
	 * The list is used directly, not copied: changes through either reference are visible to both.
	 */
	public AttributeBeans(List<AttributeBean> atts) {
		this.attributesList = atts;
	}

	public List<AttributeBean> getAttributesList() {
		return attributesList;
	}

	public void setAttributesList(List<AttributeBean> attributesList) {
		this.attributesList = attributesList;
	}

	@Override
	public int getIndex(String qName) {
		return AttributeBean.findIndex(attributesList, qName);
	}

	@Override
	public int getIndex(String uri, String localName) {
		return AttributeBean.findIndex(attributesList, uri, localName);
	}

	@Override
	public int getLength() {
		return attributesList.size();
	}

	@Override
	public String getLocalName(int index) {
		// A negative index, such as -1 from getIndex, gives null. An index at or past the size
		// throws from List.get.
		return index < 0 ? null : attributesList.get(index).getLname();
	}

	@Override
	public String getQName(int index) {
		return index < 0 ? null : attributesList.get(index).getQname();
	}

	@Override
	public String getType(int index) {
		// The type is always reported as CDATA; no type is stored.
		return "CDATA";
	}

	/**
	 * This implementation always reports the type of the given qualified attribute name as CDATA,
	 * regardless of the actual type of the attribute.
	 */
	@Override
	public String getType(String qName) {
		return "CDATA";
	}

	/**
	 * This implementation always reports the type of the given attribute as CDATA,
	 * regardless of the actual type of the attribute.
	 */
	@Override
	public String getType(String uri, String localName) {
		return "CDATA";
	}

	@Override
	public String getURI(int index) {
		return index < 0 ? null : attributesList.get(index).getUri();
	}

	@Override
	public String getValue(int index) {
		return index < 0 ? null : attributesList.get(index).getValue();
	}

	@Override
	public String getValue(String qName) {
		// An absent name gives index -1, so the result is null.
		return this.getValue(this.getIndex(qName));
	}

	@Override
	public String getValue(String uri, String localName) {
		return this.getValue(this.getIndex(uri, localName));
	}
}
