/*
 * Tests the matchers the selection filters use to pick start elements: MarkupName by namespace and
 * local name, DitaClass by class attribute tokens, AttributeIdentifier and AttrMatcher by
 * attributes, and CompoundMarkupIdentifier combining others. Most checks feed start-element events
 * built by el, so the attributes sit where the matchers read them. DitaClass strings are
 * normalised, so differently spaced forms compare equal.
 */
package com.zenvavan.saxfilter.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.helpers.CompoundMarkupIdentifier.MatchingRequirement;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The rules of the matchers the selection filters use.
 */
public class MatcherTest {

	/**
	 * Builds a start-element event from a name and alternating attribute name/value strings.
	 */
	private static SAXEvent el(String name, String... atts) {
		return SAXEventFactory.makeStartElement(name, atts);
	}

	@Test
	public void markupNameMatchesNamespaceAndLocalNameOnly() {
		// The spec form "{uri}prefix:local" sets namespace, prefix and local name in one string.
		MarkupName n = MarkupName.parse("{urn:x}p:el");
		assertEquals("urn:x", n.getUri());
		assertEquals("el", n.getLocalName());
		assertEquals("p", n.getPrefix());
		// The prefix and qName play no part: q:el matches because the namespace and local name
		// agree. An empty namespace does not match.
		assertTrue(n.matches("urn:x", "el", "q:el", null));
		assertFalse(n.matches("", "el", "el", null));
		// Equality also ignores the prefix.
		assertEquals(new MarkupName("urn:x", "el"), n);
		assertEquals(n, MarkupName.parse(n.toString()));

		MarkupName plain = new MarkupName("p:el");
		assertFalse(plain.matches("p:el"));
		assertTrue(new MarkupName("el").matches("el"));
		// processing instructions match by target, for names without a namespace only
		assertTrue(new MarkupName("el").matches(SAXEventFactory.makeProcessingInstruction("el", "")));
		assertFalse(n.matches(SAXEventFactory.makeProcessingInstruction("el", "")));
		assertFalse(n.matches(SAXEventFactory.makeCharacters("el")));

		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "a", "a", "CDATA", "1");
		atts.addAttribute("urn:x", "el", "y:el", "CDATA", "2");
		// find returns the index of the attribute with namespace urn:x and local name el, which is
		// 1 here; getValue returns its value, and null when no attribute matches.
		assertEquals(1, n.find(atts));
		assertEquals("2", n.getValue(atts));
		assertNull(new MarkupName("b").getValue(atts));
	}

	@Test(expected = IllegalArgumentException.class)
	public void markupNameRejectsEmptySpec() {
		MarkupName.parse("");
	}

	@Test
	public void ditaClassMatchesItsSpecializations() {
		// Extra and missing spaces are normalised away, so both strings parse to the normal form
		// that toString prints.
		DitaClass p = DitaClass.get("- topic/p ");
		DitaClass myP = DitaClass.get("-  topic/p   my/p");
		// A base class matches its own token and any specialization of it. The specialized myP
		// does not match a plain topic/p.
		assertTrue(p.matches(el("x", "class", "- topic/p my/p ")));
		assertTrue(p.matches(el("x", "class", "- topic/p ")));
		assertFalse(myP.matches(el("x", "class", "- topic/p ")));
		// topic/ph does not match topic/p, so tokens are compared whole, not as prefixes. Elements
		// without a class attribute, and null arguments, never match.
		assertFalse(p.matches(el("x", "class", "- topic/ph ")));
		assertFalse(p.matches(el("p")));
		assertFalse(p.matches(null, null, null, null));
		// The generalization matcher works the other way round: myP's matcher accepts the classes
		// myP specializes, and p's does not accept its specialization.
		assertTrue(myP.getGeneralizationMatcher().matches(el("x", "class", "- topic/p ")));
		assertFalse(p.getGeneralizationMatcher().matches(el("x", "class", "- topic/p my/p ")));

		assertEquals("- topic/p my/p ", myP.toString());
		assertEquals(myP, DitaClass.get("- topic/p my/p "));
		assertEquals(p, myP.getParent());
		assertEquals(p, myP.getRootClass());
		assertTrue(p.isSuperclassOf(myP));
		assertEquals("p", myP.getTagName());
		assertEquals("my", myP.getDomain());
		assertTrue(myP.isOfDomain("my"));
		assertFalse(myP.isOfDomain("m"));
		assertTrue(DitaClass.get("+ topic/ph hi-d/b ").toString().startsWith("+ "));
		assertEquals("*[contains(@class,  ' topic/p my/p ')]", myP.toXPath());
		// A blank string, or one without a domain/name token, gives null rather than a class.
		assertNull(DitaClass.get(" "));
		assertNull(DitaClass.get("nodomain"));
	}

	@Test
	public void attributeIdentifierNeedsTheAttributeOnOneOfItsTags() {
		// The id attribute counts only on a p element, or on an element whose class is topic/ph or
		// a specialization of it. A q without a class is rejected.
		AttributeIdentifier onP = new AttributeIdentifier("id", new MarkupName("p"), DitaClass.get("- topic/ph "));
		assertTrue(onP.matches(el("p", "id", "1")));
		assertTrue(onP.matches(el("q", "id", "1", "class", "- topic/ph b/b ")));
		assertFalse(onP.matches(el("q", "id", "1")));
		assertFalse(onP.matches(el("p", "o", "1")));
		assertFalse(onP.matches(SAXEventFactory.makeCharacters("id")));
		AttributeIdentifier anywhere = new AttributeIdentifier("id");
		// With no tags given, the attribute is accepted on any element. The event's fourth
		// parameter holds its attributes.
		assertTrue(anywhere.matches("", "q", "q", (AttributesImpl)el("q", "id", "1").getParameters()[3]));
	}

	@Test
	public void attrMatcherTakesANullValueAsAbsent() {
		// In every mode except REGEXP, a null value means "attribute absent": a p without id
		// matches and one with id does not.
		for (AttrMatcher.MatchMode mode : AttrMatcher.MatchMode.values()) {
			if (mode == AttrMatcher.MatchMode.REGEXP)
				continue;
			AttrMatcher noId = new AttrMatcher("id", null, mode);
			assertTrue(mode.name(), noId.matches(el("p")));
			assertFalse(mode.name(), noId.matches(el("p", "id", "1")));
		}
		// CONTAINS is a substring test, so "b" finds "abc".
		assertTrue(new AttrMatcher("id", "b", AttrMatcher.MatchMode.CONTAINS).matches(el("p", "id", "abc")));
	}

	@Test
	public void compoundIdentifierCombinesWithAnyOrAll() {
		// By default any one member suffices, so a p without an id still matches through its name.
		CompoundMarkupIdentifier c = new CompoundMarkupIdentifier(new MarkupName("p"), new AttributeIdentifier("id"));
		SAXEvent p = el("p", "o", "1");
		SAXEvent pWithId = el("p", "id", "1");
		assertTrue(c.matches(p));
		assertFalse(c.matches(el("q")));
		// With ALL, both the name and the id are required.
		c.setMatchingRequirement(MatchingRequirement.ALL);
		assertFalse(c.matches(p));
		assertTrue(c.matches(pWithId));
		assertEquals(0, c.find((AttributesImpl)pWithId.getParameters()[3]));
		// With no members, ALL holds vacuously and matches, while the default ANY has nothing to
		// match and fails.
		assertTrue(new CompoundMarkupIdentifier() {{ setMatchingRequirement(MatchingRequirement.ALL); }}.matches(p));
		assertFalse(new CompoundMarkupIdentifier().matches(p));
	}
}
