package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import java.util.Arrays;

import org.junit.Test;

/**
 * publish.xml over errors.ditamap, whose first topic doesn't exist: TopicRepositoryPopulator
 * warns and stores nothing, TopicrefProcessor warns and leaves a topicgroup in its place.
 */
public class MissingTopicTest {

	@Test
	public void replacesAMissingTopicByATopicgroup() throws Exception {
		DitaChains chains = new DitaChains("none");
		chains.params.put("map", DitaChains.resource("errors.ditamap"));
		BufferRegion map = chains.run("publish.xml");
		String gone = DitaChains.resource("t2.dita").resolve("gone.dita").toString();
		assertEquals(gone, map.xpathString("/map/topicgroup[@id='gone']/@*[local-name() = 'href']"));
		assertTrue(map.xpathBool("/map/topicref[@id='t2']/topic"));
		assertEquals(Arrays.asList("warning: Could not load \"" + gone + "\"",
				"warning: Ignoring missing topic \"" + gone + "\""), chains.messages);
	}
}
