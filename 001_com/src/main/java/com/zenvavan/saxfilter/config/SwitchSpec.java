/*
 * Picks one named choice and builds its entries as a filter chain. The choice name comes from the
 * pipeline parameter named by paramref, converted with toString, or from the default when that
 * parameter is unset.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineInstantiationException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.xml.chain.XChoice;
import com.zenvavan.saxfilter.xml.chain.XSwitch;

public class SwitchSpec implements PipelineComponentSpec {

	private PipelineBuilder builder;
	private XSwitch cfg;
	
	public SwitchSpec(PipelineBuilder builder,XSwitch s) {
		this.builder = builder;
		this.cfg = s;
	}

	@Override
	public PipelineComponent instantiate(PipelineContext context) throws PipelineInstantiationException {
		String param=cfg.getParamref();
		String choice=null;
		if (param!=null && context.getPipelineParameter(param)!=null) {
			choice=context.getPipelineParameter(param).toString();
		} else {
			choice=cfg.getDefault();
		}
		// Having neither a set parameter nor a default is an error rather than an empty chain.
		if (choice==null) {
			throw new PipelineInstantiationException(Stringlib.T("NO_CHOICE_SPECIFIED",cfg.getId()));
		}
		XChoice filterList=null;
		// Names are compared exactly and the first match wins, so a parameter value "a" selects
		// the first choice named "a"; no match is an error.
		for (XChoice c: cfg.getChoice()) {
			if (choice.equals(c.getName())) {
				filterList=c;
				break;
			}
		}
		if (filterList==null) {
			throw new PipelineInstantiationException(Stringlib.T("INVALID_CHOICE",choice, cfg.getId()));
		}
		return new FilterChainSpec(builder, null, filterList.getFilterOrIncludeOrXsl()).instantiate(context);
	}

	@Override
	public boolean isStandalone() {
		return false;
	}

}
