package com.zenvavan.utils.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that {@link ObjectConfigurator#configureObject(Object, java.util.Map)} fills from
 * a parameter map.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

	/**
	 * The parameter's key in the map; empty means the field's own name.
	 */
	String name() default "";

	/**
	 * Whether configuration fails when the map holds no value for this field.
	 */
	boolean required() default false;
}
