/*
 * Checks that populate.xml fills three shared resources: topic storage keyed by topic URI string,
 * a lookup from topic URI to its first topic id, and the topicrefs in MapProcessingInfo. A second
 * test reuses one configured populator with two threads for two maps.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * populate.xml stores each topic the map names under its URI, the id of its first topic,
 * and the map's topicrefs.
 */
public class TopicRepositoryTest {

	@Test
	public void storesTopicsByUri() throws Exception {
		MemoryBufferStorage topics = new MemoryBufferStorage();
		Map<URI, String> topicIdLookup = new HashMap<>();
		// The chain reads its resources from this map by name, so each must be put before run().
		DitaChains chains = new DitaChains("none");
		chains.resources.put("topics", topics);
		chains.resources.put("topicIdLookup", topicIdLookup);
		MapProcessingInfo mapInfo = new MapProcessingInfo();
		chains.resources.put("mapInfo", mapInfo);
		chains.run("populate.xml");

		URI t2 = DitaChains.resource("t2.dita");
		assertEquals("t2", topicIdLookup.get(t2));
		// Exactly two topic URIs are expected in the lookup.
		assertEquals(2, topicIdLookup.size());
		assertTrue(topics.exists(t2.toString()));
		// A reference to t2's inner topic t2sub is expected to find the topicref with id t2sub.
		assertEquals("t2sub", mapInfo.findTopicrefTo(new DITAReference(t2 + "#t2sub")));
		assertTrue(topics.exists(DitaChains.resource("t1.dita").toString()));
	}

	@Test
	public void populatesASecondMapWithItsOwnThreads() throws Exception {
		Map<URI, String> topicIdLookup = new HashMap<>();
		TopicRepositoryPopulator populator = DitaB.configured(new TopicRepositoryPopulator(), "mapInfo", new MapProcessingInfo(),
				"topicStorage", new MemoryBufferStorage(), "topicIdLookup", topicIdLookup, "topicProcessingThreads", 2);
		// Each fed map has one topicref whose id is the file name and whose href is the absolute
		// resource URI.
		for (String t : new String[] {"t1.dita", "t2.dita"})
			DitaB.feed(populator, "<map class='- map/map '><topicref class='- map/topicref ' id='" + t + "' href='" + DitaChains.resource(t) + "'/></map>");
		assertEquals(2, topicIdLookup.size());
	}
}
