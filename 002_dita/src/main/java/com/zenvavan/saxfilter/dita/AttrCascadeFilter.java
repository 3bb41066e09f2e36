/*
 * Copies attribute values from an element down to its descendants while SAX start events pass
 * through, following a list of cascade rules. On each start tag the filter reads two things from
 * scoped data: the rule list and the values cascading from ancestors. It writes the inherited
 * values into a copy of the element's attributes, then starts cascading any rule attribute the
 * element itself carries. The updated cascading list is stored back for descendants, and the
 * possibly rewritten attributes go on to the parent filter. With processDomains on, an element's
 * domains attribute adds a merge rule for the props extensions it names.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAUtils;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupIdentifier;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.saxfilter.helpers.ScopeAwareFilter;
import com.zenvavan.utils.config.Parameter;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A filter that will cascade attribute values to descendant elements,
 * according to the configured cascade rules.
 * 
 * @see ScopeAwareFilter
 */
public class AttrCascadeFilter extends ScopeAwareFilter {
	/**
	 * Keys under which the active rule list and the list of cascading values are kept in scoped
	 * data.
	 */
	private static final String K_RULES = "rules";
	private static final String K_ATTRS = "attrs";
	
	/**
	 * DEFAULT passes the nearest value down and lets an element's own value replace it; MERGE adds
	 * the inherited space-separated tokens to whatever tokens the element already has.
	 */
	public static enum CascadeType {
		DEFAULT,
		MERGE
	}
	
	/**
	 * A null baseClasses list makes the rule apply to every element; otherwise inherited values
	 * are written only into elements matching one of the classes.
	 */
	public static class CascadeRule {
		private List<MarkupName> attrNames;
		private List<DitaClass> baseClasses;
		private CascadeType cascadeType = CascadeType.DEFAULT;

		public List<DitaClass> getBaseClasses() {
			return baseClasses;
		}
		
		public void setBaseClasses(List<DitaClass> baseClasses) {
			this.baseClasses = baseClasses;
		}
		
		public List<MarkupName> getAttrNames() {
			return attrNames;
		}

		public void setAttrNames(List<MarkupName> attrNames) {
			this.attrNames = attrNames;
		}

		public CascadeType getCascadeType() {
			return cascadeType;
		}

		public void setCascadeType(CascadeType cascadeType) {
			this.cascadeType = cascadeType;
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(cascadeType.toString());
			b.append(": ")
				.append(attrNames)
				.append(" on ")
				.append(baseClasses);
			return b.toString();
		}
	}
	
	// Contract for different variations of attribute value support
	private static interface AttrValue {
		public String getString();
	}
	
	private static class SimpleValue implements AttrValue {
		private String value;
		
		public SimpleValue(String s) {
			this.value = s;
		}
			
		@Override
		public String getString() { return value; }
		
		@Override
		public String toString() { 
			return getString(); 	
		}
	}
	
	// Combinatory value of the contents of several non-unique attributes
	private static class CompoundValue implements AttrValue {
		/**
		 * A set, so repeated tokens collapse, and their output order follows HashSet iteration
		 * rather than input order.
		 */
		private Set<String> values;
		
		/**
		 * Creates a new instance with the given values (which must be
		 * space-delimited like an attribute value)
		 */
		public CompoundValue(String s) {
			values = new HashSet<String>();
			update(s);
		}
		
		public CompoundValue(CompoundValue copy) {
			this(copy.values);
		}
		
		public CompoundValue(Collection<String> values) {
			this.values = new HashSet<String>(values);
		}
		
		/**
		 * Splits on single spaces and drops empty pieces, so "a  b" with two spaces yields just a
		 * and b.
		 */
		public void update(String value) {
			String[] split = value.split(" ");
			for (String entry : split) {
				entry = entry.trim();
				if (entry.length() == 0)
					continue;
				values.add(entry);
			}
		}

		public void merge(CompoundValue other) {
			values.addAll(other.values);
		}
		
		@Override
		public String getString() {
			StringBuilder b = new StringBuilder();
			boolean first = true;
			for (String s : values) {
				if (!first)
					b.append(" ");
				first = false;
				b.append(s);
			}
			return b.toString();
		}
	
		@Override
		public String toString() { 
			return getString(); 	
		}
		
	}
	
	/**
	 * One value currently travelling down the tree, paired with the rule that controls how it is
	 * applied.
	 */
	private static class CascadingAttr {
		public final MarkupName attr;
		public final AttrValue value;
		public final CascadeRule rule;

		public CascadingAttr(MarkupName attr, AttrValue value, CascadeRule rule) {
			this.attr = attr;
			this.value = value;
			this.rule = rule;
		}
		
		@Override
		public String toString() {
			return rule.cascadeType + " " + attr + "=\"" + value + "\"";
		}
	}
	
	@Parameter
	private List<CascadeRule> rules = new LinkedList<CascadeRule>();
	
	/**
	 * Whether to automatically cascade <code>@props</code> extensions
	 */
	@Parameter
	private boolean processDomains;
	
	/**
	 * Returns null when the element has no domains attribute; the rule built here has no base
	 * classes, so it applies to every descendant.
	 */
	private CascadeRule processDomains(Attributes atts) {
		String domains = atts.getValue("domains");
		if (domains == null)
			return null;
		List<MarkupName> attNames = DITAUtils.getPropsExtensions(domains);
		CascadeRule rule = new CascadeRule();
		rule.setCascadeType(CascadeType.MERGE);
		rule.setAttrNames(attNames);
		return rule;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// The first element with no rule list in scope starts from a copy of the configured rules.
		List<CascadeRule> myRules = (List<CascadeRule>)getScopedData(K_RULES);
		if (myRules == null) {
			myRules = new LinkedList<CascadeRule>(rules);
			setScopedData(K_RULES, myRules);
		}
		
		if (processDomains) {
			CascadeRule drule = processDomains(atts);
			if (drule != null) {
				// Added to a copy kept for this element and its descendants, not to an ancestor's list.
				myRules = new LinkedList<CascadeRule>(myRules);
				myRules.add(drule);
				setScopedData(K_RULES, myRules);
			}
		}
		
		// Cascade attributes from ancestors
		List<CascadingAttr> cascadingAtts = (List<CascadingAttr>)getScopedData(K_ATTRS);
		List<CascadingAttr> newCascaders = new LinkedList<CascadingAttr>();
		
		// those nearer in the ancestors we encounter that sets an attribute should override
		Set<MarkupIdentifier> handledAtts = new HashSet<MarkupIdentifier>();
		if (cascadingAtts != null) {
			AttributesImpl newAtts = null;
			for (CascadingAttr ca : cascadingAtts) {
				// Every inherited attribute is marked here, even one whose rule does not match
				// this element, so the rule loop below cannot restart its cascade at this element.
				handledAtts.add(ca.attr);
				// Check if the rule applies to this element.
				if (ca.rule.baseClasses != null) {
					boolean matches = false;
					for (MarkupIdentifier tag : ca.rule.baseClasses) {
						if (tag.matches(uri, localName, qName, atts)) {
							matches = true;
							break;
						}
					}
					if (!matches) {
						// Rule not applicable, pass the cascadingAttr on to descendants and move on
						newCascaders.add(ca);
						continue;
					}
				}
				// A negative index means the element does not carry the attribute.
				int curNdx = ca.attr.find(atts);
				AttrValue newValue = null;
				switch (ca.rule.cascadeType) {
				case DEFAULT:
					// When the attribute is absent, the inherited value is written in; when it is
					// present, the element's own value is left alone and becomes the value its
					// descendants inherit.
					if (curNdx < 0) {
						newValue = new SimpleValue(ca.value.getString());
					} else {
						// value defined at nearer level overrides the inherited one
						newCascaders.add(new CascadingAttr(ca.attr, new SimpleValue(atts.getValue(curNdx)), ca.rule));
					}
					break;
				case MERGE:
					if (curNdx < 0) {
						// MERGE values are always CompoundValue, because both this branch and the
						// rule loop build them that way; the copy keeps this element's set apart
						// from the ancestor's.
						newValue = new CompoundValue((CompoundValue)ca.value);
					} else {
						// Example: the element has "b c" and inherits "a b"; the merged value
						// holds a, b and c in unspecified order and replaces the element's own
						// value.
						CompoundValue cv = new CompoundValue(atts.getValue(curNdx));
						cv.merge((CompoundValue)ca.value);
						newValue = cv;
					}
					break;
				}
				
				if (newValue != null) {
					// fill up with the cascade attribute
					if (newAtts == null) {
						// Defer creation of new atts until needed
						newAtts = new AttributesImpl(atts);
						// Reassigning atts makes later lookups and the parent call see the values
						// already added.
						atts = newAtts;
					}
					if (curNdx < 0) {
						newAtts.addAttribute(ca.attr.getUri(), ca.attr.getLocalName(), ca.attr.getQName(), "CDATA", newValue.getString());
					} else {
						newAtts.setValue(curNdx, newValue.getString());
					}
					newCascaders.add(new CascadingAttr(ca.attr, newValue, ca.rule));
				}
			}
		}
		
		// apply rules to this element
		for (CascadeRule rule : myRules) {
			// A cascade starts only for attributes the element carries and that no ancestor is
			// already cascading.
			for (MarkupName att : rule.attrNames) {
				if (handledAtts.contains(att))
					continue;
				int ndx = att.find(atts);
				if (ndx == -1)
					continue;
				AttrValue val = rule.cascadeType == CascadeType.DEFAULT ? new SimpleValue(atts.getValue(ndx)) : new CompoundValue(atts.getValue(ndx)); 
				newCascaders.add(new CascadingAttr(att, val, rule));
			}
		}
		
		// Nothing is stored when no value cascades from this element.
		if (newCascaders.size() > 0) {
			setScopedData(K_ATTRS, newCascaders);
		}
		
		super.doStartElement(uri, localName, qName, atts);
	}
	
}
