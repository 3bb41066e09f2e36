package com.zenvavan.saxfilter.xml.chain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "resourceOrObjectResourceOrMapResource"
})
@XmlRootElement(name = "resources")
public class XResources {

    // On read the element name picks the class: resource yields the base XTConfiguredObject, and
    // the others yield their own types. On write the item's class picks the element, so only these
    // five classes can be stored. Mixed elements keep their document order.
    @XmlElements({
        @XmlElement(name = "resource", type = XTConfiguredObject.class),
        @XmlElement(name = "object-resource", type = XObjectResource.class),
        @XmlElement(name = "map-resource", type = XMapResource.class),
        @XmlElement(name = "list-resource", type = XListResource.class),
        @XmlElement(name = "set-resource", type = XSetResource.class)
    })
    protected List<Object> resourceOrObjectResourceOrMapResource;

    /**
     * Gets the value of the resourceOrObjectResourceOrMapResource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resourceOrObjectResourceOrMapResource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResourceOrObjectResourceOrMapResource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XTConfiguredObject }
     * {@link XObjectResource }
     * {@link XMapResource }
     * {@link XListResource }
     * {@link XSetResource }
     * 
     * 
     */
    public List<Object> getResourceOrObjectResourceOrMapResource() {
        // Never returns null. An empty or absent resources content gives an empty list that
        // callers can add to.
        if (resourceOrObjectResourceOrMapResource == null) {
            resourceOrObjectResourceOrMapResource = new ArrayList<Object>();
        }
        return this.resourceOrObjectResourceOrMapResource;
    }

}
