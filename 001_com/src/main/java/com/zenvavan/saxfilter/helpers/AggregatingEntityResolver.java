/*
 * Combines several entity resolvers into one resolver, which also acts as a URIResolver, and asks
 * them in list order until one returns a non-null result. In the external-subset and URI methods,
 * members that lack the needed interface are skipped. The four-argument resolveEntity falls back
 * to the two-argument form for plain resolvers. An exception from any member stops the search and
 * reaches the caller.
 */
package com.zenvavan.saxfilter.helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.EntityResolver2;

/**
 * An {@link EntityResolver2} implementation that aggregates several
 * EntityResolvers. It will iterate through them in list order, and will
 * return the first InputSource that is returned by an EntityResolver.
 * 
 */
public class AggregatingEntityResolver implements EntityResolver2, URIResolver {
	private List<EntityResolver> resolvers = new ArrayList<>();
	
	public AggregatingEntityResolver() {}
	
	public AggregatingEntityResolver(Collection<EntityResolver> resolvers) {
		this.resolvers.addAll(resolvers);
	}
	
	public void addResolver(EntityResolver resolver) {
		// Removing first keeps each resolver in the list at most once; adding one again moves it
		// to the end.
		resolvers.remove(resolver);
		resolvers.add(resolver);
	}
	
	public void prependResolver(EntityResolver resolver) {
		resolvers.remove(resolver);
		// Adding a resolver that is already present moves it to the front.
		resolvers.add(0, resolver);
	}
	
	public void removeResolver(EntityResolver resolver) {
		resolvers.remove(resolver);
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		for (Iterator<EntityResolver> iterator = resolvers.iterator(); iterator.hasNext();) {
			EntityResolver er = iterator.next();
			InputSource s = er.resolveEntity(publicId, systemId);
			if (s != null)
				return s;
		}
		return null;
	}

	@Override
	public InputSource getExternalSubset(String name, String baseURI) throws SAXException, IOException {
		for (EntityResolver er : resolvers) {
			if (er instanceof EntityResolver2) {
				EntityResolver2 er2 = (EntityResolver2)er;
				InputSource is = er2.getExternalSubset(name, baseURI);
				if (is != null)
					return is;
			}
		}
		return null;
	}

	@Override
	public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws SAXException, IOException {
		for (Iterator<EntityResolver> iterator = resolvers.iterator(); iterator.hasNext();) {
			EntityResolver er = iterator.next();
			InputSource is = null;
			if (er instanceof EntityResolver2) {
				EntityResolver2 er2 = (EntityResolver2)er;
				is = er2.resolveEntity(name, publicId, baseURI, systemId);
			}
			else {
				is = er.resolveEntity(publicId, systemId);
			}
			if (is != null)
				return is;
		}
		return null;
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		for (EntityResolver er : resolvers) {
			// Only members that are also URIResolvers are asked; the result is null if none of
			// them is.
			if (er instanceof URIResolver) {
				URIResolver ur = (URIResolver)er;
				Source s = ur.resolve(href, base);
				if (s != null)
					return s;
			}
		}
		return null;
	}
}
