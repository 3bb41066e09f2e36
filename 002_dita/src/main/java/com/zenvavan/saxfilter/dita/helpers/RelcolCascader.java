/*
 * Cascades relcolspec attributes down to relcells by tracking the current column. A reltable start
 * clears the saved columns, and a relrow or relheader start resets the counter to 0. Each
 * relcolspec stores its cascading attributes under the counter and advances it. Each relcell looks
 * up its column's attributes, merges them into a copy of its own with copyNewAttributes, and
 * advances. The map and counter are the only state, so the result depends on elements arriving in
 * document order.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Cascades (applies) attributes in reltables to cells, using the same rules as
 * other [local] attribute-cascading (@audience, @platform, etc). This allows
 * more specific attributes to override general values (e.g., a cell cascaded-to
 * with audience="foo" will not inherit an audience="bar" from a reltable).
 */
public class RelcolCascader extends BaseFilterImpl {
	private Map<Integer, AttributesImpl> attsToCascade = new HashMap<Integer, AttributesImpl>();
	/**
	 * -1 means no relrow or relheader has started yet, so a relcolspec or relcell seen before then
	 * passes through without cascading.
	 */
	private int curCol = -1;
	/**
	 * The names copied from a relcolspec: the listed attributes plus MarkupNames.XML_LANG.
	 */
	private static final Set<MarkupName> CASCADING_ATTS;
	private static final AttributesHelpers.NameTest NAME_TEST;

	static {
		Set<MarkupName> atts = new HashSet<MarkupName>();
		atts.addAll(Arrays.asList(MarkupName.createMany("audience", "platform", "product", "rev", "otherprops", "props",
				"linking", "toc", "print", "search", "format", "scope", "type", "dir", "translate", "processing-role",
				"cascade")));
		atts.add(MarkupNames.XML_LANG);
		CASCADING_ATTS = Collections.unmodifiableSet(atts);

		NAME_TEST = new AttributesHelpers.NameTest() {

			@Override
			public boolean accept(MarkupName name) {
				return CASCADING_ATTS.contains(name);
			}
		};
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		DitaClass dc = DitaClass.get(atts);
		if (dc == null) {
			super.startElement(uri, localName, qName, atts);
			return;
		}

		Attributes outAtts = atts;
		if (dc.isOfType(DITAConstants.DC_RELTABLE)) {
			// Each reltable starts with an empty column map, so colspecs from an earlier table are
			// not applied to its cells.
			attsToCascade.clear();
		} else if (dc.isOfAType(DITAConstants.DC_RELROW, DITAConstants.DC_RELHEADER)) {
			// Example: a header with three relcolspecs stores them under 0, 1 and 2. Each later
			// relrow resets to 0, so its first, second and third relcell pick up those entries.
			curCol = 0;
		} else if (dc.isOfType(DITAConstants.DC_RELCOLSPEC) && curCol >= 0) {
			AttributesImpl cascadeAtts = new AttributesImpl();
			AttributesHelpers.copyAttributesConditionally(atts, cascadeAtts, NAME_TEST);
			attsToCascade.put(curCol, cascadeAtts);
			curCol++;
		} else if (dc.isOfType(DITAConstants.DC_RELCELL) && curCol >= 0) {
			AttributesImpl cascadingAtts = attsToCascade.get(curCol);
			// A cell with no stored column, such as a fourth cell under three colspecs, gets null
			// and passes through unchanged.
			if (cascadingAtts != null) {
				AttributesImpl newAtts = new AttributesImpl(atts);
				AttributesHelpers.copyNewAttributes(cascadingAtts, newAtts);
				outAtts = newAtts;
			}
			// The counter advances even when nothing was cascaded, so later cells stay aligned
			// with their columns.
			curCol++;
		}
		// endElement handlers not necessary
		super.startElement(uri, localName, qName, outAtts);
	}

}
