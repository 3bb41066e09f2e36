package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for map-type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "map-type", propOrder = { "entryOrMapResourceRef" })
@XmlSeeAlso({ XMapResource.class })
public class XTMapType {

	// Entry and map-resource-ref items share one list in document order. The element name picks
	// XEntry or XMapResourceRef, so callers must check each item's type.
	@XmlElements({ @XmlElement(name = "entry", type = XEntry.class),
			@XmlElement(name = "map-resource-ref", type = XMapResourceRef.class) })
	protected List<Object> entryOrMapResourceRef;

	/**
	 * Gets the value of the entryOrMapResourceRef property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the entryOrMapResourceRef property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getEntryOrMapResourceRef().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link XEntry }
	 * {@link XMapResourceRef }
	 * 
	 * 
	 */
	public List<Object> getEntryOrMapResourceRef() {
		// The list is created on first access so callers never get null. An empty list writes
		// nothing.
		if (this.entryOrMapResourceRef == null) {
			this.entryOrMapResourceRef = new ArrayList<Object>();
		}
		return this.entryOrMapResourceRef;
	}

}
