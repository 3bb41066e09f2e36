/*
 * Tests ReferenceFixer, which rewrites reference attributes such as href. One annotated test runs
 * the fix-refs pipeline and checks the results with XPath. Three direct tests go through fix(),
 * which filters a one-xref topic and checks both the rewritten href and the single message it must
 * report. The direct tests cover a resolver that returns a relative URI, a resolver that throws,
 * and same-topic shorthand against a relative base.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathNamespace;
import com.zenvavan.saxfilter.test.XPathTest;
import com.zenvavan.saxfilter.test.XPathTests;

import java.net.URI;
import java.util.Arrays;

import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FilterChainTestRunner.class)
public class ReferenceFixerTest {

	@Test
	@Pipeline("classpath:/dita-b/fix-refs.xml")
	@PipelineParam(name = "input", classpath = "/dita-b/t1.dita")
	@XPathNamespace(prefix = "puckdita", uri = MarkupNames.PUCK_DITA_NS)
	@XPathTests({
		// The patterns accept a file: or a jar: URI because the classpath resource may sit in a
		// directory or a jar. The puckdita:href copy keeps the classpath: form. The image href
		// stays "pic.png", so only xref hrefs are expected to change.
		@XPathTest("matches(//xref[. = 'Three']/@href, '^(file|jar):.*/dita-b/t3.dita$')"),
		@XPathTest(value = "//xref[. = 'Three']/@puckdita:href", expectedStr = "classpath:/dita-b/t3.dita"),
		@XPathTest("matches((//xref)[1]/@href, '^file:.*/dita-b/t2.dita$')"),
		@XPathTest(value = "//image/@href", expectedStr = "pic.png")
	})
	public void fixesReferencesThroughResolver() {
	}

	/**
	 * Registers href with no namespace as the only reference attribute. Comparing the message list
	 * with a one-element list means that zero or several messages fail the test, just like a wrong
	 * text.
	 */
	private static String fix(URI base, URIResolver resolver, String href, String expectedMessage) throws Exception {
		ReferenceFixer fixer = new ReferenceFixer(base);
		fixer.addReferenceAttr(null, new MarkupName("href"), resolver);
		DitaB.Messages messages = new DitaB.Messages();
		BufferRegion out = DitaB.filter(fixer, "<topic class='- topic/topic ' id='t1'><xref class='- topic/xref ' href='"
				+ href + "'/></topic>", messages);
		assertEquals(Arrays.asList(expectedMessage), messages.list);
		return out.xpathString("//xref/@href");
	}

	@Test
	public void relativeResolverResultIsKeptWithWarning() throws Exception {
		// The base is null, so the relative "x/a.dita" from the resolver cannot be made absolute.
		// It is expected to be kept as it is, with a warning that names both the returned value
		// and the original href.
		assertEquals("x/a.dita", fix(null, (h, b) -> new StreamSource("x/a.dita"), "a.dita",
				Stringlib.T("RESOLVER_RETURNED_RELATIVE_URI", new Object[] {"x/a.dita", "a.dita"})));
	}

	@Test
	public void failingResolverFallsBackToBase() throws Exception {
		// Every call throws, so fix() must fall back to the base: "a.dita" against
		// file:/base/t1.dita gives file:/base/a.dita, with INVALID_URI naming the href.
		URIResolver failing = (h, b) -> {
			throw new TransformerException("no");
		};
		assertEquals("file:/base/a.dita", fix(new URI("file:/base/t1.dita"), failing, "a.dita",
				Stringlib.T("INVALID_URI", new Object[] {"a.dita"})));
	}

	@Test
	public void sameTopicShorthandAgainstRelativeBaseStaysRelative() throws Exception {
		// No resolver is given. The expected value shows "#./s1" expanded with the enclosing
		// topic's id t1 into "docs/t1.dita#t1/s1". Since the base "docs/t1.dita" has no scheme,
		// the result stays relative and is reported as unresolvable.
		assertEquals("docs/t1.dita#t1/s1", fix(new URI("docs/t1.dita"), null, "#./s1",
				Stringlib.T("CANT_RESOLVE_RELATIVE_URI", new Object[] {"docs/t1.dita#t1/s1"})));
	}
}
