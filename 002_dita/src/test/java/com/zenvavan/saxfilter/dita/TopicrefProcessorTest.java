/*
 * Tests TopicrefProcessor through publish.xml. Each topicref's topic is merged into a copy of that
 * topicref and written to the topic store under the topicref id, and the map also gets the merged
 * topic. Other tests compare serial and threaded output, and check a store that keeps nothing, a
 * store whose writer fails, and reuse of a configured processor. The last two tests cover
 * DITAFragmentFilter and TopicNavtitleLocator on their own.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.helpers.DITAFragmentFilter;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.NOOPTopicStore;
import com.zenvavan.saxfilter.dita.helpers.TopicNavtitleLocator;
import com.zenvavan.saxfilter.dita.helpers.TopicStoreImpl;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.net.URI;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * publish.xml writes each topicref's topic, merged into its topicref, to the topic store.
 */
public class TopicrefProcessorTest {

	@Test
	public void writesContextualisedTopics() throws Exception {
		DitaChains chains = new DitaChains("none");
		BufferRegion map = chains.run("publish.xml");
		// chains.processed is the store of contextualized topics, keyed by topicref id.
		assertTrue(chains.processed.exists("t1") && chains.processed.exists("t12"));
		assertTrue(chains.stored("t2").xpathBool("/topicref[@id='t2']/topic[@id='t2']"));
		// The whole text of the stored t2sub topicref, with whitespace normalized, is "Two, part".
		assertEquals("Two, part", chains.stored("t2sub").xpathString("normalize-space(/topicref[@id='t2sub'])"));
		// A topichead is stored too, with its topic nested under the topichead element.
		assertEquals("Extras", chains.stored("topichead").xpathString("/topichead/topic/title"));
		assertTrue(map.xpathBool("//topicref[@id='t2']/topic[@id='t2']"));
	}

	@Test
	public void topicThreadsGiveTheUnthreadedResult() throws Exception {
		DitaChains serial = new DitaChains("none");
		DitaChains threaded = new DitaChains("none");
		threaded.params.put("topicThreads", 2);
		// Two topic threads must give byte-equal map output and stored topics, so threading may
		// not change order.
		assertEquals(serial.run("publish.xml").toXML(), threaded.run("publish.xml").toXML());
		assertEquals(serial.stored("t1").toXML(), threaded.stored("t1").toXML());
	}

	@Test
	public void mergesTopicsIntoTheMapWithoutAStore() throws Exception {
		DitaChains chains = new DitaChains("none");
		// The store class is chosen by name. With the no-op store, topics are still merged into
		// the map, but nothing is stored.
		chains.params.put("topicStoreClass", NOOPTopicStore.class.getName());
		assertTrue(chains.run("publish.xml").xpathBool("//topicref[@id='t2']/topic[@id='t2']"));
		assertFalse(chains.processed.exists("t2"));
	}

	/** A topic store that can't provide a writer. */
	public static class FullStore extends NOOPTopicStore {
		@Override
		public ContentHandler getTopicWriter(String id, DITAReference reference, boolean resourceOnly) throws SAXException {
			throw new SAXException("Store full");
		}
	}

	@Test
	public void keepsTheTopicrefsTheStoreCantTake() throws Exception {
		DitaChains chains = new DitaChains("none");
		chains.params.put("topicStoreClass", FullStore.class.getName());
		// When the writer fails, the topicref stays in the map without a topic, and the failure is
		// reported as an error.
		assertTrue(chains.run("publish.xml").xpathBool("//topicref[@id='t2' and not(topic)]"));
		assertTrue(chains.messages.contains("error: Store full"));
	}

	@Test
	public void processesASecondMapWithItsOwnThreads() throws Exception {
		MemoryBufferStorage topics = new MemoryBufferStorage(), out = new MemoryBufferStorage();
		URI t1 = DitaChains.resource("t1.dita");
		// Topic storage is keyed by the topic URI string, the same key the processor looks up from
		// the topicref href.
		DitaB.run("parse.xml", topics.getWriter(t1.toString()), null, "input", t1);
		TopicrefProcessor processor = DitaB.configured(new TopicrefProcessor(), "topicStorage", topics,
				"contextualizedTopicStorage", new TopicStoreImpl(out), "filterchain:context", new PipelineContext(),
				"mergePipeline", new PipelineBuilder().buildPipeline("classpath:dita-a/merge.xml"), "topicProcessingThreads", 2);
		// Both topicrefs point at t1, so the store ends up with one copy for each id.
		for (String id : new String[] {"a", "b"})
			DitaB.feed(processor, "<map class='- map/map '><topicref class='- map/topicref ' id='" + id + "' href='" + t1 + "'/></map>");
		assertTrue(out.exists("a") && out.exists("b"));
	}

	@Test
	public void fragmentFilterTakesEachDocumentsFirstTopic() throws Exception {
		DITAFragmentFilter first = new DITAFragmentFilter();
		DitaB.feed(first, "<topic class='- topic/topic ' id='a'/>");
		// The filter is reused, and the second document's own first topic, b, comes out, not a
		// from the first run.
		assertEquals("b", DitaB.feed(first, "<topic class='- topic/topic ' id='b'/>").xpathString("/topic/@id"));
	}

	@Test
	public void navtitleLocatorPassesTheTopicOn() throws Exception {
		TopicNavtitleLocator locator = new TopicNavtitleLocator();
		BufferRegion out = DitaB.filter(locator, "<topic class='- topic/topic ' id='a'><title class='- topic/title '>T</title>"
				+ "<body class='- topic/body '/></topic>", new DitaB.Messages());
		assertTrue(out.xpathBool("/topic[title = 'T' and body]"));
		// Besides passing the topic through unchanged, the locator keeps the title's events, whose
		// string value is "T".
		assertEquals("T", new BufferRegion(locator.getTitleEvents()).getStringValue());
	}
}
