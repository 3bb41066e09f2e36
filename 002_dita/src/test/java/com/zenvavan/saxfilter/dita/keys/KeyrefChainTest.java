package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.PipelineParams;
import com.zenvavan.saxfilter.test.XPathTest;
import com.zenvavan.saxfilter.test.XPathTests;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A keyref resolved through a KeySpaceResource, which runs the keyspace-constructor chain
 * (filterchain:/dita/keyspace-constructor.xml) over the map.
 */
@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:dita-a/topic.xml")
@PipelineParams({
	@PipelineParam(name = "map", classpath = "/dita-a/map.ditamap"),
	@PipelineParam(name = "uri", classpath = "/dita-a/t1.dita"),
	@PipelineParam(name = "job", string = "keyref")})
public class KeyrefChainTest {

	@Test
	@XPathTests({
		@XPathTest(value = "//p[@id='p1']/keyword/xref[contains(@href, '/dita-a/t2.dita')]", expectedStr = "Widget"),
		// The key definition's puckdita:href is not copied to the keyword.
		@XPathTest(value = "count(//p[@id='p1']/keyword/@*)", expectedNum = 2)})
	public void resolvesKeyrefFromRootScope() {
	}
}
