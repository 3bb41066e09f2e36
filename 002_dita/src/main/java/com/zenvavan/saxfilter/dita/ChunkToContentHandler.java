package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.filters.Fork;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Expands @chunk="to-content" topicrefs.
 */
public class ChunkToContentHandler extends DITAElementHandler {
	@Parameter(required=true)
	private ProcessedTopicStore topicStorage;
	
	@Parameter(required=true)
	private MapProcessingInfo mapInfo;
	
	@Parameter(required=true)
	private Map<URI, String> topicIdLookup;
	
	@Parameter(required=true)
	private MarkupStorage topicTitleStore;
	
	/** Whether to remove from the topic store topics that were chunked onto another topic */
	@Parameter
	private boolean removeChunkedChildren = true;
	
	private ContentHandler defaultOutput;
	private String chunkingTopicrefId;
		
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		defaultOutput = getContentHandler();
	}
	
	@Override
	protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri, String localName,
			String qName, Attributes atts) throws SAXException {
		if (!DITAConstants.DC_TOPICREF.isSuperclassOf(dc)) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		
		final DITAReference ref;
		try {
			ref = new DITAReference(atts);
		} catch (URISyntaxException e) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		if (!ref.isLocalTopicReference()) {
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		
		String chunkAttr = atts.getValue("chunk");
		String topicrefId = atts.getValue("id");
		
		if (!StringUtils.isBlank(topicrefId) && topicStorage.exists(topicrefId) && chunkAttr != null &&
				chunkAttr.contains("to-content") && this.chunkingTopicrefId == null) {
			
			this.chunkingTopicrefId = topicrefId;
			
			Fork fork = new Fork();
			
			// Start accumulating events
			final TopicMerge merge = new TopicMerge(topicStorage);
			final SAXEventBuffer topicBufferer = new SAXEventBuffer();
			merge.setOutput(topicBufferer);
			fork.addChannel(merge);
			merge.startDocument();
			
			// Add a filter that copy out topicref events but changes them to match the output
			ChunkedTopicrefRewriter rewriter = new ChunkedTopicrefRewriter();
			rewriter.setOutput(defaultOutput);
			fork.setOutput(rewriter);
						
			setOutput(fork);
			super.startElement(uri, localName, qName, atts);
			
			// Handler to call back when done copying content through
			return new ElementHandler.EndElementHandler() {				
				@Override
				public void handleEndElement(String uri, String localName, String qName) throws SAXException {
					setOutput(defaultOutput);
					merge.endElement(uri, localName, qName);
					merge.endDocument();
					
					topicStorage.remove(chunkingTopicrefId);
					
					try {
						ContentHandler ch = topicStorage.getTopicWriter(chunkingTopicrefId, ref, false);
						chunkingTopicrefId = null;
						topicBufferer.send(ch);
					} catch (IOException e) {
						throw new SAXException("Error writing chunked topic " + ref, e);
					}					
				}			
			};
		}
		
		super.startElement(uri, localName, qName, atts);
		return null;
	}
	
	private class ChunkedTopicrefRewriter extends BaseFilterImpl {
		private boolean first = true;
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			DitaClass dc = DitaClass.get(atts);
			if (dc == null || !dc.isOfType(DITAConstants.DC_TOPICREF)) {
				super.startElement(uri, localName, qName, atts);
				return;
			}
			
			if (first) {
				// Leave the original top element so that the parent of the chunkee receives it as if it
				// had not been chunked at all.
				super.startElement(uri, localName, qName, atts);
				first = false;
				return;
			}
			
			final DITAReference ref;
			try {
				ref = new DITAReference(atts);
			} catch (URISyntaxException e) {
				super.startElement(uri, localName, qName, atts);
				return;
			}
			if (!ref.isLocalTopicReference()) {
				super.startElement(uri, localName, qName, atts);
				return;
			}
			
			// Recontextualize ref for the chunkTarget file
			AttributesImpl newAtts = new AttributesImpl(atts);
			DITAReference newRef = mapInfo.contextualizeReference(ref, topicIdLookup);
			if (newRef == null) {
				error(String.format("Unable to properly recontextualize chunked topic \"%s\"", ref));
				super.startElement(uri, localName, qName, atts);
				return;
			}
			AttributesHelpers.setAttribute(newAtts, "href", newRef.toString());
			
			// Save the original reference
			AttributesHelpers.setAttribute(newAtts, MarkupNames.ATT_PUCKDITA_UNCHUNKED, ref.toString());
			
			String curTopicrefId = atts.getValue("id");
			// A topicref without an id has no stored topic, so there is nothing to chunk or move.
			if (curTopicrefId == null) {
				super.startElement(uri, localName, qName, newAtts);
				return;
			}
			
			// add the topic to the stored topics that the chunking topic includes
			try {
				topicStorage.chunkTo(curTopicrefId, chunkingTopicrefId);
			} catch (IOException e) {
				error(String.format("Unable to record chunking from \"%s\" to \"%s\"", curTopicrefId, chunkingTopicrefId), e);
			}
			
			// remove the chunked topic's content from storage
			if (removeChunkedChildren) {
				topicStorage.remove(curTopicrefId);
			}
			
			// Transfer all title markup that was registered under this topicref id
			for (String key : topicTitleStore.getKeys()) {
				String trId = StringUtils.substringBefore(key, "#");
				if (curTopicrefId.equals(trId)) {
					String newKey = chunkingTopicrefId + "#" + StringUtils.substringAfter(key, "#");
					topicTitleStore.alias(key, newKey);
				}
			}
			
			super.startElement(uri, localName, qName, newAtts);
		}		
	}
}
