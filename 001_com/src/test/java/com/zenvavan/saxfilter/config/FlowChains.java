package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;

import java.io.StringWriter;

/**
 * Runs the chain files of src/test/resources/flow as a user does, through PipelineBuilder.
 */
final class FlowChains {

	private FlowChains() {
	}

	/** Runs flow/{chain} with the given context; returns what its serializer wrote to "out". */
	static String run(String chain, PipelineContext cxt) throws Exception {
		StringWriter out = new StringWriter();
		cxt.addParameter("out", out);
		new PipelineBuilder().buildPipeline("classpath:/flow/" + chain).instantiate(cxt).execute();
		return body(out);
	}

	/** What was written, without its XML declaration and with white space collapsed. */
	static String body(Object out) {
		return out.toString().replaceFirst("^<\\?xml[^>]*>", "").replaceAll("\\s+", " ").replace("> <", "><").trim();
	}

	/** Runs flow/{chain} with the given parameter name/value pairs. */
	static String run(String chain, Object... params) throws Exception {
		PipelineContext cxt = new PipelineContext();
		cxt.addParameters(params);
		return run(chain, cxt);
	}

	/** Asserts that running flow/{chain} fails with the given message. */
	static void assertFails(String message, String chain, Object... params) throws Exception {
		try {
			run(chain, params);
			fail("expected: " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
