/*
 * Resolves one configured value from a parsed chain definition into a runtime Java object. It
 * checks the holder's alternative fields in a fixed order and returns the first one that is set.
 * Nested values, such as collection entries, map entries and object properties, are resolved by
 * recursion through new instances. Resource and parameter references are looked up in the pipeline
 * context.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.helpers.AttributeIdentifier;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupIdentifier;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.xml.chain.XAttributeIdentifier;
import com.zenvavan.saxfilter.xml.chain.XCollectionResourceRef;
import com.zenvavan.saxfilter.xml.chain.XEntry;
import com.zenvavan.saxfilter.xml.chain.XMapResourceRef;
import com.zenvavan.saxfilter.xml.chain.XOnTag;
import com.zenvavan.saxfilter.xml.chain.XProperty;
import com.zenvavan.saxfilter.xml.chain.XTMarkupNameType;
import com.zenvavan.saxfilter.xml.chain.XTObjectType;
import com.zenvavan.saxfilter.xml.chain.XTValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public  class ConfiguredValue {
	private XTValueHolder xobj;
	public ConfiguredValue(XTValueHolder xobj) {
		this.xobj = xobj;
	}

	/**
	 * The class needs a public no-argument constructor. Each property is resolved recursively and
	 * then set through the configurator's setter call, in the order the properties are listed.
	 */
	private static Object constructObject(XTObjectType obj, PipelineBuilder builder, PipelineContext context) throws PipelineConstructionException {
		Object instance;
		try {
			Class<?> c = Class.forName(obj.getClazz());
			instance = c.newInstance();
		}
		catch (Exception e){
			throw new PipelineConstructionException(e);
		}

		
		for (XProperty prop : obj.getProperty()) {
			Object val = new ConfiguredValue(prop).resolve(builder,context);
			
			String name = prop.getName();
			
			builder.getConfigurator().callSetter(instance, name, val);

		}
		return instance;
		
	}
	/**
	 * If several fields are set, the earliest in this order wins. For example, a holder with both
	 * a string and an int yields the string.
	 */
	public Object resolve(PipelineBuilder builder, PipelineContext context) throws PipelineConstructionException {
		if (xobj.getString() != null)
			return xobj.getString();
		if (xobj.getInt() != null)
			return xobj.getInt();
		if (xobj.getLong() != null)
			return xobj.getLong();
		if (xobj.getDouble() != null)
			return xobj.getDouble();
		if (xobj.getUri() != null)
			return xobj.getUri();
		if (xobj.isBoolean() != null)
			return xobj.isBoolean();
		if (xobj.getFilters() != null)
			return new FilterChainSpec (builder,null,xobj.getFilters().getFilterOrIncludeOrXsl()).instantiate(context);
		if (xobj.getPipeline() != null)
			return builder.buildPipeline(xobj.getPipeline());
		if (xobj.getParamref() != null) {
			// A pipeline parameter takes precedence over a resource of the same id. If neither
			// exists, null is returned.
			Object val = context.getPipelineParameter(xobj.getParamref().getIdref());
			if (val == null)
				val = context.getResource(xobj.getParamref().getIdref());
			return val;
		}
		// Lists become ArrayLists that keep entry order. Sets become HashSets, so duplicates
		// collapse and order is lost. A referenced resource must exist and be a Collection, and
		// all its elements are added.
		if (xobj.getList() != null || xobj.getSet() != null ) {
			Collection<Object> l = null;
			List<Object> entries = null;
			if (xobj.getList() != null) {
				l = new ArrayList<Object>();
				entries = xobj.getList().getCollectionEntryOrCollectionResourceRef();
				
			}
			else if (xobj.getSet() != null) {
				l = new HashSet<Object>();
				entries = xobj.getSet().getCollectionEntryOrCollectionResourceRef();
			}
			if (entries != null)
				for(Object o : entries) {
					if (o instanceof XTValueHolder) {
						l.add(new ConfiguredValue((XTValueHolder)o).resolve(builder, context));
					}
					else if (o instanceof XCollectionResourceRef){
						String id = ((XCollectionResourceRef)o).getIdref();
						Object rsc = context.getResource(id);
						if (rsc == null) {
							throw new PipelineConstructionException(Stringlib.T("INVALID_RESOURCE_ID", id));
						}
						if ((rsc instanceof Collection)){
							l.addAll((Collection<?>) rsc);
						}
						else {
							throw new PipelineConstructionException(Stringlib.T("RESOURCE_NOT_A_LIST_OR_SET", id));
						}
					}
				}
			return l;
		}
		if (xobj.getMap() != null) {
			// Inline entries and referenced map resources are merged in listed order, so a later
			// key overwrites an earlier one. A referenced resource must exist and be a Map.
			Map<String, Object> m = new HashMap<String, Object>();
			List<Object> entries = xobj.getMap().getEntryOrMapResourceRef();
			for (Object o : entries) {
				if (o instanceof XEntry) {
					XEntry xe = (XEntry) o;
					m.put(xe.getKey(), new ConfiguredValue(xe).resolve(builder, context));
				}
				else if (o instanceof XMapResourceRef) {
					String id = ((XMapResourceRef)o).getIdref();
					Object rsc = context.getResource(id);
					if (rsc == null) {
						throw new PipelineConstructionException(Stringlib.T("INVALID_MAP_RESOURCE_ID", id));
					}
					if (!(rsc instanceof Map<?,?>)) {
						throw new PipelineConstructionException(Stringlib.T("RESOURCE_NOT_A_MAP", id));
					}

					@SuppressWarnings("unchecked")
					Map<String, Object> rscMap = (Map<String, Object>)rsc;
					m.putAll(rscMap);
				}

			}
			return m;
		}
		if (xobj.getMarkupName() != null){
			String name = xobj.getMarkupName().getValue();
			String ns = xobj.getMarkupName().getNamespace();
			// A missing namespace is treated as the empty namespace.
			if (ns == null)
				ns = "";
			return new MarkupName(ns,name);
		}
		if (xobj.getTagClass() != null) {
			return DitaClass.get(xobj.getTagClass());
		}
		if (xobj.getAttributeIdentifier() != null) {
			XAttributeIdentifier xaid = xobj.getAttributeIdentifier();
			XTMarkupNameType xname = xaid.getAttrName();
			String ns = xname.getNamespace();
			if (ns == null)
				ns = "";
			String name = xname.getValue();
			List<XOnTag> xonTags = xaid.getOnTag();
			List<MarkupIdentifier> onTags = new ArrayList<MarkupIdentifier>();
			if (xonTags!=null) {
				// Each tag takes its class when one is given, otherwise its markup name. Tags with
				// neither are skipped.
				for (XOnTag tag : xonTags) {
					if (tag.getTagClass() != null) {
						onTags.add(DitaClass.get(tag.getTagClass()));
					}
					else if (tag.getMarkupName() != null) {
						String tns = tag.getMarkupName().getNamespace();
						if (tns == null)
							tns = "";
						
						onTags.add(new MarkupName(tns,tag.getMarkupName().getValue()));
					}
				}
			}
			return new AttributeIdentifier(onTags,ns,name);
		}
		
		if (xobj.getObject() != null) {
			return constructObject (xobj.getObject(), builder, context);
		}
		if (xobj.getResourceref() != null) {
			// Unlike collection references, a missing resource here is returned as null without
			// error.
			return context.getResource(xobj.getResourceref().getIdref());
		}
		// Reached when no field is set.
		return null;
		
	}
}
