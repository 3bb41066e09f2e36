/*
 * Builds a Fork component whose branches are separate filter chains, one per filter list in the
 * XFork entry, each instantiated with the same context. The whole fork is skipped, yielding null,
 * when its conditions fail.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.filters.Fork;
import com.zenvavan.saxfilter.xml.chain.XFork;
import com.zenvavan.saxfilter.xml.chain.XTFilterListType;

import java.util.ArrayList;
import java.util.List;

public class ForkSpec implements PipelineComponentSpec {

	private PipelineBuilder builder;
	private XFork xfork;

	public ForkSpec(PipelineBuilder builder, XFork fork) {
		this.builder = builder;
			xfork =  fork;
	}


	@Override
	public PipelineComponent instantiate(PipelineContext context) {
		if (!ConditionEvaluator.eval(xfork.getIf(), xfork.getUnless(), xfork.isDebugOnly(), context)) {
			return null;
		}
		
		List<PipelineComponent> forks = new ArrayList<>();
		// Branch specs are created afresh on every call with no URI, and the branches keep the
		// configured list order.
		for(XTFilterListType filterList: xfork.getFilters()) {
			forks.add(new FilterChainSpec(builder, null, filterList.getFilterOrIncludeOrXsl()).
				instantiate(context));
		}
		return new Fork(xfork.getId(), forks);
		
	}
	
	@Override
	public boolean isStandalone() {
		return false;
	}


}
