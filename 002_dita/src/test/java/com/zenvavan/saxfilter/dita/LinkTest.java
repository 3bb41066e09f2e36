package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.helpers.XrefIdUnresolver;

import org.junit.Test;

/**
 * Ids made unique and xrefs contextualised by IdUniqerator and XrefIdResolver, then
 * turned into local references by LinkToIDRef, or back into the original ones by XrefIdUnresolver.
 */
public class LinkTest {

	@Test
	public void makesIdsUniqueAndContextualisesXrefs() throws Exception {
		DitaChains chains = new DitaChains("links");
		BufferRegion map = chains.run("publish.xml");
		BufferRegion stored = chains.stored("t1");
		assertEquals("puckditaxref:t2#shared", stored.xpathString("//p[@id='x1']/xref/@href"));
		// The xref that names its topicref loses that attribute.
		assertEquals("puckditaxref:t2#p12", stored.xpathString("//p[@id='x2']/xref/@href"));
		assertEquals(0, stored.xpathNum("count(//@*[local-name() = 'topicrefId'])"), 0);
		assertEquals("p12", map.xpathString("//topicref[@id='t2']/topic//p[. = 'Second']/@id"));
		assertEquals("Shared text", map.xpathString("//topicref[@id='t2']/topic//p[@id='shared']"));
		assertEquals("#shared", map.xpathString("//topicref[@id='t1']/topic//xref/@href"));
		assertEquals(2, map.xpathNum("count(//topic[title = 'One'])"), 0);
		XrefIdUnresolver unresolver = new XrefIdUnresolver();
		SAXEventBuffer t1 = new SAXEventBuffer();
		unresolver.setOutput(t1);
		chains.processed.send("t1", unresolver, 0);
		assertEquals(DitaChains.resource("t2.dita") + "#t2/shared",
				new BufferRegion(t1.getBuffer()).xpathString("//p[@id='x1']/xref/@href"));
		assertEquals(0, map.xpathNum("count(//@id[. = preceding::*/@id or . = ../ancestor::*/@id])"), 0);
	}
}
