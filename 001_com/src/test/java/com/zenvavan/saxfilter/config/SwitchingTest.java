/*
 * Runs flow/switch.xml and flow/switch-nodefault.xml through FlowChains to check how if/unless,
 * debugOnly, segments and switches pick the steps of a chain. It also calls
 * ConditionEvaluator.eval directly for blank and malformed conditions. Each step that runs writes
 * its own marker element, so the output shows in order which steps ran.
 */
package com.zenvavan.saxfilter.config;

import static com.zenvavan.saxfilter.config.FlowChains.assertFails;
import static com.zenvavan.saxfilter.config.FlowChains.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;

import org.junit.Test;

/**
 * If / unless, debugOnly, segment and switch in a chain file (flow/switch.xml).
 */
public class SwitchingTest {

	@Test
	public void choosesTheStepsOfAChain() throws Exception {
		// Mode a selects the if step, both segment steps and choice a.
		assertEquals("<doc>hi<!--c--><ifA/><seg1/><seg2/><choiceA/></doc>", run("switch.xml", "mode", "a"));
		// no mode: the segment is left out and the switch takes its default
		assertEquals("<doc>hi<!--c--><unlessA/><choiceB/></doc>", run("switch.xml"));
		// the segment's unless holds; choice c is empty
		assertEquals("<doc>hi<!--c--><unlessA/></doc>", run("switch.xml", "mode", "c"));
	}

	@Test
	public void debugOnlyStepsRunInADebugContext() throws Exception {
		PipelineContext cxt = new PipelineContext();
		// The debug flag is set on the context before the run so that debugOnly steps are
		// included.
		cxt.setDebug(true);
		cxt.addParameter("mode", "b");
		assertEquals("<doc>hi<!--c--><unlessA/><debug/><seg1/><seg2/><choiceB/></doc>", run("switch.xml", cxt));
	}

	@Test
	public void aValueThatMatchesNoChoiceFails() throws Exception {
		// Choice matching is case-sensitive: "A" is refused, while "a" works in the first test.
		assertFails("Invalid choice \"A\" for switch \"sw\"", "switch.xml", "mode", "A");
	}

	@Test
	public void noValueAndNoDefaultFails() throws Exception {
		assertFails("No choice specified for switch \"bare\": its parameter is unset and it has no default",
			"switch-nodefault.xml");
	}

	@Test
	public void blankConditionsPassAndAFailingIfSkipsTheUnless() {
		PipelineContext cxt = new PipelineContext();
		// Conditions that are blank or empty count as passing.
		assertTrue(ConditionEvaluator.eval(" ", "", false, cxt));
		// When the if condition is false, the malformed unless "(" is not evaluated, and no
		// exception is thrown.
		assertFalse(ConditionEvaluator.eval("false", "(", false, cxt));
	}

	@Test
	public void badConditionsFail() {
		assertBad("Invalid expression \"params[\"", "params[");
		// An expression that parses but cannot be evaluated gives a different message from one
		// that fails to parse.
		assertBad("Error evaluating condition \"nosuch == 1\"", "nosuch == 1");
	}

	private static void assertBad(String message, String condition) {
		try {
			ConditionEvaluator.eval(null, condition, false, new PipelineContext());
			fail(message);
		} catch (PipelineConstructionException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
