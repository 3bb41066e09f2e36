package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.helpers.NOOPTopicStore;

import org.junit.Test;

/**
 * Job 22: publish.xml writes each topicref's topic, merged into its topicref, to the topic store.
 */
public class TopicrefProcessorTest {

	@Test
	public void writesContextualisedTopics() throws Exception {
		DitaChains chains = new DitaChains("none");
		BufferRegion map = chains.run("publish.xml");
		assertTrue(chains.processed.exists("t1") && chains.processed.exists("t12"));
		assertTrue(chains.stored("t2").xpathBool("/topicref[@id='t2']/topic[@id='t2']"));
		assertEquals("Two, part", chains.stored("t2sub").xpathString("normalize-space(/topicref[@id='t2sub'])"));
		assertEquals("Extras", chains.stored("topichead").xpathString("/topichead/topic/title"));
		assertTrue(map.xpathBool("//topicref[@id='t2']/topic[@id='t2']"));
	}

	@Test
	public void topicThreadsGiveTheUnthreadedResult() throws Exception {
		DitaChains serial = new DitaChains("none");
		DitaChains threaded = new DitaChains("none");
		threaded.params.put("topicThreads", 2);
		assertEquals(serial.run("publish.xml").toXML(), threaded.run("publish.xml").toXML());
		assertEquals(serial.stored("t1").toXML(), threaded.stored("t1").toXML());
	}

	@Test
	public void mergesTopicsIntoTheMapWithoutAStore() throws Exception {
		DitaChains chains = new DitaChains("none");
		chains.params.put("topicStoreClass", NOOPTopicStore.class.getName());
		assertTrue(chains.run("publish.xml").xpathBool("//topicref[@id='t2']/topic[@id='t2']"));
		assertFalse(chains.processed.exists("t2"));
	}
}
