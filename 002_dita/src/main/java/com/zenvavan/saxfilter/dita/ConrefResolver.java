/*
 * Resolves DITA content references while streaming SAX events. When an element carries a conref,
 * or a conkeyref that the key space maps to an href, its events are buffered. At its end the
 * target file is loaded, the target element is located and optionally extended to a conrefend
 * element, and the referencing attributes are merged into its start tags. The copied events then
 * replay through a child ConrefResolver, so nested references resolve as well. If any step fails,
 * the buffered original is sent on unchanged. One conref element is buffered at a time, and
 * startDocument must run first because it creates the loader.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventFactory;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.IndexedBuffer;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.config.FilterChainSpec;
import com.zenvavan.saxfilter.dita.helpers.ConrefCache;
import com.zenvavan.saxfilter.dita.helpers.ConrefLoader;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.SimpleDITAContentCache;
import com.zenvavan.saxfilter.dita.keys.KeySpace;
import com.zenvavan.saxfilter.dita.keys.KeySpaceConsumer;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseURITracker;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.EventSuppressor;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ConrefResolver extends KeySpaceConsumer {
	/**
	 * If no cache is supplied, init falls back to SimpleDITAContentCache's default; child
	 * resolvers share the parent's instance.
	 */
	@Parameter
	private ConrefCache contentCache;

	/**
	 * Passed to the ConrefLoader that startDocument creates.
	 */
	@Parameter
	private FilterChainSpec postprocessor;

	/**
	 * init seeds the BaseURITracker with this URI, so relative conrefs resolve against it until
	 * the tracker moves on.
	 */
	@Parameter(required=true)
	private URI uri;

	@Parameter(name="filterchain:pipelineFactory")
	private PipelineBuilder pipelineFactory;

	/**
	 * Handed to ConrefLoader.getFileContents when a target file is fetched, and copied into child
	 * resolvers.
	 */
	@Parameter(name="filterchain:context")
	private PipelineContext parentContext;

	/**
	 * When true, any element with a non-blank conkeyref passes through untouched, even if it also
	 * has a conref.
	 */
	@Parameter
	private boolean skipConkeyrefs = false;

	private ConrefLoader contentLoader;
	private BaseURITracker uriTracker;
	/**
	 * Collects the events of the conref element being read, so they can be replayed if resolution
	 * fails.
	 */
	private SAXEventBuffer buffer = null;
	/**
	 * The output in use before buffering began; the end handler switches back to it.
	 */
	private ContentHandler defaultOutput;
	/**
	 * While true, nested elements go straight into the buffer and their attributes are not
	 * examined.
	 */
	private boolean inConref = false;

	public ConrefResolver() {
		super();
	}

	/**
	 * Builds a resolver that replays transcluded content. It shares the parent's entity resolver,
	 * cache and final output, and starts tracking base URIs at the target file's URI, so
	 * references inside the copied content resolve relative to that file.
	 */
	private ConrefResolver(ConrefResolver parent, URI childUri, KeySpace keyspace) {
		super(keyspace);
		this.setEntityResolver(parent.getEntityResolver());
		this.contentCache = parent.contentCache;
		this.setContentHandler(parent.getContentHandler());
		this.uriTracker = new BaseURITracker(childUri);
		this.contentLoader = parent.contentLoader;
		// startDocument builds the child's own loader, which takes these.
		this.postprocessor = parent.postprocessor;
		this.parentContext = parent.parentContext;
	}

	/**
	 * Clears the buffering state so that a reinitialised or destroyed filter does not begin inside
	 * a stale conref.
	 */
	private void reset() {
		buffer = null;
		inConref = false;
	}

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		reset();
		if (contentCache == null) {
			contentCache = SimpleDITAContentCache.getDefault();
		}
		this.uriTracker = new BaseURITracker(uri);
	}

	@Override
	public void destroy() {
		super.destroy();
		reset();
	}

	@Override
	public void startDocument() throws SAXException {
		// Created here rather than in init because the loader takes the document locator and the
		// local error handler.
		contentLoader = new ConrefLoader(this.getLocalErrorHandler(), contentCache, getEntityResolver(), getDocumentLocator(), postprocessor);
		// Places the URI tracker ahead of this filter, so the current base URI is up to date when
		// references are resolved.
		insertBefore(uriTracker);
		super.startDocument();
	}

	@Override
	protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace, DitaClass dc, String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (inConref) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		String conref = atts.getValue(DITAConstants.ATT_CONREF);
		String conkeyref = atts.getValue(DITAConstants.ATT_CONKEYREF);
		// A conkeyref overrides conref only when its key resolves to a reference with an href;
		// otherwise any conref attribute is kept.
		if (!StringUtils.isBlank(conkeyref)) {
			if (skipConkeyrefs) {
				super.startElement(uri, localName, qName, atts);
				return null;				
			}
			if (keyspace != null) {
				DITAReference ref = keyspace.getResolvedReference(conkeyref);
				if (ref != null && ref.hasHref())
					conref = ref.asURI().toString();
			}
		}

		// There is no usable reference, so the element passes through and needs no end handler.
		if (conref == null) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}

		// Buffer the referencing element so it can be emitted unchanged if the conref cannot be resolved
		inConref = true;
		// Saved so the end handler can restore the real output before resolving.
		defaultOutput = getContentHandler();
		buffer = new SAXEventBuffer();
		setOutput(buffer);

		super.startElement(uri, localName, qName, atts);
		final String _conref = conref;
		// Copied because a SAX parser may reuse the Attributes object after startElement returns.
		final Attributes myAtts = new AttributesImpl(atts);
		// Runs at the matching end element. Buffering stops first, so either the resolved content
		// or the buffered original goes to the real output.
		return (u,l,q) -> {
				inConref = false;
				setOutput(defaultOutput);
				if (!resolveConref(_conref, myAtts)) {
					buffer.send(this.getContentHandler());
				}
			};
		}

	/**
	 * Walks outward through the enclosing elements and returns the id of the nearest topic or
	 * topic specialization, or null if there is none.
	 */
	private String getParentTopicId(BufferRegion test) {
		for (BufferRegion p = test.getContainingElement(); p != null; p = p.getContainingElement()) {
			DitaClass dc = DitaClass.get(p.getAttribute(DITAConstants.ATT_CLASS));
			if (DITAConstants.DC_TOPIC.isSuperclassOf(dc)) {
				return p.getAttribute(DITAConstants.ATT_ID);
			}
		}
		return null;
	}

	/**
	 * With only a primary id, it looks that id up directly, or takes the first topic element for
	 * the first-topic placeholder. With a secondary id, a single match or the placeholder takes
	 * the first candidate; otherwise the candidate inside the topic with the primary id wins. For
	 * example, with p1 in topics A and B, the reference A/p1 picks the one in A. It returns null
	 * when nothing matches.
	 */
	private BufferRegion findElement(IndexedBuffer content, String primaryId, String secondaryId) {
		BufferRegion r = null;
		if (secondaryId == null) {
			if (DITAConstants.UNKNOWN_FIRST_TOPIC_ID.equals(primaryId))
				r = new BufferRegion(content.getBuffer()).findElement(DITAConstants.DC_TOPIC);
			else
				r = content.findId(primaryId);
		} else {
			BufferRegion[] candidates = content.findAll(secondaryId);
			if (candidates.length == 1 || (candidates.length > 1 && DITAConstants.UNKNOWN_FIRST_TOPIC_ID.equals(primaryId))) {
				r = candidates[0];
			} else {
				for (BufferRegion test: candidates) {
					String topicId = getParentTopicId(test);
					if (primaryId.equals(topicId)) {
						r = test;
						break;
					}
				}
			}
		}
		return r;
	}

	private BufferRegion handleConrefEnd(IndexedBuffer content, String conref, DITAReference ref, BufferRegion r, String conrefend) throws SAXException {
		// Only the text after the last slash is used as the id, looked up within the start
		// reference's topic. A conrefend with no slash gives a blank id and leaves the region
		// unchanged.
		String endId = StringUtils.substringAfterLast(conrefend, "/");
		if (!StringUtils.isBlank(endId)) {
			BufferRegion endRegion = findElement(content, ref.getPrimaryId(), endId);
			if (endRegion == null) {
				warning(String.format("Unable to find conref end \"%s\"", conrefend));
			} else if (endRegion.getStart() < r.getEnd()) {
				warning(String.format("Conref end \"%s\" is before start \"%s\"", conrefend, conref));
			} else {
				// Counts start and end tags between the two elements. A nonzero result means they
				// are not siblings; for example, one unclosed start tag leaves depth at 1.
				int depth = 0;
				for (int i = r.getEnd(); i < endRegion.getStart(); i++) {
					SAXEvent evt = r.getBuffer().get(i);
					switch (evt.getEventType()) {
					case CH_START_ELEMENT:
						depth++;
						break;
					case CH_END_ELEMENT:
						depth--;
						break;
					default:
						break;
					}
				}
				if (depth != 0) {
					warning(String.format("Conref end \"%s\" is not at the same depth as conref start \"%s\"", conrefend, conref));
				} else {
					return new BufferRegion(r.getBuffer(), r.getStart(), endRegion.getEnd());
				}
			}
		}
		return r;
	}

	/**
	 * Returns false, so the caller emits the buffered original, when the URI is malformed, the
	 * file does not load or the target is missing. Otherwise it writes the merged target events
	 * between conrefBegin and conrefEnd processing instructions.
	 */
	protected boolean resolveConref(String conref, Attributes refAtts) throws SAXException {
		URI uri;
		DITAReference ref;
		try {
			uri = ForgivingURIParser.parseUri(conref);
			uri = uriTracker.getCurrentURI().resolve(uri);
			ref = new DITAReference(uri);
		} catch (URISyntaxException e) {
			error(String.format("Invalid conref URI: \"%s\"", conref));
			return false;
		}

		IndexedBuffer content = contentLoader.getFileContents(uri, parentContext);
		if (content == null)
			return false;

		BufferRegion r = findElement(content, ref.getPrimaryId(), ref.getSecondaryId());
		if (r == null)
			return false;

		String conrefEnd = refAtts.getValue(DITAConstants.ATT_CONREFEND);
		if (!StringUtils.isBlank(conrefEnd)) {
			r = handleConrefEnd(content, conref, ref, r, conrefEnd);
		}

		List<SAXEvent> bufferCopy = mergeAttributes(r, conref, refAtts);

		processingInstruction("conrefBegin.puck.saxfilter", conref);
		// The child resolves conrefs inside the copied target. The suppressor drops its start- and
		// end-document events so the shared output does not receive them again.
		ConrefResolver childResolver = new ConrefResolver(this, uri, getCurrentKeySpace());
		EventSuppressor suppressor = new EventSuppressor(new SAXEventType[]{SAXEventType.CH_START_DOCUMENT, SAXEventType.CH_END_DOCUMENT});
		childResolver.setOutput(suppressor);
		suppressor.setOutput(this.getContentHandler());
		childResolver.startDocument();
		for (SAXEvent evt: bufferCopy) {
			evt.send(childResolver);
		}
		childResolver.endDocument();
		processingInstruction("conrefEnd.puck.saxfilter", conref);

		return true;
	}

	/**
	 * Copies the region's events and rebuilds each top-level start tag whose class is of the first
	 * top-level element's type. Attributes start from the referencing element's: for the first tag
	 * the conref-family names go to MarkupNames.copyToPuckNS, and for later tags in a conrefend
	 * range those names plus id and class are removed. The target then fills in the rest.
	 */
	private List<SAXEvent> mergeAttributes(BufferRegion r, String baseUri, Attributes refAtts) {
		List<SAXEvent> bufferCopy = new ArrayList<>(r.getBuffer().subList(r.getStart(), r.getEnd()));

		int depth = 0;
		DitaClass refClass = null;
		for (int i = 0; i < bufferCopy.size(); i++) {
			SAXEvent e = bufferCopy.get(i);
			switch (e.getEventType()) {
			case CH_START_ELEMENT:
				if (++depth == 1) {
					// A start-element event carries the namespace URI, local name, qualified name
					// and Attributes at parameters 0 to 3, and the rebuild below relies on that
					// order.
					Attributes targetAtts = (Attributes)e.getParameters()[3];
					DitaClass curClass = DitaClass.get(targetAtts);
					boolean isFirstTag = refClass == null;
					refClass = (refClass == null) ? curClass : refClass;
					AttributesImpl newAtts = new AttributesImpl(refAtts);
					if (curClass.isOfType(refClass)) {
						if (isFirstTag) {
							MarkupNames.copyToPuckNS(newAtts, true,
											DITAConstants.ATT_CONREF,
											DITAConstants.ATT_CONKEYREF,
											DITAConstants.ATT_CONACTION,
											DITAConstants.ATT_CONREFEND);
						} else {
							AttributesHelpers.removeAttributes(newAtts, new String[]{
											DITAConstants.ATT_CONREF,
											DITAConstants.ATT_CONKEYREF,
											DITAConstants.ATT_CONACTION,
											DITAConstants.ATT_CONREFEND,
											DITAConstants.ATT_ID,
											DITAConstants.ATT_CLASS});
						}
						mergeAttrs(targetAtts, newAtts, baseUri, !isFirstTag);
						SAXEvent newStart = SAXEventFactory.makeStartElement(
								(String)e.getParameters()[0],
								(String)e.getParameters()[1],
								(String)e.getParameters()[2],
								newAtts);
						bufferCopy.set(i, newStart);
					}
				}
				break;
			case CH_END_ELEMENT:
				depth--;
				break;
			default:
				break;
			}
		}
		return bufferCopy;
	}

	/**
	 * Copies a target attribute only where refAtts lacks it or holds the use-conref-target marker,
	 * so the referencing element's own values win. For example, reference outputclass a over
	 * target b keeps a. The target's id is copied only when preserveId is set.
	 */
	public static void mergeAttrs(Attributes target, AttributesImpl refAtts, String baseUri, boolean preserveId) {
		AttributesHelpers.copyAttributesConditionally(target, refAtts, new AttributesHelpers.NameTest() {
			@Override
			public boolean accept(MarkupName name) {
				if (!preserveId && name.equals(MarkupNames.ID))
					return false;
				String curVal = name.getValue(refAtts);
				return curVal == null || DITAConstants.DITA_USE_CONREF_TARGET.equals(curVal);
			}
		});

		// Set base URI for transclusion
		if (!StringUtils.isBlank(baseUri)) {
			AttributesHelpers.setAttribute(refAtts, MarkupNames.XML_BASE, baseUri);
		}
	}
}
