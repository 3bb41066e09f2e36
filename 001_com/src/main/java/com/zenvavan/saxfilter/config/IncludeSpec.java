/*
 * Embeds another pipeline, loaded by href through the builder, as a sub-chain. The constructor
 * checks the href and gathers parameters and anchor injections once. Instantiate builds a child
 * context, adds the resolved parameters and the injected chains to it, and builds the included
 * pipeline with that context.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.xml.chain.XAnchorInjection;
import com.zenvavan.saxfilter.xml.chain.XInclude;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IncludeSpec implements PipelineComponentSpec {

	private PipelineBuilder builder;
	private URI href;
	private String id;
	private Map<String, ConfiguredValue> params = new HashMap<>();
	private Map<String,FilterChainSpec> anchorInjections = new HashMap<>();
	private Map<String,Boolean> debugOnlyInjections = new HashMap<>();
	private boolean passPipelineParams = false;
	private XInclude xInclude;

	public IncludeSpec(PipelineBuilder builder,URI parent, int index,XInclude ref) {
		// A missing href fails at configuration time, reporting the 1-based entry position and the
		// parent pipeline URI.
		if (ref.getHref()==null) {
			throw new PipelineConstructionException(String.format("Null href on inclusion (entry %s in pipeline \"%s\")",index,parent));
		}
		this.xInclude = ref;
		this.builder = builder;
		this.href = ref.getHref();
		this.id = ref.getId();
		passPipelineParams = ref.isPassCurrentContext();
		ConfiguredObjectSpec.handleParametersOrChainParamRefs(params, ref.getParameterOrChainParamRef());
		for (XAnchorInjection i: ref.getAnchorInjection()) {
			anchorInjections.put(i.getAnchor(),new FilterChainSpec(builder, null,i.getFilterOrIncludeOrXsl()));
			// Both maps are keyed by anchor name, so a later injection for the same anchor
			// replaces an earlier one.
			debugOnlyInjections.put(i.getAnchor(), i.isDebugOnly());
		}
	}
	
	public String getId() {
        return this.id;
    }
	

	@Override
	public PipelineComponent instantiate(PipelineContext context) {
		if (!ConditionEvaluator.eval(xInclude.getIf(), xInclude.getUnless(), xInclude.isDebugOnly(), context)) {
			return null;
		}
		
		PipelineContext newContext;
		// With pass-current-context a copy of the whole context is used; otherwise a new context
		// is made with the current one as its constructor argument.
		if (passPipelineParams) {
			newContext = context.makeCopy();
		} else {
			newContext = new PipelineContext(context);
		}
		// Values are resolved against the caller's context, then stored in the child context.
		for (String pname: params.keySet()) {
			newContext.addParameter(pname,params.get(pname).resolve(builder, context));
		}
		for (String anchor: this.anchorInjections.keySet()) {
			// Debug-only injections are skipped outside debug mode; in debug mode every injection
			// is added.
			if (!context.isDebug()) {
				Boolean debugOnly = debugOnlyInjections.get(anchor);
				if (debugOnly != null && debugOnly) {
					continue;
				}
			}
			newContext.addAnchorInjection(anchor, this.anchorInjections.get(anchor).instantiate(context));
		}
		FilterChain fc = builder.buildPipeline(href).
			instantiate(newContext);
		if (!StringUtils.isBlank(this.id)) {
			fc.setId(id);
		}
		// Parameter cleanup is switched off on the included chain.
		fc.setCleanupParameters(false);
		return fc;
	}
	
	
	@Override
	public boolean isStandalone() {
		return false;
	}

}
