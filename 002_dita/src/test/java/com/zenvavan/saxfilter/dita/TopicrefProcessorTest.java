package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.helpers.TopicStoreImpl;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.util.Collections;

import org.junit.Test;

/**
 * Job 22: publish.xml writes each topicref's topic, merged into its topicref, to the topic store.
 */
public class TopicrefProcessorTest {

	@Test
	public void writesContextualisedTopics() throws Exception {
		TopicStoreImpl store = new TopicStoreImpl(new MemoryBufferStorage());
		BufferRegion map = DitaChains.run("publish.xml", Collections.emptyMap(),
				Collections.singletonMap("topicStore", store));
		assertTrue(store.exists("t1") && store.exists("t12"));
		assertTrue(DitaChains.stored(store, "t2").xpathBool("/topicref[@id='t2']/topic[@id='t2']"));
		assertEquals("Extras", DitaChains.stored(store, "topichead").xpathString("/topichead/topic/title"));
		assertTrue(map.xpathBool("//topicref[@id='t2']/topic[@id='t2']"));
	}
}
