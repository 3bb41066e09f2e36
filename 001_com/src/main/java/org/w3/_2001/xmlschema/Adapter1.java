package org.w3._2001.xmlschema;

import com.zenvavan.saxfilter.xml.tools.JAXBUriResolver;

import java.net.URI;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for anyURI values: a relative URI is resolved against the xml:base of the current
 * element, or the chain file's own URI, by the thread's {@link JAXBUriResolver}.
 */
public class Adapter1 extends XmlAdapter<String, URI> {

  @Override
  public URI unmarshal(String value) {
    return JAXBUriResolver.read(value);
  }

  @Override
  public String marshal(URI value) {
    if (value == null) {
      return null;
    }
    return JAXBUriResolver.write(value);
  }
}
