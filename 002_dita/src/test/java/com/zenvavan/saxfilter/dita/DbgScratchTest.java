package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.test.*;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:dita-a/dbg.xml")
@PipelineParam(name = "map", classpath = "/dita-a/map.ditamap")
public class DbgScratchTest {
	@Test
	public void dbg() throws Exception {
		FilterChainTestRunner.printResult();
	}
}
