package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.ResourceConstructor;
import com.zenvavan.utils.config.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A resource for chain tests that records every instance and whether it was destroyed. With
 * parameter construct=true it constructs a new instance as the resource.
 */
public class ChainResource implements ResourceConstructor {
	static final List<ChainResource> made = new ArrayList<ChainResource>();

	@Parameter String name;
	@Parameter boolean construct;
	private boolean destroyed;
	boolean initialized;

	public ChainResource() {
		made.add(this);
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object construct() {
		return construct ? new ChainResource() : this;
	}

	@Override
	public void init(String id, Map<String, Object> params) {
		initialized = true;
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public String getId() {
		return name;
	}
}
