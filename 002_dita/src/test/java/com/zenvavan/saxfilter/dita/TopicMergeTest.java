/*
 * Covers the steps after topics are stored under topicref ids. The chunk step moves a topic into
 * its parent's chunk and rewrites the map; finalize builds one publication from the map and the
 * stored topics; merge nests topics. Helpers fill a TopicStoreImpl by parsing t1 to t3.
 * MapProcessingInfo must know each topicref's reference and parent before chunking. Further tests
 * check error reporting with two worker threads, and that a finalizer or chunker configured
 * directly can be reused or handle a topicref without an id.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.TopicFinalizer;
import com.zenvavan.saxfilter.dita.helpers.TopicStoreImpl;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class TopicMergeTest {

	/** A topic store holding under each given topicref id its topic, t1 to t3 as its last digit says. */
	private static TopicStoreImpl stored(String... topicrefIds) throws Exception {
		TopicStoreImpl topics = new TopicStoreImpl(DitaB.kept());
		// The digit is capped at 3: "tr2" gives t2.dita, while "tr4" and "rt3" both give t3.dita.
		for (String id : topicrefIds)
			DitaB.run("parse.xml", topics.getTopicWriter(id, null, false), null,
					"input", DitaB.uri("t" + Math.min(3, id.charAt(id.length() - 1) - '0') + ".dita"));
		return topics;
	}

	@Test
	public void chunkedFinalizedAndMergedIntoOnePublication() throws Exception {
		TopicStoreImpl topics = stored("tr1", "tr2", "tr3"), done = new TopicStoreImpl(DitaB.kept());
		MemoryBufferStorage titles = DitaB.kept();
		// Stores t2's title for topicref tr2 so that the chunk step has a title to move.
		DitaB.run("stored-titles.xml", "input", DitaB.uri("t2.dita"), "topicrefId", "tr2", "titles", titles);
		MapProcessingInfo info = new MapProcessingInfo();
		info.registerTopicref("tr1", new DITAReference("t1.dita"), null, false);
		// tr2 is registered with parent tr1, which is what lets chunking place t2 inside tr1's
		// chunk.
		info.registerTopicref("tr2", new DITAReference("t2.dita"), "tr1", false);
		// Maps t2.dita to its topic id, which forms the fragment in "tr1#t2".
		Map<URI, String> lookup = Collections.singletonMap(new URI("t2.dita"), "t2");
		Map<String, String> ns = Collections.singletonMap("puckdita", MarkupNames.PUCK_DITA_NS);

		BufferRegion map = DitaB.run("chunk.xml", "input", DitaB.uri("map.ditamap"), "topics", topics,
				"mapInfo", info, "topicIdLookup", lookup, "titles", titles);
		// After chunking, tr2 points into tr1 as "puckditaxref:tr1#t2" and keeps its old href in
		// puckdita:unchunked. Its own stored topic is gone, the mapping tr2 to tr1 is recorded,
		// and its title has moved to the key "tr1#t2:title".
		assertEquals("puckditaxref:tr1#t2 t2.dita", map.xpathString("string-join(//topicref[@id = 'tr2']/(@href, @puckdita:unchunked), ' ')", ns));
		assertFalse(topics.exists("tr2"));
		assertEquals(Collections.singletonMap("tr2", "tr1"), topics.getChunkMappings());
		assertTrue(titles.exists("tr1#t2:title"));

		BufferRegion pub = DitaB.run("finalize.xml", "input", DitaB.uri("map.ditamap"), "topics", topics, "done", done);
		ns = Collections.singletonMap("ot", MarkupNames.OPENTOPIC_URI);
		assertEquals("t1 t3", pub.xpathString("string-join(/map[ot:map/topicref]/topic/@id, ' ')", ns));
		// t2 ends up nested in t1, and its title carries xtrf "t1.dita", the file it was merged
		// into.
		assertEquals("t1.dita", pub.xpathString("/map/topic[@id = 't1']/topic[@id = 't2']/title/@xtrf", ns));
	}

	@Test
	public void chunkTakesANestedTopicrefWithoutId() throws Exception {
		MapProcessingInfo info = new MapProcessingInfo();
		info.registerTopicref("tr1", new DITAReference("t1.dita"), null, false);
		info.registerTopicref("tr2", new DITAReference("t2.dita"), "tr1", false);
		// Configured directly instead of through chunk.xml. The inner topicref has no id, yet it
		// is still expected to get an href into tr1.
		ChunkToContentHandler chunker = DitaB.configured(new ChunkToContentHandler(), "topicStorage", stored("tr1"), "mapInfo", info,
				"topicIdLookup", Collections.singletonMap(new URI("t2.dita"), "t2"), "topicTitleStore", DitaB.kept());
		BufferRegion map = DitaB.filter(chunker, "<map class='- map/map '><topicref class='- map/topicref ' id='tr1' href='t1.dita'"
				+ " chunk='to-content'><topicref class='- map/topicref ' href='t2.dita'/></topicref></map>", new DitaB.Messages());
		assertEquals("puckditaxref:tr1#t2", map.xpathString("//topicref/topicref/@href"));
	}

	@Test
	public void reltableAndResourceOnlyTopicrefsNotMerged() throws Exception {
		// Topics are stored for tr4 and rt3 too, yet only t1 and t2 come out, with t2 nested in
		// t1.
		BufferRegion out = DitaB.run("merge.xml", "input", DitaB.uri("map.ditamap"), "topics", stored("tr1", "tr2", "tr4", "rt3"));
		assertEquals("t1 t2", out.xpathString("string-join(//topic/@id, ' ')"));
		assertEquals("t2", out.xpathString("/topic/topic/@id"));
	}

	@Test
	public void failingTopicPipelineReportedForEachTopic() throws Exception {
		DitaB.Messages messages = new DitaB.Messages();
		// The publication goes into a bare SAXEventBuffer, as only the messages are checked. With
		// two threads, each of the three topics must report its own failure.
		DitaB.run("finalize.xml", new SAXEventBuffer(), messages, "input", DitaB.uri("map.ditamap"),
				"topics", stored("tr1", "tr2", "tr3"), "done", new TopicStoreImpl(DitaB.kept()), "threads", 2,
				"topicPipeline", new PipelineBuilder().buildPipeline("classpath:/dita-b/fail-topic.xml"));
		assertEquals(3, Collections.frequency(messages.list, "Error finalizing a contextualized topic"));
	}

	@Test
	public void finalizesASecondMapWithItsOwnThreads() throws Exception {
		TopicStoreImpl done = new TopicStoreImpl(DitaB.kept());
		TopicFinalizer finalizer = DitaB.configured(new TopicFinalizer(), "topicInput", stored("tr1", "tr2"), "topicOutput", done,
				"topicPipeline", new PipelineBuilder().buildPipeline("classpath:/dita-b/finalize-topic.xml"),
				"filterchain:context", new PipelineContext(), "topicProcessingThreads", 2);
		// The same finalizer takes two maps in turn, and the second run must still store its
		// topic.
		for (String id : new String[] {"tr1", "tr2"})
			DitaB.feed(finalizer, "<map class='- map/map '><topicref class='- map/topicref ' id='" + id + "' href='t1.dita'/></map>");
		assertTrue(done.exists("tr1") && done.exists("tr2"));
	}
}
