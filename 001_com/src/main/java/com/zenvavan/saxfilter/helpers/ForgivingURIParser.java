package com.zenvavan.saxfilter.helpers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * Parses URIs from text that may not be properly encoded, such as Windows
 * paths, backslashes or unescaped spaces, trying several repairs before
 * giving up.
 *
 */
public class ForgivingURIParser {
	
	/**
	 * When you need a URI from any kind of garbage text this thing will
	 * hopefully produce one for you.
	 * 
	 * @param path the input
	 * @return the type of URI
	 * @throws URISyntaxException when no repair produced a valid URI.
	 */
	public static URI parseUri(String path) throws URISyntaxException {
		// Null input gives null, not an exception.
		if (path == null) return(null);
		URI uri = null;

		URISyntaxException e1;
		
		try {
			return(uri = new URI (path));
		} catch (URISyntaxException e) {
			e1 = e;
		}
	
		String frag = null;
		String fragHashed = "";
		
		// Only the last '#' starts the fragment: "a#b#c" gives path "a#b" and fragment "c".
		int hash = path.lastIndexOf('#');
		if (hash >= 0) {
			fragHashed = path.substring(hash);
			frag = fragHashed.substring(1);
			path = path.substring(0, hash);
		}
		
		// A second character of ':' is taken as a drive letter. File.toURI makes the path
		// absolute, and the three-argument constructor quotes illegal characters in the fragment.
		if (path.length() > 1 && path.charAt(1) == ':') {
			// looks like a drive letter path
			File f = new File(path);
			uri = f.toURI();
			uri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), frag);
		} else {
			String fixedPath = path;
			// the first fix, directory characters
			if (fixedPath.contains("\\"))
				fixedPath = fixedPath.replace('\\', '/');
			
			// For example "my docs/a b.xml" becomes "my%20docs/a%20b.xml".
			if (fixedPath.contains(" ")) {
				// they really aren't supposed to be in there
				fixedPath = fixedPath.replace(" ", "%20");
			}
			
			try {
				uri = new URI(fixedPath + fragHashed);
			} catch (URISyntaxException e) {
				
				try {
					// encode on the fly and hope:
					fixedPath = URLEncoder.encode(path, "UTF-8");

					fixedPath = fixedPath
						.replaceAll("\\+", "%20")
						.replaceAll("\\%21", "!")
						.replaceAll("\\%27", "'")
						.replaceAll("\\%28", "(")
						.replaceAll("\\%29", ")")
						.replaceAll("\\%7E", "~") ;   
					
					uri = new URI(fixedPath + fragHashed);
				} catch (UnsupportedEncodingException | URISyntaxException e2) {
					e1 = e;
				}
				
			}
		}

		// a URL parse wins if it works
		try {
			URL url = new URL(path);
			return(new URI(url.toURI() + (frag == null ? "" : new URI(null, null, frag).toString())));
		} catch (MalformedURLException | URISyntaxException e2) {
		}
	
		// Throws the error from the first, unrepaired parse.
		if (uri == null) {
			throw e1;
		}

		return(uri);
	}

	
	/**
	 * Resolves href against base using forgiving parsing.
	 * 
	 * @param href the reference; the base is used if it is blank
	 * @param base the base URI, may be null
	 * @return the resolved URI
	 * @throws URISyntaxException if a URI could not be parsed
	 */
	public static URI resolve(String href, String base) throws URISyntaxException {
		// A blank href means the base itself is resolved.
		if (StringUtils.isBlank(href)) href = base;
		
		try {
			// jar: URIs are opaque, and URI.resolve does not resolve against an opaque base, so
			// these go through URL. Malformed ones fall through to the forgiving path.
			if (href != null && href.startsWith("jar:")) {
				return((new URL(href)).toURI());
			}
		
			if (base != null && base.startsWith("jar:")) {
				URL baseUrl = new URL(base);
				if (StringUtils.isBlank(href)) {
					return(baseUrl.toURI());
				} else {
					return((new URL(baseUrl, href)).toURI());
				}
			}
		
		} catch (MalformedURLException e) {}
		
		URI refUri = parseUri(href);
        // Absolute references ignore the base.
        if (refUri == null || refUri.isAbsolute()) 
        	return(refUri);
        
		if (base != null) {
        	URI baseUri = parseUri(base);
			return(baseUri.resolve(refUri));
		}
        	
		return(refUri);
	}
	
    /**
     * Strip the fragment off of the URI if it is present.
     * 
     * @param uri the URI
     * @return same URI without the fragment, if present.
     * @throws URISyntaxException really shouldn't ever happen
     */
    public static URI stripFragment(URI uri) throws URISyntaxException {
        // A blank fragment, as in "x#", returns the URI unchanged.
        if (StringUtils.isBlank(uri.getFragment()))
            return(uri);

        String uriStr = uri.toString();
        int hashNdx = uriStr.indexOf('#');
        
        return(new URI(uriStr.substring(0, hashNdx)));
    } 
}
