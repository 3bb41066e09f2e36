package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Runs a chain of the dita-a test folder over map.ditamap, with parameters and resources the test
 * keeps to inspect, and collects the warnings and errors the chain reports.
 */
public class DitaChains implements ErrorHandler {

	public final Map<String, Object> params = new HashMap<>();
	public final Map<String, Object> resources = new HashMap<>();
	/** Reported messages, as "warning: text" or "error: text". */
	public final List<String> messages = new ArrayList<>();
	/** The processed resource: where publish.xml's topic store keeps the processed topics. */
	public final MemoryBufferStorage processed = new MemoryBufferStorage();

	/** A run of the chains that take a job (publish.xml, topic.xml) with that job. */
	public DitaChains(String job) {
		params.put("map", resource("map.ditamap"));
		params.put("job", job);
		resources.put("processed", processed);
	}

	public static URI resource(String name) {
		try {
			return DitaChains.class.getResource("/dita-a/" + name).toURI();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the chain of the dita-a folder and returns its output. */
	public BufferRegion run(String chain) throws Exception {
		PipelineContext cxt = new PipelineContext();
		params.forEach(cxt::addParameter);
		resources.forEach(cxt::setResource);
		cxt.setErrorHandler(this);
		FilterChain fc = new PipelineBuilder().buildPipeline("classpath:dita-a/" + chain).instantiate(cxt);
		SAXEventBuffer out = new SAXEventBuffer();
		fc.setOutput(out);
		fc.execute();
		return new BufferRegion(out.getBuffer());
	}

	/** Runs topic.xml over the topic file of the dita-a folder and returns its output. */
	public BufferRegion runTopic(String topic) throws Exception {
		params.put("uri", resource(topic));
		return run("topic.xml");
	}

	/** The topic the store holds for topicrefId. */
	public BufferRegion stored(String topicrefId) throws Exception {
		SAXEventBuffer buffer = new SAXEventBuffer();
		processed.send(topicrefId, buffer, 0);
		return new BufferRegion(buffer.getBuffer());
	}

	@Override
	public void warning(SAXParseException e) {
		messages.add("warning: " + e.getMessage());
	}

	@Override
	public void error(SAXParseException e) {
		messages.add("error: " + e.getMessage());
	}

	@Override
	public void fatalError(SAXParseException e) {
		messages.add("fatal: " + e.getMessage());
	}
}
