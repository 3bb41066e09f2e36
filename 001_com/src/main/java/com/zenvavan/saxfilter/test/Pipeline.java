package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify the resource which describes the filter pipeline to
 * use.
 * 
 * The resource passed in can be a full URL or a classpath resource as well.
 * For example, <code>classpath:com/mycompany/first.pipeline</code>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
@Inherited
public @interface Pipeline {
	// Method-level annotation takes precedence; the class-level one is also found on subclasses
	// because this is Inherited.
	String value();
}
