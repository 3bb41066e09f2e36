package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import org.junit.Test;

/**
 * Job 24: conref, conkeyref and coderef resolved in each topic by ConrefResolver and
 * CoderefResolver.
 */
public class ConrefTest {

	@Test
	public void replacesConrefsAndInsertsCode() throws Exception {
		BufferRegion t1 = DitaChains.stored(DitaChains.publish("conref"), "t1");
		assertEquals("Shared text", t1.xpathString("//p[@id='c1']"));
		assertEquals("Shared text", t1.xpathString("//p[@id='c2']"));
		assertEquals("int x = 1;\n", t1.xpathString("//pre[@id='code']"));
	}
}
