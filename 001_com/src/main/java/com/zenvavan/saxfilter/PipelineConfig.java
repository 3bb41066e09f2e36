/*
 * Turns a parsed chain configuration into a pipeline spec and instantiates it. The constructor
 * records the standalone flag. It keeps each chain parameter and each resource as an unresolved
 * spec keyed by id, and it records the order in which resources were declared. instantiate
 * resolves these on a private copy of the caller's context, where values already present win, then
 * lets the superclass build the chain on that copy. Everything resolved here is tracked, and each
 * LifecycleManaged one is destroyed when the chain reports DESTROYED.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.config.ConfiguredObjectSpec;
import com.zenvavan.saxfilter.config.ConfiguredValue;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.xml.chain.ObjectFactory;
import com.zenvavan.saxfilter.xml.chain.XChainParameter;
import com.zenvavan.saxfilter.xml.chain.XFilterChain;
import com.zenvavan.saxfilter.xml.chain.XListResource;
import com.zenvavan.saxfilter.xml.chain.XMapResource;
import com.zenvavan.saxfilter.xml.chain.XObjectResource;
import com.zenvavan.saxfilter.xml.chain.XSetResource;
import com.zenvavan.saxfilter.xml.chain.XTCollectionWithId;
import com.zenvavan.saxfilter.xml.chain.XTConfiguredObject;
import com.zenvavan.saxfilter.xml.chain.XTValueHolder;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Represents a filter chain configuration in XFilterChain form
 */
public class PipelineConfig extends FilterChainSpec {

	private boolean standalone;

	private Map<String, ConfiguredValue> params = new HashMap<String, ConfiguredValue>();

	private Map<String, Object> resources = new HashMap<String, Object>();

	/**
	 * Declaration order of resource ids, used by instantiate because the HashMap above keeps none;
	 * later resources find earlier ones already in the context.
	 */
	private List<String> resourceOrder = new LinkedList<String>();

	PipelineConfig(PipelineBuilder builder, URI uri, XFilterChain spec) {
		super(builder, uri, spec.getFilters().getFilterOrIncludeOrXsl());
		standalone = spec.isStandalone();
		for (XChainParameter p : spec.getChainParameters().getChainParameter()) {
			params.put(p.getId(), new ConfiguredValue(p));
		}
		if (spec.getResources() != null) {
			for (Object r : spec.getResources()
					.getResourceOrObjectResourceOrMapResource()) {
				if (r instanceof XMapResource) {
					XTValueHolder holder = new ObjectFactory().createXTValueHolder();
					holder.setMap( (XMapResource) r);
					resources.put(((XMapResource) r).getId(), new ConfiguredValue(holder));
					resourceOrder.add(((XMapResource) r).getId());
				} else if (r instanceof XTCollectionWithId) {
					XTCollectionWithId coll = (XTCollectionWithId) r;
					XTValueHolder holder = new ObjectFactory().createXTValueHolder();
					if (r instanceof XListResource) {
						holder.setList((XListResource) r);
					} else if (r instanceof XSetResource) {
						holder.setSet((XSetResource) r);
					}
					resources.put(coll.getId(),	new ConfiguredValue(holder));
					resourceOrder.add(coll.getId());
				} else if (r instanceof XObjectResource) {
					XTValueHolder holder = new ObjectFactory().createXTValueHolder();
					holder.setObject((XObjectResource) r);
					resources.put(((XObjectResource) r).getId(), new ConfiguredValue(holder));
					resourceOrder.add(((XObjectResource) r).getId());
				} else if (r instanceof XTConfiguredObject) {
					resources.put(((XTConfiguredObject) r).getId(),
							new ConfiguredObjectSpec(builder, (XTConfiguredObject) r));
					// A repeated id replaces the earlier spec but is listed twice here;
					// instantiate then skips the second entry if the first left a resource in the
					// context.
					resourceOrder.add(((XTConfiguredObject) r).getId());
				} else
					throw new PipelineConstructionException(Stringlib.T("INVALID_RESOURCE_CONFIG_TYPE", r.getClass().getName()));
			}
		}
	}

	@Override
	public FilterChain instantiate(final PipelineContext context) {
		// Working on a copy keeps the parameters and resources added below out of the caller's
		// context; the copy's maps are new, but the objects in them are shared.
		PipelineContext cxt = context.makeCopy(); // private running env
		final List<Object> instantiatedResources = new LinkedList<Object>();
		for (String param : params.keySet()) { // find out if a parameter is specified from an upper layer
			Object val = cxt.getPipelineParameter(param);
			// A value supplied from an upper layer is used as is and not tracked, since this chain
			// did not create it.
			if (val == null) {
				val = params.get(param).resolve(getBuilder(), cxt);
				if (val != null) {
					cxt.addParameter(param, val);
					instantiatedResources.add(val);
				}
			}
		}
		// Parameters are resolved first, so they are already in cxt when resources are resolved.
		for (String id : resourceOrder) { // instantiate the resources
			Object r = cxt.getResource(id);
			if (r == null) {
				Object spec = resources.get(id);
				if (spec != null) {
					if (spec instanceof ConfiguredValue) {
						r = ((ConfiguredValue)spec).resolve(getBuilder(), cxt);
						cxt.setResource(id, r);
					} else if (spec instanceof ConfiguredObjectSpec) {
						r = ((ConfiguredObjectSpec)spec).createInstance(
								getBuilder(), cxt, false);
						cxt.setResource(id, r);
					}
				}
				// Only resources created in this call reach here; ones already found in the
				// context belong to an outer scope and are not tracked.
				if (r != null) {
					instantiatedResources.add(r);
				}
			}
		}
		FilterChain fc = super.instantiate(cxt);
		fc.setContext(cxt);
		if (instantiatedResources.size() > 0) {
			fc.addEventListener(new PipelineEventListener() {
				@Override
				public void handleEvent(FilterChain fc, 
						PipelineEventType type, Object...data) {
					if (type != PipelineEventType.DESTROYED) return;
					for (Object r : instantiatedResources) {
						if (r instanceof LifecycleManaged) {
							try {
								((LifecycleManaged)r).destroy();
							} catch (Exception e) {
								// A destroy failure is reported through the chain and the loop
								// carries on with the remaining resources; if reporting itself
								// throws, the original stack trace is printed instead.
								try {
									fc.error(String.format("Error destroying resource \"%s\"", r.getClass().getName()), e);
								} catch (SAXException e2) {
									e.printStackTrace();
								}
							}
						}
					}
					// Clearing makes a repeated DESTROYED event a no-op.
					instantiatedResources.clear();
				}
			});
		}
		return fc;
	}

	@Override
	public boolean isStandalone() {
		return standalone;
	}

}
