/*
 * Conditionally builds a configured filter from an XFilter entry: when the entry's
 * if/unless/debug-only check fails it yields null, otherwise construction goes to
 * ConfiguredObjectSpec with the entry's pass-chain-params flag.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.xml.chain.XFilter;

public class FilterSpec extends ConfiguredObjectSpec {

	private XFilter xFilter;
	public FilterSpec(PipelineBuilder builder, XFilter xf) {
		super(builder, xf);
		this.xFilter = xf;
	}
	
	@Override
	public PipelineComponent instantiate(PipelineContext context) throws PipelineConstructionException {
		if (!ConditionEvaluator.eval(xFilter.getIf(), xFilter.getUnless(), xFilter.isDebugOnly(), context)) {
			return null;
		}
		
		return super.instantiate(context, xFilter.isPassChainParams());
	}
}
