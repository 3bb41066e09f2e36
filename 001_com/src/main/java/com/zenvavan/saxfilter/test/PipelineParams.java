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
public @interface PipelineParams {
	// Entries are processed in array order, each with the same value precedence as a single
	// PipelineParam.
	public PipelineParam[] value();
}
