/*
 * Checks the debugging aids: the debug and print steps of flow/debug.xml, an error trap, the
 * filter trail added to a PipelineExecutionException, DebugSerializer and DebugStorage. Chain runs
 * go through FlowChains.run, which returns the serializer's "out" text without its XML declaration
 * and with white space collapsed. FlowChains.body applies the same normalising to the other
 * outputs so that they compare as equal strings.
 */
package com.zenvavan.saxfilter.config;

import static com.zenvavan.saxfilter.config.FlowChains.body;
import static com.zenvavan.saxfilter.config.FlowChains.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.buffer.BufferGenerator;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.filters.DebugSerializer;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.storage.DebugStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Debug and print steps in a chain file (flow/debug.xml).
 */
public class DebugTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void debugAndPrintWriteWhatPasses() throws Exception {
		File debugFile = new File("target/flow/debug.txt"), printFile = new File("target/flow/print.xml");
		// The debug file lives under target/flow, outside the temporary folder, so it is deleted
		// first; otherwise a file from an earlier run could satisfy the reads below.
		debugFile.delete();
		File debugTo = tmp.newFile();
		ByteArrayOutputStream printTo = new ByteArrayOutputStream(), simpleTo = new ByteArrayOutputStream();
		// The debug and print steps pass the document on unchanged, so the main output equals what
		// they print.
		assertEquals("<doc>hi<!--c--><step/></doc>",
			run("debug.xml", "debugTo", debugTo, "printTo", printTo, "simpleTo", simpleTo));
		assertEquals("<doc>hi<!--c--><step/></doc>", body(read(printFile)));
		assertEquals("<doc>hi<!--c--><step/></doc>", body(printTo.toString("UTF-8")));
		String debug = read(debugFile);
		// DebugStorage numbers the document start as 1, so the root element's start is event 2.
		assertTrue(debug, debug.contains("[debug] [2] CH_START_ELEMENT: doc"));
		// The second debug step writes the same events, differing only in its [toParam] label.
		assertEquals(debug.replace("[debug]", "[toParam]"), read(debugTo));
		// The simple printer writes one "> event: name" line per SAX event, comment included.
		assertEquals("> startDocument\n> startElement: doc\n> characters: hi\n> comment: c\n> startElement: step\n> endElement: step\n"
			+ "> endElement: doc\n> endDocument\n", simpleTo.toString("UTF-8"));
	}

	@Test
	public void anErrorTrapReportsTheFirstErrorAndEndsTheStream() throws Exception {
		List<SAXParseException> errors = new ArrayList<>();
		// Errors reported to the context's error handler are collected here instead of being
		// thrown.
		PipelineContext cxt = new PipelineContext();
		cxt.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) {
				errors.add(e);
			}
		});
		// The trap ends the stream, so nothing reaches the serializer.
		assertEquals("", run("trap.xml", cxt));
		assertEquals(1, errors.size());
		// The trap reports only the first error.
		assertEquals("Unexpected exception", errors.get(0).getMessage());
	}

	@Test
	public void anErrorNamesEachFilterOfTheChainOnce() throws Exception {
		BaseFilterImpl first = new BaseFilterImpl("first");
		BaseFilterImpl second = new BaseFilterImpl("second");
		// Builds a two-filter chain by hand whose final handler throws on startDocument.
		first.setOutput(second);
		second.setOutput(new DefaultHandler() {
			@Override
			public void startDocument() {
				throw new IllegalStateException();
			}
		});
		try {
			first.startDocument();
			fail();
		} catch (PipelineExecutionException e) {
			// The trail lists the filters from the failing end back to the first, naming each once
			// even though the exception passes through both.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Filter Chain:\n  BaseFilterImpl (second) -> BaseFilterImpl (first)"));
		}
	}

	@Test
	public void aDebugSerializerWritesEachDocumentToItsFile() throws Exception {
		File f = tmp.newFile("debug.xml");
		DebugSerializer debug = new DebugSerializer("d", f);
		// Two documents go through one DebugSerializer.
		for (String doc : new String[] { "<a/>", "<b/>" }) {
			BufferGenerator gen = new BufferGenerator(BufferRegion.fromXML(doc));
			gen.setOutput(debug);
			gen.execute();
		}
		// The file ends with the later document, so the first one is not left at the end.
		assertTrue(read(f), read(f).endsWith("<b/>\n"));
	}

	@Test
	public void debugStorageLogsWhatIsWritten() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Getting a writer for key k prints the key between two lines of = signs before any event
		// is logged.
		new DebugStorage(new PrintStream(b, true, "UTF-8")).getWriter("k").startDocument();
		// The leading bracketed field may be any text; the document start is numbered 1.
		assertTrue(b.toString("UTF-8"), b.toString("UTF-8").matches("=+\nk\n=+\n\\[.*\\] \\[debug\\] \\[1\\] CH_START_DOCUMENT\n"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
