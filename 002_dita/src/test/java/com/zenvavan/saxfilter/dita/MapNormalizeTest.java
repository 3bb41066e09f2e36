/*
 * Runs normalize.xml over map.ditamap and checks the result with one XPath. It also configures a
 * SubMapAttributeMerger from parameters the way a chain does and feeds it one topicref.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A map run through MapPuller and the normalising filters of normalize.xml.
 */
@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:dita-a/normalize.xml")
@PipelineParam(name = "map", classpath = "/dita-a/map.ditamap")
public class MapNormalizeTest {

	/**
	 * The map must be marked normalised, with no topicgroup or keydef left. t2 must be nested
	 * under t1 with its href resolved into dita-a. There must be exactly four topicrefs outside
	 * reltables, and the topichead must have its id.
	 */
	@Test
	@XPathTest("/map[@outputclass='normalised'] and not(//topicgroup) and not(//keydef)"
			+ " and //topicref[@id='t1']/topicref[@id='t2' and contains(@href, '/dita-a/t2.dita')]"
			+ " and //topicref[@id='t12'] and count(//topicref[not(ancestor::reltable)]) = 4 and //topichead[@id='topichead']")
	public void expandsSubmapsAndGivesIds() {
	}

	@Test
	public void mergerConfiguredByParametersMergesAudience() throws Exception {
		// refAttrs maps an attribute name to the value merged into it.
		SubMapAttributeMerger merger = DitaB.configured(new SubMapAttributeMerger(),
				"refAttrs", Collections.singletonMap("audience", "admin"));
		// Both audience tokens must be present; two contains checks avoid relying on their order.
		assertTrue(DitaB.filter(merger, "<topicref class='- map/topicref ' audience='user'/>", new DitaB.Messages())
				.xpathBool("/topicref[contains(@audience, 'admin') and contains(@audience, 'user')]"));
	}
}
