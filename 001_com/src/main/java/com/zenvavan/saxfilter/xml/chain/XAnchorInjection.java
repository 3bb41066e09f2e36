package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
@XmlType(name = "")
@XmlRootElement(name = "anchor-injection")
public class XAnchorInjection
    extends XTFilterListType
{

    /**
     * On unmarshal CollapsedStringAdapter trims the value and collapses inner whitespace runs, so
     * "  x   y " becomes "x y". JAXB does not enforce required=true when reading, so the field can
     * still be null.
     */
    @XmlAttribute(name = "anchor", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String anchor;
    /**
     * The field is named _if because if is a Java keyword; the XML attribute name stays "if".
     */
    @XmlAttribute(name = "if")
    protected String _if;
    @XmlAttribute(name = "unless")
    protected String unless;
    /**
     * Boxed so that an absent attribute can be told apart from an explicit false.
     */
    @XmlAttribute(name = "debugOnly")
    protected Boolean debugOnly;

    /**
     * Gets the value of the anchor property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAnchor() {
        return anchor;
    }

    /**
     * Sets the value of the anchor property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAnchor(String value) {
        this.anchor = value;
    }

    /**
     * Gets the value of the if property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIf() {
        return _if;
    }

    /**
     * Sets the value of the if property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIf(String value) {
        this._if = value;
    }

    /**
     * Gets the value of the unless property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUnless() {
        return unless;
    }

    /**
     * Sets the value of the unless property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUnless(String value) {
        this.unless = value;
    }

    /**
     * Gets the value of the debugOnly property, false when unset.
     *
     */
    public boolean isDebugOnly() {
        // An absent debugOnly attribute reads as false.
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
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setDebugOnly(Boolean value) {
        this.debugOnly = value;
    }

}
