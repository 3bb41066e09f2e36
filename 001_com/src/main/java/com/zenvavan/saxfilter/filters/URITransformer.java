/*
 * Rebases URI-valued attributes. For each configured attribute identifier that matches the
 * element, an absolute, hierarchical URI whose path starts with the replace path is made relative
 * to replace and then resolved against with. Values that fail to parse, are relative or fall
 * outside the base are logged and left as they are. The attributes are copied only when some
 * identifier matches, and the copy is forwarded in place of the original.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.helpers.AttributeIdentifier;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.utils.config.Parameter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class URITransformer extends BaseFilterImpl {
	private static final Logger logger = Logger.getLogger(URITransformer.class);
	@Parameter(required=true) private URI replace;
	@Parameter(required=true) private URI with;
	/**
	 * The constructor copies the given list; the setter stores it as given, so later changes to
	 * that list are seen.
	 */
	@Parameter(required=true) private List<AttributeIdentifier> inAttributes 
		= new ArrayList<AttributeIdentifier>();
	
	public URITransformer() {
	}

	public URITransformer(URI replace, URI with, List<AttributeIdentifier> attrs) {
		this.replace = replace;
		this.with = with;
		this.inAttributes = new ArrayList<AttributeIdentifier>(attrs);
	}

	public URI getReplace() {
		return replace;
	}

	public void setReplace(URI replace) {
		this.replace = replace;
	}

	public URI getWith() {
		return with;
	}

	public void setWith(URI with) {
		this.with = with;
	}

	public List<AttributeIdentifier> getAttrsToFix() {
		return inAttributes;
	}

	public void setAttrsToFix(List<AttributeIdentifier> attrsToFix) {
		this.inAttributes = attrsToFix;
	}
	
	public void addAttrToFix(AttributeIdentifier attrToFix) {
		this.inAttributes.add(attrToFix);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		AttributesImpl newAtts = null;
		for( AttributeIdentifier attId : inAttributes ) {
			if(attId.matches(uri, localName, qName, atts)) {
				if( newAtts == null ) {
					// One copy is shared by all identifiers, so several attributes of one element
					// can be rewritten together.
					newAtts = new AttributesImpl(atts);
				}
				int ndx = attId.find(newAtts);
				String refStr = newAtts.getValue(ndx);
				URI refUri;
				try {
					refUri = new URI(refStr);
				} catch (URISyntaxException e) {
					logger.warn(
						"Invalid URI: \"" + 
						attId + 
						"\"=\"" + 
						refStr + 
						"\" on \"" + 
						qName + 
						"\"",
						e
					);
					continue;	
				}
				
				if( !refUri.isAbsolute() ) {
					logger.info(
						"Cannot transform relative URIs: \"" + 
						attId + 
						"\"=\"" + 
						refStr + 
						"\" on \"" + 
						qName + 
						"\""
					);
					continue;
				}
				
				if( refUri.isOpaque() || !refUri.getPath().startsWith(replace.getPath()) ) {
					logger.info(
						"URI is not transformable because it is not in the specified base location \"" + 
						replace + 
						"\": \"" + 
						attId + 
						"\"=\"" + 
						refStr + 
						"\" on \"" + 
						qName + 
						"\""
					);
					continue;
				}
				
				// At this point, refUri is a valid absolute URI, and is inside the base as specified by replace.
				
				URI relUri = replace.relativize(refUri);			
				URI newUri = with.resolve(relUri);
				
				newAtts.setValue(ndx, newUri.toString());
			}
		}
		super.startElement(uri, localName, qName, newAtts == null ? atts : newAtts);
	}

}
