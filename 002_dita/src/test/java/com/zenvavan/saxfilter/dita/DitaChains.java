package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.helpers.TopicStoreImpl;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * Runs a chain of the dita-a test folder over its map, with resources the test keeps to inspect.
 */
public class DitaChains {

	public static URI resource(String name) throws Exception {
		return DitaChains.class.getResource("/dita-a/" + name).toURI();
	}

	/**
	 * Runs chain with map = map.ditamap, the given parameters and resources, and returns its output.
	 */
	public static BufferRegion run(String chain, Map<String, Object> params, Map<String, Object> resources)
			throws Exception {
		PipelineContext cxt = new PipelineContext();
		cxt.addParameter("map", resource("map.ditamap"));
		params.forEach(cxt::addParameter);
		resources.forEach(cxt::setResource);
		FilterChain fc = new PipelineBuilder().buildPipeline("classpath:dita-a/" + chain).instantiate(cxt);
		SAXEventBuffer out = new SAXEventBuffer();
		fc.setOutput(out);
		fc.execute();
		return new BufferRegion(out.getBuffer());
	}

	/** The topic the store holds for topicrefId. */
	public static BufferRegion stored(ProcessedTopicStore store, String topicrefId) throws Exception {
		SAXEventBuffer buffer = new SAXEventBuffer();
		store.sendTopic(topicrefId, buffer);
		return new BufferRegion(buffer.getBuffer());
	}

	/** Runs publish.xml with the topic filters of job; returns the store of processed topics. */
	public static ProcessedTopicStore publish(String job) throws Exception {
		TopicStoreImpl store = new TopicStoreImpl(new MemoryBufferStorage());
		run("publish.xml", Collections.singletonMap("job", job), Collections.singletonMap("topicStore", store));
		return store;
	}
}
