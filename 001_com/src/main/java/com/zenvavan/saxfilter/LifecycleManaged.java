package com.zenvavan.saxfilter;

import java.util.Map;

/**
 * Interface for pipeline components that have initialization / destruction requirements.
 * 
 */
public interface LifecycleManaged {
    /**
     * Initialize this object.
     * 
     * @throws FilterInitializationException
     *             if a problem occurred during initialization. Resources acquired during initialization should be
     *             released before throwing the exception.
     */
    void init(String id, Map<String, Object> params) throws FilterInitializationException;

    /**
     * Release this object's resources.
     */
    void destroy();

    /**
     * Indicates whether this object has already been destroyed.
     */
    boolean isDestroyed();

    /**
     * Gets the ID for this object.
     */
    String getId();

}
