package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Watches for the first {@code dita.topic} in a pipeline and grabs its id. If
 * this {@code topic} doesn't have an id, one will be created.
 */
public class FirstTopicIdDetector extends BaseFilterImpl
{
	/**
	 * The ID that will be assigned to the first topic if the original
	 * topic has no ID.
	 */
	public static final String MISSING_TOPIC_ID = "missing-topic-id";
	
	private String firstTopicId;
	private int topicCount = 0;
	
	public FirstTopicIdDetector()
	{
		super();
	}
	
	/**
	 * Returns the id which has been assigned to the first topic.
	 * @return first topic ID, or {@code null} if a start topic has not yet been
	 * received
	 */
	public String getFirstTopicId()
	{
		return firstTopicId;
	}
	
	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes atts
	)
	throws SAXException
	{
		Attributes outAtts = atts;
		
		DitaClass dc = DitaClass.get(atts);
		if(DITAConstants.DC_TOPIC.isSuperclassOf(dc))
		{
			// Only the first topic-class element is recorded. Later topics pass through unchanged,
			// even if they lack an id.
			if(++topicCount == 1)
			{
				firstTopicId = atts.getValue("id");
				if(firstTopicId == null)
				{
					firstTopicId = MISSING_TOPIC_ID;
					
					// The id is added to a copy, so the incoming Attributes object is not
					// modified.
					AttributesImpl attsImpl = new AttributesImpl(atts);
					AttributesHelpers.setAttribute(attsImpl, "id", firstTopicId);
					outAtts = attsImpl;
				}
			}
		}
		
		super.startElement(uri, localName, qName, outAtts);
	}
}
