/*
 * Tests the markup storages: written through a chain and sent back, with send flags, key
 * operations and temp files. roundTrip runs store.xml on a fixed input file, with the storage
 * class and options as parameters. sent turns the events a storage sends back into a short string
 * so that flag effects can be compared. The key test runs one script against four storages, two of
 * which share one underlying memory buffer.
 */
package com.zenvavan.saxfilter.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.filters.Chains;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Each storage as a chain resource, written and sent back; send flags, keys and files.
 */
public class StorageTest {

	/**
	 * Prepended to simple class names to give the fully qualified storeClass and innerClass
	 * values.
	 */
	private static final String PKG = "com.zenvavan.saxfilter.storage.";

	private static final String LEAD = "<!--lead-->";

	/**
	 * The stored document keeps the comment before the root element, so a whole round trip must
	 * return it.
	 */
	private static final String STORED = LEAD + "<r xmlns=\"urn:r\"><!--c--><a>1</a><a>2</a></r>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appends the input file to the caller's parameters and returns what the chain serialized.
	 */
	private static String roundTrip(Object... params) throws Exception {
		return Chains.run("store.xml", ArrayUtils.addAll(params, "in", Chains.DIR + "store-in.xml"));
	}

	@Test
	public void eachStorageAsResourceSendsBackWhatItGot() throws Exception {
		// Every storage class, the gzip and namespaced wrappers included, must return exactly what
		// it received.
		for (String c : new String[] { "MemoryBufferStorage", "ByteArrayStorage", "TempFileStorage", "GZipStorage",
				"NamespacedMarkupStorage" }) {
			assertEquals(c, STORED, roundTrip("storeClass", PKG + c));
		}
		// With FIRST_ELEMENT_CONTENTS_ONLY the lead comment and root are gone, and each child
		// element carries its own namespace declaration.
		assertEquals("<!--c--><a xmlns=\"urn:r\">1</a><a xmlns=\"urn:r\">2</a>",
				roundTrip("storeClass", PKG + "ByteArrayStorage", "flags", MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY));
		for (String c : new String[] { "MemoryBufferStorage", "ByteArrayStorage" }) {
			// FIRST_ELEMENT_ONLY with IGNORE_DOC_EVENTS drops the lead comment before the root and
			// keeps the root element unchanged.
			assertEquals(c, STORED.substring(LEAD.length()), roundTrip("storeClass", PKG + c, "flags",
					MarkupStorage.FIRST_ELEMENT_ONLY | MarkupStorage.IGNORE_DOC_EVENTS));
		}
	}

	@Test
	public void tempFileStorageFilesStayOnlyWithoutClearOnDestroy() throws Exception {
		// The folder does not exist beforehand.
		File dir = new File(tmp.getRoot(), "kept");
		// Gzip wraps temp-file storage with clearOnDestroy false, so the one file written under
		// the "doc" key must remain.
		roundTrip("storeClass", PKG + "GZipStorage", "innerClass", PKG + "TempFileStorage", "dir", dir.getPath(),
				"clearOnDestroy", false);
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("doc.*\\.xml"));
		// The standard gzip header bytes show the kept file holds the compressed form.
		byte[] gzipMagic = { 0x1f, (byte)0x8b };
		assertArrayEquals(gzipMagic, ArrayUtils.subarray(Files.readAllBytes(files[0].toPath()), 0, 2));

		File gone = new File(tmp.getRoot(), "gone");
		// With default cleanup, a folder the storage created is removed after the run.
		assertEquals(STORED, roundTrip("storeClass", PKG + "TempFileStorage", "dir", gone.getPath()));
		assertFalse(gone.exists());

		// a folder of the user's stays, with the user's file; no temp folder is left behind
		File users = tmp.newFolder("users");
		assertTrue(new File(users, "mine.txt").createNewFile());
		// Temp folders with this prefix are counted before and after the run. Equal counts mean
		// none was left behind when the user's own folder was given.
		File sysTmp = new File(System.getProperty("java.io.tmpdir"));
		FilenameFilter temps = (d, n) -> n.startsWith("puck-saxfilter-temp");
		int tempDirs = sysTmp.list(temps).length;
		assertEquals(STORED, roundTrip("storeClass", PKG + "TempFileStorage", "dir", users.getPath()));
		assertArrayEquals(new String[] { "mine.txt" }, users.list());
		assertEquals(tempDirs, sysTmp.list(temps).length);
	}

	/** Events in short: [ ] for the document, tags and text. */
	private static String sent(MarkupStorage s, String id, int flags) throws Exception {
		// Brackets stand for the document events, tags for start and end elements, and text for
		// characters. All other events are ignored.
		SAXEventBuffer b = new SAXEventBuffer();
		s.send(id, b, flags);
		StringBuilder sb = new StringBuilder();
		for (SAXEvent e : b.getBuffer()) {
			Object[] p = e.getParameters();
			switch (e.getEventType()) {
			case CH_START_DOCUMENT: sb.append('['); break;
			case CH_END_DOCUMENT: sb.append(']'); break;
			case CH_START_ELEMENT: sb.append('<').append(p[1]).append('>'); break;
			case CH_END_ELEMENT: sb.append("</").append(p[1]).append('>'); break;
			// Characters events carry the array, start and length as their three parameters.
			case CH_CHARACTERS: sb.append((char[])p[0], (Integer)p[1], (Integer)p[2]); break;
			default: break;
			}
		}
		return sb.toString();
	}

	/**
	 * Writes one element with its text, then each named child as an empty-text element.
	 */
	private static void element(ContentHandler h, String name, String text, String... children) throws SAXException {
		h.startElement("", name, name, new AttributesImpl());
		h.characters(text.toCharArray(), 0, text.length());
		for (String c : children)
			element(h, c, "");
		h.endElement("", name, name);
	}

	@Test
	public void sendFlagsShapeTheEvents() throws Exception {
		MemoryBufferStorage s = new MemoryBufferStorage();
		ContentHandler w = s.getWriter("k");
		w.startDocument();
		element(w, "r", "1", "a");
		element(w, "s", "2");
		w.endDocument();
		// The stored document has two top-level elements, r (with text 1 and child a) and s (with
		// text 2). Flags 0 returns everything, brackets included.
		assertEquals("[<r>1<a></a></r><s>2</s>]", sent(s, "k", 0));
		assertEquals("<r>1<a></a></r><s>2</s>", sent(s, "k", MarkupStorage.IGNORE_DOC_EVENTS));
		// FIRST_ELEMENT_ONLY keeps r alone and drops the document events.
		assertEquals("<r>1<a></a></r>", sent(s, "k", MarkupStorage.FIRST_ELEMENT_ONLY));
		// FIRST_ELEMENT_CONTENTS_ONLY returns the contents of both r and s without their own tags.
		assertEquals("1<a></a>2", sent(s, "k", MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY));
		assertEquals("1<a></a>", sent(s, "k", MarkupStorage.FIRST_ELEMENT_ONLY | MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY));
		assertEquals("1<a></a>2", sent(s, "k", MarkupStorage.IGNORE_DOC_EVENTS | MarkupStorage.FIRST_ELEMENT_CONTENTS_ONLY));
		// With TEXT_ONLY the expected result is "12": only the characters, with no tags and no
		// brackets.
		assertEquals("12", sent(s, "k", MarkupStorage.TEXT_ONLY | MarkupStorage.FIRST_ELEMENT_ONLY));
	}

	@Test
	public void streamStorageParsesWithoutLoadingTheDtd() throws Exception {
		ByteArrayStorage s = new ByteArrayStorage();
		ContentHandler w = s.getWriter("k");
		// The doctype names a DTD that does not exist. The send still succeeds, so reading back
		// never loads it.
		w.startDocument();
		((LexicalHandler)w).startDTD("r", null, "missing.dtd");
		((LexicalHandler)w).endDTD();
		element(w, "r", "1");
		w.endDocument();
		assertEquals("[<r>1</r>]", sent(s, "k", 0));
	}

	@Test
	public void keysAliasesAndRemaps() throws Exception {
		MemoryBufferStorage shared = new MemoryBufferStorage();
		// The namespaced storage writes into shared under the "ns/" prefix, so shared already has
		// data when its own turn comes. Keys are therefore compared on each storage's own view.
		MarkupStorage[] storages = { shared, new ByteArrayStorage(), new TempFileStorage(tmp.newFolder()),
				new NamespacedMarkupStorage(shared, "ns/") };
		for (MarkupStorage s : storages) {
			ContentHandler w = s.getWriter("a1");
			w.startDocument();
			element(w, "r", "x");
			w.endDocument();
			// Aliasing a1 to b1 and then remapping b1 to c1 leaves the keys a1 and c1, and b1 no
			// longer exists.
			s.alias("a1", "b1");
			s.remap("b1", "c1");
			List<String> keys = new ArrayList<>(s.getKeys());
			keys.sort(null);
			assertEquals(s.toString(), "[a1, c1]", keys.toString());
			assertEquals("[<r>x</r>]", sent(s, "c1", 0));
			assertFalse(s.exists("b1"));
			// Aliasing a key to itself leaves its content readable.
			s.alias("c1", "c1");
			assertEquals(s.toString(), "[<r>x</r>]", sent(s, "c1", 0));
			s.alias("c1", "e1");
			// Prefix "a" removes a1 only, so deleting c1 still succeeds and afterwards no
			// startable is found for it.
			s.deleteStartingWith("a");
			assertFalse(s.exists("a1"));
			assertTrue(s.toString(), s.delete("c1"));
			assertNull(s.getStartable("c1"));
			// The "*" prefix must also remove the remaining alias e1.
			s.deleteStartingWith("*");
			assertFalse(s.toString(), s.exists("e1"));
			try {
				s.send("c1", new SAXEventBuffer(), 0);
				fail();
			} catch (SAXException e) {
				// The error names the full stored key, so the namespaced storage's message
				// includes its "ns/" prefix.
				assertEquals("Markup not found with storage identifier \"" + (s == storages[3] ? "ns/" : "") + "c1\"", e.getMessage());
			}
		}
	}
}
