/*
 * Runs flow/fork.xml with three branch writers and checks that the main line and each branch
 * receive the same document, each adding its own marker element.
 */
package com.zenvavan.saxfilter.config;

import static com.zenvavan.saxfilter.config.FlowChains.body;
import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

/**
 * The stream branches through a fork entry and a filters.Fork filter (flow/fork.xml).
 */
public class ForkTest {

	@Test
	public void everyBranchAndTheMainLineGetTheDocument() throws Exception {
		StringWriter out1 = new StringWriter(), out2 = new StringWriter(), out3 = new StringWriter();
		assertEquals("<doc>hi<!--c--><main/></doc>", FlowChains.run("fork.xml", "out1", out1, "out2", out2, "out3", out3));
		assertEquals("<doc>hi<!--c--><one/></doc>", body(out1));
		// Branch two adds no element, so only the shared content shows.
		assertEquals("<doc>hi<!--c--></doc>", body(out2));
		assertEquals("<doc>hi<!--c--><three/></doc>", body(out3));
	}
}
