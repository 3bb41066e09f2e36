package com.zenvavan.saxfilter.xml.chain;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "xslParam" })
@XmlRootElement(name = "xsl")
public class XXsl {

	// Each xsl-param child becomes one XXslParam, kept in document order.
	@XmlElement(name = "xsl-param")
	protected List<XXslParam> xslParam;
	// This id is optional, unlike the one in XTConfiguredObject. Whitespace is collapsed, and when
	// present it must be unique in the document under XML ID rules.
	@XmlAttribute(name = "id")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	// Adapter1 reads href into a URI. The field is null when the attribute is absent.
	@XmlAttribute(name = "href")
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "anyURI")
	protected URI href;
	// The field is named _if because if is a Java keyword. The value is kept as raw text and is
	// not evaluated here.
	@XmlAttribute(name = "if")
	protected String _if;
	@XmlAttribute(name = "unless")
	protected String unless;
	// The field is boxed so that "not set" differs from an explicit false when writing back.
	// isDebugOnly hides this difference from readers.
	@XmlAttribute(name = "debugOnly")
	protected Boolean debugOnly;

	/**
	 * Gets the value of the xslParam property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the xslParam property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getXslParam().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XXslParam }
	 * 
	 * 
	 */
	public List<XXslParam> getXslParam() {
		// The list is created on first access so callers never get null. An empty list writes no
		// xsl-param elements.
		if (this.xslParam == null) {
			this.xslParam = new ArrayList<XXslParam>();
		}
		return this.xslParam;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link URI }
	 * 
	 */
	public URI getHref() {
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link URI }
	 * 
	 */
	public void setHref(URI value) {
		this.href = value;
	}

	/**
	 * Gets the value of the if property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIf() {
		return _if;
	}

	/**
	 * Sets the value of the if property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIf(String value) {
		this._if = value;
	}

	/**
	 * Gets the value of the unless property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUnless() {
		return unless;
	}

	/**
	 * Sets the value of the unless property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUnless(String value) {
		this.unless = value;
	}

	/**
	 * Gets the value of the debugOnly property.
	 * 
	 * @return the value, or false if it is not set
	 * 
	 */
	public boolean isDebugOnly() {
		// An absent attribute reads as false. setDebugOnly(null) drops the attribute on write
		// instead of writing false.
		if (debugOnly == null) {
			return false;
		} else {
			return debugOnly;
		}
	}

	/**
	 * Sets the value of the debugOnly property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDebugOnly(Boolean value) {
		this.debugOnly = value;
	}

}
