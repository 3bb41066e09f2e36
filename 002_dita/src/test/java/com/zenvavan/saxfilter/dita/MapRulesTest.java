package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathTest;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * normalize.xml over rules.ditamap: ids and formats of references that aren't local topics, a map
 * reference that isn't expanded, a branch of a submap, and a submap whose root opens a key scope.
 */
@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:dita-a/normalize.xml")
@PipelineParam(name = "map", classpath = "/dita-a/rules.ditamap")
public class MapRulesTest {

	@Test
	@XPathTest("//topicref[@id='external-page' and @scope='external' and @format='html']"
			+ " and //topicref[@id='map-sub' and @keyref='k']"
			+ " and //processing-instruction('startSubmapKeyscope.puck.saxfilter') = 'lib'"
			+ " and //keydef[@id='t1']/following::processing-instruction('endSubmapKeyscope.puck.saxfilter')"
			+ " and //topicref[@id='hoebranch' and count(*) = 1]/following-sibling::keydef")
	public void namesAndExpandsReferences() {
	}
}
