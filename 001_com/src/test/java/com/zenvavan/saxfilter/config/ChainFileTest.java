/*
 * Tests how chain files are found and how relative URIs inside them resolve. FilterChainTestRunner
 * runs the annotated pipeline and checks its output by XPath, and the test then inspects what the
 * Recorder filters were given. Recorder.made is static and keyed by filter id, so a lookup sees
 * the Recorder most recently initialized under that id. Failure cases go through
 * Chains.assertFails, which compares the exception message with the bundle text for a key and its
 * arguments.
 */
package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConfig;
import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.XPathNamespace;
import com.zenvavan.saxfilter.test.XPathTest;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Chain files, where they are found, and what their relative URIs point to. */
@RunWith(FilterChainTestRunner.class)
@XPathNamespace(prefix = "t", uri = "urn:t")
public class ChainFileTest {

	/**
	 * Reads one parameter from the map the named Recorder received in init; the lookup throws
	 * NullPointerException if no Recorder registered under that id.
	 */
	private static Object recorded(String filterId, String param) {
		return Recorder.made.get(filterId).params.get(param);
	}

	@Test
	@Pipeline("classpath:chain/located.xml")
	@XPathTest(value = "count(/t:doc/marked)", expectedNum = 2)
	public void relativeUrisResolveAgainstXmlBaseOrTheChain() throws Exception {
		// Expected URIs are resolved against the chain's actual class-path location, so the
		// assertions hold wherever the test resources end up.
		URI chain = getClass().getResource("/chain/located.xml").toURI();
		assertEquals(chain.resolve("sub/x.xml"), recorded("inner", "uri"));
		assertEquals(chain.resolve("sub/x.xml"), recorded("based", "uri"));
		// A pipeline value arrives as a PipelineConfig and is compared by its URI.
		assertEquals(chain.resolve("sub/inner.xml"), ((PipelineConfig)recorded("based", "pipeline")).getUri());
		assertEquals(chain.resolve("other/x.xml"), recorded("based", "own"));
		assertEquals(chain.resolve("x.xml"), recorded("unbased", "uri"));
	}

	@Test
	@Pipeline("filterchain:chain/found")
	@XPathTest(value = "count(/t:doc/t:item)", expectedNum = 2)
	public void filterchainUriNamesAChainUnderMetaInf() throws Exception {
		// The Recorder from the annotated run is kept so the second run can be shown to register a
		// new one under the same id.
		Recorder first = Recorder.made.get("found");
		// With a leading slash and an .xml suffix, this names the same chain as the annotation's
		// filterchain:chain/found.
		new PipelineBuilder().runPipeline("filterchain:/chain/found.xml", null, null);
		assertNotSame(first, Recorder.made.get("found"));
	}

	@Test
	public void chainNotFound() throws Exception {
		// The message argument is the URI exactly as written, not a resolved form.
		Chains.assertFails("filterchain:chain/none", "FILTER_CHAIN_NOT_FOUND", "filterchain:chain/none");
		Chains.assertFails("classpath:/chain/none.xml", "FILTER_CHAIN_NOT_FOUND", "classpath:/chain/none.xml");
		// named inside a chain file
		Chains.assertFails(Chains.write("<filters><include href='filterchain:chain/none'/></filters>"), "FILTER_CHAIN_NOT_FOUND",
			"filterchain:chain/none");
		Chains.assertFails(Chains.write("<filters><xsl href='classpath:/nosuch.xsl'/></filters>"), "FILTER_CHAIN_NOT_FOUND",
			"classpath:/nosuch.xsl");
	}

	@Test
	public void chainThatCannotBeParsed() throws Exception {
		String chain = Chains.write("<filters>");
		Chains.assertFails(chain, "ERROR_PARSING_FILTER_CHAIN_FILE", chain);
		// A readable XML file that is not a chain fails to parse, and its message carries the
		// resolved file URI, not the classpath: string that was given.
		URI notAChain = getClass().getResource("/chain/input.xml").toURI();
		Chains.assertFails("classpath:chain/input.xml", "ERROR_PARSING_FILTER_CHAIN_FILE", notAChain);
	}
}
