/**
 * Binds this package's JAXB classes to one namespace, which nested elements must carry too.
 */
@XmlSchema(namespace = "http://www.oberontech.com/xmlns/filter-chain", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zenvavan.saxfilter.xml.chain;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
