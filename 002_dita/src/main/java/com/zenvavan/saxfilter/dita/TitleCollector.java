package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.filters.Fork;
import com.zenvavan.saxfilter.filters.XSLTransformer;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.helpers.NamespaceAwareFilter;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Takes a topic and collects the title elements.  The collected
* elements are stored with a key that includes the topicref's ID.
*
*/
public class TitleCollector extends Fork {

	/**
	 * The ID of the topicref pointing to the topic.
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private String topicrefId;

	/**
	 * The repository to which collected values are to be published.
	 * <p></p>
	 * Required.
	 */
	@Parameter(required=true)
	private MarkupStorage storage;

	//The handler that we use to maintain namespace mappings
	private NamespaceAwareFilter nsTracker = new NamespaceAwareFilter();

	private static final String TITLES_NS = "http://www.pucksoftware/com/dita/titles";
	private static final String TITLE_TAG = "title";
	private static final String SHORTDESC_TAG = "shortdesc";
	private static final String SOURCE_ID_ATT = "sourceId";

	public TitleCollector() {
	}

	public TitleCollector(MarkupStorage storage) {
		this.storage = storage;
	}

	public void startDocument() throws SAXException {
		//Pre-process the file
		XSLTransformer xsl;
		try {
			xsl = new XSLTransformer("classpath:/com/zenvavan/saxfilter/dita/titleExtractor.xsl");
			xsl.setOutput(nsTracker);
		} catch (URISyntaxException e) {
			throw new SAXException(e);
		}
		// Events flow from the transformer to the namespace tracker to the gatherer, so the
		// tracker's mappings are current when the gatherer copies them into each stored document.
		nsTracker.setOutput(new GathererImpl());

		// A new transformer channel is built for every document.
		addChannel(xsl);

		super.startDocument();
	}


	/**
	 * Generates the key under which to store the content of the given element with the given id. Unless
	 * overridden, the key will be the topicrefId, a hash sign, the id, a colon, and the tag name.
	 *
	 * @param id The id of the element.
	 * @param tag The tag of the element (either title or shortdesc)
	 * @return The calculated key
	 */
	protected String getStorageKey(String id, String tag) {
		// A null key makes the gatherer skip the element.
		if(topicrefId == null) {
			return null;
		}
		// For topicrefId "tr1", id "t2" and tag "title" the key is "tr1#t2:title".
		return new StringBuilder(topicrefId).append("#").append(id).append(":").append(tag).toString();
	}

	/**
	 * Handles the actual extraction and storage of collected elements.
	 */
	private class GathererImpl extends ElementHandler {
		@Override
		protected EndElementHandler doStartElement(String uri,
				String localName, String qName, Attributes atts)
				throws SAXException {
			super.startElement(uri, localName, qName, atts);
			if(TITLES_NS.equals(uri) && (localName.equals(TITLE_TAG) || localName.equals(SHORTDESC_TAG))) {
				// May be null; StringBuilder then writes "null", giving a key such as
				// "tr1#null:title".
				String id = atts.getValue(TITLES_NS, SOURCE_ID_ATT);
				String key = getStorageKey(id, localName);
				if(key == null) {
					return null;
				}

				//Set up the output text file
				try {
					// Each stored element becomes a complete document of its own: start, namespace
					// mappings, element, content, closing tags, end.
					final ContentHandler writer = storage.getWriter(key);
					writer.startDocument();

					//Send the namespace mappings
					nsTracker.sendStartMappingEvents(writer);
					AttributesImpl buffAtts = new AttributesImpl(atts);
					// The sourceId marker only serves to build the key and is not stored.
					AttributesHelpers.removeAttributes(buffAtts, new MarkupName(TITLES_NS, SOURCE_ID_ATT));

					//Send the title element
					writer.startElement("", localName, localName, buffAtts);

					//Pass on the contents of the title element
					return contentProcessor(writer, false, (u,l,q) -> {
						writer.endElement("", l, l);
						nsTracker.sendEndMappingEvents(writer);
						writer.endDocument();
					});
				} catch (IOException e) {
					// On a storage failure the element is reported and not stored.
					error(String.format("Could not store \"%s\" for \"%s#%s\"", localName, topicrefId, id));
					return null;
				}
			} else {
				return null;
			}
		}
	}

}
