package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.ParallelizationUtils;
import com.zenvavan.saxfilter.filters.AbstractParser;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.helpers.BaseURITracker;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.GrammarPoolProvider;
import com.zenvavan.saxfilter.helpers.ThreadLocalGrammarPoolProvider;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * When selected, loads topics into a topic repository without modifying their containing
 * bookmap. The values stored in the topic repository are the (processed) topics, the
 * keys are the URI of the topic (as a string).
 */
public class TopicRepositoryPopulator extends ElementHandler {
	
	private static final Logger logger = Logger.getLogger(TopicRepositoryPopulator.class);
	
	/**
	 * When set explicitly, provides the absolute URI of the map document.
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private URI mapUri;
	
	/**
	 * This class is responsible for collecting information from the map itself. 
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private MapProcessingInfo mapInfo;
	
	/**
	 * When defined, the supplied parser will be used to parse the topic files.
	 * To use this parameter, supply the discrete class of the desired parser as follows
	 * (note the URI parameter):
	 * <br/>
	 * <code>
	 * &lt;topicParserClass&gt;myapp.FileParser&lt;/topicParserClass&gt;
	 * </code>
	 * <p></p>
	 * To facilitate easy indirection, you may also specify a class implementing {@link Function}<{@link URI}, {@link AbstractParser}>:
	 * <br/>
	 * <code>
	 * &lt;topicParserClass&gt;myapp.MyParserFactory&lt;/topicParserClass&gt;
	 * </code>
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private Class<?> topicParserClass;
	
	/**
	 * Replaced in init when topicParserClass names a parser or a parser factory.
	 */
	private Function<URI, ? extends AbstractParser> topicParserFactory = DEFAULT_PARSER_FACTORY;
	
	/**
	 * The repository into which topic information will be stored.
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private MarkupStorage topicStorage;
	
	/**
	 * Another storage space, this one keeping track of which <code>id</code> to use
	 * for which topic's <code>URI</code>.
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private Map<URI, String> topicIdLookup;
	
	/**
	 * Filters to apply after parsing the topics but before writing them to the storage.
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private FilterChainSpec topicFlattenerFilters;
	
	/**
	 * Whether the topic parsers should use a grammar pool.
	 * <p></p>
	 * Default:
	 * <code>true</code>
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private boolean useGrammarPool = true;
	
	/**
	 * An {@link GrammarPoolProvider} responsible for preserving and
	 * handing out Grammar Pools. Will be used when {@link #useGrammarPool}
	 * is <code>true</code>, otherwise ignored.
	 * <p></p>
	 * Default:
	 * {@link ThreadLocalGrammarPoolProvider}
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private GrammarPoolProvider grammarPoolProvider = new ThreadLocalGrammarPoolProvider();
	
	/**
	 * Provides a way to resolve external URIs.
	 * <p></p>
	 * Optional.
	 */
	@Parameter(name="filterchain:entityResolver")
	private EntityResolver entityResolver;
	
	/**
	 * A context that was likely passed to this component - the one
	 * we're in the middle of creating.
	 * <p></p>
	 * Optional.
	 */
	@Parameter(name="filterchain:context")
	private PipelineContext parentContext;
	
	/**
	 * When set, parses topic files in parallel.
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private ExecutorService topicProcessingExecutor;
	
	/**
	 * Specifies the number of threads that should be spawned to process topics.
	 * If set to something greater than zero, the component will create a 
	 * pool of that many processors to handle topics in parallel.
	 * Sets the size of the thread pool when {@link #topicProcessingExecutor} is not set.
	 * <p></p>
	 * Default:
	 * <code>0</code>.
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private int topicProcessingThreads = 0;
	
	
	/**
	 * When set, creates a custom {@link ExecutorService} backed by
	 * threads of the given type. Only used when {@link #topicProcessingExecutor}
	 * is not set.
	 * <p></p>
	 * Optional.
	 */
	@Parameter
	private java.util.concurrent.ThreadFactory topicProcessingThreadFactory;
	
	
	/**
	 * Topic URIs already scheduled, as strings; no file is parsed twice by one filter instance.
	 */
	private Set<String> scheduledTopics = new HashSet<>();
	
	/**
	 * Set only when no executor was supplied and a thread count is given, so a supplied executor
	 * is not shut down here.
	 */
	private boolean terminateExecutor = false;
	
	private BaseURITracker baseTracker;
	
	//Depth of "resource-only" elements
	private int resourceOnlyDepth = 0;
			
	//Topics that are in the process of being parsed
	private List<Future<Void>> processors = new ArrayList<>();
	
	//ID of current chunk-to-content root (may be null)
	private String curChunkRootTopicrefId;
	
	/**
	 * Function cannot throw checked exceptions, so configuration failures are rethrown as
	 * RuntimeException.
	 */
	public static final Function<URI, ? extends AbstractParser> DEFAULT_PARSER_FACTORY = uri -> {
		FileParser parser = new FileParser(uri);
		try {
			defaultTopicParserConfig(parser);
			return parser;
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	};
	
	public static void defaultTopicParserConfig(AbstractParser parser) throws SAXException {
		//No DTD events
		parser.setEmitDTDEvents(false);
		
		//Turn on schema validation and xinclude processing
		//This will load and fill in content from included topics, even
		//though this filter won't change the underlying map bookmap.
		parser.setFeature("http://apache.org/xml/features/validation/schema", true);
		// With dynamic on, only documents that declare a grammar are validated.
		parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
		parser.setFeature("http://apache.org/xml/features/xinclude", true);
	}

	@Override
	public void init(String filterId, Map<String, Object> params)
			throws FilterInitializationException {
		super.init(filterId, params);
		
		//Override the parsing strategy?
		if(topicParserClass != null) {
			// A parser class needs a public constructor taking a URI; it is looked up here so a
			// missing one fails initialisation rather than each topic.
			if(AbstractParser.class.isAssignableFrom(topicParserClass)) {
				try {
					Constructor<?> c = topicParserClass.getConstructor(URI.class);
					// Custom parsers still receive the default feature settings.
					topicParserFactory = uri -> {
						try {
							AbstractParser fp = (AbstractParser)c.newInstance(uri);
							defaultTopicParserConfig(fp);
							return fp;
						} catch (InstantiationException
								| IllegalAccessException
								| IllegalArgumentException
								| InvocationTargetException | SAXException e1) {
							throw new RuntimeException(e1);
						}
					};
				} catch (NoSuchMethodException | SecurityException e) {
					throw new FilterInitializationException(e);
				}
			} else if(Function.class.isAssignableFrom(topicParserClass)) {
				try {
					@SuppressWarnings({ "unchecked" })
					Function<URI, ? extends AbstractParser> pf = (Function<URI, ? extends AbstractParser>)topicParserClass.newInstance();
					topicParserFactory = pf;
				} catch (InstantiationException | IllegalAccessException e) {
					throw new FilterInitializationException(e);
				}
			}
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		baseTracker = new BaseURITracker(mapUri);
		// Inserted ahead of this filter for each document; mapUri may be null.
		insertBefore(baseTracker);
		resourceOnlyDepth = 0;
		curChunkRootTopicrefId = null;
		
		//Prepare threading info
		if(topicProcessingThreads > 0 && topicProcessingExecutor == null) {
			terminateExecutor  = true;
		}
		topicProcessingExecutor = ParallelizationUtils.getExecutor(topicProcessingExecutor, topicProcessingThreads, topicProcessingThreadFactory, getId());
		
		super.startDocument();
	}

	@Override
	public EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		DitaClass dc = DitaClass.get(atts);
		// Everything under a reltable or its specialisations counts as resource-only; the depth
		// drops again when it ends.
		if(DITAConstants.DC_RELTABLE.isSuperclassOf(dc)) {
			//This is a block of resources - count it, then count the end
			resourceOnlyDepth++;
			super.startElement(uri, localName, qName, atts);
			return (u,l,q) -> resourceOnlyDepth--;
		}
		else if(!DITAConstants.DC_TOPICREF.isSuperclassOf(dc)) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		
		String id = atts.getValue("id");
		if(StringUtils.isBlank(id)) {
			// Topics are registered by topicref id, so a missing or blank id stops the parse.
			throw new SAXException("All topicrefs must have IDs before their topics can be flattened.");
		}
		
		//related-links? These are resource-only
		boolean resourceOnlyMarker = "resource-only".equals(atts.getValue("processing-role"));
		if(resourceOnlyMarker) {
			resourceOnlyDepth++;
		}
		
		//Chunk to content? We need this information for later reference
		boolean isChunkRoot = false;
		// Only the outermost to-content chunk becomes the root; topicrefs nested inside keep the
		// outer id. The test is a substring, so "to-content by-topic" also matches.
		if(curChunkRootTopicrefId == null) {
			String chunk = atts.getValue("chunk");
			if(chunk != null && chunk.contains("to-content")) {
				curChunkRootTopicrefId = id;
				isChunkRoot = true;
			}
		}
		final boolean resetChunkRoot = isChunkRoot;
		
		//What are we referencing?
		DITAReference ref;
		try {
			ref = new DITAReference(atts);
		} catch (URISyntaxException e) {
			throw new SAXException(e);
		}
		
		//Keep track of the fact that this topicref (topic) exists
		if(ref.isLocalTopicReference()) {
			
			//Record that this topicref exists
			mapInfo.registerTopicref(id, ref, curChunkRootTopicrefId, resourceOnlyDepth > 0);
			
			//Load the topic, but only once
			if(!scheduledTopics.contains(ref.getObjectURI().toString())) {
				scheduledTopics.add(ref.getObjectURI().toString());
				flattenTopic(ref);
			}
			else {
				logger.info(String.format("Already inspected \"%s\"", ref.getObjectURI()));
			}
		}
		
		super.startElement(uri, localName, qName, atts);
		if(resourceOnlyMarker || resetChunkRoot) {
			//Undo the resource-only and chunk root tracking when the element ends
			return (u,l,q) -> {
				if(resourceOnlyMarker) {
					resourceOnlyDepth--;
				}
				if(resetChunkRoot) {
					curChunkRootTopicrefId = null;
				}
			};
		}
		
		return null;
	}
	
	@Override
	public void endDocument() throws SAXException {
		if(terminateExecutor) {
			// Shutdown stops new submissions but lets queued topics run; the wait below still
			// collects them. The next document gets a new executor.
			topicProcessingExecutor.shutdown();
			topicProcessingExecutor = null;
		}
		//Make sure everything has finished before notifying downstream filters that we're done
		for (Iterator<Future<Void>> it = processors.iterator(); it.hasNext();) {
			Future<Void> processor = it.next();
			it.remove();
			try {
				processor.get();
			} catch (ExecutionException e) {
				Throwable ex = e.getCause();
				handleException(ex, SAXEventType.CH_END_DOCUMENT);
			} catch (InterruptedException e) {
				error("Interrupted waiting for topic processing.");
			}
		}
		
		//Reset grammar pool data structures so it can be used again
		grammarPoolProvider.reset();
		
		super.endDocument();
	}
	
	/**
	 * Schedules parsing of the specified topic into a separate stream but leaves the map
	 * alone.
	 * 
	 * @param ref The topic reference
	 */
	protected void flattenTopic(final DITAReference ref) {
		Callable<Void> processor = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				doFlattenTopic(ref);
				return null;
			}
		};
		
		// The future is kept so endDocument can wait for the parse and report its failure.
		processors.add(topicProcessingExecutor.submit(processor));
	}
	
	protected void doFlattenTopic(DITAReference ref) throws IOException, SAXException {
		logger.info(String.format("Inspecting topic \"%s\"", ref.getObjectURI()));
		long start = System.currentTimeMillis();
		
		//Just to be on the smart(ish) side, resolve entities
		AbstractParser parser = topicParserFactory.apply(ref.getObjectURI());
		parser.setEntityResolver(entityResolver);
		parser.setUseGrammarPool(useGrammarPool);
		parser.setGrammarPoolProvider(grammarPoolProvider);
		
		PipelineComponent head = parser;
		PipelineComponent tail = head;
		
		//Add any special processing here
		if(topicFlattenerFilters != null) {
			// parentContext must be set whenever topicFlattenerFilters is; the chain's context
			// carries this topic's URI as topicUri.
			PipelineContext cxt = parentContext.makeCopy();
			cxt.addParameter("topicUri", ref.getObjectURI());
			FilterChain fc = topicFlattenerFilters.instantiate(cxt);
			tail.setOutput(fc);
			tail = fc;
		}
		
		//The ID of the first topic is unspecified but we need to know it
		FirstTopicIdDetector analyzer = new FirstTopicIdDetector();
		tail.setOutput(analyzer);
		tail = analyzer;
		
		//Prepare to store the results
		ContentHandler writer = topicStorage.getWriter(ref.getObjectURI().toString());
		tail.setOutput(writer);
		
		//Execute the pipeline
		try {
			parser.execute();
			if(logger.isDebugEnabled()) {
				logger.debug(String.format("Inspected \"%s\" in %sms", ref.getObjectURI(), (System.currentTimeMillis() - start)));
			}
		} catch (PipelineExecutionException e) {
			warning(String.format("Could not load \"%s\"", ref.getObjectURI()), e);
			// Only pipeline failures become a warning and drop the partial entry; other exceptions
			// propagate to the task's future.
			topicStorage.delete(ref.getObjectURI().toString());
		}
		
		//Save first topic ID
		if(analyzer.getFirstTopicId() != null) {
			topicIdLookup.put(ref.getObjectURI(), analyzer.getFirstTopicId());
		}

	}
	

}
