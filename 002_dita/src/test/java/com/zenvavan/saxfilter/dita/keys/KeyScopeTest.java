/*
 * Tests key spaces and key scopes. A keyref chain run over keys.dita resolves keys inside and
 * outside the scope "inner" and reports what it cannot resolve. KeySpace is also built directly
 * from maps: qualified key names, lookups that go to outer definitions first, resolved attributes,
 * and rejecting whitespace. Further tests cover key definitions added in either order,
 * KeySpaceResource, map depth, and an unbuildable map.
 */
package com.zenvavan.saxfilter.dita.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.DitaChains;
import com.zenvavan.utils.config.ObjectConfigurator;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Key scopes: the key space the keyspace-constructor chain builds from map.ditamap, whose
 * topicgroup "inner" defines "prod" and "tool", and keyrefs resolved in and out of that scope.
 */
public class KeyScopeTest {

	@Test
	public void resolvesKeysByScope() throws Exception {
		DitaChains chains = new DitaChains("keyref");
		BufferRegion topic = chains.runTopic("keys.dita");
		// p out: tool, inner.prod; p in (scope inner): tool, prod; p lost (unknown scope): tool
		assertEquals(",Gadget Gadget,Widget", topic.xpathString("normalize-space(//body)"));
		// The expected messages run in document order: the unknown key outside the scope, the
		// missing topic t2.dita, the unknown scope "nowhere", and the unknown key again.
		assertEquals(Arrays.asList(
				"warning: No key definition for key \"tool\"",
				"warning: Topic \"" + DitaChains.resource("t2.dita")
						+ "\" referenced via key reference but does not exist in the document.",
				"error: Unknown child scope in key space: \"nowhere\"",
				"warning: No key definition for key \"tool\""),
				chains.messages);
	}

	@Test
	public void qualifiesScopedKeysAndFindsOuterDefinitionsFirst() throws Exception {
		KeySpace root = KeySpaceFactory.newFactory().newKeySpace(DitaChains.resource("map.ditamap"));
		// The root's own "prod" comes first, followed by the keys of "inner", qualified with the
		// scope name.
		assertEquals(Arrays.asList("prod", "inner.prod", "inner.tool"), Arrays.asList(root.getAllKeyNames().toArray()));
		KeySpace inner = root.findScope("inner");
		// Looking up "prod" in the inner scope returns the very object defined by the root, so the
		// outer definition wins.
		assertTrue(inner.findEffectiveDefinition("prod") == root.findEffectiveDefinition("prod"));
		assertEquals("Gadget", new BufferRegion(root.findEffectiveDefinition("inner.tool").getMetadata()).getStringValue().trim());
		// "prod/shared" adds the element id to the key's href, with "(first)" in the topic
		// position.
		assertEquals(DitaChains.resource("t2.dita") + "#(first)/shared",
				root.getResolvedAttributes("prod/shared").getValue("href"));
		// a key with no href keeps none
		assertNull(root.getResolvedAttributes("inner.tool/x").getValue("href"));
		try {
			// Key names with whitespace are rejected with IllegalArgumentException.
			root.findEffectiveDefinition("two words");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Key must not contain whitespace.", e.getMessage());
		}
	}

	@Test
	public void childScopeSeesAKeyItsParentDefinesLater() throws Exception {
		// The child is added to the root before any definition, so the root's later entry must
		// still reach the child's view.
		KeySpace root = new KeySpace(), child = new KeySpace(root, "c", null);
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "keys", "keys", "CDATA", "k");
		KeyDefinition inner = new KeyDefinition(child, atts, 0), outer = new KeyDefinition(root, atts, 0);
		root.addEntry(child);
		child.addEntry(inner);
		assertSame(inner, child.getKeyDefinitions().get("k"));
		root.addEntry(outer);
		// After the root defines "k", the child sees the root's definition in place of its own.
		assertSame(outer, child.getKeyDefinitions().get("k"));
	}

	@Test
	public void resourceWithoutAPipelineFactoryBuildsTheKeySpace() throws Exception {
		KeySpaceResource resource = new KeySpaceResource();
		// Only mapUri is configured and init gets no parameters, yet construct() must still return
		// a KeySpace.
		ObjectConfigurator.getDefaultinstance().configureObject(resource,
				Collections.singletonMap("mapUri", DitaChains.resource("map.ditamap").toString()));
		resource.init("keyspace", Collections.emptyMap());
		assertTrue(((KeySpace) resource.construct()).getAllKeyNames().contains("prod"));
	}

	@Test
	public void givesAMapReferenceScopeTheSubmapDepth() throws Exception {
		KeySpace root = KeySpaceFactory.newFactory().newKeySpace(DitaChains.resource("rules.ditamap"));
		// The map reference's keyscope "shelf" and the submap root's "lib" name one scope.
		assertEquals(1, root.findScope("shelf lib").getMapDepth());
		assertEquals(Arrays.asList("shelf.k", "lib.k"), Arrays.asList(root.getAllKeyNames().toArray()));
	}

	@Test
	public void reportsAMapItCantBuildAKeySpaceFrom() throws Exception {
		DitaChains chains = new DitaChains("keyref");
		// The map URI resolves to gone.ditamap next to t2.dita; building its key space fails and
		// surfaces as PipelineConstructionException.
		chains.params.put("map", DitaChains.resource("t2.dita").resolve("gone.ditamap"));
		try {
			chains.runTopic("keys.dita");
			fail();
		} catch (PipelineConstructionException e) {
			assertEquals("Error building key space.", e.getMessage());
		}
	}
}
