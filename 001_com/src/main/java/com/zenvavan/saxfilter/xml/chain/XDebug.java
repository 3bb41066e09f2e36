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

import org.w3._2001.xmlschema.Adapter2;

/**
 * Field access means JAXB reads and writes these fields directly, so the getters below are
 * bypassed when a document is read or written. An attribute left out of the document stays null
 * here, and a null field is left out on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "debug")
public class XDebug {

    /**
     * Whitespace is collapsed on read, so " a  b " is stored as "a b". As an XML ID it must be
     * unique across the whole document.
     */
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    @XmlAttribute(name = "output")
    protected String output;
    /**
     * IDREF applies only to the schema. As a plain String without XmlIDREF, JAXB does not resolve
     * this to the referenced object.
     */
    @XmlAttribute(name = "outputParam")
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "IDREF")
    protected String outputParam;
    @XmlAttribute(name = "if")
    protected String _if;
    @XmlAttribute(name = "unless")
    protected String unless;
    /**
     * Kept as Boolean rather than boolean so an absent attribute can be told apart from an
     * explicit false.
     */
    @XmlAttribute(name = "debugOnly")
    protected Boolean debugOnly;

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
     * Gets the value of the output property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutput() {
        return output;
    }

    /**
     * Sets the value of the output property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutput(String value) {
        this.output = value;
    }

    /**
     * Gets the value of the outputParam property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputParam() {
        return outputParam;
    }

    /**
     * Sets the value of the outputParam property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputParam(String value) {
        this.outputParam = value;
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
        // An absent attribute counts as false. The null check keeps the unboxing below from
        // throwing.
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
