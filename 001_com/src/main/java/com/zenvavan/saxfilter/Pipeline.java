package com.zenvavan.saxfilter;

/**
 * A pipeline component that serves as the root of a chain.
 */
public interface Pipeline extends PipelineComponent, Startable {
}
