package com.zenvavan.saxfilter.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  <p>
 * Annotation that allows for XPath tests to be asserted based on the results of
 * running the filter pipeline.
 * </p>
 * <p>
 * This can be used to test simple output. For example:
 * 
 * <pre>
 * <code>
 *  &#064;XPathTest(value="//item[@newAtt='foo123']/text()", expectedStr="foo123")
 *  &#064;XPathTest(value="//item/child", expectedNum=2)
 *  &#064;XPathTest(value="//@foo", expectedBool=false)
 * </code>
 * </pre>
 * 
 * </p>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface XPathTest {
    // Sentinel meaning no string was expected, so an expectedStr equal to it counts as unset.
    // Likewise expectedNum cannot assert exactly Double.MIN_VALUE, its unset marker. Not
    // Inherited, so tests on a superclass are not picked up.
    public static final String NULL_STR = "--puck-null--";

    /**
     * The XPath expression to test.
     * @return the xpath to evaluate
     */
    String value();

    /**
     * If set, the string expected to be returned 
     */
    String expectedStr() default NULL_STR;
    
    /**
     * If set, the number expected to be returned.
     */
    double expectedNum() default Double.MIN_VALUE;
    
    /**
     * 
     * The boolean value that's expected.
     */
    boolean expectedBool() default true;
}
