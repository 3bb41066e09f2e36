package com.zenvavan.saxfilter;

/**
 * General SAX Filter interface.
 *
 */
public interface SAXFilter extends PipelineComponent, LifecycleManaged {

}
