/*
 * Tests the buffer package. A SAX stream is captured as a list of SAXEvent objects, and a
 * BufferRegion wraps that list to replay it as XML, answer XPath queries and walk its elements.
 * Chains.pipe parses a document string through a named chain with the given parameters and returns
 * the output as XML; it also drives the filters that add base-URI markers and gather text. Other
 * tests build regions with BufferRegion.fromXML and feed them through BufferGenerator,
 * IndexedBuffer, Java serialization and BufferToDOM.
 */
package com.zenvavan.saxfilter.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.filters.Chains;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.helpers.TitleGatherer;
import com.zenvavan.utils.config.ObjectConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Buffering, replaying and querying the stream.
 */
public class BufferTest {

	/**
	 * DOC nests xml:base values and binds the prefix x, so XPath, base URI and namespace handling
	 * each have something to act on; exactly two elements carry an id.
	 */
	private static final String DOC = "<d xmlns:x='urn:x' xml:base='b/'><x:e id='1' xml:base='../c/'>t</x:e>"
			+ "<title id='2'>A <b>no</b>B</title></d>";

	/**
	 * Replaying a lone subtree redeclares the x namespace that is in scope on its root, which is
	 * why b carries xmlns:x.
	 */
	private static final String B = "<b xmlns:x=\"urn:x\">no</b>";

	/**
	 * Queries use the prefix y rather than the document's x, so they match only through this map's
	 * binding to urn:x.
	 */
	private static final Map<String, String> NS = Collections.singletonMap("y", "urn:x");

	@Test
	public void bufferedStreamReplaysAndAnswersXPath() throws Exception {
		List<SAXEvent> events = new ArrayList<>();
		// The buffer chain passes events through unchanged while also recording them into the
		// events list.
		assertEquals("<d xmlns:x=\"urn:x\" xml:base=\"b/\"><x:e id=\"1\" xml:base=\"../c/\">t</x:e><title id=\"2\">A <b>no</b>B</title></d>",
				Chains.pipe(DOC, "buffer", "events", events));
		BufferRegion r = new BufferRegion(events);
		// Captured from a whole parse, the list holds both the start document and end document
		// events.
		assertTrue(r.hasStartDoc());
		assertTrue(r.hasEndDoc());
		assertEquals("t", r.xpathString("/d/y:e", NS));
		// Numeric XPath results come back as a double, and a delta of 0 demands exactly 2.
		assertEquals(2.0, r.xpathNum("count(//*[@id])"), 0);
		assertTrue(r.xpathBool("/d/title/b = 'no'"));
		assertEquals(2, r.xpathNodeset("//@id").size());
		assertEquals(B, r.xpathBuffer("//b").toXML());
		// A query that matches nothing yields null rather than an empty region.
		assertNull(r.xpathBuffer("//nothing"));
		assertEquals(B, r.xpathBuffers("//b")[0].toXML());
		// The two matches are joined into one region, with e before b, and each match declares the
		// namespace it needs.
		assertEquals("<x:e xmlns:x=\"urn:x\" id=\"1\" xml:base=\"../c/\">t</x:e>" + B, r.xpathBufferNodeset("//y:e|//b", NS).toXML());
	}

	@Test
	public void baseUriTrackerMarksEachNewBase() throws Exception {
		assertEquals("<?com.zenvavan.saxfilter.baseUri http://h.org/a/b/?><d xmlns:x=\"urn:x\" xml:base=\"b/\">"
				+ "<?com.zenvavan.saxfilter.baseUri http://h.org/a/c/?><x:e id=\"1\" xml:base=\"../c/\">t</x:e>"
				+ "<?com.zenvavan.saxfilter.baseUri http://h.org/a/b/?><title id=\"2\">A <b>no</b>B</title></d>"
				+ "<?com.zenvavan.saxfilter.baseUri http://h.org/a/?>", Chains.pipe(DOC, "baseUri"));
	}

	@Test
	public void textGathererCollectsTextThroughItsFilters() throws Exception {
		List<String> texts = new ArrayList<>();
		// Only title's own text is gathered: A and B on either side of its b child give A B, while
		// the no inside b and the t in e are left out.
		Chains.pipe(DOC + "<!--x-->", "gatherer", "texts", texts);
		assertEquals("[A B]", texts.toString());
	}

	@Test
	public void anElementHandlerTakesASecondDocument() throws Exception {
		List<String> texts = new ArrayList<>();
		TitleGatherer gatherer = new TitleGatherer();
		// the first document fails in the handler, since its list takes no text
		for (List<String> list : Arrays.asList(Collections.<String>emptyList(), texts, texts)) {
			// Reconfiguring the same gatherer before each run swaps in that run's list, so one
			// instance handles three documents in turn.
			ObjectConfigurator.getDefaultinstance().configureObject(gatherer, Collections.singletonMap("texts", list));
			BufferGenerator gen = new BufferGenerator(BufferRegion.fromXML(DOC));
			gen.setOutput(gatherer);
			try {
				// Only the first run throws; the gatherer must recover from that, so that the
				// second and third runs each add A B.
				gen.execute();
			} catch (UnsupportedOperationException e) {
				assertTrue(list.isEmpty());
			}
		}
		assertEquals("[A B, A B]", texts.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bufferedEventsSurviveJavaSerialization() throws Exception {
		SAXEventBuffer buffer = new SAXEventBuffer();
		BufferRegion.fromXML(DOC).send(buffer);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The event list itself is written, so every SAXEvent in it has to be serializable.
		new ObjectOutputStream(bytes).writeObject(buffer.getBuffer());
		List<SAXEvent> read = (List<SAXEvent>)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(new BufferRegion(buffer.getBuffer()).toXML(), new BufferRegion(read).toXML());
	}

	@Test
	public void regionNavigation() throws Exception {
		// the DOCTYPE names a file that does not exist
		assertEquals("<d/>", BufferRegion.fromXML("<!DOCTYPE d SYSTEM 'missing.dtd'><d/>").findElement(new MarkupName("d")).toXML());
		BufferRegion r = BufferRegion.fromXML("<d a='1'><p>x</p><q>y<p>z</p></q>w</d>");
		// A region from fromXML has no start document or end document events, unlike the stream
		// captured above.
		assertFalse(r.hasStartDoc());
		assertEquals("1", r.getAttribute("a"));
		// The string value joins all descendant text in order: x, y, z, w.
		assertEquals("xyzw", r.getStringValue());
		BufferRegion d = r.findElement(new MarkupName("d"));
		assertEquals(r.toXML(), d.toXML());
		// findElements matches at any depth, so it also finds the p nested inside q.
		Iterator<BufferRegion> ps = r.findElements(new MarkupName("p"));
		assertEquals("<p>x</p>", ps.next().toXML());
		BufferRegion innerP = ps.next();
		assertEquals("<p>z</p>", innerP.toXML());
		assertFalse(ps.hasNext());
		assertEquals("<q>y<p>z</p></q>", innerP.getContainingElement().toXML());
		// The contents of d are searched for a top-level q element.
		BufferRegion q = d.getFirstElementContents().findChildElement("q").next();
		assertEquals(r.toXML(), q.getContainingElement().toXML());
		// d is the outermost element, so it has no containing element.
		assertNull(d.getContainingElement());
		assertEquals("y<p>z</p>", q.getFirstElementContents().toXML());
		Iterator<BufferRegion> children = d.getFirstElementContents().getRootElements();
		assertEquals("<p>x</p>", children.next().toXML());
		assertEquals(q.toXML(), children.next().toXML());
		assertFalse(children.hasNext());
		// w is text, not an element, so no child element matches it.
		assertFalse(d.findChildElements("", "w").hasNext());
		// A region of plain text holds no element, so its first element contents are empty.
		assertEquals(0, new BufferRegion("text").getFirstElementContents().getLength());
	}

	@Test
	public void indexedBufferAndDom() throws Exception {
		IndexedBuffer ib = new IndexedBuffer();
		// Here the id a appears twice, once nested inside b, so ids are not unique.
		BufferRegion.fromXML("<d><p id='a'>1</p><p id='b'><p id='a'>2</p></p></d>").send(ib.getBufferBuilder());
		assertEquals("<p id=\"b\"><p id=\"a\">2</p></p>", ib.findId("b").toXML());
		// findAll returns every element with the id, the nested one included; an id that no
		// element has gives an empty array, and findId gives null.
		assertEquals(2, ib.findAll("a").length);
		assertEquals(0, ib.findAll("c").length);
		assertNull(ib.findId("c"));

		// The buffered events are wrapped in a new root element named r:root in the urn:r
		// namespace.
		Document doc = BufferToDOM.bufferToDOM(new MarkupName("urn:r", "r:root"), ib.getBuffer());
		Element root = doc.getDocumentElement();
		assertEquals("urn:r", root.getNamespaceURI());
		assertEquals(3, root.getElementsByTagName("p").getLength());
		// The DOM copy must serialize just like the buffer once the r prefix declaration that the
		// new root adds is removed.
		assertEquals(new BufferRegion(ib.getBuffer()).toXML(), new BufferRegion(root.getFirstChild()).toXML().replace(" xmlns:r=\"urn:r\"", ""));
	}
}
