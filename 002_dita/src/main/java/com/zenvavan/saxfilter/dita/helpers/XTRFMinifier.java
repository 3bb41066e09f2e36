/*
 * Removes the xtrf attribute from an element when its value equals the nearest enclosing value
 * that was kept. The stack holds the kept values for the open elements, and each element that kept
 * one pops its value when it ends.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.util.Objects;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XTRFMinifier
	extends ElementHandler
{
	private Stack<String>
		xtrfStack = new Stack<String>();

	@Parameter
	private MarkupName
		xtrfAttr = MarkupNames.XTRF;

	protected EndElementHandler doStartElement(
		String uri, String localName, String qName, Attributes atts
		)
		throws SAXException
	{
		String xtrf = xtrfAttr.getValue(atts);

		// For example, parent xtrf="a" is kept and pushed, a child with "a" loses the attribute,
		// and a grandchild with "b" keeps it and pushes "b".
		if (xtrf!=null &&
			(xtrfStack.isEmpty() || !Objects.equals(xtrf, xtrfStack.peek())))
		{
			xtrfStack.push(xtrf);
			super.startElement(uri, localName, qName, atts);
			return (rUri, rLocalName, rQName) -> {
				xtrfStack.pop();
			};
		}
		else
		{
			if (xtrf!=null)
			{
				// same value as the enclosing element, so it can be dropped
				AttributesImpl outAtts = new AttributesImpl(atts);
				AttributesHelpers.removeAttributes(outAtts, xtrfAttr);
				atts = outAtts;
			}
			super.startElement(uri, localName, qName, atts);
			// Elements that push nothing need no end handler, so the stack stays in step with the
			// elements that kept their value.
			return null;
		}
	}

}
