/*
 * Tests XSLT steps, both through the xsl.xml chain and by using the transformer and stylesheet
 * cache directly. Chain tests use the statically imported run helper, which returns the serialized
 * output of one run. Upper and Side are nested extension points: an XPath function and an output
 * URI resolver. Side writes every secondary result into one static writer that is never cleared,
 * so assertions on it only check containment.
 */
package com.zenvavan.saxfilter.config;

import static com.zenvavan.saxfilter.config.FlowChains.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.buffer.BufferGenerator;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.filters.XSLTransformer;
import com.zenvavan.saxfilter.filters.StylesheetCompilationException;
import com.zenvavan.saxfilter.helpers.BasicStylesheetCache;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.OutputURIResolver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * XSLT steps in a chain file (flow/xsl.xml).
 */
public class XslTest {

	/**
	 * A fresh folder per test; the cache test puts the stylesheet file whose modification time it
	 * changes here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void transformsWithClasspathStylesheetsAndHooks() throws Exception {
		// Bound to the "messages" parameter; after the run it holds the text the chain wrote
		// there, which must include "hi you".
		StringWriter messages = new StringWriter();
		// The expected result carries both a doctype that names hooks.dtd and upper-cased text, so
		// the hooks took part in producing the main output.
		assertEquals("<!DOCTYPE out SYSTEM \"hooks.dtd\"><out>YOU TAGGED</out>", run("xsl.xml", "tag", "tagged", "messages", messages));
		assertTrue(messages.toString(), messages.toString().contains("hi you"));
		// Side.OUT is static and shared by every run in the JVM, so the check is containment
		// rather than equality.
		assertTrue(Side.OUT.toString(), Side.OUT.toString().contains("<side/>"));
	}

	@Test
	public void aStylesheetNamedThroughTheEntityResolverIsFound() throws Exception {
		PipelineContext cxt = new PipelineContext();
		// The resolver answers only the urn:flow:mark system id, mapping it to the classpath
		// stylesheet; it returns null for any other id.
		cxt.setEntityResolver((publicId, systemId) -> "urn:flow:mark".equals(systemId)
			? new InputSource(XslTest.class.getResource("/flow/mark.xsl").toString()) : null);
		// The stylesheet parameter is a URN rather than a path, so the run can succeed only if the
		// context resolver is consulted.
		cxt.addParameters("tag", "first", "stylesheet", "urn:flow:mark");
		assertEquals("<doc>hi<!--c--><first/><step/></doc>", run("xsl.xml", cxt));
	}

	@Test
	public void aStylesheetThatFailsToCompileStopsTheRun() throws Exception {
		try {
			run("xsl.xml", "stylesheet", "classpath:/flow/bad.xsl");
			fail();
		} catch (PipelineExecutionException x) {
			// The compilation exception arrives wrapped inside the pipeline exception, so the loop
			// walks the cause chain down to it.
			Throwable c = x;
			while (!(c instanceof StylesheetCompilationException)) {
				c = c.getCause();
			}
			StylesheetCompilationException e = (StylesheetCompilationException) c;
			assertFalse(e.getErrors().isEmpty());
			// The message is rebuilt from the same resource key, the stylesheet href and the
			// errors joined by newlines, so it must list every compile error.
			assertEquals(Stringlib.T("ERROR_PARSING_STYLESHEET", "classpath:/flow/bad.xsl",
				String.join("\n", e.getErrors())), e.getMessage());
		}
	}

	@Test
	public void oneTransformerTakesASecondDocument() throws Exception {
		// Built and initialised by hand with an empty parameter map, outside any chain.
		XSLTransformer xsl = new XSLTransformer("classpath:/flow/mark.xsl");
		xsl.init("mark", new HashMap<>());
		SAXEventBuffer out = new SAXEventBuffer();
		xsl.setOutput(out);
		// The same transformer receives two complete documents one after the other, each from its
		// own generator.
		for (String doc : new String[] { "<a/>", "<b/>" }) {
			BufferGenerator gen = new BufferGenerator(BufferRegion.fromXML(doc));
			gen.setOutput(xsl);
			gen.execute();
		}
		// Both documents come out whole and in order, each with a step element added inside its
		// root, so the second document is not affected by the first.
		assertEquals("[startDocument, startElement: a, startElement: step, endElement: step, endElement: a, endDocument, "
				+ "startDocument, startElement: b, startElement: step, endElement: step, endElement: b, endDocument]",
				out.getBuffer().toString());
	}

	@Test
	public void theCacheDropsTheLeastRecentlyReadAndChangedFiles() throws Exception {
		// Compiled once; the same Templates object is cached under three keys, so assertSame
		// checks that the cached object itself comes back.
		Templates t = new TransformerFactoryImpl().newTemplates(new StreamSource(XslTest.class.getResource("/flow/mark.xsl").toString()));
		File f = tmp.newFile("a.xsl");
		// Dated a minute back so that the entry cached for this file counts as newer than the
		// file.
		f.setLastModified(System.currentTimeMillis() - 60000);
		// Room for two entries, so caching a third must evict one.
		BasicStylesheetCache cache = new BasicStylesheetCache(2);
		cache.cacheTemplates("urn:a", t);
		cache.cacheTemplates("urn:b", t);
		// Reading urn:a makes urn:b the least recently read; caching the file URI as a third entry
		// then evicts urn:b, and urn:a survives.
		cache.getTemplates("urn:a");
		cache.cacheTemplates(f.toURI().toString(), t);
		assertNull(cache.getTemplates("urn:b"));
		assertSame(t, cache.getTemplates("urn:a"));
		assertSame(t, cache.getTemplates(f.toURI().toString()));
		// The file is now newer than its cached entry, so the lookup gives null even though the
		// entry was never evicted for size.
		f.setLastModified(System.currentTimeMillis() + 60000);
		assertNull(cache.getTemplates(f.toURI().toString()));
	}

	/** t:upper(string): the argument in upper case. */
	public static class Upper extends ExtensionFunctionDefinition {
		@Override
		public StructuredQName getFunctionQName() {
			// The prefix "t" with namespace urn:flow:test is the name stylesheets use to call this
			// function.
			return new StructuredQName("t", "urn:flow:test", "upper");
		}

		@Override
		public SequenceType[] getArgumentTypes() {
			return new SequenceType[] { SequenceType.SINGLE_STRING };
		}

		@Override
		public SequenceType getResultType(SequenceType[] args) {
			return SequenceType.SINGLE_STRING;
		}

		@Override
		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				@Override
				public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
					// Takes the first item of the single string argument and upper-cases it with
					// the default locale.
					return new StringValue(args[0].head().getStringValue().toUpperCase());
				}
			};
		}
	}

	/** Sends every xsl:result-document to OUT. */
	public static class Side implements OutputURIResolver {
		static final StringWriter OUT = new StringWriter();

		@Override
		public OutputURIResolver newInstance() {
			// Returning the same instance means every result document shares OUT.
			return this;
		}

		@Override
		public Result resolve(String href, String base) {
			StreamResult r = new StreamResult(OUT);
			// Only the system id depends on href; the content always goes to OUT.
			r.setSystemId("urn:flow:" + href);
			return r;
		}

		/**
		 * Nothing is closed, so OUT stays open and later result documents keep appending to it.
		 */
		@Override
		public void close(Result result) {
		}
	}
}
