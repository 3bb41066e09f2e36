/*
 * Builds an XSLTransformer for the stylesheet href when the entry's conditions pass, with its
 * parameters resolved against the current context at instantiation time.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.filters.XSLTransformer;
import com.zenvavan.saxfilter.xml.chain.XXsl;
import com.zenvavan.saxfilter.xml.chain.XXslParam;

import java.util.HashMap;
import java.util.Map;

public class XslSpec implements PipelineComponentSpec {
	private PipelineBuilder builder;
	private XXsl xsl;
	
	public XslSpec(PipelineBuilder builder, XXsl xsl) {
		this.builder = builder;
		this.xsl = xsl;
	}
	@Override
	public PipelineComponent instantiate(PipelineContext context) {
		if (!ConditionEvaluator.eval(xsl.getIf(), xsl.getUnless(), xsl.isDebugOnly(), context)) {
			return null;
		}
		Map<String,Object> params=new HashMap<>();
		// Each xsl-param is resolved by name into a fresh map; a repeated name keeps the last
		// value.
		if (xsl.getXslParam()!=null) {
			for (XXslParam xp: xsl.getXslParam()) {
				params.put(xp.getName(), new ConfiguredValue(xp).resolve(builder, context));
			}
		}
		return new XSLTransformer(xsl.getHref(), params);
	}

	@Override
	public boolean isStandalone() {
		return false;
	}

}
