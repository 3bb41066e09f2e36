package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for html-type complex type: the mixed content of documentation, p, b, i, u, em and
 * li.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "html-type", propOrder = { "content" })
@XmlSeeAlso({ XA.class })
public class XTHtmlType {

	// Text and child elements in document order: text items are Strings, a is an XA, and the
	// other elements are JAXBElements whose name tells them apart.
	@XmlElementRefs({
			@XmlElementRef(name = "p", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "b", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "i", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "u", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "em", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "ol", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "ul", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "a", namespace = "http://www.oberontech.com/xmlns/filter-chain", type = XA.class, required = false) })
	@XmlMixed
	protected List<Object> content;

	/**
	 * Gets the value of the content property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * {@link JAXBElement }{@code <}{@link XTHtmlType }{@code >} {@link JAXBElement }{@code <}
	 * {@link XTHtmlList }{@code >} {@link XA }
	 * 
	 */
	public List<Object> getContent() {
		// The list is created on first access so callers never get null.
		if (this.content == null) {
			this.content = new ArrayList<Object>();
		}
		return this.content;
	}

}
