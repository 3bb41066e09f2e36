package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for filter-chain complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "documentation",
    "chainParameters",
    "resources",
    "filters"
})
@XmlRootElement(name = "filter-chain")
public class XFilterChain {

    // propOrder fixes the output order as name, documentation, chain-parameters, resources,
    // filters. Every element field must be listed there, so a new element field needs an entry or
    // JAXB rejects the class.
    protected String name;
    protected XTHtmlType documentation;
    // Required only shapes the schema. Without schema validation, a missing chain-parameters
    // element leaves this null.
    @XmlElement(name = "chain-parameters", required = true)
    protected XChainParameters chainParameters;
    protected XResources resources;
    @XmlElement(required = true)
    protected XTFilterListType filters;
    // Read through isStandalone, whose default differs from every other Boolean flag in this
    // package.
    @XmlAttribute(name = "standalone")
    protected Boolean standalone;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the documentation property.
     * 
     * @return
     *     possible object is
     *     {@link XTHtmlType }
     *     
     */
    public XTHtmlType getDocumentation() {
        return documentation;
    }

    /**
     * Sets the value of the documentation property.
     * 
     * @param value
     *     allowed object is
     *     {@link XTHtmlType }
     *     
     */
    public void setDocumentation(XTHtmlType value) {
        this.documentation = value;
    }

    /**
     * Gets the value of the chainParameters property.
     * 
     * @return
     *     possible object is
     *     {@link XChainParameters }
     *     
     */
    public XChainParameters getChainParameters() {
        return chainParameters;
    }

    /**
     * Sets the value of the chainParameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link XChainParameters }
     *     
     */
    public void setChainParameters(XChainParameters value) {
        this.chainParameters = value;
    }

    /**
     * Gets the value of the resources property.
     * 
     * @return
     *     possible object is
     *     {@link XResources }
     *     
     */
    public XResources getResources() {
        return resources;
    }

    /**
     * Sets the value of the resources property.
     * 
     * @param value
     *     allowed object is
     *     {@link XResources }
     *     
     */
    public void setResources(XResources value) {
        this.resources = value;
    }

    /**
     * Gets the value of the filters property.
     * 
     * @return
     *     possible object is
     *     {@link XTFilterListType }
     *     
     */
    public XTFilterListType getFilters() {
        return filters;
    }

    /**
     * Sets the value of the filters property.
     * 
     * @param value
     *     allowed object is
     *     {@link XTFilterListType }
     *     
     */
    public void setFilters(XTFilterListType value) {
        this.filters = value;
    }

    /**
     * Gets the value of the standalone property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isStandalone() {
        // Unlike debugOnly and the other flags, an absent standalone attribute counts as true.
        // Passing null to setStandalone therefore restores true, not false.
        if (standalone == null) {
            return true;
        } else {
            return standalone;
        }
    }

    /**
     * Sets the value of the standalone property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStandalone(Boolean value) {
        this.standalone = value;
    }

}
