/*
 * Tests the filters that select or remove content, mostly as pipe.xml configures them, with two
 * filters also driven directly. Chain tests compare Chains.pipe output against expected serialized
 * markup. The direct tests check that a scope-aware filter can be initialised again after a failed
 * document, and that a content filter closes its output when it stops early.
 */
package com.zenvavan.saxfilter.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.filters.Chains;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The filters that select or remove content, as pipe.xml configures them.
 */
public class SelectionTest {

	/**
	 * Two topic/p elements come before the stop element and one after it. The second is a my/p
	 * specialization with nested ph elements, and the first carries a namespaced attribute and a
	 * comment.
	 */
	private static final String DOC = "<doc xmlns:x='urn:x'><?p d?><p class='- topic/p ' id='1' x:n='v' o='z'>A<x:b>B<x:b>C</x:b></x:b><!--c--></p>"
			+ "<sec><p class='- topic/p my/p ' id='2'>D<ph class='- topic/ph hi-d/b '>E<ph class='- topic/ph '/></ph></p></sec>"
			+ "<stop/><p class='- topic/p '>F</p></doc>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first paragraph as the serializer writes it, with the x namespace declaration carried
	 * onto it from doc.
	 */
	private static final String P1 = "<p xmlns:x=\"urn:x\" class=\"- topic/p \" id=\"1\" x:n=\"v\" o=\"z\">A<x:b>B<x:b>C</x:b></x:b><!--c--></p>";

	@Test
	public void elementFilterFindsClassesUntilStopAfter() throws Exception {
		// Both paragraphs before the stop element, including the specialized one, are copied. The
		// paragraph after stop is not.
		assertEquals(P1 + "<p class=\"- topic/p my/p \" id=\"2\">D<ph class=\"- topic/ph hi-d/b \">E<ph class=\"- topic/ph \"/></ph></p>",
				Chains.pipe(DOC, "elementFilter"));
		// firstOnly keeps just the first match.
		assertEquals(P1, Chains.pipe(DOC, "elementFilter", "firstOnly", true));
		// rootOnly, here given as the string "true", finds nothing because the root is doc. A
		// document whose root is the paragraph is copied whole.
		assertEquals("", Chains.pipe(DOC, "elementFilter", "rootOnly", "true"));
		assertEquals("<p class=\"- topic/p \">F</p>", Chains.pipe("<p class='- topic/p '>F</p>", "elementFilter", "rootOnly", true));
	}

	@Test
	public void elementRemoverDropsSpecializedElementsWithContent() throws Exception {
		// The hi-d/b specialization of topic/ph is dropped along with all its content, nested ph
		// included. Text outside it, such as G, stays.
		assertEquals("<doc><p class=\"- topic/p my/p \" id=\"2\">D</p>G</doc>",
				Chains.pipe("<doc><p class='- topic/p my/p ' id='2'>D<ph class='- topic/ph hi-d/b '>E<ph class='- topic/ph '/></ph></p>G</doc>", "elementRemover"));
	}

	@Test
	public void attributeStripperKeepsOnlyListedAttributes() throws Exception {
		// Only id and x:n survive; o on p and id and n on q are dropped.
		assertEquals("<doc xmlns:x=\"urn:x\"><p id=\"1\" x:n=\"v\"/><q x:n=\"w\"/></doc>",
				Chains.pipe("<doc xmlns:x='urn:x'><p o='z' x:n='v' id='1'/><q id='2' x:n='w' n='u'/></doc>", "attributeStripper"));
	}

	@Test
	public void eventSuppressorDropsNamedEventTypes() throws Exception {
		// The processing instruction and the comment are removed, while text and elements pass.
		assertEquals("<doc>a<p/></doc>", Chains.pipe("<doc><?p d?>a<!--c--><p/></doc>", "eventSuppressor"));
	}

	@Test
	public void contentFilterWritesWholeFile() throws Exception {
		File f = tmp.newFile();
		// The file receives only the first x:b subtree, with its own namespace declaration.
		Chains.pipe(DOC, "contentFilter", "file", f.getPath());
		assertEquals("<x:b xmlns:x=\"urn:x\">B<x:b>C</x:b></x:b>", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aScopeAwareFilterStartsAfreshAfterAFailedDocument() throws Exception {
		// Records each start element that reaches the override, including the one that then
		// throws.
		List<String> seen = new ArrayList<>();
		ScopeAwareFilter f = new ScopeAwareFilter() {
			@Override
			public void doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				seen.add(localName);
				if ("bad".equals(localName))
					throw new SAXException(localName);
				super.doStartElement(uri, localName, qName, atts);
			}
		};
		f.init("scope", new HashMap<>());
		try {
			BufferRegion.fromXML("<bad/>").send(f);
			fail();
		} catch (SAXException e) {
		}
		// Calling init again after the failed document resets the filter, so the next document is
		// handled from a clean scope.
		f.init("scope", new HashMap<>());
		BufferRegion.fromXML("<good/>").send(f);
		// Both names appear, so the failure did not stop the second document reaching the handler.
		assertEquals("[bad, good]", seen.toString());
	}

	@Test
	public void contentFilterStopsAfterFirstFindWithClosedDocument() throws Exception {
		ContentFilter cf = new ContentFilter(new MarkupName("b"), true);
		SAXEventBuffer out = new SAXEventBuffer();
		cf.setOutput(out);
		// startDocument is sent by hand before the region. The expected events show only the first
		// b, then endDocument, before the exception stops the run.
		cf.startDocument();
		try {
			BufferRegion.fromXML("<a><b>1</b><b>2</b></a>").send(cf);
			fail();
		} catch (ContentFilter.ContentFoundException e) {
			assertEquals("[startDocument, startElement: b, characters, endElement: b, endDocument]", out.getBuffer().toString());
		}
	}
}
