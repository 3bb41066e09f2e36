package com.zenvavan.saxfilter.xml.chain;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

/**
 * JAXB fills the fields directly, so the lazy lists and defaults in the getters do not run while
 * reading. propOrder writes every parameter and chain-param-ref element before any
 * anchor-injection.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "parameterOrChainParamRef",
    "anchorInjection"
})
@XmlRootElement(name = "include")
public class XInclude {

    // One list serves two element names. On read, the element name picks the class. On write, each
    // item's class picks the element name. Mixed elements keep their document order. An item of
    // any other class cannot be written.
    @XmlElements({
        @XmlElement(name = "parameter", type = XParameter.class),
        @XmlElement(name = "chain-param-ref", type = XChainParamRef.class)
    })
    protected List<Object> parameterOrChainParamRef;
    // Optional and repeatable. getAnchorInjection returns an empty list when no anchor-injection
    // element appears.
    @XmlElement(name = "anchor-injection")
    protected List<XAnchorInjection> anchorInjection;
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;
    // Marked required for the schema only. Without validation a missing href leaves this null, so
    // callers of getHref must handle null.
    @XmlAttribute(name = "href", required = true)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "anyURI")
    protected URI href;
    // Read through isPassCurrentContext, where an absent attribute means false.
    @XmlAttribute(name = "passCurrentContext")
    protected Boolean passCurrentContext;
    @XmlAttribute(name = "if")
    protected String _if;
    @XmlAttribute(name = "unless")
    protected String unless;
    @XmlAttribute(name = "debugOnly")
    protected Boolean debugOnly;

    /**
     * Gets the value of the parameterOrChainParamRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameterOrChainParamRef property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParameterOrChainParamRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XParameter }
     * {@link XChainParamRef }
     * 
     * 
     */
    public List<Object> getParameterOrChainParamRef() {
        // Created on first call so the caller can add to it directly. The returned list is the one
        // that gets written out.
        if (parameterOrChainParamRef == null) {
            parameterOrChainParamRef = new ArrayList<Object>();
        }
        return this.parameterOrChainParamRef;
    }

    /**
     * Gets the value of the anchorInjection property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anchorInjection property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnchorInjection().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XAnchorInjection }
     * 
     * 
     */
    public List<XAnchorInjection> getAnchorInjection() {
        if (anchorInjection == null) {
            anchorInjection = new ArrayList<XAnchorInjection>();
        }
        return this.anchorInjection;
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

    /**
     * Gets the value of the passCurrentContext property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPassCurrentContext() {
        // The null check guards the unboxing. An absent attribute counts as false.
        if (passCurrentContext == null) {
            return false;
        } else {
            return passCurrentContext;
        }
    }

    /**
     * Sets the value of the passCurrentContext property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPassCurrentContext(Boolean value) {
        this.passCurrentContext = value;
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
