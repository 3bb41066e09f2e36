package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.helpers.TopicStoreImpl;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.util.Collections;

import org.junit.Test;

/**
 * Job 26: ids made unique and xrefs contextualised by IdUniqerator and XrefIdResolver, then
 * turned into local references by LinkToIDRef.
 */
public class LinkTest {

	@Test
	public void makesIdsUniqueAndContextualisesXrefs() throws Exception {
		TopicStoreImpl store = new TopicStoreImpl(new MemoryBufferStorage());
		BufferRegion map = DitaChains.run("publish.xml", Collections.singletonMap("job", "links"),
				Collections.singletonMap("topicStore", store));
		assertEquals("puckditaxref:t2#shared", DitaChains.stored(store, "t1").xpathString("//xref/@href"));
		assertEquals("Shared text", map.xpathString("//topicref[@id='t2']/topic//p[@id='shared']"));
		assertEquals("#shared", map.xpathString("//topicref[@id='t1']/topic//xref/@href"));
		assertEquals(2, map.xpathNum("count(//topic[title = 'One'])"), 0);
		assertEquals(0, map.xpathNum("count(//@id[. = preceding::*/@id or . = ../ancestor::*/@id])"), 0);
	}
}
