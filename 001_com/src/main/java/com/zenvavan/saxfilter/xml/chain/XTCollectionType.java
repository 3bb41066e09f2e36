package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for collection-type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "collection-type", propOrder = { "collectionEntryOrCollectionResourceRef" })
@XmlSeeAlso({ XTCollectionWithId.class })
public class XTCollectionType {

	// The list mixes two element kinds in document order: each item is an XTValueHolder for a
	// collection-entry or an XCollectionResourceRef for a collection-resource-ref, chosen by
	// element name on read.
	@XmlElements({ @XmlElement(name = "collection-entry", type = XTValueHolder.class),
			@XmlElement(name = "collection-resource-ref", type = XCollectionResourceRef.class) })
	protected List<Object> collectionEntryOrCollectionResourceRef;
	// Optional attribute, null when omitted.
	@XmlAttribute(name = "type")
	protected String type;

	/**
	 * Gets the value of the collectionEntryOrCollectionResourceRef property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the collectionEntryOrCollectionResourceRef
	 * property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCollectionEntryOrCollectionResourceRef().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XCollectionResourceRef } {@link XTValueHolder }
	 * 
	 * 
	 */
	public List<Object> getCollectionEntryOrCollectionResourceRef() {
		// The list is created on first access so callers never get null. An empty list writes no
		// child elements, so it marshals the same as an absent one.
		if (this.collectionEntryOrCollectionResourceRef == null) {
			this.collectionEntryOrCollectionResourceRef = new ArrayList<Object>();
		}
		return this.collectionEntryOrCollectionResourceRef;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

}
