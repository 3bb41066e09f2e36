/*
 * Restores the original href on elements whose href starts with "puckditaxref", taking it from
 * ATT_PUCKDITA_HREF and removing that attribute.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.MarkupName;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Removes any indication of xref ID resolution from xref elements.
 */
public class XrefIdUnresolver
	extends BaseFilterImpl
{
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException
	{
		// The href is looked up by its unqualified qName only.
		String href = atts.getValue("href");
		if (href!=null && href.startsWith("puckditaxref"))
		{
			String origHref =
				MarkupNames.ATT_PUCKDITA_HREF.getValue(atts);
			// When no original is stored, the element passes through with its marker href.
			if (!StringUtils.isBlank(origHref))
			{
				// Edits are made on a copy, so the incoming attribute set stays unchanged.
				AttributesImpl outAtts = new AttributesImpl(atts);
				AttributesHelpers.removeAttributes(outAtts, MarkupNames.ATT_PUCKDITA_HREF);
				AttributesHelpers.setAttribute(outAtts, "href", origHref);
				atts = outAtts;
			}
		}

		super.startElement(uri, localName, qName, atts);
	}

}
