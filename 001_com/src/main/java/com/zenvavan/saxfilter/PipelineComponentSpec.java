package com.zenvavan.saxfilter;

/**
 * An interface for objects describing XML pipeline components, e.g. filters, etc.
 * 
 */
public interface PipelineComponentSpec {
    /**
     * Instantiates a new instance of the pipeline component.
     * 
     * @throws PipelineInstantiationException
     *             if the component could not be instantiated.
     */
    PipelineComponent instantiate(PipelineContext context) throws PipelineInstantiationException;

    /**
     * Indicates whether this component can be executed alone, i.e. without an upstream filter/reader.
     */
    boolean isStandalone();
}
