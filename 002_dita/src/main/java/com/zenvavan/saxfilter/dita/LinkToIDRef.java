/*
 * Rewrites the href of xref and link elements whose target URI uses the puckditaxref scheme into a
 * local "#" reference to the target's primary id, and passes all other elements through unchanged.
 * Every branch of doStartElement forwards the start tag downstream and returns null, so no
 * end-element handling is registered.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;

import java.net.URISyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Replaces {@code puckditaxref} references in xrefs and links with local
 * {@code #id} references to the primary id of the target.
 */
public class LinkToIDRef extends DITAElementHandler
{
	public LinkToIDRef()
	{
		super();
	}

	@Override
	protected ElementHandler.EndElementHandler doStartElement(
			DitaClass dc, String uri, String localName, String qName, Attributes atts
	)
	throws SAXException
	{
		if(dc == null)
		{
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		
		if(
			!(dc.isOfType(DITAConstants.DC_XREF) || dc.isOfType(DITAConstants.DC_LINK))
		)
		{
			super.startElement(uri, localName, qName, atts);
			return null;
		}
		
		DITAReference ref;
		try
		{
			ref = new DITAReference(atts);
		}
		catch(URISyntaxException e)
		{
			// An unparseable href is reported as an error, but the element still passes through
			// with its original attributes.
			error(String.format("Invalid reference \"%s\"", atts.getValue("href")));
			super.startElement(uri, localName, qName, atts);
			return null;
		}
	
		// For example, a puckditaxref target whose primary id is "t1" leaves with href="#t1".
		if(ref.hasHref() && "puckditaxref".equals(ref.getObjectURI().getScheme()))
		{
			AttributesImpl outAtts = new AttributesImpl(atts);
			AttributesHelpers.setAttribute(outAtts, "href", "#" + ref.getPrimaryId());
			atts = outAtts;
		}
		
		super.startElement(uri, localName, qName, atts);
		return null;
	}
}
