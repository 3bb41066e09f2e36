package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.filters.FileParser;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Entity and URI resolver that adds the ability to access resources from the classpath.
 * Resources are loaded from the given class loader (the thread's context class loader by default).
 * Anything else is delegated to an optional nested resolver.
 * 
 * <p>NB Resources should be referenced using URIs with "classpath:/" as the root,
 * because resolution relies on the resolved URI's string representation
 * starting with CLASSPATH_PREFIX.
 * 
 */
public class ClasspathAwareResolver implements EntityResolver, URIResolver {

//-----------------------------------------
//Constants
//-----------------------------------------

  /** URI prefix to indicate resolution from the classpath. */
  private static final String CLASSPATH_PREFIX = "classpath:/";

//-----------------------------------------
//Variables
//-----------------------------------------
  private Object nestedResolver;
  private ClassLoader classLoader;

//-----------------------------------------
//Constructors
//-----------------------------------------

  public ClasspathAwareResolver() {
    this(Thread.currentThread().getContextClassLoader(), null);
  }

  public ClasspathAwareResolver(Object resolver) {
    this(Thread.currentThread().getContextClassLoader(), resolver);
  }

  public ClasspathAwareResolver(ClassLoader classLoader, Object resolver) {
    this.classLoader = classLoader;
    this.nestedResolver = resolver;
  }

//-----------------------------------------
//URIResolver methods
//-----------------------------------------

  private InputSource getInputSource(String systemId) {
    // Only "classpath:/" URIs are handled. The rest becomes the resource name, e.g.
    // "classpath:/xsl/a.xsl" looks up "xsl/a.xsl". A missing resource returns null so callers fall
    // through to the nested resolver.
    if (systemId.startsWith(CLASSPATH_PREFIX)) {
      String path = systemId.substring(CLASSPATH_PREFIX.length());
      URL url = classLoader.getResource(path);
      if (url == null)
        return null;
      // The system id is the real resource URL; the parser opens the stream itself.
      return new InputSource(url.toString());
    }
    return null;
  }
  
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    // The nested resolver is typed Object so one instance can be an EntityResolver, a URIResolver
    // or both. It is consulted only through the interface it implements.
    InputSource cpSource = getInputSource(systemId);
    if (cpSource != null)
      return cpSource;
    
    // The classpath handler isn't applicable, delegate to nested resolver
    if (nestedResolver != null && nestedResolver instanceof EntityResolver)
      return ((EntityResolver)nestedResolver).resolveEntity(publicId, systemId);
    return null;
  }

  @Override
  public Source resolve(String href, String base) throws TransformerException {
    // If resolution throws or returns null, the raw href is tried as-is.
    String resolvedUri = href; //assume the href was absolute
    try {
      URI uri = ForgivingURIParser.resolve(href, base);
      if (uri != null)
        resolvedUri = uri.toString();
    }
    catch (Exception e) {/* ignore */}

    InputSource cpSource = getInputSource(resolvedUri);
    if (cpSource != null) {
      FileParser parser = new FileParser(cpSource.getSystemId());
      // Entities referenced from a classpath stylesheet are resolved through this resolver too.
      parser.setEntityResolver(this);
      return new SAXSource(parser, cpSource);
    }
    if (nestedResolver != null && nestedResolver instanceof URIResolver)
      return ((URIResolver)nestedResolver).resolve(href, base);

    return null;
  }
}
