package com.zenvavan.saxfilter.xml.chain;

import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "a")
public class XA
    extends XTHtmlType
{

    /**
     * Optional href attribute, converted through Adapter1 as anyURI. It stays null when the
     * attribute is absent.
     */
    @XmlAttribute(name = "href")
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "anyURI")
    protected URI href;

    /**
     * Gets the value of the href property.
     *
     * @return
     *     possible object is
     *     {@link URI }
     *
     */
    public URI getHref() {
        return href;
    }

    /**
     * Sets the value of the href property.
     *
     * @param value
     *     allowed object is
     *     {@link URI }
     *
     */
    public void setHref(URI value) {
        this.href = value;
    }

}
