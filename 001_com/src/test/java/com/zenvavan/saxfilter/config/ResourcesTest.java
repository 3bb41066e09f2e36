/*
 * Checks the lifetime of chain resources. Resources built by chain/values.xml, whether run
 * directly or through an included chain, are destroyed when the run ends. A resource the caller
 * puts into the context is used as given and left alive. ChainResource.made records every instance
 * in creation order, and the "values" Recorder's parameters give access to the resources.
 */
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

/** The resources of a chain, shared by its filters and destroyed with its run. */
public class ResourcesTest {

	/**
	 * Reaches the resources through the "values" filter's parameters and fails, naming the id, on
	 * the first one that was not destroyed.
	 */
	private static Map<String, Object> assertResourcesDestroyed() {
		Map<String, Object> p = Recorder.made.get("values").params;
		for (String id : new String[] { "made", "plain", "objectResource" }) {
			assertTrue(id, ((ChainResource)p.get(id)).isDestroyed());
		}
		return p;
	}

	@Test
	public void resourcesAreBuiltAndDestroyedWithTheRun() throws Exception {
		// Cleared so that index 0 below is the first ChainResource this run creates.
		ChainResource.made.clear();
		Chains.run("values.xml");
		Map<String, Object> p = assertResourcesDestroyed();
		// resource: a ResourceConstructor gives its construct() result, configured like it
		ChainResource constructor = ChainResource.made.get(0);
		ChainResource made = (ChainResource)p.get("made");
		// The construct() result is a different instance from the constructor; the constructor was
		// initialized, and the result received the configured name.
		assertNotSame(constructor, made);
		assertTrue(constructor.initialized);
		assertEquals("made", made.name);
		assertTrue(((ChainResource)p.get("plain")).initialized);
		// object-resource: properties set through setters, here from a chain parameter
		assertEquals("hi", ((ChainResource)p.get("objectResource")).name);
	}

	@Test
	public void resourcesOfAnIncludedChainAreDestroyedWithTheRun() throws Exception {
		// The outer chain feeds a FileParser into the included values.xml; the included chain's
		// resources must still be destroyed when the outer run ends.
		new PipelineBuilder().runPipeline(Chains.write("<filters><filter id='parser' class='com.zenvavan.saxfilter.filters.FileParser'>"
			+ "<parameter name='uri'><uri>classpath:chain/input.xml</uri></parameter></filter>"
			+ "<include href='classpath:chain/values.xml'/></filters>"), null, null);
		assertResourcesDestroyed();
	}

	@Test
	public void resourceOfTheCallerIsUsedAndKept() throws Exception {
		PipelineContext context = new PipelineContext();
		ChainResource outer = new ChainResource();
		// A resource set on the context under an id the chain declares is used in place of the
		// chain's own.
		context.setResource("plain", outer);
		new PipelineBuilder().buildPipeline("classpath:chain/values.xml").instantiate(context).execute();
		assertSame(outer, Recorder.made.get("values").params.get("plain"));
		// The run does not destroy a resource that the caller supplied.
		assertFalse(outer.isDestroyed());
	}
}
