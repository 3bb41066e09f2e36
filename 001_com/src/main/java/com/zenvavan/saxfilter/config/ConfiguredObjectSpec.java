/*
 * Turns a configured object definition into a live object. The class and parameters are read once,
 * at construction. Each createInstance call builds a fresh map of runtime parameters and may swap
 * the class for one named in a context parameter. It then instantiates, configures and initialises
 * the object. When that object is a ResourceConstructor, what it constructs is returned in its
 * place.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.ResourceConstructor;
import com.zenvavan.saxfilter.SAXFilter;
import com.zenvavan.saxfilter.xml.chain.XChainParamRef;
import com.zenvavan.saxfilter.xml.chain.XParameter;
import com.zenvavan.saxfilter.xml.chain.XParamref;
import com.zenvavan.saxfilter.xml.chain.XTConfiguredObject;
import com.zenvavan.utils.config.ObjectConfigurationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfiguredObjectSpec implements PipelineComponentSpec{
	private PipelineBuilder builder;
	private Class<? extends LifecycleManaged> objectClass;
	private String id;
	private String classOverrideParam;
	private Map<String, ConfiguredValue> params =
			new HashMap<String, ConfiguredValue>();

	/**
	 * Each chain parameter reference becomes a parameter that points at the referenced id, named
	 * by its "as" value or else by that id. A later entry with the same name replaces an earlier
	 * one. Any other entry type stops with a RuntimeException.
	 */
	public static void handleParametersOrChainParamRefs (Map<String, ConfiguredValue> params, List<Object> specParams)
	{
		for (Object o : specParams) {
			XParameter xp = null;
			if (o instanceof XParameter) {
				xp = (XParameter) o;
			}
			else if (o instanceof XChainParamRef) {
				XChainParamRef cpr = (XChainParamRef) o;
				xp = new XParameter();
				xp.setName(cpr.getAs() == null? cpr.getIdref() : cpr.getAs());
				XParamref paramRef = new XParamref();
				paramRef.setIdref(cpr.getIdref());
				xp.setParamref(paramRef);
			}
			else {
				throw new RuntimeException (new StringBuilder ("Unexpected parameter type ").append(o.getClass().getName()).toString());
			}
			params.put(xp.getName(), new ConfiguredValue(xp));
		}
	}

	@SuppressWarnings("unchecked")
	public  ConfiguredObjectSpec (PipelineBuilder builder, XTConfiguredObject spec) throws PipelineConstructionException {
		this.builder = builder;
		this.id = spec.getId();
		this.classOverrideParam = spec.getClassOverrideParam();
		try {
			// The cast is unchecked, so a class that does not match only fails later, when it is
			// instantiated or used.
			objectClass= (Class<? extends LifecycleManaged>) Class.forName(spec.getClazz());
		} catch (ClassNotFoundException e) {
			throw new PipelineConstructionException(e);
		}
		handleParametersOrChainParamRefs (params,spec.getParameterOrChainParamRef());
	}
	
	@Override
	public PipelineComponent instantiate(PipelineContext context) throws PipelineConstructionException {
		return instantiate(context,false);
	}
	protected PipelineComponent instantiate(PipelineContext context, boolean includeContextParams) throws PipelineConstructionException {
		// The result is cast to SAXFilter, so this path needs the created object to be a filter.
		return (SAXFilter)createInstance(builder,context,includeContextParams);
	}
	
	@SuppressWarnings("unchecked")
	public  Object createInstance(PipelineBuilder builder, PipelineContext context, boolean includeContextParams) throws PipelineConstructionException {
		// Later puts win: context resources, then context params, then the three filterchain
		// entries, then this spec's own resolved parameters, which override everything before
		// them.
		Map<String,Object> rtParams = new HashMap<String, Object> ();
		if (includeContextParams) {
			rtParams.putAll(context.getResources());
			rtParams.putAll(context.getParams());
		}
		rtParams.put("filterchain:pipelineFactory", builder);
		rtParams.put("filterchain:context",context.makeCopy());
		rtParams.put("filterchain:entityResolver", context.getEntityResolver() == null? 
				PipelineEnvironment.getDefaultEntityResolver(): context.getEntityResolver());
		
		for (String key : params.keySet()) {
			rtParams.put(key, params.get(key).resolve(builder,context));
		}
		Class<? extends LifecycleManaged> clazz = objectClass;
		
		// The override applies only when the context params actually hold that key. Its value is
		// converted to a Class by the configurator.
		if (classOverrideParam != null  && context.getParams().containsKey(classOverrideParam)) {
			clazz =(Class<? extends LifecycleManaged>) builder.getConfigurator().convert(context.getParams().get(classOverrideParam),Class.class);
		}
		LifecycleManaged obj;
		Object result;
		try {
			obj = clazz.newInstance();
			result = obj;
		} catch (Exception e) {
			throw new PipelineConstructionException(e);
		}
		try {
			builder.getConfigurator().configureObject(obj, rtParams);
			obj.init(id,rtParams);
			// A ResourceConstructor is itself configured and initialised first. Then the object it
			// constructs is configured with the same parameters and returned.
			if (obj instanceof ResourceConstructor) {
				result = ((ResourceConstructor)obj).construct();
				builder.getConfigurator().configureObject(result, rtParams);
			}
		} catch (ObjectConfigurationException e) {
			throw new PipelineConstructionException(String.format("Error creating object \"%s\"",objectClass),e);
		}
		return result;
	}

	@Override
	public boolean isStandalone() {
		return false;
	}




}
