/*
 * Checks chain inclusion: an included chain receiving parameters and anchor injections, the effect
 * of passCurrentContext, debug-only injections in a debug context, and the error for an include
 * without an href. Recorder.made is static and keyed by filter id, so the tests read the Recorders
 * registered by the included chain.
 */
package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.XPathNamespace;
import com.zenvavan.saxfilter.test.XPathTest;
import com.zenvavan.saxfilter.test.XPathTests;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Chains that include chains, with parameters and filters injected at anchors. */
@RunWith(FilterChainTestRunner.class)
@XPathNamespace(prefix = "t", uri = "urn:t")
public class IncludeTest {

	@Test
	@Pipeline("classpath:chain/compose.xml")
	@XPathTests({ @XPathTest(value = "/t:doc/@part", expectedStr = "given"),
		@XPathTest(value = "/t:doc/@injected", expectedStr = "in"),
		@XPathTest(value = "/t:doc/@debugInjected", expectedBool = false) })
	public void includedChainGetsParametersAndInjections() {
		// without passCurrentContext the parameters of the including chain are not seen
		assertNull(Recorder.made.get("part").params.get("seen"));
	}

	@Test
	public void passCurrentContextAndDebugInjection() throws Exception {
		String chain = Chains.write("<chain-parameters><chain-parameter id='greeting'><string>hi</string></chain-parameter>"
			+ "</chain-parameters><filters><include href='classpath:chain/sub/part.xml' passCurrentContext='true'>"
			+ "<anchor-injection anchor='debugSlot' debugOnly='true'><filter id='debugInjected' class='"
			+ Recorder.class.getName() + "'/></anchor-injection></include></filters>");
		// Cleared so the not-null check below cannot be met by a Recorder left over from another
		// test.
		Recorder.made.clear();
		PipelineContext context = new PipelineContext();
		context.setDebug(true);
		// Instantiating alone runs every filter's init, which is enough for the Recorders to
		// register; execute is not called.
		new PipelineBuilder().buildPipeline(chain).instantiate(context);
		Recorder part = Recorder.made.get("part");
		assertEquals("hi", part.params.get("seen"));
		// Passing the context gives "seen" the including chain's greeting, while the label still
		// comes out as "default".
		assertEquals("default", part.text());
		assertNotNull(Recorder.made.get("debugInjected"));
	}

	@Test
	public void includeWithoutHref() throws Exception {
		String chain = Chains.write("<filters><anchor id='a'/><include/></filters>");
		// The include comes after the anchor, so the message calls it entry 2, counting from 1.
		assertEquals(String.format("Null href on inclusion (entry 2 in pipeline \"%s\")", chain), Chains.failure(chain));
	}
}
