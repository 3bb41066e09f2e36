package org.w3._2001.xmlschema;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * No-op adapter for string values.
 */
public class Adapter2 extends XmlAdapter<String, String> {

  @Override
  public String unmarshal(String value) {
    // Returns a new String instance holding the same characters as the input.
    return new String(value);
  }

  @Override
  public String marshal(String value) {
    if (value == null) {
      return null;
    }
    // simply return the string as-is
    return value.toString();
  }
}
