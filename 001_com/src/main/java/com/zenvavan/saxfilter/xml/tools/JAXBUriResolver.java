package com.zenvavan.saxfilter.xml.tools;

import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.Stringlib;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Stack;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamReader;

/**
 * An XmlAdapter for JAXB supporting "lexical" representation of URIs.
 *
 * A stack of base URIs is retained as the binding data is XML-streamed. During marshalling a URI is
 * written in raw string form if no base URI is known, otherwise a URI relative to the current base
 * is written. When unmarshalling, a URI is resolved against the closest xml:base ancestor of the
 * current element.
 *
 * A resolver constructed with a base URI registers itself as the current instance of the
 * constructing thread, so it can be reached through {@link #write(URI)} and {@link #read(String)}.
 *
 * As a StreamFilter it tracks xml:base attributes while the XML is being read; it never filters
 * out any event.
 *
 * @see XmlAdapter
 * @see StreamFilter
 */
public class JAXBUriResolver extends XmlAdapter<String, URI> implements StreamFilter {
  /**
   * The URI scheme that names filter chains packaged under /META-INF/filterchain on the class
   * path.
   */
  public static final String SAXFILTER_SCHEME = "filterchain";

  /** The URI scheme that names resources on the class path. */
  public static final String CLASSPATH_SCHEME = "classpath";

  // Per-thread instance used by the static write/read accessors.
  private static ThreadLocal<JAXBUriResolver> curInstance = new ThreadLocal<JAXBUriResolver>();

  private Stack<URI> baseUris;

  private boolean popPending;

  /** A resolver with no base xml:base URI. */
  public JAXBUriResolver() {
    this((URI)null);
  }

  /**
   * A resolver with xml:base URI derived from the given file.
   *
   * @param f
   */
  public JAXBUriResolver(File f) {
    this(f.toURI());
  }

  /**
   * A resolver with the given xml:base URI.
   *
   * @param uri
   */
  public JAXBUriResolver(URI uri) {
    baseUris = new Stack<URI>();
    if (uri != null) {
      // The stack is still empty here, so a relative argument stays relative.
      uri = resolve(uri.toString());
      baseUris.push(uri);
      // Only a resolver built with a base URI becomes this thread's instance for write and read.
      curInstance.set(this);
    }
  }

  public static URI parseUri(String newUri) throws PipelineConstructionException {
    if (newUri == null || newUri.length() == 0) {
      return null;
    }

    // If scheme is for filter extension points, resolve to class paths.
    if (newUri.startsWith(SAXFILTER_SCHEME + ":")) {
      // Resolve filter chain lookup relative to current installed classes.
      String resource = newUri.substring(SAXFILTER_SCHEME.length() + 1);
      if (resource.charAt(0) != '/')
        resource = "/" + resource;
      // For example, "filterchain:a/b" maps to "/META-INF/filterchain/a/b.xml"; a name already
      // ending in ".xml", in any case, gets no second suffix.
      resource = "/META-INF/filterchain" + resource;
      if (! resource.toLowerCase().endsWith(".xml"))
        resource += ".xml";
      URL url = JAXBUriResolver.class.getResource(resource);
      if (url == null) {
        System.err.println(String.format("Could not locate filter chain \"%s\"", newUri));
        throw new PipelineConstructionException(Stringlib.T("FILTER_CHAIN_NOT_FOUND", newUri));
      }
      try {
        return url.toURI();
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
    }

    // "classpath:a/b.chain" (or "classpath:/a/b.chain") names the class-path resource a/b.chain.
    if (newUri.startsWith(CLASSPATH_SCHEME + ":")) {
      URL url = Thread.currentThread().getContextClassLoader()
          .getResource(newUri.substring(CLASSPATH_SCHEME.length() + 1).replaceFirst("^/", ""));
      if (url == null) {
        throw new PipelineConstructionException(Stringlib.T("FILTER_CHAIN_NOT_FOUND", newUri));
      }
      try {
        return url.toURI();
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
    }

    // First try parsing the string as a URI.
    URI theUri;
    try {
      // Relative references parse fine here, so the file fallback only applies to strings that are
      // not URI syntax. It returns null unless they name an existing regular file.
      theUri = new URI(newUri);
    } catch (URISyntaxException e) {
      // Fall back to an existing file path
      File f = new File(newUri);
      if (f.isFile())
        return f.toURI();
      return null;
    }

    return theUri;
  }

  /** Parse and resolve the given URI. */
  private URI resolve(String newUri) {
    if (newUri == null || newUri.length() == 0) {
      return null;
    }

    URI theUri = parseUri(newUri);
    if (theUri == null) return null;

    // Resolve this candidate URI against xml:base if relative and base is known.
    if (!theUri.isAbsolute() && ! baseUris.isEmpty() && baseUris.peek() != null) {
      // A null on top means no base is known, so a relative URI is returned unresolved.
      theUri = baseUris.peek().resolve(theUri);
    }

    return theUri;
  }

  /**
   * Method part of the StreamFilter interface that populates the current state of the xml base URI
   * at points where URIs will be marshalled or unmarshalled.
   */
  @Override
  public boolean accept(XMLStreamReader reader) {
    if (popPending) {
      popPending = false;
      baseUris.pop();
    }
    if (reader.isStartElement()) {
      String newBase = reader.getAttributeValue("http://www.w3.org/XML/1998/namespace", "base");
      if (newBase != null) {
        // The new base is resolved against the parent's base, which is still on top of the stack.
        baseUris.push(resolve(newBase));
      } else {
        // The parent's base is pushed again so every start element has one push, matching the pop
        // at its end element.
        baseUris.push(baseUris.isEmpty() ? null : baseUris.peek());
      }
    } else if (reader.isEndElement() && ! baseUris.isEmpty()) {
      // Popped at the next event: JAXB reads an element's text at its end tag, and that text
      // resolves against the element's own xml:base.
      popPending = true;
    }
    return true; // never filter
  }

  @Override
  public String marshal(URI v) {
    if (baseUris.isEmpty() || baseUris.peek() == null) {
      return v.toString();
    }
    // For example, base "file:/a/b/" and "file:/a/b/c.xml" give "c.xml"; a URI outside the base
    // comes back unchanged.
    return baseUris.peek().relativize(v).toString();
  }

  @Override
  public URI unmarshal(String v) {
    return resolve(v);
  }

  /** Reset the internal state. */
  public void close() {
    baseUris.clear();
    curInstance.remove();
  }

  /** Static access to relativization of URI with respect to current element's base URI. */
  public static String write(URI v) {
    return curInstance.get().marshal(v);
  }

  /**
   * Static access to parsing and resolution of raw String of URI against xml:base URI of current
   * element.
   *
   * @return null if the string is empty or cannot be parsed as a URI or file path.
   */
  public static URI read(String v) {
    return curInstance.get().unmarshal(v);
  }
}
