/*
 * Checks MapProcessingInfo's rules for unique ids, publication ids, matching topicrefs and
 * contextualised references, calling its public methods directly.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * The rules MapProcessingInfo gives ids and contextualised references by.
 */
public class MapProcessingInfoTest {

	/**
	 * JUnit builds a new instance for each test method, so ids taken in one test never change
	 * another test's suffixes.
	 */
	private final MapProcessingInfo info = new MapProcessingInfo();

	/**
	 * A reference with only an href, the other four arguments null.
	 */
	private static DITAReference ref(String href) throws Exception {
		return new DITAReference(href, null, null, null, null);
	}

	@Test
	public void uniqueIdsTakeTheFirstFreeSuffix() {
		// The first use keeps the id, and later uses take the next free suffix from 2. Spaces are
		// dropped, so "in tro" becomes intro, already taken twice, giving intro3. An id left with
		// no usable characters, and null, both fall back to "id", so the second one gets id2.
		assertEquals("intro", info.generateUniqueId("intro"));
		assertEquals("intro2", info.generateUniqueId("intro"));
		assertEquals("intro3", info.generateUniqueId("in tro"));
		assertEquals("id", info.generateUniqueId("#/ "));
		assertEquals("id2", info.generateUniqueId(null));
	}

	@Test
	public void publicationIdsAreKeptPerTopicrefAndElement() throws Exception {
		// For the same topicref and element, the same id comes back, even for a new but equal
		// reference.
		DITAReference p1 = ref("a.dita#t1/p1");
		String first = info.getPublicationUniqueId("tr1", p1, null);
		assertEquals("p1", first);
		assertEquals(first, info.getPublicationUniqueId("tr1", ref("a.dita#t1/p1"), null));
		// Another topicref gives p1 plus suffix 2, which is "p12". A null topicref gets p13 and
		// then a fresh id on each call. A puckditaxref reference keeps its id as it is.
		assertEquals("p12", info.getPublicationUniqueId("tr2", p1, null));
		assertEquals("p13", info.getPublicationUniqueId(null, p1, null));
		assertNotEquals("p13", info.getPublicationUniqueId(null, p1, null));
		assertEquals("intro2", info.getPublicationUniqueId("tr1", ref("puckditaxref:t5#intro2"), null));
	}

	@Test
	public void publicationIdsNeedALocalTopicWithAnId() throws Exception {
		// An external reference fails with one message, and a local href with no fragment fails
		// with "Missing ID".
		for (String href : new String[] {"http://x.example/a.dita#t1", "a.dita"}) {
			DITAReference r = href.startsWith("http") ? new DITAReference(href, "external", null, null, null) : ref(href);
			try {
				info.getPublicationUniqueId("tr1", r, null);
				fail(href);
			} catch (IllegalArgumentException e) {
				assertEquals(href.startsWith("http") ? "Only local DITA content can have mapped IDs." : "Missing ID",
						e.getMessage());
			}
		}
	}

	@Test
	public void findsTheTopicrefThatBestMatches() throws Exception {
		// A topicref to another topic in the same file is used when nothing closer exists. A
		// whole-file topicref beats it. One registered with true as the last argument isn't chosen
		// even when it matches exactly. An exact match beats the whole file, and another file
		// gives null.
		info.registerTopicref("other", ref("a.dita#t2"), null, false);
		assertEquals("other", info.findTopicrefTo(ref("a.dita#t1")));
		info.registerTopicref("whole", ref("a.dita"), null, false);
		info.registerTopicref("hidden", ref("a.dita#t1"), null, true);
		assertEquals("whole", info.findTopicrefTo(ref("a.dita#t1")));
		info.registerTopicref("exact", ref("a.dita#t1"), null, false);
		assertEquals("exact", info.findTopicrefTo(ref("a.dita#t1")));
		assertNull(info.findTopicrefTo(ref("b.dita#t1")));
	}

	@Test
	public void contextualisesToTheChunkTopicref() throws Exception {
		// t5 points at a.dita with chunk topicref t9. References become puckditaxref:t9#id, and a
		// whole-file reference takes the lookup's id, "first".
		info.registerTopicref("t5", ref("a.dita"), "t9", false);
		Map<URI, String> lookup = Collections.singletonMap(new URI("a.dita"), "first");
		assertEquals("puckditaxref:t9#p1", info.contextualizeReference(ref("a.dita#t1/p1"), lookup).toString());
		assertEquals("puckditaxref:t9#first", info.contextualizeReference(ref("a.dita"), lookup).toString());
		// With topicref t5 named explicitly, a reference to b.dita gives null.
		assertNull(info.contextualizeReference("t5", ref("b.dita"), lookup));
		// A reference already contextualised to t5 is moved to its chunk topicref t9.
		assertEquals("puckditaxref:t9#x", info.getChunkAwareReference(ref("puckditaxref:t5#x")).toString());
	}
}
