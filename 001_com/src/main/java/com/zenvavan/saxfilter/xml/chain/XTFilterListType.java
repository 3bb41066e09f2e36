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
 * Java class for filter-list-type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filter-list-type", propOrder = { "filterOrIncludeOrXsl" })
@XmlSeeAlso({ XAnchorInjection.class, XSegment.class, XChoice.class })
public class XTFilterListType {

	// One list holds every step kind in document order. On read the element name picks the Java
	// type; on write the item's class picks the element name, so each class must map to exactly
	// one name here.
	@XmlElements({
			@XmlElement(name = "filter", type = XFilter.class),
			@XmlElement(name = "include", type = XInclude.class),
			@XmlElement(name = "xsl", type = XXsl.class),
			@XmlElement(name = "anchor", type = XAnchor.class),
			@XmlElement(name = "fork", type = XFork.class),
			@XmlElement(name = "switch", type = XSwitch.class),
			@XmlElement(name = "debug", type = XDebug.class),
			@XmlElement(name = "print", type = XPrint.class),
			@XmlElement(name = "segment", type = XSegment.class) })
	protected List<Object> filterOrIncludeOrXsl;

	/**
	 * Gets the value of the filterOrIncludeOrXsl property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the filterOrIncludeOrXsl property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFilterOrIncludeOrXsl().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XPrint } {@link XFilter } {@link XXsl } {@link XDebug }
	 * {@link XSwitch } {@link XSegment } {@link XFork } {@link XAnchor }
	 * {@link XInclude }
	 * 
	 * 
	 */
	public List<Object> getFilterOrIncludeOrXsl() {
		// The list is created on first access so callers never get null. An empty list writes no
		// children.
		if (this.filterOrIncludeOrXsl == null) {
			this.filterOrIncludeOrXsl = new ArrayList<Object>();
		}
		return this.filterOrIncludeOrXsl;
	}

}
