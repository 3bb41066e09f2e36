package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Filter name+class, with parameters.
 * 
 * <p>
 * Java class for filter complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "filter")
public class XFilter
    extends XTConfiguredObject
{

    /**
     * JAXB reads and writes these attribute fields directly. The if, unless and debugOnly
     * attributes repeat those on the other chain elements. An absent attribute leaves its field
     * null.
     */
    @XmlAttribute(name = "passChainParams")
    protected Boolean passChainParams;
    @XmlAttribute(name = "if")
    protected String _if;
    @XmlAttribute(name = "unless")
    protected String unless;
    @XmlAttribute(name = "debugOnly")
    protected Boolean debugOnly;

    /**
     * Gets the value of the passChainParams property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPassChainParams() {
        // An absent passChainParams attribute counts as false. The null check keeps the unboxing
        // from throwing.
        if (passChainParams == null) {
            return false;
        } else {
            return passChainParams;
        }
    }

    /**
     * Sets the value of the passChainParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPassChainParams(Boolean value) {
        this.passChainParams = value;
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
     * Gets the value of the debugOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isDebugOnly() {
        // Same default as passChainParams: absent means false, and setDebugOnly(null) brings that
        // back.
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
