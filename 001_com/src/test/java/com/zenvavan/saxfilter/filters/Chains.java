package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;

import java.io.StringWriter;

import org.apache.commons.lang3.ArrayUtils;
import org.xml.sax.SAXException;

/**
 * Runs the test chains of src/test/resources/filters/ the way users run them.
 */
public final class Chains {

	/** The test data folder, as a path relative to the module. */
	public static final String DIR = "src/test/resources/filters/";

	private static final PipelineBuilder BUILDER = new PipelineBuilder();

	private Chains() {
	}

	/**
	 * Runs classpath:filters/chain with the name/value pairs as context parameters and, unless they
	 * name a "file", "out" bound to a writer; returns what was written to it.
	 */
	public static String run(String chain, Object... params) throws SAXException {
		StringWriter out = new StringWriter();
		PipelineContext cxt = new PipelineContext();
		cxt.addParameters(params);
		if (cxt.getPipelineParameter("file") == null)
			cxt.addParameter("out", out);
		BUILDER.buildPipeline("classpath:filters/" + chain).instantiate(cxt).execute();
		return out.toString();
	}

	/** Replays the markup through pipe.xml's step of that name. */
	public static String pipe(String xml, String step, Object... params) throws SAXException {
		return run("pipe.xml", ArrayUtils.addAll(params, "region", BufferRegion.fromXML(xml), "step", step));
	}
}
