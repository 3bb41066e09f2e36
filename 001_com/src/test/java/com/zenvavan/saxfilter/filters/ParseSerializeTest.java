/*
 * Tests reading documents through the parse.xml and pipe.xml chains and checks the serialized text
 * that comes out. Each test passes a different set of context parameters through Chains: input
 * path, output file, grammar pool, DTD flags, or an entity resolver. The Serializer and
 * BufferGenerator are also driven directly, without a chain. One test keeps a single instantiated
 * chain and parses three times, checking that a failed parse and a rejected feature query leave it
 * usable.
 */
package com.zenvavan.saxfilter.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.buffer.BufferGenerator;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.helpers.AggregatingEntityResolver;
import com.zenvavan.saxfilter.helpers.SimpleGrammarPoolProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

/**
 * FileParser and BufferGenerator in, Serializer out.
 */
public class ParseSerializeTest {

	/**
	 * The opening of a processing instruction whose target is the serializer's output-property
	 * name, followed by a space. Tests append a property and close it with "?>".
	 */
	private static final String PI = "<?" + Serializer.OUTPUT_PROP_PI + " ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesRelativePathWithDtdIntoFile() throws Exception {
		// The file is not created in advance. Because a "file" parameter is given, Chains.run
		// binds no "out" writer, and the result is read back from disk.
		File out = new File(tmp.getRoot(), "out.xml");
		// Passed in as "pool"; after the run it must hold exactly one DTD grammar, the one doc.xml
		// loaded.
		SimpleGrammarPoolProvider pool = new SimpleGrammarPoolProvider();
		Chains.run("parse.xml", "in", Chains.DIR + "doc.xml", "file", out.getPath(), "pool", pool);
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// the DTD's default attribute and its system id reach the output
		assertTrue(xml, xml.contains("<!DOCTYPE doc\n  SYSTEM \"doc.dtd\">"));
		// The a="dflt" attribute is not in the source; it comes from the DTD's default.
		assertTrue(xml, xml.endsWith("<doc><p a=\"dflt\">x</p></doc>"));
		assertEquals(1, pool.getGrammarPool().retrieveInitialGrammarSet(XMLGrammarDescription.XML_DTD).length);
	}

	@Test
	public void missingDtdFailsUnlessExternalDtdsAreOff() throws Exception {
		// The DTD this document names cannot be found in the folder. With default settings the
		// parse therefore fails with FILE_PARSE_FAILED, naming the input path.
		String in = Chains.DIR + "nodtd.xml";
		try {
			Chains.run("parse.xml", "in", in);
			fail();
		} catch (PipelineExecutionException e) {
			assertEquals(Stringlib.T("FILE_PARSE_FAILED", in), e.getMessage());
		}
		// With loadDtd false the same file parses, and no default attribute appears because the
		// DTD was never read.
		assertTrue(Chains.run("parse.xml", "in", in, "loadDtd", false).endsWith("<doc><p>x</p></doc>"));
	}

	@Test
	public void doctypeInstructionsStandInForSuppressedDtdEvents() throws Exception {
		String in = Chains.DIR + "doc.xml";
		String dtd = "<!DOCTYPE doc\n  SYSTEM \"doc.dtd\">";
		// Suppressing DTD events removes the doctype from the output. Adding
		// emitDoctypeOutputProps brings it back through output-property instructions instead.
		assertFalse(Chains.run("parse.xml", "in", in, "emitDTDEvents", false).contains(dtd));
		assertTrue(Chains.run("parse.xml", "in", in, "emitDTDEvents", false, "emitDoctypeOutputProps", true).contains(dtd));
	}

	@Test
	public void outputPropertyInstructionsBeforeTheFirstElement() throws Exception {
		// An output-property instruction before the root element becomes a doctype declaration,
		// with the spaces around the key and value trimmed. One inside the element is copied
		// through unchanged.
		assertEquals("\n<!DOCTYPE d\n  SYSTEM \"x.dtd\">\n<d>" + PI + "indent=no?></d>",
				Chains.pipe(PI + " doctype-system = x.dtd ?><d>" + PI + "indent=no?></d>", "copy"));
		try {
			// "indent" with no "=value" is rejected with INVALID_OUTPUT_PROP_PI, which names the
			// property.
			Chains.pipe(PI + "indent?><d/>", "copy");
			fail();
		} catch (PipelineExecutionException e) {
			assertEquals(Stringlib.T("INVALID_OUTPUT_PROP_PI", "indent"), e.getMessage());
		}
	}

	@Test
	public void aChainParsesAgainAfterAFailure() throws Exception {
		File in = tmp.newFile("in.xml");
		File out = new File(tmp.getRoot(), "out.xml");
		PipelineContext cxt = new PipelineContext();
		cxt.addParameters("in", in.getPath(), "file", out.getPath());
		// Instantiated once and reused. Each parse gets an empty InputSource, so the document
		// comes from the "in" parameter.
		FilterChain chain = new PipelineBuilder().buildPipeline("classpath:filters/parse.xml").instantiate(cxt);
		String namespaces = "http://xml.org/sax/features/namespaces";
		Files.write(in.toPath(), "<d>1</d>".getBytes(StandardCharsets.UTF_8));
		chain.parse(new InputSource());
		// Replacing the content with plain text makes the second parse throw.
		Files.write(in.toPath(), "no markup".getBytes(StandardCharsets.UTF_8));
		try {
			chain.parse(new InputSource());
			fail();
		} catch (SAXException e) {
		}
		// features still come from the tail, also after the tail rejected one
		assertTrue(chain.getFeature(namespaces));
		// Asking for an unknown feature throws SAXNotRecognizedException. Querying namespaces
		// again afterwards shows the failure left the chain intact.
		try {
			chain.getFeature("urn:none");
			fail();
		} catch (SAXNotRecognizedException e) {
		}
		assertTrue(chain.getFeature(namespaces));
		Files.write(in.toPath(), "<d>2</d>".getBytes(StandardCharsets.UTF_8));
		// The third parse succeeds and overwrites the output file with the new document.
		chain.parse(new InputSource());
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).endsWith("<d>2</d>"));
	}

	@Test
	public void aDigestLeavesStandardOutputOpen() throws Exception {
		// The real stdout is saved and replaced by a stream that only records whether close was
		// called.
		PrintStream stdout = System.out;
		boolean[] closed = { false };
		System.setOut(new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		try {
			Serializer ser = new Serializer();
			// A digest is set and no output parameter is given. The test then checks that
			// serializing one document does not close System.out.
			ser.setDigest(MessageDigest.getInstance("MD5"));
			ser.init("ser", new HashMap<>());
			BufferGenerator gen = new BufferGenerator(BufferRegion.fromXML("<d/>"));
			gen.setOutput(ser);
			gen.execute();
		} finally {
			// Restored in finally, so a failing run cannot leave the JVM's stdout replaced.
			System.setOut(stdout);
		}
		assertFalse(closed[0]);
	}

	@Test
	public void bufferGeneratorAddsOnlyMissingDocumentEvents() throws Exception {
		SAXEventBuffer events = new SAXEventBuffer();
		BufferGenerator gen = new BufferGenerator(BufferRegion.fromXML("<d/>"));
		gen.setOutput(events);
		// The region holds only element events. The first generator adds startDocument and
		// endDocument around them.
		gen.execute();
		assertEquals("[startDocument, startElement: d, endElement: d, endDocument]", events.getBuffer().toString());
		SAXEventBuffer again = new SAXEventBuffer();
		// Replaying a buffer that already has document events must not add a second pair, so both
		// buffers print the same.
		gen = new BufferGenerator(events.getBuffer());
		gen.setOutput(again);
		gen.execute();
		assertEquals(events.getBuffer().toString(), again.getBuffer().toString());
	}

	@Test
	public void contextEntityResolverFindsTheDtd() throws Exception {
		StringWriter out = new StringWriter();
		AggregatingEntityResolver resolver = new AggregatingEntityResolver();
		// Returns null for everything, so the aggregator has to go on to the next resolver.
		resolver.addResolver((publicId, systemId) -> null);
		// Maps any system id ending in /missing.dtd to doc.dtd in the test folder.
		resolver.addResolver((publicId, systemId) -> systemId.endsWith("/missing.dtd")
				? new InputSource(new File(Chains.DIR + "doc.dtd").toURI().toString()) : null);
		Map<String, Object> params = new HashMap<>();
		params.put("in", Chains.DIR + "nodtd.xml");
		params.put("out", out);
		new PipelineBuilder().runPipeline("classpath:filters/parse.xml", params, resolver, null);
		// The default attribute shows that the DTD found through the resolver was used.
		assertTrue(out.toString(), out.toString().endsWith("<doc><p a=\"dflt\">x</p></doc>"));
	}
}
