package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import org.junit.Test;

/**
 * Job 26: ids made unique and xrefs contextualised by IdUniqerator and XrefIdResolver, then
 * turned into local references by LinkToIDRef.
 */
public class LinkTest {

	@Test
	public void makesIdsUniqueAndContextualisesXrefs() throws Exception {
		DitaChains chains = new DitaChains("links");
		BufferRegion map = chains.run("publish.xml");
		assertEquals("puckditaxref:t2#shared", chains.stored("t1").xpathString("//xref/@href"));
		assertEquals("Shared text", map.xpathString("//topicref[@id='t2']/topic//p[@id='shared']"));
		assertEquals("#shared", map.xpathString("//topicref[@id='t1']/topic//xref/@href"));
		assertEquals(2, map.xpathNum("count(//topic[title = 'One'])"), 0);
		assertEquals(0, map.xpathNum("count(//@id[. = preceding::*/@id or . = ../ancestor::*/@id])"), 0);
	}
}
