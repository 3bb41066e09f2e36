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
    "chainParameter"
})
@XmlRootElement(name = "chain-parameters")
public class XChainParameters {

    // Items keep their document order. The field stays null until the getter runs or unmarshalling
    // adds one.
    @XmlElement(name = "chain-parameter")
    protected List<XChainParameter> chainParameter;

    /**
     * Gets the value of the chainParameter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the chainParameter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getChainParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XChainParameter }
     *
     *
     */
    public List<XChainParameter> getChainParameter() {
        // Created on first access so that callers can add to the live list without a null check.
        if (chainParameter == null) {
            chainParameter = new ArrayList<>();
        }
        return this.chainParameter;
    }

}
