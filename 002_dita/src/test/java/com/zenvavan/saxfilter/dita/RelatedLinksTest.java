/*
 * Runs gather-links.xml over map.ditamap into shared memory storage before each test, then uses
 * inject-links.xml to add those links to one topic for a given topicref id. The tests check which
 * links arrive, where the wrapper goes, and that generated links can be stripped again.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;
import org.junit.Test;

public class RelatedLinksTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets empty storage that gather()
	 * then fills.
	 */
	private MemoryBufferStorage links = DitaB.kept();

	@Before
	public void gather() throws Exception {
		DitaB.run("gather-links.xml", "input", DitaB.uri("map.ditamap"), "links", links);
	}

	/**
	 * Fixed name/value pairs come first, and any extra pairs, such as "strip", true, are appended
	 * after them.
	 */
	private BufferRegion inject(String topic, String topicrefId, Object... more) throws Exception {
		return DitaB.run("inject-links.xml",
				ArrayUtils.addAll(new Object[] {"input", DitaB.uri(topic), "links", links, "topicrefId", topicrefId}, more));
	}

	@Test
	public void relationshipTableAndHierarchyLinksInjected() throws Exception {
		// A TreeSet sorts the keys, so the string does not depend on the storage's key order.
		assertEquals("[tr1, tr2, tr3, tr4]", new TreeSet<String>(links.getKeys()).toString());
		BufferRegion out = inject("t2.dita", "tr2");
		assertEquals("http://example.org/ t1.dita t3.dita", out.xpathString("string-join(/topic/related-links/link/@href, ' ')"));
		assertEquals("parent:One friend:", out.xpathString("string-join(//link[@role]/concat(@role, ':', linktext), ' ')"));
	}

	@Test
	public void linksGoBeforeNestedTopicInNewWrapper() throws Exception {
		BufferRegion out = inject("t3.dita", "tr3");
		assertEquals("t2.dita", out.xpathString("/topic/related-links[following-sibling::topic]/link/@href"));
	}

	@Test
	public void generatedLinksRemoved() throws Exception {
		// With strip set, only the external link is expected to remain, and the links that came
		// from the map are removed.
		BufferRegion out = inject("t2.dita", "tr2", "strip", true);
		assertEquals("http://example.org/", out.xpathString("string-join(//link/@href, ' ')"));
	}
}
