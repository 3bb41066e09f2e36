package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both child elements are optional, and an absent one leaves its field null. propOrder writes
 * tag-class before markup-name, so any new element field must also be added to propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tagClass",
    "markupName"
})
@XmlRootElement(name = "on-tag")
public class XOnTag {

    @XmlElement(name = "tag-class")
    protected String tagClass;
    @XmlElement(name = "markup-name")
    protected XTMarkupNameType markupName;

    /**
     * Gets the value of the tagClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTagClass() {
        return tagClass;
    }

    /**
     * Sets the value of the tagClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTagClass(String value) {
        this.tagClass = value;
    }

    /**
     * Gets the value of the markupName property.
     * 
     * @return
     *     possible object is
     *     {@link XTMarkupNameType }
     *     
     */
    public XTMarkupNameType getMarkupName() {
        return markupName;
    }

    /**
     * Sets the value of the markupName property.
     * 
     * @param value
     *     allowed object is
     *     {@link XTMarkupNameType }
     *     
     */
    public void setMarkupName(XTMarkupNameType value) {
        this.markupName = value;
    }

}
