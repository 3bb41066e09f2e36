/*
 * Schedules topic processing from a map's topicref elements. Each topicref whose id names a topic
 * in the input store, and that has not been scheduled yet, gets a task. The task replays the
 * stored topic through a new instance of the configured topic pipeline and writes the result to
 * the output store. Tasks run on an executor obtained in startDocument, and endDocument waits for
 * all of them and reports failures as errors. Topics nested inside a topicref whose chunk contains
 * "to-content" are tagged with that outer id, so their output is chunked into it and then removed.
 * Every event is passed on unchanged.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.dita.ProcessedTopicStore;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TopicFinalizer extends ElementHandler {
	@Parameter(required = true)
	private ProcessedTopicStore topicInput, topicOutput;
	@Parameter(required = true)
	private FilterChainSpec topicPipeline;
	@Parameter
	private ExecutorService topicProcessingExecutor;
	@Parameter
	private int topicProcessingThreads = 0;
	@Parameter
	private ThreadFactory topicProcessingThreadFactory;
	@Parameter(name = "filterchain:context")
	private PipelineContext myContext;
	/**
	 * IDs already submitted; a repeated id is passed through without a second task.
	 */
	private Set<String> scheduledTopics = new HashSet<String>();
	/**
	 * True only when the executor was created in startDocument rather than supplied, so only a
	 * created one is shut down.
	 */
	private boolean terminateExecutor = false;
	private String outerChunkTargetId = null;
	private List<Future<Void>> results = new ArrayList<Future<Void>>();

	@Override
	public void startDocument() throws SAXException {
		// Checked before getExecutor fills the field, to record whether this filter owns the
		// executor.
		terminateExecutor = topicProcessingExecutor == null;
		topicProcessingExecutor = ParallelizationUtils.getExecutor(topicProcessingExecutor, topicProcessingThreads,
				topicProcessingThreadFactory, getId());
		super.startDocument();
	}

	protected EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		DitaClass dc = DitaClass.get(atts);
		if (!DITAConstants.DC_TOPICREF.isSuperclassOf(dc)) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		DITAReference ref;
		try {
			ref = new DITAReference(atts);
		} catch (URISyntaxException e) {
			handleReferenceParsingException(atts, e);
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		String id = atts.getValue("id");
		// Topicrefs with no id, no stored topic, or an id already scheduled are passed through
		// untouched.
		if (id == null || !topicInput.exists(id) || scheduledTopics.contains(id)) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		boolean isChunkBoundary = false;
		// Only the outermost to-content topicref opens a chunk; a nested one inside it does not
		// start a new target.
		if (outerChunkTargetId == null) {
			String chunk = atts.getValue("chunk");
			if (chunk != null && chunk.contains("to-content")) {
				outerChunkTargetId = id;
				isChunkBoundary = true;
			}
		} else {
			// Inside a chunk, a reference with the puckditaxref scheme is replaced by one parsed
			// from the unchunked attribute when that is set. A parse failure warns and skips
			// scheduling.
			if ("puckditaxref".equals(ref.getObjectURI().getScheme())) {
				String unchunked = MarkupNames.ATT_PUCKDITA_UNCHUNKED.getValue(atts);
				if (!StringUtils.isBlank(unchunked)) {
					try {
						ref = new DITAReference(unchunked);
					} catch (URISyntaxException e) {
						warning(String.format("Error parsing unchunked URI \"%s\"", unchunked));
						super.startElement(uri, localName, qName, atts);
						return null;
					}
				}
			}
		}

		scheduledTopics.add(id);
		schedule(id, ref, atts.getValue("id"));
		super.startElement(uri, localName, qName, atts);

		// The end handler clears the chunk target when the boundary topicref closes, so topicrefs
		// after it are not chunked.
		return isChunkBoundary
				? (EndElementHandler) (u, l, q) -> {
					outerChunkTargetId = null;
				}
				: null;
	}

	@Override
	public void endDocument() throws SAXException {
		if (terminateExecutor) {
			// shutdown() stops new submissions but lets already queued topics finish; the waits
			// below still cover them. The next document gets a new executor.
			topicProcessingExecutor.shutdown();
			topicProcessingExecutor = null;
		}

		// Each future is removed as it is awaited, leaving the list empty for the next document.
		// Failures are reported and the loop goes on.
		Iterator<Future<Void>> it = results.iterator();
		while (it.hasNext()) {
			Future<Void> processor = it.next();
			it.remove();
			try {
				processor.get();
			} catch (ExecutionException e) {
				Exception e2 = e;
				// The task's own exception is reported when it is an Exception; otherwise the
				// ExecutionException itself is reported.
				if (e.getCause() != null && e.getCause() instanceof Exception) {
					e2 = (Exception) e.getCause();
				}
				error("Error finalizing a contextualized topic", e2);
			} catch (InterruptedException e) {
				error("Interrupted waiting for topic processing.");
			}
		}

		super.endDocument();
	}

	protected void schedule(final String inputId, final DITAReference ref, final String refId) {
		// Captured now because the field keeps changing while parsing continues, and the task may
		// run much later.
		final String curChunkTarget = outerChunkTargetId;
		Callable<Void> work = new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				doTopic(inputId, ref, refId, curChunkTarget);
				return null;
			}
		};

		Future<Void> result = topicProcessingExecutor.submit(work);
		results.add(result);
	}

	protected void populateContext(PipelineContext cxt, DITAReference ref, String refId) {
		cxt.addParameter("topicUri", ref.asURI());
		cxt.addParameter("topicrefId", refId);
	}

	protected void doTopic(final String inputId, final DITAReference ref, String refId, final String curChunkTarget)
			throws SAXException, IOException {
		// Each task builds its own context copy and pipeline instance from the spec, carrying
		// topicUri and topicrefId.
		PipelineContext cxt = myContext.makeCopy();
		populateContext(cxt, ref, inputId);
		FilterChain fc = topicPipeline.instantiate(cxt);
		PipelineComponent terminus = fc;

		// The chunk target itself is written normally. Only topics nested under it get the extra
		// stage, so the chain becomes pipeline, then chunkHandler, then topic writer.
		if (curChunkTarget != null && !curChunkTarget.equals(inputId)) {
			BaseFilterImpl chunkHandler = new BaseFilterImpl() {
				@Override
				public void endDocument() throws SAXException {
					super.endDocument();

					// chunkTo and remove run only after the end of the document has been forwarded
					// to the topic writer, so the topic is complete before it is merged and
					// dropped.
					try {
						topicOutput.chunkTo(inputId, curChunkTarget);
						topicOutput.remove(inputId);
					} catch (IOException e) {
						error(String.format("Unable to record chunking from \"%s\" to \"%s\"", inputId, curChunkTarget),
								e);
					}
				}
			};
			fc.setOutput(chunkHandler);
			terminus = chunkHandler;
		}
		terminus.setOutput(topicOutput.getTopicWriter(inputId, ref, false));

		// Sending the stored topic into the chain drives the whole pipeline; this is the call that
		// produces the output.
		topicInput.sendTopic(inputId, fc);
	}

	/**
	 * Subclasses may override this to report a topicref whose href cannot be parsed; the element
	 * is passed through either way.
	 */
	protected void handleReferenceParsingException(Attributes atts, URISyntaxException e) throws SAXException {
		// no-op by default
	}

}
