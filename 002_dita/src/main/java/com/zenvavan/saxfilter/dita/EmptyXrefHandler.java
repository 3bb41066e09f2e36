package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.DitaClassAttr;
import com.zenvavan.saxfilter.dita.helpers.Scope;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Given an xref element with no child content, go find the title or link
 * contents of the target and place it inside the xref. If no title can be
 * found on the target, populate the title with the contents of the xref's
 * {@code href} attribute.
 */
public abstract class EmptyXrefHandler extends DITAElementHandler
{
	private final static Logger logger =
		Logger.getLogger(EmptyXrefHandler.class);
	
	/**
	 * Indicates the type of text to get from the target document.
	 * 
	 */
	public static enum TextType
	{
		/**
		 * The text of &lt;title&gt; elements.
		 */
		TITLE,
		/**
		 * The text of &lt;shortdesc&gt; elements.
		 */
		SHORTDESC};

	@Parameter
	private Set<String> ignoreTypes = new HashSet<String>();
	
	@Override
	public void init(String filterId, Map<String, Object> params)
	throws FilterInitializationException
	{
		super.init(filterId, params);
	}
	
	/**
	 * Retrieves a key identifying the text data associated with the specified
	 * type in a target document. The actual text will be retrieved with
	 * {@link #sendText(Object, ContentHandler)}.
	 * 
	 * @param ref {@code href} value to be inserted
	 * @param type indicates the kind of text to retrieve
	 * @return object used to retrieve the text data from the destination
	 * document, or {@code null} if no file of that type can be found
	 */
	protected abstract Object getTextKey(DITAReference ref, TextType type)
	throws SAXException, IOException;
	
	/**
	 * Tests whether a text entry has any content to output.
	 * 
	 * @param key retrieved by {@link #getTextKey(DITAReference, TextType)}.
	 * @return whether this text entry has any non-whitespace, non-comment,
	 * non-PI textual content
	 * @throws SAXException if there are problems accessing the data
	 */
	protected abstract boolean hasContent(Object key)
	throws SAXException;
	
	/**
	 * Outputs the contents of the specified text entry to the output stream.
	 * 
	 * @param key value retrieved by {@link #getTextKey(DITAReference, TextType)}
	 * @param dest content handler to output text to
	 * @throws SAXException
	 * @throws IOException
	 */
	protected abstract void sendText(Object key, ContentHandler dest)
	throws SAXException, IOException;
	
	@Override
	protected ElementHandler.EndElementHandler
	doStartElement(
		final DitaClass dc, String uri, final String localName, 
		String qName, Attributes atts
	)
	throws SAXException
	{
		// The start tag is forwarded for every element before any check, so each early return
		// below leaves the element exactly as it arrived.
		super.startElement(uri, localName, qName, atts);
		
		// Only xref and link elements (or specializations of them) are candidates for filling.
		if(dc == null || !dc.isOfAType(
			new DitaClass[]{DITAConstants.DC_XREF, DITAConstants.DC_LINK}))
			return null;
		
		DITAReference ref;
		try
		{
			ref = new DITAReference(atts);
		}
		catch(URISyntaxException e)
		{
			logger.warn(
				String.format(
					"Invalid target URI \"%s\" on xref",
						atts.getValue("href")));
			return null;
		}
		
		// Only absolute target URIs are filled. Missing or relative targets, and types listed in
		// ignoreTypes, are passed through with whatever content they already have.
		if(
			ref.getObjectURI() == null || !ref.getObjectURI().isAbsolute()
			||
				ignoreTypes.contains(ref.getType()))
		{
			return null;
		}
		
		// The watcher sees the element's content as it streams by. Its count stays 0 only when
		// nothing but whitespace, comments or PIs arrived.
		final ContentWatcher watcher = new ContentWatcher();
		return contentProcessor(
			watcher, true,
			(endUri, endLocalName, endQName)
			-> {
				/*
				 * If we haven't gotten any non-whitespace content other than
				 * comments or PIs, this element is empty, so fill it from the
				 * target document.
				 */
				if(watcher.getEventCount() == 0)
				{
					try
					{
						outputTargetText(dc, ref);
					}
					catch(IOException e)
					{
						// A failure to read the target only produces a warning and leaves the
						// element empty. A SAXException still propagates.
						warning(String.format(
							"Failed to populate empty %s to \"%s\"",
							localName, ref),
							e);
					}
				}
			})	;
	}
	
	/**
	 * Sends data from the target document, based on the type of the
	 * current element.
	 * 
	 * @param dc class of the element we're filling
	 * @param ref link data specifying what to output
	 */
	private void outputTargetText(DitaClass dc, DITAReference ref)
	throws SAXException, IOException
	{
		if(dc.isOfType(DITAConstants.DC_XREF))
		{
			outputXrefText(ref);
		}
		else if(dc.isOfType(DITAConstants.DC_LINK))
		{
			outputLinkContent(ref);
		}
	}
	
	/**
	 * Decides whether or not to insert the URI directly.
	 * 
	 * @param ref target data
	 * @return whether or not to insert the resolved URI
	 */
	protected boolean insertURI(DITAReference ref)
	{
		boolean hasHref = ref.hasHref();
		boolean isLocal = ref.getScope() == Scope.LOCAL;
		// Treat missing format values as "dita".
		boolean isDita = ref.getFormat() == null || "dita".equals(ref.getFormat());
		
		// The URI is inserted for any href unless the target is a local DITA file. For example,
		// local scope with format "html" inserts it, but local scope with no format does not.
		return hasHref && (!isLocal || !isDita);
	}
	
	/**
	 * Outputs the specified data from the target document. If
	 * {@link #insertURI} says to, the full length URI will be output
	 * instead.
	 * 
	 * @param ref link info to output
	 * @param type indicates whether to fill in a title or shortdesc
	 */
	private void outputText(DITAReference ref, TextType type)
	throws SAXException, IOException
	{
		Object holder = getTextKey(ref, type);
		if(holder == null)
		{
			// With no key, the URI is written only when insertURI allows it. Otherwise the xref
			// stays empty.
			if(insertURI(ref))
				text(ref.asURI().toString());
			return;
		}

		// A key whose entry has no content writes nothing, not even the URI fallback.
		if(!hasContent(holder))
		{
			logger.info(String.format(
				"Could not find a %s for \"%s\"", type, ref));
			return;
		}

		sendText(holder, getContentHandler());
	}
	
	/**
	 * Fills an empty xref from a title in the target document. If there is
	 * no title, the full-length URI of the href attribute will be output
	 * instead.
	 * 
	 * @param ref link info to output
	 * @throws SAXException
	 */
	private void outputXrefText(DITAReference ref)
	throws SAXException, IOException
	{
		outputText(ref, TextType.TITLE);
	}
	
	
	/**
	 * Fills an empty link from a title and shortdesc in the target document.
	 * If there is no title, the full-length URI of the href attribute will
	 * be output instead.
	 * 
	 * @param ref link info to output
	 */
	private void outputLinkContent(DITAReference ref)
	throws SAXException, IOException
	{
		Object titleKey = getTextKey(ref, TextType.TITLE);
		
		// A link always gets a linktext element, even when the title turns out to have no content.
		startElement("", "linktext", "linktext",
			new DitaClassAttr(DITAConstants.DC_TOPIC_LINKTEXT));
		try
		{
			if(titleKey != null)
			{
				if(hasContent(titleKey))
					sendText(titleKey, getContentHandler());
			}
			else
			{
				// Unlike an xref, a link falls back to the URI whenever there is no title key,
				// without consulting insertURI.
				new BufferRegion(ref.asURI().toString())
					.send(getContentHandler());
			}
		}
		finally
		{
			// Closing in finally keeps linktext balanced even if sendText throws.
			endElement("", "linktext", "linktext");
		}
		
		Object descKey = getTextKey(ref, TextType.SHORTDESC);
		// A desc element is emitted only when a shortdesc exists and has content.
		if(descKey != null && hasContent(descKey))
		{
			startElement("", "desc", "desc", new DitaClassAttr(DITAConstants.DC_DESC));
			sendText(descKey, getContentHandler());
			endElement("", "desc", "desc");
		}
	}
	
	/**
	 * Finds whether an element is empty -- that is, whether there is no
	 * non-comment, non-PI, non-whitespace content in it. Events are counted
	 * until the first such content arrives; after that, events are ignored.
	 */
	private static class ContentWatcher extends SAXEventDelegator
	{
		private int eventCount = 0 ;
		
		public int getEventCount()
		{
			return eventCount;
		}
		
		public boolean handleEvent(SAXEvent evt) throws SAXException
		{
			// The count never exceeds 1, so it acts as a flag. After the first real content,
			// events are not inspected.
			if(eventCount > 0)
				return true;
			
			switch(evt.getEventType())
			{
				case LH_COMMENT:
				case CH_PI:
				case CH_IGNORABLE_WHITESPACE:
					break;
					
				// Parameters are read as (char array, start, length). Whitespace-only text does
				// not count as content.
				case CH_CHARACTERS:
				{
					char[] ch = (char[])evt.getParameters()[0];
					int start = (int)evt.getParameters()[1];
					int length = (int)evt.getParameters()[2];
					for(int i = start; i < start + length; i++)
					{
						if(!Character.isWhitespace(ch[i]))
						{
							eventCount++;
							return true;
						}
					}
				}
				break;
					
				// Any other event, including the start of an empty child element, counts as
				// content.
				default:
					eventCount++;
			}
			
			return true;
		}
	}
}
