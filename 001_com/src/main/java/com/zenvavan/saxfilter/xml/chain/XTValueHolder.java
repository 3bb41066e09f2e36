package com.zenvavan.saxfilter.xml.chain;

import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

/**
 * <p>
 * Java class for value-holder complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "value-holder", propOrder = { "string", "_int", "_long",
		"_double", "_boolean", "uri", "map", "list", "set", "object",
		"filters", "pipeline", "markupName", "tagClass", "attributeIdentifier",
		"paramref", "resourceref" })
@XmlSeeAlso({ XXslParam.class, XParameter.class, XEntry.class, XProperty.class,
		XTValueHolderNoRefs.class })
public class XTValueHolder {

	// Each field is one optional child element, written in the propOrder sequence above, and null
	// fields are skipped. Nothing here stops more than one field from being set, so readers must
	// decide which one wins.
	protected String string;
	// The numeric and boolean fields are boxed so an absent element stays null instead of reading
	// as 0 or false. The leading underscore avoids the Java keyword, and the element name is given
	// explicitly.
	@XmlElement(name = "int")
	protected Integer _int;
	@XmlElement(name = "long")
	protected Long _long;
	@XmlElement(name = "double")
	protected Double _double;
	@XmlElement(name = "boolean")
	protected Boolean _boolean;
	// The XML form is plain text (type = String.class), and Adapter1 converts between that text
	// and URI. The field is null when the element is absent.
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "anyURI")
	@XmlElement(type = String.class)
	protected URI uri;
	protected XTMapType map;
	// List and set both use XTCollectionType, so only the element name tells them apart. Check
	// which getter returned non-null.
	protected XTCollectionType list;
	protected XTCollectionType set;
	protected XTObjectType object;
	protected XTFilterListType filters;
	// This field has the same text-to-URI mapping as uri above.
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "anyURI")
	@XmlElement(type = String.class)
	protected URI pipeline;
	// Hyphenated element names cannot be field names, so the name is given explicitly. The same
	// applies to tag-class and attribute-identifier.
	@XmlElement(name = "markup-name")
	protected XTMarkupNameType markupName;
	@XmlElement(name = "tag-class")
	protected String tagClass;
	@XmlElement(name = "attribute-identifier")
	protected XAttributeIdentifier attributeIdentifier;
	protected XParamref paramref;
	protected XResourceref resourceref;

	/**
	 * Gets the value of the string property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getString() {
		return string;
	}

	/**
	 * Sets the value of the string property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setString(String value) {
		this.string = value;
	}

	/**
	 * Gets the value of the int property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getInt() {
		// This returns null when the int element was absent, so unboxing it without a check throws
		// NullPointerException.
		return _int;
	}

	/**
	 * Sets the value of the int property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setInt(Integer value) {
		this._int = value;
	}

	/**
	 * Gets the value of the long property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getLong() {
		return _long;
	}

	/**
	 * Sets the value of the long property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setLong(Long value) {
		this._long = value;
	}

	/**
	 * Gets the value of the double property.
	 * 
	 * @return possible object is {@link Double }
	 * 
	 */
	public Double getDouble() {
		return _double;
	}

	/**
	 * Sets the value of the double property.
	 * 
	 * @param value
	 *            allowed object is {@link Double }
	 * 
	 */
	public void setDouble(Double value) {
		this._double = value;
	}

	/**
	 * Gets the value of the boolean property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isBoolean() {
		// Despite the is prefix, this returns a Boolean object that is null when the element was
		// absent. Unboxing it in a condition without a check throws NullPointerException.
		return _boolean;
	}

	/**
	 * Sets the value of the boolean property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setBoolean(Boolean value) {
		this._boolean = value;
	}

	/**
	 * Gets the value of the uri property.
	 * 
	 * @return possible object is {@link URI }
	 * 
	 */
	public URI getUri() {
		return uri;
	}

	/**
	 * Sets the value of the uri property.
	 * 
	 * @param value
	 *            allowed object is {@link URI }
	 * 
	 */
	public void setUri(URI value) {
		this.uri = value;
	}

	/**
	 * Gets the value of the map property.
	 * 
	 * @return possible object is {@link XTMapType }
	 * 
	 */
	public XTMapType getMap() {
		return map;
	}

	/**
	 * Sets the value of the map property.
	 * 
	 * @param value
	 *            allowed object is {@link XTMapType }
	 * 
	 */
	public void setMap(XTMapType value) {
		this.map = value;
	}

	/**
	 * Gets the value of the list property.
	 * 
	 * @return possible object is {@link XTCollectionType }
	 * 
	 */
	public XTCollectionType getList() {
		return list;
	}

	/**
	 * Sets the value of the list property.
	 * 
	 * @param value
	 *            allowed object is {@link XTCollectionType }
	 * 
	 */
	public void setList(XTCollectionType value) {
		this.list = value;
	}

	/**
	 * Gets the value of the set property.
	 * 
	 * @return possible object is {@link XTCollectionType }
	 * 
	 */
	public XTCollectionType getSet() {
		return set;
	}

	/**
	 * Sets the value of the set property.
	 * 
	 * @param value
	 *            allowed object is {@link XTCollectionType }
	 * 
	 */
	public void setSet(XTCollectionType value) {
		this.set = value;
	}

	/**
	 * Gets the value of the object property.
	 * 
	 * @return possible object is {@link XTObjectType }
	 * 
	 */
	public XTObjectType getObject() {
		return object;
	}

	/**
	 * Sets the value of the object property.
	 * 
	 * @param value
	 *            allowed object is {@link XTObjectType }
	 * 
	 */
	public void setObject(XTObjectType value) {
		this.object = value;
	}

	/**
	 * Gets the value of the filters property.
	 * 
	 * @return possible object is {@link XTFilterListType }
	 * 
	 */
	public XTFilterListType getFilters() {
		return filters;
	}

	/**
	 * Sets the value of the filters property.
	 * 
	 * @param value
	 *            allowed object is {@link XTFilterListType }
	 * 
	 */
	public void setFilters(XTFilterListType value) {
		this.filters = value;
	}

	/**
	 * Gets the value of the pipeline property.
	 * 
	 * @return possible object is {@link URI }
	 * 
	 */
	public URI getPipeline() {
		return pipeline;
	}

	/**
	 * Sets the value of the pipeline property.
	 * 
	 * @param value
	 *            allowed object is {@link URI }
	 * 
	 */
	public void setPipeline(URI value) {
		this.pipeline = value;
	}

	/**
	 * Gets the value of the markupName property.
	 * 
	 * @return possible object is {@link XTMarkupNameType }
	 * 
	 */
	public XTMarkupNameType getMarkupName() {
		return markupName;
	}

	/**
	 * Sets the value of the markupName property.
	 * 
	 * @param value
	 *            allowed object is {@link XTMarkupNameType }
	 * 
	 */
	public void setMarkupName(XTMarkupNameType value) {
		this.markupName = value;
	}

	/**
	 * Gets the value of the tagClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTagClass() {
		return tagClass;
	}

	/**
	 * Sets the value of the tagClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTagClass(String value) {
		this.tagClass = value;
	}

	/**
	 * Gets the value of the attributeIdentifier property.
	 * 
	 * @return possible object is {@link XAttributeIdentifier }
	 * 
	 */
	public XAttributeIdentifier getAttributeIdentifier() {
		return attributeIdentifier;
	}

	/**
	 * Sets the value of the attributeIdentifier property.
	 * 
	 * @param value
	 *            allowed object is {@link XAttributeIdentifier }
	 * 
	 */
	public void setAttributeIdentifier(XAttributeIdentifier value) {
		this.attributeIdentifier = value;
	}

	/**
	 * Gets the value of the paramref property.
	 * 
	 * @return possible object is {@link XParamref }
	 * 
	 */
	public XParamref getParamref() {
		return paramref;
	}

	/**
	 * Sets the value of the paramref property.
	 * 
	 * @param value
	 *            allowed object is {@link XParamref }
	 * 
	 */
	public void setParamref(XParamref value) {
		this.paramref = value;
	}

	/**
	 * Gets the value of the resourceref property.
	 * 
	 * @return possible object is {@link XResourceref }
	 * 
	 */
	public XResourceref getResourceref() {
		return resourceref;
	}

	/**
	 * Sets the value of the resourceref property.
	 * 
	 * @param value
	 *            allowed object is {@link XResourceref }
	 * 
	 */
	public void setResourceref(XResourceref value) {
		this.resourceref = value;
	}

}
