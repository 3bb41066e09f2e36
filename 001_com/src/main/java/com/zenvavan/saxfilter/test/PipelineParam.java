package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark class or method level filter chain parameters.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
@Inherited
public @interface PipelineParam {
	/**
	 * The name of the parameter
	 * @return the parameter name
	 */
	String name();
	
	/**
	 * String content. Used only if no other value is given.
	 */
	String string() default "";
	
	/**
	 * Path to a classpath resource.
	 */
	String classpath() default "";
	
	/**
	 * Path to a file relative to the current working directory. 
	 */
	String file() default "";
	
	/**
	 * boolean content. If non-empty this value is used for the parameter
	 */
	String bool() default "";
	
	/**
	 * number content. If non-empty this value is used for the parameter.
	 */
	String num() default "";
}
