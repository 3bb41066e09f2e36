package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter2;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "chain-param-ref")
public class XChainParamRef {

    /**
     * Optional "as" attribute; null when absent.
     */
    @XmlAttribute(name = "as")
    protected String as;
    /**
     * Holds the referenced ID as text through Adapter2, not the referenced object. Nothing here
     * checks that a matching ID exists.
     */
    @XmlAttribute(name = "idref", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "IDREF")
    protected String idref;

    /**
     * Gets the value of the as property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAs() {
        return as;
    }

    /**
     * Sets the value of the as property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAs(String value) {
        this.as = value;
    }

    /**
     * Gets the value of the idref property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIdref() {
        return idref;
    }

    /**
     * Sets the value of the idref property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIdref(String value) {
        this.idref = value;
    }

}
