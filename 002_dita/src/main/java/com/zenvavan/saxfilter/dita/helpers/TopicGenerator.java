/*
 * When executed, emits a minimal topic document as SAX events to its output: a topic with an id, a
 * title, and a titlealts/navtitle block that repeats the same title content. With no id
 * configured, each run makes its own random id, "topic-" plus 10 letters and digits, so two runs
 * give different ids. A null title leaves both title elements empty.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.utils.config.Parameter;

import org.apache.commons.lang3.RandomStringUtils;
import org.xml.sax.SAXException;

public class TopicGenerator extends BaseFilterImpl implements Startable {
	@Parameter
	private BufferRegion title;
	@Parameter
	private String id;

	public TopicGenerator(String id, BufferRegion title) {
		super();
		this.id = id;
		this.title = title;
	}

	public TopicGenerator(String id, String title) {
		super();
		this.id = id;
		this.title = title == null ? null : new BufferRegion(title);
	}

	@Override
	public void execute() throws SAXException {
		startDocument();

		String id = this.id;
		if (id == null) {
			id = String.format("topic-%s", RandomStringUtils.randomAlphanumeric(10));
		}
		DITAConstants.DC_TOPIC.sendStartElement(this, "id", id);
		DITAConstants.DC_TITLE.sendStartElement(this);
		if (title != null) {
			title.send(this);
		}
		DITAConstants.DC_TITLE.sendEndElement(this);
		DITAConstants.DC_TITLEALTS.sendStartElement(this);
		DITAConstants.DC_NAVTITLE.sendStartElement(this);
		if (title != null) {
			title.send(this);
		}
		DITAConstants.DC_NAVTITLE.sendEndElement(this);
		DITAConstants.DC_TITLEALTS.sendEndElement(this);
		DITAConstants.DC_TOPIC.sendEndElement(this);

		endDocument();
	}

}
