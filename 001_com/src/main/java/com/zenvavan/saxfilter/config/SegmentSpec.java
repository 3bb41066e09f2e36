/*
 * A nested chain built like any FilterChainSpec, but only when its if/unless/debug-only conditions
 * pass; otherwise it yields null, which the enclosing chain drops.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.xml.chain.XSegment;

public class SegmentSpec extends FilterChainSpec  {
	
	private XSegment spec;
	
	public SegmentSpec(PipelineBuilder builder, XSegment segmentSpec) {
		super(builder,null,segmentSpec.getFilterOrIncludeOrXsl());
		this.spec = segmentSpec;
	}

	@Override
	public FilterChain instantiate(PipelineContext context) {
		if (!ConditionEvaluator.eval(spec.getIf(), spec.getUnless(), spec.isDebugOnly(), context)) {
			return null;
		}
		
		return super.instantiate(context);
	}

}
