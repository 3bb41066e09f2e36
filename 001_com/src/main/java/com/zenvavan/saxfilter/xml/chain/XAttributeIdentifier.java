package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "attrName",
    "onTag"
})
@XmlRootElement(name = "attribute-identifier")
public class XAttributeIdentifier {

    // required=true, and propOrder puts attr-name before any on-tag elements when marshalling.
    @XmlElement(name = "attr-name", required = true)
    protected XTMarkupNameType attrName;
    // Stays null until the getter runs or unmarshalling adds items. An empty list marshals the
    // same as no list: no on-tag elements are written.
    @XmlElement(name = "on-tag")
    protected List<XOnTag> onTag;

    /**
     * Gets the value of the attrName property.
     *
     * @return
     *     possible object is
     *     {@link XTMarkupNameType }
     *
     */
    public XTMarkupNameType getAttrName() {
        return attrName;
    }

    /**
     * Sets the value of the attrName property.
     *
     * @param value
     *     allowed object is
     *     {@link XTMarkupNameType }
     *
     */
    public void setAttrName(XTMarkupNameType value) {
        this.attrName = value;
    }

    /**
     * Gets the value of the onTag property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the onTag property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getOnTag().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XOnTag }
     *
     *
     */
    public List<XOnTag> getOnTag() {
        // Created on first access, so the getter never returns null. Additions go into the live
        // list.
        if (onTag == null) {
            onTag = new ArrayList<>();
        }
        return this.onTag;
    }

}
