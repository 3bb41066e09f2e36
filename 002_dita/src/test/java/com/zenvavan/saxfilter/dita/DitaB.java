package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.filters.StreamParser;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;
import com.zenvavan.utils.config.ObjectConfigurator;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs the chain files and fixture of the dita-b test folder.
 */
final class DitaB {

	/** Collects the messages of the warnings and errors a filter reports. */
	static final class Messages extends DefaultHandler {
		final List<String> list = new ArrayList<String>();

		@Override
		public void warning(SAXParseException e) {
			list.add(e.getMessage());
		}

		@Override
		public void error(SAXParseException e) {
			list.add(e.getMessage());
		}
	}

	/** A storage that keeps its markup when the chains it is passed to end. */
	static MemoryBufferStorage kept() {
		MemoryBufferStorage storage = new MemoryBufferStorage();
		storage.setClearOnDestroy(false);
		return storage;
	}

	static URI uri(String name) throws Exception {
		return DitaB.class.getResource("/dita-b/" + name).toURI();
	}

	/**
	 * Runs chain dita-b/chain with the given name, value parameter pairs into out, its reports
	 * going to errors if given.
	 */
	static void run(String chain, ContentHandler out, ErrorHandler errors, Object... params) throws Exception {
		PipelineContext cxt = new PipelineContext();
		cxt.addParameters(params);
		cxt.setErrorHandler(errors);
		FilterChain fc = new PipelineBuilder().buildPipeline("classpath:/dita-b/" + chain).instantiate(cxt);
		fc.setOutput(out);
		fc.execute();
	}

	static BufferRegion run(String chain, Object... params) throws Exception {
		SAXEventBuffer out = new SAXEventBuffer();
		run(chain, out, null, params);
		return new BufferRegion(out.getBuffer());
	}

	/** Passes the given markup through one filter, its reports going to messages. */
	static BufferRegion filter(PipelineComponent filter, String xml, Messages messages) throws Exception {
		FilterChain fc = new FilterChain();
		fc.addComponent(new StreamParser(xml, "dita-b"));
		fc.addComponent(filter);
		fc.setLocalErrorHandler(messages);
		SAXEventBuffer out = new SAXEventBuffer();
		fc.setOutput(out);
		fc.execute();
		return new BufferRegion(out.getBuffer());
	}

	/** Configures and starts filter with the given name, value parameter pairs, as a chain does. */
	static <T extends LifecycleManaged> T configured(T filter, Object... params) throws Exception {
		PipelineContext cxt = new PipelineContext();
		cxt.addParameters(params);
		ObjectConfigurator.getDefaultinstance().configureObject(filter, cxt.getParams());
		filter.init("f", cxt.getParams());
		return filter;
	}

	/** Passes the given markup through filter, which is kept for another document. */
	static BufferRegion feed(PipelineComponent filter, String xml) throws Exception {
		StreamParser parser = new StreamParser(xml, "dita-b");
		SAXEventBuffer out = new SAXEventBuffer();
		parser.setOutput(filter);
		filter.setOutput(out);
		parser.execute();
		return new BufferRegion(out.getBuffer());
	}

	private DitaB() {
	}
}
