/*
 * Runs topic.xml with job "conref" over ranges.dita. It checks the text each conref range pulls in
 * and the warnings and errors the chain reports, in the order it reports them. A second test feeds
 * a coderef straight to a CoderefResolver.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import java.util.Arrays;

import org.junit.Test;

/**
 * ConrefResolver's conref ranges (conrefend) and the messages of the ranges and files it can't
 * use, with CoderefResolver's for a missing code file, over ranges.dita.
 */
public class ConrefRangeTest {

	/**
	 * JUnit builds a new instance for each test method, so messages starts empty in each test.
	 */
	private final DitaChains chains = new DitaChains("conref");

	@Test
	public void pullsRangesAndReportsTheOnesItCantUse() throws Exception {
		BufferRegion topic = chains.runTopic("ranges.dita");
		assertEquals("ABCD", topic.xpathString("//ol[@id='range']"));
		assertEquals("CD", topic.xpathString("//ol[@id='back']"));
		// Ranges the resolver can't use still give text, and the warnings below name each reason.
		assertEquals("A", topic.xpathString("//ol[@id='gone']"));
		assertEquals("A", topic.xpathString("//ol[@id='deep']"));
		// With no conref file, the element keeps its own content and the chain reports an error
		// rather than a warning.
		assertEquals("kept", topic.xpathString("//p[@id='nofile']"));
		// The coderef to the missing code file stays in the output.
		assertEquals(1, topic.xpathNum("count(//pre[@id='nocode']/coderef)"), 0);
		// the postprocessor makes the hrefs of every loaded target absolute, a conref's inside another's too
		assertEquals(DitaChains.resource("t1.dita").toString(), topic.xpathString("//p[@id='nested']//xref/@href"));
		// Paths in the messages are resolved against ranges.dita's URI.
		assertEquals(Arrays.asList(
				"warning: Conref end \"#r/a\" is before start \"#r/c\"",
				"warning: Unable to find conref end \"#r/zz\"",
				"warning: Conref end \"#r/d\" is not at the same depth as conref start \"#r/a\"",
				"error: Unable to find conref file \"" + DitaChains.resource("ranges.dita").resolve("none.dita") + "\"",
				"warning: Failed to resolve coderef to \"" + DitaChains.resource("ranges.dita").resolve("missing.txt") + "\""),
				chains.messages);
	}

	@Test
	public void keepsACoderefItCantRead() throws Exception {
		CoderefResolver resolver = new CoderefResolver();
		// The entity resolver returns null for every id. With href code.txt, the test expects the
		// coderef kept and one message.
		resolver.setEntityResolver((publicId, systemId) -> null);
		DitaB.Messages messages = new DitaB.Messages();
		BufferRegion out = DitaB.filter(resolver, "<pre class='+ topic/pre pr-d/codeblock '>"
				+ "<coderef class='+ topic/xref pr-d/coderef ' href='code.txt'/></pre>", messages);
		assertEquals(1, out.xpathNum("count(/pre/coderef)"), 0);
		// DitaB.Messages keeps the bare message, without DitaChains' "warning: " prefix.
		assertEquals(Arrays.asList("Failed to resolve coderef to \"code.txt\""), messages.list);
	}
}
