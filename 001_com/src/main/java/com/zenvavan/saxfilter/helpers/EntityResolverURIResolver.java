/*
 * Turns an href into a Source by first asking an entity resolver and, if that gives nothing, by
 * resolving the href against the base. A resolved entity becomes a SAXSource read by a FileParser
 * that uses the same resolver for its own lookups. Otherwise the result is a StreamSource on the
 * resolved URI or on the raw href.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.filters.FileParser;

import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A URIResolver that uses an entity resolver during resolution.
 * 
 *
 */
public class EntityResolverURIResolver implements URIResolver {
	private EntityResolver entityResolver;

	public EntityResolverURIResolver() {
		this (PipelineEnvironment.getDefaultEntityResolver());
	}
	
	public EntityResolverURIResolver(EntityResolver er) {
		// A null argument falls back to the environment's default resolver.
		entityResolver = er == null ? PipelineEnvironment.getDefaultEntityResolver() : er;
	}
	@Override
	public Source resolve(String href, String base) throws TransformerException {
		if (entityResolver != null) {
			try {
				// The href is passed as the system id with an empty public id, and the base is not
				// passed to the resolver. Any exception here falls through to the URI fallback
				// below.
				InputSource is = entityResolver.resolveEntity("", href);
				if (is != null) {
					FileParser parser = new FileParser(is.getSystemId());
					parser.setEntityResolver(entityResolver);
					SAXSource ss = new SAXSource(parser, is);
					ss.setSystemId(is.getSystemId());
					return ss;
				}
			} catch (Exception e) {
			}
		}
		
		// Used when there is no resolver, it returns null, or it throws. If forgiving parsing also
		// fails, the href is used unchanged.
		try {
			URI uri = ForgivingURIParser.resolve(href, base);
			return (new StreamSource(uri.toString()));
		} catch (Exception e) {
		}
		
		return (new StreamSource(href));
	}

}
