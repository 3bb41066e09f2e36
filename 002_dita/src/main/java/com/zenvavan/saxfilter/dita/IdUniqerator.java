package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Makes sure that all {@code id} attributes are unique within a map
 * publication.
 */
public class IdUniqerator extends BaseFilterImpl
{
	/**
	 * {@code topicref} element which points to {@code uri}.
	 */
	@Parameter(required = true)
	private String topicrefId;
	
	/**
	 * Resource with unique ID attributes.
	 */
	@Parameter(required = true)
	private URI uri;
	
	/**
	 * Contains info about ID attributes which are used in other parts of the
	 * publication.
	 */
	@Parameter(required = true)
	private MapProcessingInfo mapInfo;
	
	/**
	 * ID of the topic which is currently being processed.
	 */
	private String curTopicId;
	
	public IdUniqerator()
	{
		super();
	}

	@Override
	public void init(String filterId, Map<String, Object> params)
	throws FilterInitializationException
	{
		super.init(filterId, params);
		
		// The fragment is stripped so ids are keyed by document URI, e.g. "a.dita#t1" becomes
		// "a.dita". If rebuilding the URI fails, the original URI, fragment included, is kept.
		if(uri == null || uri.getFragment() == null)
			return;
		
		// Drop the fragment portion of the URI.
		try
		{
			uri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null);
		}
		catch(URISyntaxException e)
		{
			// Keep the original URI.
		}
	}
	
	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes atts
	)
	throws SAXException
	{
		String inId = atts.getValue("id");
		// Elements with a missing or blank id pass through unchanged.
		if(!StringUtils.isBlank(inId))
		{
			DitaClass dc = DitaClass.get(atts);
			boolean isTopic = false;
			
			// curTopicId is never cleared at an end tag, so it holds the id of the most recently
			// started topic.
			if(dc != null && dc.isOfType(DITAConstants.DC_TOPIC))
			{
				curTopicId = inId;
				isTopic = true;
			}
			
			// A topic is referenced by its own id with no element id. Any other element is
			// referenced by the pair (current topic id, its own id).
			DITAReference ref =
				new DITAReference(
					this.uri, curTopicId,
					isTopic ? null : inId,
					Scope.LOCAL,
					"dita",
					"topic",
					null);
			String outId = mapInfo.getPublicationUniqueId(topicrefId, ref, null);
			
			// The id attribute is replaced only when mapInfo returns a different id.
			if(!outId.equals(inId))
			{
				AttributesImpl newAtts = new AttributesImpl(atts);
				AttributesHelpers.setAttribute(newAtts, "id", outId);
				atts = newAtts;
			}
		}
		
		super.startElement(uri, localName, qName, atts);
	}
}
