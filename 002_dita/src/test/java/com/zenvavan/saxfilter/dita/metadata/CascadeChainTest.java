/*
 * Runs cascade.xml over map.ditamap and checks with one XPath that metadata and attributes pass
 * down to child topicrefs and into relationship table cells.
 */
package com.zenvavan.saxfilter.dita.metadata;

import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathTest;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Metadata and attributes cascaded through cascade.xml.
 */
@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:dita-a/cascade.xml")
@PipelineParam(name = "map", classpath = "/dita-a/map.ditamap")
public class CascadeChainTest {

	/**
	 * The child topicref is expected to gather all three audience values and format "dita", and
	 * both authors in its topicmeta. Only the first relcell gets an audience.
	 */
	@Test
	@XPathTest("/map/topicref[1]/topicref[contains(@audience, 'admin') and contains(@audience, 'ops')"
			+ " and contains(@audience, 'user') and @format = 'dita']"
			+ "/topicmeta[author = 'Ann' and author = 'Bob']"
			+ " and //relcell[1]/@audience = 'admin' and not(//relcell[2]/@audience)")
	public void cascadesMetadataAndAttributes() {
	}
}
