/*
 * Runs xtr.xml over t3.dita, which has a nested topic from sub/t3a.dita. Elements get xtrc
 * counters, and the topic roots get xtrf source files.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathTest;
import com.zenvavan.saxfilter.test.XPathTests;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FilterChainTestRunner.class)
public class XTRTest {

	@Test
	@Pipeline("classpath:/dita-b/xtr.xml")
	@PipelineParam(name = "input", classpath = "/dita-b/t3.dita")
	@XPathTests({
		// The counters restart at 1 for the nested topic. Only the two topic roots carry xtrf, and
		// each names its own file.
		@XPathTest(value = "string-join(//@xtrc, ' ')", expectedStr = "topic:1 title:1 body:1 p:1 topic:1 title:1"),
		@XPathTest(value = "string-join(//*[@xtrf]/@id, ' ')", expectedStr = "t3 t3a"),
		@XPathTest("ends-with(/topic/@xtrf, '/dita-b/t3.dita') and ends-with(/topic/topic/@xtrf, '/dita-b/sub/t3a.dita')")
	})
	public void xtrWrittenAndMinified() {
	}
}
