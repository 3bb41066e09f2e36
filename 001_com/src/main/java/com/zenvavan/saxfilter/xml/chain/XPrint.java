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
 * Field access means JAXB reads and writes these fields directly, bypassing the getters. The
 * attributes match those of debug. An absent attribute leaves its field null, and null fields are
 * not written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "print")
public class XPrint {

    /**
     * Whitespace is collapsed on read, so " p1 " becomes "p1". As an XML ID it must be unique in
     * the whole document.
     */
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    @XmlAttribute(name = "output")
    protected String output;
    /**
     * IDREF shapes only the schema. Held as a String without XmlIDREF, it is never resolved to the
     * object it names.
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
     * Boolean keeps an absent attribute distinct from an explicit false.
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
        // Absent means false. The null check keeps the unboxing from throwing.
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
