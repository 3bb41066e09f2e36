package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;

import java.util.Map;

import org.junit.Test;

/** Job 7: the resources of a chain, shared by its filters and destroyed with its run. */
public class ResourcesTest {

	@Test
	public void resourcesAreBuiltAndDestroyedWithTheRun() throws Exception {
		TestResource.made.clear();
		Chains.run("values.xml");
		Map<String, Object> p = Recorder.made.get("values").params;
		// resource: a ResourceConstructor gives its construct() result, configured like it
		TestResource constructor = TestResource.made.get(0);
		TestResource made = (TestResource)p.get("made");
		assertNotSame(constructor, made);
		assertTrue(constructor.initialized);
		assertEquals("made", made.name);
		assertTrue(made.isDestroyed());
		TestResource plain = (TestResource)p.get("plain");
		assertTrue(plain.initialized);
		assertTrue(plain.isDestroyed());
		// object-resource: properties set through setters, here from a chain parameter
		TestResource object = (TestResource)p.get("objectResource");
		assertEquals("hi", object.name);
		assertTrue(object.isDestroyed());
	}

	@Test
	public void resourceOfTheCallerIsUsedAndKept() throws Exception {
		PipelineContext context = new PipelineContext();
		TestResource outer = new TestResource();
		context.setResource("plain", outer);
		new PipelineBuilder().buildPipeline("classpath:chain/values.xml").instantiate(context).execute();
		assertSame(outer, Recorder.made.get("values").params.get("plain"));
		assertFalse(outer.isDestroyed());
	}
}
