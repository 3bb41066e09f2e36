/*
 * Checks each kind of value holder in a chain file by running chain/values.xml and reading the
 * parameter map its "values" Recorder received. It also checks the errors for collection and map
 * resource references that name a missing resource or one of the wrong kind. The failure cases
 * write a one-filter chain that declares list resource L and map resource M, so a reference can
 * point to nothing, to the wrong kind or to the right kind.
 */
package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineConfig;
import com.zenvavan.saxfilter.helpers.AttributeIdentifier;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The value holders of a chain file and the errors of their references. */
public class ConfiguredValueTest {

	@Test
	public void eachValueHolderResolvesToItsObject() throws Exception {
		Chains.run("values.xml");
		Map<String, Object> p = Recorder.made.get("values").params;
		URI chain = getClass().getResource("/chain/values.xml").toURI();
		assertEquals("s", p.get("string"));
		// Each number keeps its declared boxed type; for example, Integer 1 would not equal Long
		// 1L.
		assertEquals(1, p.get("int"));
		assertEquals(2L, p.get("long"));
		assertEquals(1.5, p.get("double"));
		assertEquals(true, p.get("boolean"));
		assertEquals(chain.resolve("sub/x.xml"), p.get("uri"));

		List<?> list = (List<?>)p.get("list");
		// The first three list entries keep their order and the duplicate x.
		assertEquals(Arrays.asList("x", "x", "y"), list.subList(0, 3));
		// The last two list entries are compared without regard to order.
		assertEquals(new HashSet<String>(Arrays.asList("x", "z")), new HashSet<Object>(list.subList(3, 5)));
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")), p.get("set"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		map.put("b", "last");
		assertEquals(map, p.get("map"));

		MarkupName name = (MarkupName)p.get("name");
		assertEquals("urn:t", name.getUri());
		assertEquals("t:doc", name.getQName());
		// A name given without a namespace equals one with the empty URI.
		assertEquals(new MarkupName("", "item"), p.get("localName"));
		assertEquals(DitaClass.get("- topic/p "), p.get("tagClass"));
		AttributeIdentifier attribute = (AttributeIdentifier)p.get("attribute");
		assertEquals(new MarkupName("urn:a", "n"), new MarkupName(attribute.getUri(), attribute.getLocalName()));
		assertEquals(Arrays.asList(DitaClass.get("- topic/p "), new MarkupName("item")), attribute.getTagIdentifiers());

		// An object value yields a ChainResource whose name was set by its configuration.
		assertEquals("3", ((ChainResource)p.get("object")).name);
		assertEquals("hi", p.get("paramref"));
		// For the map resource reached through a parameter reference, only the keys are compared
		// with the expected map.
		assertEquals(map.keySet(), ((Map<?, ?>)p.get("resourceByParamref")).keySet());
		// A filters value becomes a FilterChain whose tail is the Recorder initialized as "inner".
		assertSame(Recorder.made.get("inner"), ((FilterChain)p.get("filters")).tail());
		assertEquals(chain.resolve("configure.xml"), ((PipelineConfig)p.get("pipeline")).getUri());
	}

	/**
	 * Declares one map and one list resource so that a reference can name an id of the wrong kind.
	 */
	private static final String RESOURCES = "<resources><map-resource id='M'/><list-resource id='L'/></resources>";

	/**
	 * Puts the value in parameter "v" of a Recorder and expects the bundle message for key, with
	 * the idref as its only argument.
	 */
	private static void assertFails(String value, String key, String idref) throws Exception {
		Chains.assertFails(Chains.write(RESOURCES + "<filters><filter id='r' class='" + Recorder.class.getName()
			+ "'><parameter name='v'>" + value + "</parameter></filter></filters>"), key, idref);
	}

	@Test
	public void collectionResourceRefNeedsACollectionResource() throws Exception {
		// An unknown id and a map where a list or set is needed produce different keys.
		assertFails("<list><collection-resource-ref idref='none'/></list>", "INVALID_RESOURCE_ID", "none");
		assertFails("<set><collection-resource-ref idref='M'/></set>", "RESOURCE_NOT_A_LIST_OR_SET", "M");
	}

	@Test
	public void mapResourceRefNeedsAMapResource() throws Exception {
		assertFails("<map><map-resource-ref idref='none'/></map>", "INVALID_MAP_RESOURCE_ID", "none");
		// The map reference has its own keys: INVALID_MAP_RESOURCE_ID for an unknown id, and
		// RESOURCE_NOT_A_MAP for a list.
		assertFails("<map><map-resource-ref idref='L'/></map>", "RESOURCE_NOT_A_MAP", "L");
	}
}
