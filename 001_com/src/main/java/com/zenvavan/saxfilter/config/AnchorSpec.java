/*
 * Names an anchor in a pipeline: instantiating it hands back whatever component the pipeline
 * context injects under the anchor's id, and it is never standalone.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.xml.chain.XAnchor;

public class AnchorSpec implements PipelineComponentSpec {
	private String id;

	public AnchorSpec(XAnchor xa) {
		id = xa.getId();
	}
	public String getId(){
		return id;
	}
	
	@Override
	public PipelineComponent instantiate(PipelineContext context)  {
		return context.getAnchorInjection(id);
	}
	
	@Override
	public String toString()  {
		return id;
	}
	@Override
	public boolean isStandalone() {
		return false;
	}

}
