/*
 * Binds the list-resource element, whose content comes entirely from XTCollectionWithId.
 */
package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name makes the schema type anonymous, declared inline in the element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "list-resource")
public class XListResource
    extends XTCollectionWithId
{


}
