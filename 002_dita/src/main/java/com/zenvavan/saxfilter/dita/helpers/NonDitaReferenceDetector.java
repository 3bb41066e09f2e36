/*
 * Passes SAX events through and changes only start tags whose DITA class matches xref, topicref or
 * link. When such a tag has a non-blank href and no scope, an href starting with http:, https:,
 * ftp: or mailto: gets scope="external". When it has no format, a file extension other than dita,
 * ditamap or xml becomes the format. The attributes are copied at most once, and only when
 * something is added.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Attempts to determine scope and format for non-DITA references.
 */
public class NonDitaReferenceDetector extends BaseFilterImpl {

	private static final String[] SUSPICIOUS_PREFIXES = new String[] { "http:", "https:", "ftp:", "mailto:" };
	private static final String[] UNSUSPICIOUS_EXTENSIONS = new String[] { "dita", "ditamap", "xml" };

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		DitaClass dc = DitaClass.get(atts);
		if (dc == null || !dc.isOfAType(DITAConstants.DC_XREF, DITAConstants.DC_TOPICREF, DITAConstants.DC_LINK)) {
			// not a link
			super.startElement(uri, localName, qName, atts);
			return;
		}

		Attributes outAtts = atts;
		AttributesImpl newAtts = null;

		String href = atts.getValue("href");
		// Lower-casing makes the prefix and extension checks ignore case, so an extension written
		// as "PDF" ends up as format "pdf".
		href = href == null ? null : href.toLowerCase();
		if (StringUtils.isBlank(href)) {
			super.startElement(uri, localName, qName, atts);
			return;
		}
		// Cutting the fragment keeps it out of the extension: "Guide.PDF#page2" becomes
		// "guide.pdf", which gives extension "pdf".
		href = StringUtils.substringBeforeLast(href, "#").toLowerCase();

		String scope = atts.getValue("scope");
		if (StringUtils.isBlank(scope)) {
			boolean suspiciousScope = false;
			for (String pfx : SUSPICIOUS_PREFIXES) {
				if (href.startsWith(pfx)) {
					suspiciousScope = true;
					break;
				}
			}

			if (suspiciousScope) {
				newAtts = new AttributesImpl(atts);
				outAtts = newAtts;
				AttributesHelpers.setAttribute(newAtts, "scope", "external");
			}
		}

		String format = atts.getValue("format");
		if (StringUtils.isBlank(format)) {
			// An href with no dot in its last path segment gives an empty extension, so format
			// stays unset.
			String extension = FilenameUtils.getExtension(href);
			if (!StringUtils.isBlank(extension)) {
				boolean suspiciousExtension = true;
				for (String x : UNSUSPICIOUS_EXTENSIONS) {
					if (extension.equals(x)) {
						suspiciousExtension = false;
						break;
					}
				}
				if (suspiciousExtension) {
					// The scope step may already have made the copy; reusing it puts both added
					// attributes on one element.
					if (newAtts == null) {
						newAtts = new AttributesImpl(atts);
						outAtts = newAtts;
					}
					AttributesHelpers.setAttribute(newAtts, "format", extension);
				}
			}
		}

		super.startElement(uri, localName, qName, outAtts);
	}

}
