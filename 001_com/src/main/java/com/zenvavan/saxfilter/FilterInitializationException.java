/*
 * Signals a failure while initializing a pipeline component. It adds no state and passes its
 * message and cause to PipelineInstantiationException.
 */
package com.zenvavan.saxfilter;

public class FilterInitializationException extends PipelineInstantiationException {
    private static final long serialVersionUID = 1L;

    public FilterInitializationException(String msg) {
        super(msg);
    }

    public FilterInitializationException(Throwable e) {
        super(e);
    }

    public FilterInitializationException(String msg, Throwable e) {
        super(msg, e);
    }
}
