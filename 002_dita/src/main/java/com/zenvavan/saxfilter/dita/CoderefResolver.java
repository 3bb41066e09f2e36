/*
 * Replaces a coderef element's start tag with the text of the file its href points to. The href
 * goes through the entity resolver first. The text is read from the returned byte stream as UTF-8,
 * from its character stream, or from its system id, and is emitted as character events. On success
 * echoing is switched off, and the returned end handler restores the earlier echo state at the
 * element's end; on failure a warning is issued and the element passes through unchanged.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Inserts the properly resolved text content of a <code>coderef</code>
 * element.
 */
public class CoderefResolver extends DITAElementHandler {
	@Override
	protected ElementHandler.EndElementHandler doStartElement(DitaClass dc, String uri, String localName,
			String qName, Attributes atts) throws SAXException {
		if (dc != null && DITAConstants.DC_CODEREF.matches(uri, localName, qName, atts)) {
			// resolve
			String href = atts.getValue("href");
			// A coderef with no usable href passes through unchanged.
			if (StringUtils.isBlank(href)) {
				super.startElement(uri, localName, qName, atts);
				return null;
			}
			
			// Saved so the end handler can restore it after the resolved text has replaced the
			// element.
			boolean wasEchoing = isEchoing();
			final MutableBoolean resolved = new MutableBoolean(false);
			
			try {
				InputSource is = getEntityResolver().resolveEntity(null, href);
				// When the resolver returns nothing, the href itself is used as the system id.
				if (is == null)
					is = new InputSource(href);
				
				String code = "";
				if (is.getByteStream() != null) {
					// assuming UTF-8
					try (InputStream in = is.getByteStream()) {
						code = IOUtils.toString(in, "UTF-8");
					}
				} else if (is.getCharacterStream() != null) {
					code = IOUtils.toString(is.getCharacterStream());
				} else if (is.getSystemId() != null) {
					URI hrefUri = ForgivingURIParser.parseUri(is.getSystemId());
					try (InputStream in = hrefUri.toURL().openStream()) {
						code = IOUtils.toString(in, "UTF-8");
					}
				} else {
					// With no source the code stays empty, so the element is still replaced, but
					// by no text.
					warning(String.format("No data source for coderef \"%s\"", href));
				}
				characters(code.toCharArray(), 0, code.length());
				resolved.setValue(true);
				setEchoing(false);
			} catch (IOException | URISyntaxException | SAXException | IllegalArgumentException e) {
				warning(String.format("Failed to resolve coderef to \"%s\"", href), e);
				super.startElement(uri, localName, qName, atts);
			}
			
			return new ElementHandler.EndElementHandler() {
				@Override
				public void handleEndElement(String uri, String localName, String qName) throws SAXException {
					// Echoing is touched only when it was switched off above.
					if (resolved.isTrue())
						setEchoing(wasEchoing);
				}	
			};
		}
		
		super.startElement(uri, localName, qName, atts);
		return null;
	}	
}
