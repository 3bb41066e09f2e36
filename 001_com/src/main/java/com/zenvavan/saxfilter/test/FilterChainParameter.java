package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark fields as filter chain parameters. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FilterChainParameter {
	/**
	 * The name for the parameter. If none is given the name of the field is
	 * used by default.
	 * 
	 * @return the parameter name
	 */
	String value() default "";
}
