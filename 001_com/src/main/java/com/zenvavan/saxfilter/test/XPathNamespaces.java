/*
 * Groups several XPathNamespace mappings on one method or class; at each level, the list is
 * applied before the single mapping.
 */
package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface XPathNamespaces {
	XPathNamespace[] value();
	
}
