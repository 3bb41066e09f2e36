package com.zenvavan.saxfilter;

/**
 * Used to define custom resource construction procedures for an 
 * object resource
 */
public interface ResourceConstructor extends LifecycleManaged {

	/**
	 * Builds the resource object. Since this also extends LifecycleManaged, it can be destroyed
	 * like other resources.
	 */
	public Object construct() throws PipelineConstructionException;
	
}
