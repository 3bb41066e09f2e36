package com.zenvavan.saxfilter.xml.chain;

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

import org.w3._2001.xmlschema.Adapter2;

/**
 * Support for conditional branching between pipelines of filters
 * <p>
 * Java class for switch complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "choice"
})
@XmlRootElement(name = "switch")
public class XSwitch {

    // The alternatives, in document order. Required applies to the schema only, so an unvalidated
    // read with no choice element yields an empty list through getChoice.
    @XmlElement(required = true)
    protected List<XChoice> choice;
    // Unlike on fork and include, the id is required here, though only the schema enforces it.
    // Whitespace is collapsed and the id must be unique in the document.
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    // Must name an XML ID in the document. As a plain String it is never resolved to the
    // referenced object.
    @XmlAttribute(name = "paramref", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "IDREF")
    protected String paramref;
    // Schema type Name, with whitespace collapsed on read. It stays null when absent, and
    // getDefault substitutes nothing.
    @XmlAttribute(name = "default")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "Name")
    protected String _default;

    /**
     * Alternative pipelines
     * 
     * Gets the value of the choice property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the choice property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChoice().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XChoice }
     * 
     * 
     */
    public List<XChoice> getChoice() {
        // Created on first access so callers never see null and can add choices directly.
        if (choice == null) {
            choice = new ArrayList<XChoice>();
        }
        return this.choice;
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
     * Gets the value of the paramref property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParamref() {
        return paramref;
    }

    /**
     * Sets the value of the paramref property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParamref(String value) {
        this.paramref = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

}
