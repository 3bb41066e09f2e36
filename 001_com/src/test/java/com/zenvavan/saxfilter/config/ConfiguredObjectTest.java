/*
 * Checks how a chain file's parameters become typed fields on a Recorder filter, how run-time
 * chain parameters reach a filter, and how bad parameters are refused. Chains.run runs classpath
 * chain/configure.xml, and each check then reads the Recorder registered under a filter id in
 * Recorder.made. A refusal case writes a one-filter chain to a temporary file and expects a
 * PipelineConstructionException whose cause is an ObjectConfigurationException naming the field.
 */
package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.ObjectConfigurationException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A filter configured by parameters, chain parameter references and the chain context. */
public class ConfiguredObjectTest {

	@Test
	public void parametersAreConvertedToTheFieldTypes() throws Exception {
		Chains.run("configure.xml");
		Recorder r = Recorder.made.get("typed");
		assertEquals(7, r.count);
		// 8000000000 is beyond the int range, so this shows the long field received a full long.
		assertEquals(8000000000L, r.size);
		assertEquals(0.5, r.ratio, 0);
		assertTrue(r.flag);
		assertEquals(URI.create("urn:u"), r.uri);
		assertEquals(Arrays.asList(1, 2), r.numbers);
		assertEquals(EnumSet.of(SAXEventType.CH_PI, SAXEventType.LH_COMMENT), r.events);
		Map<MarkupName, Boolean> names = new HashMap<MarkupName, Boolean>();
		names.put(new MarkupName("urn:t", "doc"), true);
		names.put(new MarkupName("item"), false);
		assertEquals(names, r.names);
		assertSame(ArrayList.class, r.type);
		assertSame(SAXEventType.CH_PI, r.event);
		assertEquals("hi", r.text());
		// no passChainParams: a context parameter of the same name is not seen
		assertEquals(7, r.count);
	}

	@Test
	public void passChainParamsAndClassOverrideParam() throws Exception {
		// Run parameters are name/value pairs; the filter "passed" takes them, while "typed" does
		// not, as the later check of typed.count confirms.
		Chains.run("configure.xml", "count", "3", "flag", "true", "label", "x");
		Recorder r = Recorder.made.get("passed");
		assertSame(Recorder.class, r.getClass());
		assertEquals(3, r.count);
		assertTrue(r.flag);
		assertEquals("x", r.text());
		assertEquals("hi", r.params.get("greeting"));
		// Although count=3 was passed, "typed" keeps the 7 from the chain file.
		assertEquals(7, Recorder.made.get("typed").count);

		// The impl parameter chooses the class instantiated for "passed"; this run passes no count
		// or flag.
		Chains.run("configure.xml", "impl", Recorder.Sub.class.getName(), "label", "y");
		r = Recorder.made.get("passed");
		assertSame(Recorder.Sub.class, r.getClass());
		assertEquals("y", r.text()); // a private field of the superclass
		// -1 is Recorder's field initializer, so no count value reached the field.
		assertEquals(-1, r.count);
		assertFalse(r.flag);
		assertEquals(0, r.ratio, 0); // a null value leaves the field as it is
	}

	@Test
	public void missingRequiredOrInconvertibleParameterIsRefused() throws Exception {
		// FileParser without its uri parameter is refused as missing, and the field name appears
		// in double quotes in the message.
		assertRefused("<filter id='p' class='com.zenvavan.saxfilter.filters.FileParser'/>", "\"uri\"");
		// "seven" cannot be converted to the int field count.
		assertRefused("<filter id='r' class='" + Recorder.class.getName()
			+ "'><parameter name='count'><string>seven</string></parameter></filter>", "\"count\"");
	}

	private static void assertRefused(String filter, String field) throws Exception {
		try {
			new PipelineBuilder().runPipeline(Chains.write("<filters>" + filter + "</filters>"), null, null);
			fail("no PipelineConstructionException");
		} catch (PipelineConstructionException e) {
			// The construction exception wraps the configuration exception, so the field name is
			// searched for in the cause's message.
			assertTrue(e.getCause() instanceof ObjectConfigurationException);
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(field));
		}
	}
}
