/*
 * Command-line entry that reads the pipeline location and turns system properties into pipeline
 * parameters. It installs a catalog resolver as the process-wide default entity resolver, then
 * builds, instantiates and executes the pipeline with the default builder.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.config.FilterChainSpec;

import java.util.Enumeration;

import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * Basic runner for running pipelines from the command line; 
 * automatically passes all system properties that start with the prefix
 * "pipeline." to the pipeline
 */
public class PipelineRunner {
	
	private static final String PARAM_PREFIX = "pipeline.";
	
	public static void main(String[] args) throws Exception {
		String pipeline = null;
		// The first argument wins; the "pipeline" system property is used only when there are no
		// arguments.
		if (args.length == 0)
			pipeline = System.getProperty("pipeline");
		else
			pipeline = args[0];
		if (pipeline == null) {
			System.err.println("No pipeline specified.");
			return;
		}
		PipelineContext cxt = new PipelineContext();
		Enumeration<?> props = System.getProperties().propertyNames();
		while(props.hasMoreElements()) {
			String key = (String)props.nextElement();
			// The prefix is stripped, so -Dpipeline.lang=en becomes parameter lang = en; the bare
			// "pipeline" property lacks the dot and is not passed.
			if (key.startsWith(PARAM_PREFIX)) {
				String paramName = key.substring(PARAM_PREFIX.length());
				String paramValue = System.getProperty(key);
				cxt.addParameter(paramName, paramValue);
			}
		}
		CatalogResolver res = new CatalogResolver(false);
		PipelineEnvironment.setDefaultEntityResolver(res);
		FilterChainSpec spec = PipelineEnvironment.getDefaultPipelineBuilder().buildPipeline(pipeline);
		FilterChain fc = spec.instantiate(cxt);
		fc.execute();
	}
	
}
