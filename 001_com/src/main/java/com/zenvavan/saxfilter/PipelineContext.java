/*
 * Carries the runtime state a pipeline runs with: parameters, resources keyed by id, components
 * injected at anchors, an entity resolver, an error handler and a debug flag, optionally under a
 * parent context. Anchor injections, the entity resolver and the error handler fall back through
 * the parent chain when unset locally. Parameters and resources are read only locally, which is
 * why makeCopy copies those maps into the child. Debug is taken from the parent once, at
 * construction.
 */
package com.zenvavan.saxfilter;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class PipelineContext implements Cloneable {

	public static final String PARAM_CONTEXT = "filterchain:context";

	public static final String PARAM_BUILDER = "filterchain:pipelineFactory";

	public static final String PARAM_ENTITY_RESOLVER = "filterchain:entityResolver";

	private boolean debug;

	/** parent context */
	private PipelineContext parent;

	/** parameters supplied to the pipeline from outside, 
	 *  including pipeline resources */
	private Map<String, Object> params = new HashMap<String, Object>();

	/** components to inject at injection anchors defined by
	 *  the pipeline configuration. Keyed by anchor ids. */
	private Map<String, PipelineComponent> anchorInjections 
		= new HashMap<String, PipelineComponent>();

	/** resources that have been instantiated at a parent scope
	 *  keyed by resource id */
	private Map<String, Object> resources = new HashMap<String, Object>();
	
	/** entity resolver */
	private EntityResolver entityResolver;
	
	/** error handler */
	private ErrorHandler errorHandler;

	public PipelineContext() {
		this(null);
	}

	public PipelineContext(PipelineContext parent) {
		setParent(parent);
	}

	private void setParent(PipelineContext parent) {
		this.parent = parent;
		// Debug is copied rather than looked up, so later changes on either context do not reach
		// the other.
		this.debug = parent == null ? false : parent.debug;
	}

	/**
	 * The copy has this context as its parent and its own maps, so puts and removes on it leave
	 * this context untouched; the values inside are shared.
	 */
	public PipelineContext makeCopy() {
		PipelineContext c = new PipelineContext(this);
		c.params = new HashMap<String, Object>(this.params);
		c.anchorInjections = new HashMap<String, PipelineComponent>(this.anchorInjections);
		c.resources = new HashMap<String, Object>(this.resources);
		c.debug = this.debug;
		c.entityResolver = this.entityResolver;
		c.errorHandler = this.errorHandler;
		return c;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @return the params
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, Object> getResources() {
		return resources;
	}

	public Object getResource(String id) {
		return resources.get(id);
	}

	public void setResource(String id, Object resource) {
		resources.put(id, resource);
	}

	public Object getPipelineParameter(String id) {
		return params.get(id);
	}

	public void addParameter(String id, Object value) {
		// A null value removes the key instead of storing null.
		if (value == null)
			params.remove(id);
		else
			params.put(id, value);
	}

	public void addParameters(Map<String, Object> params) {
		if (params == null)
			return;
		for (Map.Entry<String, Object> e : params.entrySet())
			addParameter(e.getKey(), e.getValue());
	}

	public void addParameters(Object... params) {
		// Arguments are read as key/value pairs with keys taken via toString; an unpaired last
		// element is ignored, so ("a", 1, "b") sets only a.
		for (int i = 0; i < params.length - 1; i += 2)
			addParameter(params[i].toString(), params[i + 1]);
	}

	public void removeParameter(String id) {
		params.remove(id);
	}

	public PipelineContext getParent() {
		return parent;
	}

	public PipelineComponent getAnchorInjection(String anchor) {
		PipelineComponent c = anchorInjections.get(anchor);
		// Recurses up the parents, so the nearest context holding an injection for the anchor
		// wins.
		if (c == null && parent != null)
			c = parent.getAnchorInjection(anchor);
		return c;
	}

	public void addAnchorInjection(String anchor, PipelineComponent segment) {
		// Only the local map is checked, so a parent's injection for the same anchor is shadowed,
		// not merged. A second segment wraps both in a new FilterChain in order, and later ones
		// are appended. A first segment that is itself a FilterChain receives later ones directly.
		PipelineComponent cur = anchorInjections.get(anchor);
		if (cur != null) {
			if (cur instanceof FilterChain) {
				((FilterChain)cur).addComponent(segment);
			} else {
				FilterChain fc = new FilterChain();
				fc.addComponent(cur);
				fc.addComponent(segment);
				anchorInjections.put(anchor, fc);
			}
		} else {
			anchorInjections.put(anchor, segment);
		}
	}
	
	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}
	
	public EntityResolver getEntityResolver() {
		// Null only when no context up the parent chain has a resolver set.
		if (entityResolver != null)
			return entityResolver;
		else if (parent != null)
			return parent.getEntityResolver();
		else
			return null;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}
	
	public ErrorHandler getErrorHandler() {
		if (errorHandler != null)
			return errorHandler;
		else if (parent != null)
			return parent.getErrorHandler();
		else
			return null;
	}
	
}
