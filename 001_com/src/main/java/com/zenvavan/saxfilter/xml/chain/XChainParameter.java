package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "documentation"
})
@XmlRootElement(name = "chain-parameter")
public class XChainParameter
    extends XTValueHolderNoRefs
{

    // With no @XmlElement, field access maps this to an element named "documentation". propOrder
    // covers only this element, so the elements inherited from XTValueHolderNoRefs are not
    // reordered by it.
    protected XTHtmlType documentation;
    // @XmlID makes this the target for IDREF attributes, so ids must be unique in a document.
    // CollapsedStringAdapter trims and collapses whitespace before the value is stored.
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    // Boxed so that an absent attribute stays distinct from false.
    @XmlAttribute(name = "required")
    protected Boolean required;
    // Stays null when the attribute is absent. The getter hides the null behind "any".
    @XmlAttribute(name = "type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String type;
    // The field is named clazz because class is a Java keyword; the XML attribute is "class".
    @XmlAttribute(name = "class")
    protected String clazz;

    /**
     * Gets the value of the documentation property.
     *
     * @return
     *     possible object is
     *     {@link XTHtmlType }
     *
     */
    public XTHtmlType getDocumentation() {
        return documentation;
    }

    /**
     * Sets the value of the documentation property.
     *
     * @param value
     *     allowed object is
     *     {@link XTHtmlType }
     *
     */
    public void setDocumentation(XTHtmlType value) {
        this.documentation = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the required property, false when unset.
     *
     */
    public boolean isRequired() {
        // An absent required attribute reads as false.
        if (required == null) {
            return false;
        } else {
            return required;
        }
    }

    /**
     * Sets the value of the required property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the type property, "any" when unset.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getType() {
        // Never returns null: both an unset value and setType(null) read back as "any".
        if (type == null) {
            return "any";
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the clazz property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

}
