/*
 * Builds DITAReference objects from strings and URIs. The tests check how a fragment splits into
 * topic and element ids, how a keyref splits into key and element, the defaults for format and
 * scope, resolution against a base, and equality.
 */
package com.zenvavan.saxfilter.dita.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * How DITAReference reads href, scope, format and keyref.
 */
public class DITAReferenceTest {

	@Test
	public void splitsTheFragmentIntoTopicAndElement() throws Exception {
		// "t1/p2" splits at the slash into primary id t1 and target id p2, and toString gives back
		// the input.
		DITAReference ref = new DITAReference("f.dita#t1/p2", null, null, null, null);
		assertEquals(new URI("f.dita"), ref.getObjectURI());
		assertEquals("t1", ref.getPrimaryId());
		assertEquals("p2", ref.getTargetId());
		assertEquals("f.dita#t1/p2", ref.toString());
		// With a trailing slash and nothing after it, there is no secondary id, and the full
		// fragment is just "t1".
		DITAReference local = new DITAReference("#t1/", null, null, null, null);
		assertNull(local.getSecondaryId());
		assertEquals("t1", local.getFullFragment());
		assertTrue(local.isLocalDocReference());
		// With no href, the keyref "key/elem" splits into key "key" and element "elem". The
		// reference still works as a HashSet member.
		DITAReference none = new DITAReference((String) null, null, null, null, "key/elem");
		assertFalse(none.hasHref());
		assertEquals("(null href)", none.toString());
		assertEquals("key", none.getKeyName());
		assertEquals("elem", none.getKeyId());
		assertEquals("key/elem", none.getKeyref());
		assertTrue(new HashSet<DITAReference>(Arrays.asList(none)).contains(none));
	}

	@Test
	public void defaultsFormatAndScope() throws Exception {
		// An empty scope string counts as local, and the format defaults to "dita".
		DITAReference topic = new DITAReference("f.dita", "", null, null, null);
		assertEquals("dita", topic.getFormat());
		assertTrue(topic.isLocalTopicReference());
		// The scope matches "External" regardless of case, and an unknown value such as "nearby"
		// falls back to LOCAL.
		assertEquals(Scope.EXTERNAL, new DITAReference("f.dita", "External", null, null, null).getScope());
		assertEquals(Scope.LOCAL, new DITAReference("f.dita", "nearby", null, null, null).getScope());
		assertTrue(new DITAReference("m.ditamap", null, "ditamap", null, null).isLocalMapReference());
		// Without a format attribute, the format comes from the extension: .ditamap gives ditamap
		// even with a fragment, and .xml gives dita.
		assertEquals("ditamap", new DITAReference(new URI("a/b.ditamap#t")).getFormat());
		assertEquals("dita", new DITAReference(new URI("a/b.xml")).getFormat());
	}

	@Test
	public void resolvesRelativeReferencesAgainstABase() throws Exception {
		DITAReference ref = new DITAReference("b.dita#t/p", null, null, null, null);
		DITAReference abs = ref.getAbsoluteReference(new URI("file:/m/map.ditamap"), null);
		assertEquals("file:/m/b.dita#t/p", abs.toString());
		// An already absolute reference is returned as the same instance. Equality ignores scope
		// and format.
		assertTrue(abs.getAbsoluteReference(new URI("file:/other/"), null) == abs);
		assertEquals(ref, new DITAReference("b.dita#t/p", "external", "html", null, null));
	}
}
