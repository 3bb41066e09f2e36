/*
 * Runs publish.xml with job "conref" and reads topic t1 back from the processed store. It checks
 * that both conrefs got the shared text and the coderef got the code file's text, trailing newline
 * included.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import org.junit.Test;

/**
 * Conref, conkeyref and coderef resolved in each topic by ConrefResolver and
 * CoderefResolver.
 */
public class ConrefTest {

	@Test
	public void replacesConrefsAndInsertsCode() throws Exception {
		DitaChains chains = new DitaChains("conref");
		chains.run("publish.xml");
		BufferRegion t1 = chains.stored("t1");
		assertEquals("Shared text", t1.xpathString("//p[@id='c1']"));
		assertEquals("Shared text", t1.xpathString("//p[@id='c2']"));
		assertEquals("int x = 1;\n", t1.xpathString("//pre[@id='code']"));
	}
}
