package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for object-type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "object-type", propOrder = { "property" })
@XmlSeeAlso({ XObjectResource.class })
public class XTObjectType {

	// With no annotation, each item maps to a repeated property element, kept in document order.
	protected List<XProperty> property;
	// The field is named clazz because class is a Java keyword. The schema requires it, but it
	// stays null until it is set in code.
	@XmlAttribute(name = "class", required = true)
	protected String clazz;

	/**
	 * Gets the value of the property property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the property property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProperty().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XProperty }
	 * 
	 * 
	 */
	public List<XProperty> getProperty() {
		// The list is created on first access so callers never get null.
		if (this.property == null) {
			this.property = new ArrayList<XProperty>();
		}
		return this.property;
	}

	/**
	 * Gets the value of the clazz property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 * Sets the value of the clazz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClazz(String value) {
		this.clazz = value;
	}

}
