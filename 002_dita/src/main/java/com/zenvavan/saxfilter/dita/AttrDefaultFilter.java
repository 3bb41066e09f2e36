package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A filter that will populate an element with a specific
 * set of attributes. A set is a set of tags plus a list of attributes.
 * <br>
 * If any of the listed attributes is already present in the element, it
 * will NOT be overriden. If several Attribute Sets affect the same element,
 * they will be applied in the order they are listed, and the first to be
 * encountered for any given attribute will remain in effect (unless the
 * attribute is already present in the element).
 */
public class AttrDefaultFilter extends BaseFilterImpl {
	public static class DefaultAttrSet {
		private List<DitaClass> tags;
		private List<DefaultValueRule> rules;
		
		public List<DitaClass> getTags() {
			return tags;
		}

		public void setTags(List<DitaClass> tags) {
			this.tags = tags;
		}
		
		public List<DefaultValueRule> getRules() {
			return rules;
		}
		
		public void setRules(List<DefaultValueRule> rules) {
			this.rules = rules;
		}
	}
	
	public static class DefaultValueRule {
		private MarkupName attr;
		private String value;
		
		public MarkupName getAttr() {
			return attr;
		}
		public void setAttr(MarkupName attr) {
			this.attr = attr;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}		
	}
	
	@Parameter
	private List<DefaultAttrSet> attrSets;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		String ditaClassStr = atts.getValue("class");
		if (ditaClassStr == null || attrSets == null) {
			super.startElement(uri, localName, qName, atts);
			return;
		}
		
		DitaClass ditaClass = DitaClass.get(ditaClassStr);
		
		AttributesImpl newAtts = null;
		
		for (DefaultAttrSet attrSet : attrSets) {
			boolean applies = false;
			
			if (attrSet.getTags() != null) {
				for (DitaClass c : attrSet.getTags()) {
					if (ditaClass.isOfType(c)) {
						applies = true;
						break;
					}
				}
			} else {
				applies = true;
			}
			
			if (!applies)
				continue;
			
			for (DefaultValueRule rule : attrSet.getRules()) {
				MarkupName att = rule.getAttr();
				int ndx = att.find(atts);
				if (ndx < 0) {
					if (newAtts == null) {
						// Defer creation of new atts until needed
						newAtts = new AttributesImpl(atts);
						atts = newAtts;
					}
					newAtts.addAttribute(att.getUri(), att.getLocalName(), att.getQName(), "CDATA", rule.getValue());
				}
			}
		}
		
		super.startElement(uri, localName, qName, atts);
	}
}
