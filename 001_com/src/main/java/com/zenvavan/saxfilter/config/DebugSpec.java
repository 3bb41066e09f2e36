/*
 * Builds the debug filter for a pipeline step when its conditions hold. The filter writes to a
 * configured output, to a pipeline parameter named by the configuration, or to standard output.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineInstantiationException;
import com.zenvavan.saxfilter.filters.DebugFilter;
import com.zenvavan.saxfilter.xml.chain.XDebug;

import java.io.File;
import java.io.OutputStream;

public class DebugSpec implements PipelineComponentSpec {
	private PipelineBuilder builder;
	private XDebug config;

	public DebugSpec (PipelineBuilder builder, XDebug config) {
		this.builder = builder;
		this.config = config;
	}

	@Override
	public PipelineComponent instantiate(PipelineContext context) throws PipelineInstantiationException {
		// When the conditions fail, null is returned and no debug component is created.
		if (!ConditionEvaluator.eval(config.getIf(), config.getUnless(), config.isDebugOnly(), context))
			return null;

		String id = config.getId();
		if (id == null)
			id = "debug";

		// A direct output setting takes precedence over the parameter named by outputParam.
		Object output = config.getOutput();
		if (output == null) {
			String param = config.getOutputParam();
			if (param != null) output = context.getPipelineParameter(param);
		}

		if (output != null) {
			if (output instanceof File) {
				return new DebugFilter(id, (File) output);
			}
			if (output instanceof OutputStream) {
				return new DebugFilter(id, (OutputStream) output);
			}
			// Anything other than a File or OutputStream is first converted to an OutputStream. If
			// that conversion throws anything, it is converted to a File instead.
			try {
				OutputStream os = builder.getConfigurator().convert(output, OutputStream.class);
				return new DebugFilter(id, os);
			} catch (Exception e) {
				File f = builder.getConfigurator().convert(output, File.class);
				return new DebugFilter(id, f,true);
			}

		}

		return new DebugFilter(id, System.out);
	}

	@Override
	public boolean isStandalone() {
		return false;
	}

}
