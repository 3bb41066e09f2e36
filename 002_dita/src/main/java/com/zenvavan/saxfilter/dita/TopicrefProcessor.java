package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.ParserContext;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.DITAFragmentFilter;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.ParallelizationUtils;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.dita.helpers.TopicGenerator;
import com.zenvavan.saxfilter.dita.keys.KeySpace;
import com.zenvavan.saxfilter.dita.keys.KeySpaceConsumer;
import com.zenvavan.saxfilter.filters.ConditionalProcessor;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.NamespaceAwareFilter;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Matches topicref elements, pulls in the requested topic and merges them.
 *
 */
public class TopicrefProcessor extends KeySpaceConsumer {

	private static final Logger logger = Logger.getLogger(TopicrefProcessor.class);

	/** The document URI. */
	@Parameter
	private String mapUri = "(unknown)";

	/**
	 * Storage to load topics from.
	 */
	@Parameter(required=true)
	private MarkupStorage topicStorage;

	/**
	 * Storage for contextualized topics.
	 */
	@Parameter(required=true)
	private ProcessedTopicStore contextualizedTopicStorage;

	/** Filter chain to run topics through before ID selection. */
	@Parameter
	private FilterChainSpec preIdSelectionFilters;

	/** Filter chain to run topics through after ID selection. */
	@Parameter
	private FilterChainSpec postIdSelectionFilters;

	/**
	 * Filter chain to use as merge pipeline.
	 */
	@Parameter(required=true)
	private FilterChainSpec mergePipeline;

	/**
	 * Determines whether or not to process resource-only topicrefs. True causes
	 * them to be processed, false causes them to be ignored.
	 */
	@Parameter
	private boolean includeResourceOnly = false;

	/**
	 * Parent filter chain context object. This is used for instantiating
	 * contained filters.
	 */
	@Parameter(name="filterchain:context")
	private PipelineContext parentContext;

	/**
	 * Executor used to process topics that have been pulled in. Reference to an
	 * already existing executor ({@link ExecutorService} object) can be
	 * specified, if multiple merge processes are going to be active at the
	 * same time and you want to maintain control over the number of active
	 * threads.
	 *
	 * If not specified and &lt;topicProcessingThreads is greater than 0, a new
	 * {@link ExecutorService} is created using &lt;topicProcessingThreadFactory&gt;
	 * and shut down after the end of the filter's run.
	 */
	@Parameter
	private ExecutorService topicProcessingExecutor;

	/**
	 * Number of threads to allocate if no value is specified for
	 * &lt;topicProcessingExecutor&gt;. Defaults to 0.
	 *
	 * @see #topicProcessingExecutor
	 */
	@Parameter
	private int topicProcessingThreads = 0;

	/**
	 * Thread factory to use for creating threads, if &lt;topicProcessingExecutor
	 * is not specified and &lt;topicProcessingThreads is greater than 0.
	 *
	 * @see #topicProcessingExecutor
	 * @see #topicProcessingThreads
	 */
	@Parameter
	private ThreadFactory topicProcessingThreadFactory;

	/**
	 * Profiling rules configuration. Clients use this to configure how
	 * profiling changes the output.
	 */
	@Parameter
	private ConditionalProcessor.Rule profilingRules;
	private ConditionalProcessor.RuleStack profilingRuleStack;

	/**
	 * Topic processors, indexed by the ID of the {@link PendingRef} they're
	 * minding.
	 */
	private Map<String,Future<TopicProcessingResult>> topicProcesses =
												new HashMap<>();

	/**
	 * Metadata about a pending ref. Used to hold on to pending state
	 * until we're in appropriate context to process it.
	 */
	private static class PendingRef {

		/** ID of current topicref. */
		final String id;

		/** Holds reference to desired topic, if there is one. */
		final DITAReference reference;

		/** Keyspace currently in effect. */
		final KeySpace keyspace;

		/** Buffer holding the topicref element and everything up to next peer. */
		final List<SAXEvent> buffer;

		/**
		 * Effective prefix bindings at the topicref, replayed around the processed topic.
		 */
		final Map<String,String> namespaces;

		final boolean resourceOnly;

		/**
		 * Profiling rules in effect at the topicref.
		 */
		final ConditionalProcessor.Rule profilingRule;

		/**
		 * Set once the ref has been handed to the executor.
		 */
		boolean scheduled = false;

		/** The buffer as it stood when the ref was handed to the executor. */
		List<SAXEvent> scheduledBuffer;

		/** Navtitle for topic. null if none. */
		BufferRegion navtitle;

		PendingRef(String id, DITAReference ref, KeySpace keyspace,
				List<SAXEvent> buffer, Map<String,String> namespaces,
				ConditionalProcessor.Rule profilingRule,
				Attributes atts) throws SAXException {
			this.id = id;
			this.reference = ref;
			this.keyspace = keyspace;
			this.buffer = buffer;
			this.namespaces = namespaces;
			// The flag is recorded even when resource-only refs are processed, and it is passed to
			// the topic writer.
			this.resourceOnly
				= "resource-only".equals(atts.getValue("processing-role"));
			this.profilingRule = profilingRule;

			String navtitleStr = atts.getValue("navtitle");
			if (!StringUtils.isEmpty(navtitleStr)) {
				// The navtitle attribute is turned into a buffered navtitle element, so it can be
				// used the same way as a navtitle child element.
				navtitle = DITAConstants.DC_NAVTITLE.toBufferedElement(navtitleStr);
			}
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * If we are currently processing a "pending" ref, contains info, otherwise
	 * it should be <code>null</code>. This is set if we encounter a topicref
	 * and retains reference to the topicref itself and enough history to
	 * reconstruct relevant metadata about the local context.
	 */
	private PendingRef pendingRef;

	/** Set if we're in a topicref with <code>processing-role="resource-only"</code> */
	private boolean inResourceOnly = false;

	/** Set to true when processing a reltable. */
	private boolean inReltable = false;

	private NamespaceAwareFilter nsTracker;

	/** Output buffer for entire map. */
	private List<SAXEvent> mapBuffer;

	/** Output used by us before filter buffered it. */
	private ContentHandler origOutput;

	/**
	 * Set to true if we created an execution pool that we must clean up later.
	 */
	private boolean terminateExecutor;

	/** Number of elements seen so far. */
	private int nElements = 0;

	/** Set to true once puck namespace has been declared. */
	private boolean puckNamespaceDeclared;

	@Override
	public void startDocument() throws SAXException {
		pendingRef = null;
		inResourceOnly = false;
		inReltable = false;
		nsTracker = new NamespaceAwareFilter();
		// Tracks prefix bindings so each pending ref can take a snapshot of them.
		insertBefore(nsTracker);

		// Buffer map for the life of this run, we need to continue forward
		// processing and collecting results while we grab topics. Things will
		// get flushed out in endDocument().
		mapBuffer = new LinkedList<>();
		// The real output is saved before output is redirected into mapBuffer. endDocument replays
		// the map to it.
		origOutput = getContentHandler();
		setOutput(new SAXEventBuffer(mapBuffer));
		terminateExecutor = false;
		nElements = 0;
		puckNamespaceDeclared = false;

		profilingRuleStack = new ConditionalProcessor.RuleStack(profilingRules, false);
		// Snapshots of this stack give each pending ref the profiling rules in effect at its
		// position.
		insertBefore(profilingRuleStack);

		// If we need an executor, and none has explicitly been provided,
		// create one.
		if (topicProcessingThreads > 0
				&& topicProcessingExecutor == null) {
			terminateExecutor = true;
		}
		topicProcessingExecutor = ParallelizationUtils.getExecutor(
				topicProcessingExecutor,
				topicProcessingThreads,
				topicProcessingThreadFactory,
				getId());
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {

		// shutdown() only refuses new tasks. Topics already submitted keep running, and their
		// futures are still awaited during the replay below. The next document gets a new executor.
		if (terminateExecutor) {
			topicProcessingExecutor.shutdown();
			topicProcessingExecutor = null;
		}

		super.endDocument();

		// replay the map buffer. Wrap the final output with a filter that
		// dumps topicrefs that have been processed.
		ProcessedTopicrefFlusher flusher = new ProcessedTopicrefFlusher();
		flusher.setOutput(origOutput);

		// Replay runs after super.endDocument, so all map events are already in mapBuffer. The
		// flusher blocks on each topic's future as it reaches that topicref, so output follows map
		// order, not task completion order.
		for (SAXEvent e : mapBuffer) {
			e.send(flusher);
		}
		mapBuffer.clear();
	}

	public FilterChainSpec getPreIdSelectionFilters() {
		return preIdSelectionFilters;
	}

	public void setPreIdSelectionFilters(FilterChainSpec preIdSelectionFilters) {
		this.preIdSelectionFilters = preIdSelectionFilters;
	}

	public FilterChainSpec getPostIdSelectionFilters() {
		return postIdSelectionFilters;
	}

	public void setPostIdSelectionFilters(
			FilterChainSpec postIdSelectionFilters) {
		this.postIdSelectionFilters = postIdSelectionFilters;
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		super.processingInstruction(target, data);

		// Submap PIs mark the level of the source submap so that the parser
		// context can be adjusted appropriately.
		if ("startSubmap.puck.saxfilter".equals(target)) {
			// A push happens only if the top entry differs, and a pop only if it matches, so a
			// repeated marker does not double the stack.
			String cxt = ParserContext.peek();
			if (!Objects.equals(data, cxt)) {
				ParserContext.push(data);
			}
		} else if ("endSubmap.puck.saxfilter".equals(target)) {
			String cxt = ParserContext.peek();
			if (Objects.equals(data, cxt)) {
				ParserContext.pop();
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {

		if ("puckdita".equals(prefix)) {
			puckNamespaceDeclared = true;
		}
		super.startPrefixMapping(prefix, uri);
	}

	@Override
	protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace,
			DitaClass dc, String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		nElements++;

		// The first element is the root. It is always echoed and is never treated as a topicref or
		// reltable. When the document lacks the puckdita prefix, it is declared here and closed
		// when the root ends.
		if (nElements == 1
				&& !puckNamespaceDeclared) {
			// Declare the puck namespace on the root element.
			startPrefixMapping("puckdita", "http://www.vendor.example/namespace/puck-saxfilter-dita");
			super.startElement(uri, localName, qName, atts);

			return (u,l,q) -> endPrefixMapping("puckdita");
		}

		// Inside a stripped resource-only topicref, echoing is off and nothing is emitted.
		if (inResourceOnly) {
			return null;
		}

		if (dc == null) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		// A navtitle element inside a pending topicref is echoed and also captured. When it ends
		// it replaces any navtitle taken from the attribute.
		if (pendingRef!=null
				&& dc.isOfType(DITAConstants.DC_NAVTITLE)) {

			// We have a navtitle and a pending topicref, buffer it.
			SAXEventBuffer buffer = new SAXEventBuffer();
			buffer.startElement(uri, localName, qName, atts);
			super.startElement(uri, localName, qName, atts);

			return contentProcessor(buffer, false, (u,l,q) -> {
						buffer.endElement(u,l,q);
						pendingRef.navtitle = new BufferRegion(buffer.getBuffer());
					});
		} else if (dc!=null && dc.isOfType(DITAConstants.DC_RELTABLE)) {

			super.startElement(uri, localName, qName, atts);
			inReltable = true;
			return (u,l,q) -> inReltable = false;
		} else if (!dc.isOfType(DITAConstants.DC_TOPICREF)) {

			// Anything that's not a topicref belongs to the pending topicref,
			// or is ordinary.
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		// Topicref, process the prev one if we have it.
		schedulePendingRefProcessing();

		// Topicrefs in a reltable are never pulled in, but they still close the previous pending
		// ref.
		if (inReltable) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		if (!includeResourceOnly
				&& "resource-only".equals(
						atts.getValue("processing-role"))) {

			// Strip resource-only topicrefs.
			boolean isEchoing = isEchoing();
			setEchoing(false);

			inResourceOnly = true;
			return (u,l,q) -> {
				// The echo state is restored to its earlier value, not forced on.
				setEchoing(isEchoing);
				inResourceOnly = false;
			};
		} else {
			// If the href is not a valid URI, warn and echo the element.
			DITAReference ref;
			try {
				ref = new DITAReference(atts);
			} catch (URISyntaxException e) {
				warning("Invalid topicref URI: \""
						+ atts.getValue("href")
						+ "\"", e);
				super.startElement(uri, localName, qName, atts);
				return null;
			}

			if (ref.isLocalTopicReference()) {
				if (!topicStorage.exists(ref.getObjectURI().toString())) {
					// Topic was specified, but does not exist. Just emit a
					// "topicgroup" element in its place.
					warning(String.format("Ignoring missing topic \"%s\"",
							ref.getObjectURI().toString()));
					// A missing local topic becomes a topicgroup. Its href and class are copied to
					// the puck namespace, and its class is replaced with the topicgroup class.
					AttributesImpl outAtts = new AttributesImpl(atts);
					MarkupNames.copyToPuckNS(outAtts, true,
							"href",
							"class");
					AttributesHelpers.setAttribute(outAtts,
							"class",
							DITAConstants.DC_TOPICGROUP.toString());
					super.startElement("", "topicgroup", "topicgroup", outAtts);
					return null;
				}
			}

			String topicrefId = atts.getValue("id");
			// An id is required because results are stored and later matched by it.
			if (topicrefId == null) {
				throw new SAXException("Encountered topicref element with no ID.");
			}

			logger.trace("Found \"" + ref.asURI() + "\" for processing.");

			// Buffer the topicref as we hand off to the child filters.
			// We'll append the events into the buffer later.
			List<SAXEvent> topicrefBuffer = new LinkedList<>();
			SAXEventBuffer bufferHandler = new SAXEventBuffer(topicrefBuffer);
			// The topicref start tag is always the first buffered event. PendingRefTopicWrapper
			// reads buffer.get(0) to emit the matching end tag.
			bufferHandler.startElement(uri, localName, qName, atts);

			// Treat as pending ref, we'll start processing as soon as we're
			// sure we have everything we need.
			pendingRef = new PendingRef(topicrefId,
					ref,
					keyspace,
					topicrefBuffer,
					nsTracker.getEffectivePrefixes(),
					profilingRuleStack.snapshot(),
					atts);

			PendingRef myRef = this.pendingRef;
			super.startElement(uri, localName, qName, atts);

			// After this we're inside a topicref or associated metadata.
			return contentProcessor((myRef.scheduled ? null : bufferHandler), true,
					(u,l,q) -> schedulePendingRefProcessing());
		}
	}

	private void schedulePendingRefProcessing() throws SAXException {
		if (pendingRef==null) {
			// Nothing to do
			return;
		}

		// Detach the pending ref, topicProcessor takes it from here.
		final PendingRef curRef = pendingRef;
		// The field is cleared before submission so that neither this topicref's end handler nor
		// the next topicref schedules the same ref again. The buffer goes on filling up to the
		// topicref's end, so the topic task reads a copy of it as it stands now.
		pendingRef = null;
		curRef.scheduled = true;
		curRef.scheduledBuffer = new ArrayList<>(curRef.buffer);

		DITAReference ref = curRef.reference;
		// Refs with an href that is out of scope or not in "dita" format get no task, so the
		// flusher echoes them as they are.
		if (ref.hasHref()
				&& (ref.getScope() != Scope.LOCAL
					|| !"dita".equals(ref.getFormat()))) {
			// For non-local scope or non-dita format, just echo and ignore.
			return;
		}

		// Only refs with no URI (topicheads) or an absolute URI go on.
		if (!(curRef.reference.getObjectURI()==null
				|| curRef.reference.getObjectURI().isAbsolute())) {
			// Relative URIs are reported and ignored.
			error("Relative URIs are not supported: \"" + curRef.reference.getObjectURI() +"\"");
			return;
		}
		// With no URI and no non-empty navtitle there is nothing to load and nothing to generate a
		// topic from.
		if (curRef.reference.getObjectURI()==null
				&&  (curRef.navtitle==null || StringUtils.isEmpty(curRef.navtitle.getStringValue()))) {
			// No topic we can reference and no navtitle to generate one from.
			return;
		}
		// Hand off processing to a separate processor, which is returned
		// via topicProcesses.
		TopicProcessor proc = new TopicProcessor(curRef, ParserContext.get());

		Future<TopicProcessingResult> result
			= topicProcessingExecutor.submit(proc);
		// Futures are keyed by topicref id, which is how the flusher finds them. A second topicref
		// with the same id replaces the earlier entry in the map.
		topicProcesses.put(curRef.id, result);
	}


	/**
	 * Wrapper between the output of the ID selection filters and the
	 * start of the merge process. This injects topicref attributes and
	 * namespace info onto the topicref element.
	 */
	private static class PendingRefTopicWrapper extends BaseFilterImpl {
		private PendingRef pendingRef;

		public PendingRefTopicWrapper(PendingRef pendingRef) {
			this.pendingRef = pendingRef;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			// Start by playing back namespace/attribute data.
			NamespaceAwareFilter.sendBindings(
					pendingRef.namespaces, getContentHandler());
			for (SAXEvent evt : pendingRef.scheduledBuffer) {
				evt.send(getContentHandler());
			}
		}

		@Override
		public void endDocument() throws SAXException {
			// Parameters 0 to 2 of the buffered start event are the URI, local name and qName
			// recorded when the topicref was captured.
			SAXEvent start = pendingRef.scheduledBuffer.get(0);
			getContentHandler().endElement(
					(String)start.getParameters()[0],	// URI
					(String)start.getParameters()[1],	// localName
					(String)start.getParameters()[2]);	// qName

			// unwind mapping.
			NamespaceAwareFilter.closeBindings(
					pendingRef.namespaces.keySet(), getContentHandler() );
			super.endDocument();
		}
	}

	/**
	 * Result of one topic task. success stays false unless the pipeline completes.
	 */
	private static class TopicProcessingResult {
		// References the topicref for this topic.
		public PendingRef ref;
		public boolean success;
		// Buffer holding the result of the processing.
		public List<SAXEvent> topicrefBuf;

		public TopicProcessingResult(PendingRef ref,
									 List<SAXEvent> topicrefBuf) {
			this.ref = ref;
			this.topicrefBuf = topicrefBuf;
		}

		/**
		 * Send the output to the specified handler.
		 *
		 * @param out handler to receive events.
		 * @throws SAXException if thrown by the filter.
		 */
		public void send(ContentHandler out) throws SAXException {
			// Only a successful merge that yields an id on the merged topicref replaces the
			// original. Otherwise the events captured from the map are sent unchanged.
			BufferRegion finalTopicref = new BufferRegion(topicrefBuf);
			String finalId = finalTopicref.getAttribute("id");

			// If the merge was successful, and we got an ID, send the merged
			// topicref up to its end element.
			if (success
					&& finalId != null) {
				int elStart = finalTopicref.findFirstStartElement();

				if (finalTopicref.getAttribute("href") == null) {
					// No href on the merged topicref. Fabricate one that we
					// can use for XREF processing.
					SAXEvent origStart = finalTopicref.getBuffer().get(elStart);
					AttributesImpl newAtts = new AttributesImpl((Attributes)origStart.getParameters()[3]);
					// With finalId "t1" the fabricated href is "puckditaxref:t1".
					AttributesHelpers.setAttribute(newAtts, MarkupNames.HREF, "puckditaxref:" + finalId);

					SAXEvent newStart = SAXEventFactory.makeStartElement(
							(String)origStart.getParameters()[0],	// URI
							(String)origStart.getParameters()[1],	// localName
							(String)origStart.getParameters()[2],	// qName
							newAtts);
					finalTopicref.getBuffer().set(elStart, newStart);
				}
				int elEnd = finalTopicref.findLastEndElement();
				// elEnd is excluded, so the merged topicref's own end tag is not sent. The flusher
				// re-enables echoing before the map's end tag, and that tag closes the element.
				for (int i=elStart; i<elEnd; i++) {
					topicrefBuf.get(i).send(out);
				}
			} else {
				// Processing failed, send the original buffer.
				for (SAXEvent e : ref.buffer) {
					e.send(out);
				}
			}
		}
	};

	/**
	 * Replays the buffered map. Each topicref that has a submitted task is replaced by that task's
	 * result, except inside reltables.
	 */
	private class ProcessedTopicrefFlusher extends DITAElementHandler {
		// Set to true when in a reltable, to prevent processing individual
		// topicrefs.
		private boolean inReltable = false;

		@Override
		protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri,
				String localName, String qName, Attributes atts)
				throws SAXException {
			if (dc!=null && dc.isOfType(DITAConstants.DC_RELTABLE)) {
				// The previous state is saved and restored, so nested reltables unwind correctly.
				boolean wasInReltable = inReltable;
				boolean wasEchoing = isEchoing();
				inReltable = true;
				setEchoing(true);
				super.startElement(uri, localName, qName, atts);

				return (u,l,q) -> {
					inReltable = wasInReltable;
					setEchoing(wasEchoing);
				};
			} else if (dc!=null && dc.isOfType(DITAConstants.DC_TOPICREF)
					&& !inReltable) {
				// Topicref, flush out its processing.
				setEchoing(true);

				String id = atts.getValue("id");
				if (id != null
						&& topicProcesses.containsKey(id)) {

					TopicProcessingResult result;
					try {
						// get() waits for the topic task, and any failure from it is rethrown as a
						// SAXException naming the id. Removing the entry means each result is sent
						// at most once.
						result = topicProcesses.remove(id).get();
					} catch (Exception e) {
						throw new SAXException(String.format(
								"Error processing topicref id \"%s\"", id), e);
					}

					result.send(getContentHandler());

					// Ignore the original content, echo again before its end tag.
					setEchoing(false);
					return beforeEndHandler((u,l,q) -> setEchoing(true));
				}

				super.startElement(uri, localName, qName, atts);
				return null;
			}

			super.startElement(uri, localName, qName, atts);
			return null;
		}
	}

	/**
	 * Callable object which assembles and executes the topic processing
	 * pipeline.
	 * <p/>
	 * Note that when execution is parallelized, multiple {@link TopicProcessor}
	 * objects may be active at the same time.
	 */
	public class TopicProcessor implements Callable<TopicProcessingResult> {

		/** Topicref we are processing. */
		private final PendingRef curRef;

		/** Content buffer */
		private List<SAXEvent> topicrefBuf;

		private Stack<String> context;

		public TopicProcessor(PendingRef ref, Stack<String> context) {
			this.curRef = ref;
			this.context = context;
		}

		/**
		 * Builds the chain: storage load, then pre-ID filters, then fragment selection, then
		 * post-ID filters, then the topicref wrapper, then the merge chain, then the topic writer.
		 * A topichead with no URI starts at a generated topic instead of the first three stages.
		 * Returns the component to execute.
		 */
		private Startable buildPipeline() throws SAXException {
			Startable pipelineStart = null;

			PipelineComponent first;
			if (curRef.reference.getObjectURI() != null) {

				// First, set up a pipeline to load the topic and run the first
				// filterset.

				IOException error = null;
				try {
					pipelineStart = topicStorage.getStartable(
							curRef.reference.getObjectURI().toString());
				} catch (IOException e) {
					error = e;
				}

				// pipelineStart is null if storage returned nothing or threw. The IOException, if
				// any, becomes the cause.
				if (pipelineStart==null) {
					throw new SAXException(
							String.format("Could not load topic \"%s\"",
									curRef.reference),
							error);
				}

				PipelineComponent current = first = (PipelineComponent) pipelineStart;

				if (preIdSelectionFilters != null
						&& preIdSelectionFilters.getComponents().size() > 0) {
					// Setup/populate parameters for pre-selection.
					PipelineContext cxt = parentContext.makeCopy();
					cxt.addParameter("uri", curRef.reference.getObjectURI());
					cxt.addParameter("keyspace", curRef.keyspace);
					cxt.addParameter("topicrefId", curRef.id);
					cxt.addParameter("topicStore", contextualizedTopicStorage);
					cxt.addParameter("profilingRules", curRef.profilingRule);

					FilterChain fc = preIdSelectionFilters.instantiate(cxt);
					fc.setCleanupParameters(false);

					current.setOutput(fc);
					current = fc;
				}

				DITAFragmentFilter filter
					= new DITAFragmentFilter(curRef.reference);
				current.setOutput(filter);

				current = filter;

				// The post-ID filters attach after fragment selection. The load and pre-ID stages
				// stay upstream of it.
				first = current;
			} else {
				TopicGenerator generator = new TopicGenerator(curRef.id,
						curRef.navtitle.getFirstElementContents());
				pipelineStart = generator;
				first = (PipelineComponent) pipelineStart;
			}

			// Add ID selection and make the link to the second filter.
			if (postIdSelectionFilters != null
					&& postIdSelectionFilters.getComponents().size() > 0) {
				PipelineContext cxt = parentContext.makeCopy();
				URI uri = curRef.reference.getObjectURI();

				if (uri == null) {
					// This is probably a topichead, make up a URI so downstream
					// components don't break.
					try {
						// With id "t1" this gives the URI "topichead:t1".
						uri = new URI("topichead", curRef.id, null);
					} catch (URISyntaxException e) {
						fatalError("Error constructing dummy URI for topichead", e);
					}
				}
				cxt.addParameter("uri", uri);
				cxt.addParameter("keyspace", curRef.keyspace);
				cxt.addParameter("topicrefId", curRef.id);
				cxt.addParameter("profilingRules", curRef.profilingRule);

				FilterChain fc = postIdSelectionFilters.instantiate(cxt);
				fc.setCleanupParameters(false);

				first.setOutput(fc);
				first = fc;
			}

			// Always prepend content with the "dummy" topicref element so that
			// we can fire it up/tear it down before and after the topic
			// processing.
			PendingRefTopicWrapper topicrefWrapper
				= new PendingRefTopicWrapper(curRef);
			first.setOutput(topicrefWrapper);
			first = topicrefWrapper;

			// Next hard-wire the merge chain.
			PipelineContext mergeContext = parentContext.makeCopy();

			// Anchor to hold the merged topic (i.e. the topicref element).
			topicrefBuf = new LinkedList<>();
			// The merge chain writes the merged topicref element into topicrefBuf through the
			// "mergedTopicref" anchor. TopicProcessingResult.send later reads it from there.
			mergeContext.addAnchorInjection("mergedTopicref", new SAXEventBuffer(topicrefBuf));

			FilterChain merge = mergePipeline.instantiate(mergeContext);
			merge.setCleanupParameters(false);

			first.setOutput(merge);
			first = merge;

			// Finally acquire output stream and add to filter chain.
			ContentHandler finalOut;
			try {
				finalOut = contextualizedTopicStorage.getTopicWriter(
						curRef.id, curRef.reference, curRef.resourceOnly);
			} catch (SAXException | IOException e) {
				if (e.getCause()!=null) {
					String topicUri = String.format("id=%s", curRef.id);
					if (curRef.reference.hasHref()) {
						topicUri = curRef.reference.getObjectURI().toString();
					}
					error(String.format(
							"Unable to provision storage for topic \"%s\"",
							topicUri), e);
				} else {
					error(e.getMessage());
				}
				// On storage failure the topic entry is removed from the contextualized store.
				contextualizedTopicStorage.remove(curRef.id);

				return null;
			}

			first.setOutput(finalOut);

			return pipelineStart;
		}

		@Override
		public TopicProcessingResult call() throws Exception {
			// topicrefBuf is assigned inside buildPipeline, so the result can only be created
			// after the pipeline is built.
			Startable pipeline = buildPipeline();
			TopicProcessingResult result
				= new TopicProcessingResult(curRef, topicrefBuf);
			// No pipeline when storage failed (reported there); the original topicref is kept.
			if (pipeline == null)
				return result;

			Stack<String> oldContext = ParserContext.get();

			// Pool threads have their own context. The captured stack is replayed there and
			// mirrored into the log4j NDC so log lines carry it.
			if (context!=null) {
				ParserContext.remove();
				for (String s : context) {
					ParserContext.push(s);
					NDC.push(s);
				}
			}
			try {
				logger.debug(String.format("Starting processing of \"%s\" for topicref \"%s\"",
							curRef.reference.asURI(), curRef.id));
				long start = System.currentTimeMillis();
				pipeline.execute();
				logger.debug(String.format("Processed \"%s\" in %sms",
						curRef.reference.asURI(),
					(System.currentTimeMillis()-start)));
				result.success = true;
			} catch (PipelineExecutionException e) {
				// A failed run removes any partly written topic and returns success false, so the
				// flusher falls back to the original topicref.
				error("Unable to load topicref \"" + curRef.id + "\"", e);
				contextualizedTopicStorage.remove(curRef.id);
				result.success = false;
				return result;
			} finally {
				((LifecycleManaged)pipeline).destroy();
				pipeline = null;
				if (context!=null) {
					// Restore the previous context and unwind the NDC.
					for (int i=0; i<context.size(); i++) {
						ParserContext.remove();
						for (String c : oldContext) {
							ParserContext.push(c);
						}
						NDC.pop();
					}
				}
			}

			return result;
		}
	}

	@Override
	protected void startKeyScope(DitaClass boundaryElement,
			String names, Attributes atts)
			throws SAXException {
		super.startKeyScope(boundaryElement, names, atts);
	}

	@Override
	protected void endKeyScope() throws SAXException {
		super.endKeyScope();
	}

}
