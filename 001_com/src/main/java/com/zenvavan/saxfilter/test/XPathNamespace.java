package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Namespace mappings for XPath.
 * 
 * Can be added repeatedly or as a containment list using {@link XPathNamespaces}.
 */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface XPathNamespace {
	/**
	 * The namespace prefix to use.
	 * 
	 */
	String prefix();
	/**
	 * The namespace URI
	 */
	String uri();
}
