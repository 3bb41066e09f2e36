/*
 * Tests PipelineBuilder from end to end with a copy chain from the test resources. buildPipeline
 * returns one cached config for the same file, however the file is named. config.instantiate makes
 * a FilterChain for a PipelineContext, and execute runs that chain once. The run fires lifecycle
 * events to listeners and destroys the resources it created, whether it succeeds or fails.
 * filledStore writes one entry into the chain's store resource before a run, so a test can check
 * afterwards that the resource went away with the chain.
 */
package com.zenvavan.saxfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.storage.MarkupStorage;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Builds, caches and runs chains from Java.
 */
public class PipelineBuilderTest {

	private static final File CHAIN = new File("src/test/resources/builder/copy-chain.xml");
	private static final String DOC = new File("src/test/resources/builder/doc.xml").getAbsoluteFile().toURI().toString();

	/** The chain's storage resource, holding one entry. */
	private static MarkupStorage filledStore(FilterChain chain) throws Exception {
		// The store resource is looked up in the chain's own context, which the caller's context
		// doesn't see.
		MarkupStorage store = (MarkupStorage)chain.getContext().getResource("store");
		ContentHandler writer = store.getWriter("entry");
		// An empty document written under the key entry is enough to make that entry exist.
		writer.startDocument();
		writer.endDocument();
		assertTrue(store.exists("entry"));
		return store;
	}

	private static String body(StringWriter w) {
		// Drops the XML declaration the serializer writes, if there is one, so comparisons see
		// only the markup.
		return w.toString().replaceFirst("^<\\?xml[^>]*\\?>", "");
	}

	@Test
	public void buildsCachesAndRunsAChain() throws Exception {
		PipelineBuilder builder = new PipelineBuilder();
		PipelineConfig config = builder.buildPipeline(CHAIN);
		// The dotted relative path and the canonical URI name the same file, so both calls must
		// hit the cache and return the very same config object.
		assertSame(config, builder.buildPipeline(new File("src/test/../test/resources/builder/copy-chain.xml")));
		assertSame(config, builder.buildPipeline(CHAIN.getCanonicalFile().toURI()));

		PipelineContext context = new PipelineContext();
		StringWriter out = new StringWriter();
		// addParameters takes keys and values in turn: input is the document URI and writer
		// receives the serialized output.
		context.addParameters("input", DOC, "writer", out);
		FilterChain chain = config.instantiate(context);
		List<PipelineEventType> events = new ArrayList<>();
		chain.addEventListener((fc, type, data) -> events.add(type));
		MarkupStorage store = filledStore(chain);
		assertNull("the run's resources stay out of the caller's context", context.getResource("store"));

		chain.execute();
		assertEquals("<doc><p>text</p></doc>", body(out));
		assertEquals(Arrays.asList(PipelineEventType.EXECUTING, PipelineEventType.COMPLETE, PipelineEventType.DESTROYED), events);
		assertFalse("the resource the run created is destroyed with it", store.exists("entry"));

		// After one run the chain holds no filters, so a second execute fails with the NO_FILTERS
		// message.
		try {
			chain.execute();
			fail("a chain runs once");
		} catch (PipelineExecutionException e) {
			assertEquals(Stringlib.T("NO_FILTERS"), e.getMessage());
		}
	}

	@Test
	public void runPipelineTakesKeyValuePairs() throws Exception {
		StringWriter out = new StringWriter();
		// After the chain URI and the two nulls, the arguments are key/value pairs; the trailing
		// key with no value doesn't stop the run.
		new PipelineBuilder().runPipeline(CHAIN.toURI().toString(), null, null, "input", DOC, "writer", out, "ignored");
		assertEquals("<doc><p>text</p></doc>", body(out));
	}

	@Test
	public void aFailedRunReportsAndStillDestroys() throws Exception {
		PipelineContext context = new PipelineContext();
		// Appending -missing points input at a file that doesn't exist, so the failure comes
		// during execute, not earlier.
		context.addParameters("input", DOC + "-missing", "writer", new StringWriter());
		FilterChain chain = new PipelineBuilder().buildPipeline(CHAIN).instantiate(context);
		List<PipelineEventType> events = new ArrayList<>();
		chain.addEventListener((fc, type, data) -> events.add(type));
		MarkupStorage store = filledStore(chain);
		try {
			chain.execute();
			fail("the input does not exist");
		} catch (SAXException e) {
			// FATAL_ERROR takes the place of COMPLETE and DESTROYED still follows, so the store
			// entry is gone even after a failed run.
			assertEquals(Arrays.asList(PipelineEventType.EXECUTING, PipelineEventType.FATAL_ERROR, PipelineEventType.DESTROYED), events);
			assertFalse(store.exists("entry"));
		}
	}

	@Test
	public void theFirstComponentMustBeStartable() throws Exception {
		// The first component of this chain is a serializer, and execute rejects it with
		// NOT_STARTABLE, naming that component.
		FilterChain chain = new PipelineBuilder().buildPipeline(new File("src/test/resources/builder/not-startable-chain.xml"))
				.instantiate(new PipelineContext());
		try {
			chain.execute();
			fail("a serializer can't start a chain");
		} catch (PipelineExecutionException e) {
			assertEquals(Stringlib.T("NOT_STARTABLE", "serializer"), e.getMessage());
		}
	}
}
