package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for htmlList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "htmlList", propOrder = { "li" })
public class XTHtmlList {

	// With field access and no annotation, each item reads and writes as an li element, in
	// document order.
	protected List<XTHtmlType> li;

	/**
	 * Gets the value of the li property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the li property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLi().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XTHtmlType }
	 * 
	 * 
	 */
	public List<XTHtmlType> getLi() {
		// The list is created on first access so callers never get null.
		if (this.li == null) {
			this.li = new ArrayList<XTHtmlType>();
		}
		return this.li;
	}

}
