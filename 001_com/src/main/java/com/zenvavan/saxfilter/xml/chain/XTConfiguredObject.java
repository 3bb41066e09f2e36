package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter2;

/**
 * <p>
 * Java class for configured-object complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configured-object", propOrder = { "parameterOrChainParamRef" })
@XmlSeeAlso({ XFilter.class })
public class XTConfiguredObject {

	// Parameters and chain-param-ref children share one list so their relative order from the
	// document is kept. Callers must test each item's type before casting.
	@XmlElements({ @XmlElement(name = "parameter", type = XParameter.class),
			@XmlElement(name = "chain-param-ref", type = XChainParamRef.class) })
	protected List<Object> parameterOrChainParamRef;
	// Required by the schema. Whitespace is collapsed before storing, and XML ID rules require the
	// value to be unique in the document, since IDREF attributes such as classOverrideParam point
	// at it.
	@XmlAttribute(name = "id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	// The field is named clazz because class is a Java keyword. The schema requires it, but
	// nothing here stops it from being null when the object is built in code.
	@XmlAttribute(name = "class", required = true)
	protected String clazz;
	// This is typed IDREF in the schema but held as a plain String through Adapter2, so the
	// reference is not resolved to an object here.
	@XmlAttribute(name = "classOverrideParam")
	@XmlJavaTypeAdapter(Adapter2.class)
	@XmlSchemaType(name = "IDREF")
	protected String classOverrideParam;

	/**
	 * Gets the value of the parameterOrChainParamRef property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the parameterOrChainParamRef property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameterOrChainParamRef().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link XChainParamRef } {@link XParameter }
	 * 
	 * 
	 */
	public List<Object> getParameterOrChainParamRef() {
		// The list is created on first access so callers never get null. An empty list writes
		// nothing.
		if (this.parameterOrChainParamRef == null) {
			this.parameterOrChainParamRef = new ArrayList<Object>();
		}
		return this.parameterOrChainParamRef;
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

	/**
	 * Gets the value of the classOverrideParam property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClassOverrideParam() {
		return classOverrideParam;
	}

	/**
	 * Sets the value of the classOverrideParam property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClassOverrideParam(String value) {
		this.classOverrideParam = value;
	}

}
