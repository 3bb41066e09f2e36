package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/** Convenience and lookup class for working with DITA class attributes.
 * 
 * <p>Instances of this class are immutable, having a purpose similar to a QName.
 * It implements the MarkupIdentifier interface to enable comparison with other DITA "classes".
 * Instances can be obtained via static "get()" methods or by constructing them directly.
 * 
 * <p>Static get() methods return and are backed by a Map of all known
 * DitaClass instances instantiated via that method; those instances are intern()-ed.
 * 
 * @see com.zenvavan.saxfilter.helpers.MarkupIdentifier
 */
public class DitaClass implements MarkupIdentifier, Serializable {
  private static final long serialVersionUID = 1L;

  /** Global DitaClass instance cache; maps DITA class values to their respective 
   * (flyweight or intern-ized) instances.
   * 
   * <p>This instance cache also maps the class string value to the same DitaClass instance,
   * to speed up calls to the static get(String) method(s).
   * 
   */
  private static final Map<String, DitaClass> instanceCache = new ConcurrentHashMap<>();
  
//-----------------------------------------
//Static methods
//-----------------------------------------

  /** Returns the DitaClass definition represented by the specified string.
   * 
   * <p>This method is the preferred way of accessing concrete instances, since they are
   * also stored in a global instance cache.
   * 
   * @param c The class definition to parse, in the form [- +] token [token*]
   *          whitespace(s) are trimmed
   *
   * @return The corresponding DitaClass instance, or null if the String is empty or could not be parsed.
   */
  public static DitaClass get(String c) throws IllegalArgumentException {
    // Blank input returns null without touching the cache.
    if (c == null || c.trim().length() == 0)
      return null;
    // Both the raw string and the normalized toString() form are keys for the same instance. For
    // example, "- topic/topic  elf/brownie" and "- topic/topic elf/brownie " both hit.
    DitaClass dc = instanceCache.get(c);
    if (dc != null)
      return dc;
    try {
      // Definitions rejected by the constructor (e.g. no "/") yield null here.
      dc = new DitaClass(c).intern();
    }
    catch (IllegalArgumentException e) {
      return null;
    }
    // Every distinct raw spelling adds its own key.
    instanceCache.put(c, dc); //cache the string value to speed up future look-ups
    instanceCache.put(dc.toString(), dc); //also cache the normalized form
    return dc;
  }
  
  /** Returns the DitaClass definition found in the atts parameter (class attribute).
   * 
   * @see #get(String)
   */
  public static DitaClass get(Attributes atts) throws IllegalArgumentException {
    // atts must be non-null. A missing class attribute gives null.
    return get(atts.getValue("class"));
  }

//-----------------------------------------
//Variables
//-----------------------------------------

  private final boolean domain;
  private final String[] tokens;

//-----------------------------------------
//Constructors
//-----------------------------------------

  /** Creates a new DitaClass for the specified class definition.
   * 
   * @param dc The class definition to use, in the format [+|-]token+[whitespaces*token*]
   *   In other words, a DITA class definition (a leading + marks a domain class).
   * @throws IllegalArgumentException If the definition is empty or contains no /
   */
  public DitaClass(String dc) {
    // At least one "/" anywhere in the string is required.
    if (dc == null || dc.trim().length() == 0 || !dc.contains("/"))
      throw new IllegalArgumentException(dc);

    String[] arr = new String[4];
    int c = 0;
    
    // The +/- marker is recognised only as the very first character. After leading whitespace it
    // becomes an ordinary token and domain is false.
    char firstChar = dc.charAt(0);
    if (firstChar == '+' || firstChar == '-') {
      domain = firstChar == '+';
      dc = dc.substring(1); //chewed the first character
    }
    else
      domain = false;

    // Leading whitespace yields an empty first element, which is skipped below.
    for (String t : dc.split("\\s+")) {
      // Starts at 4 slots and doubles: the 5th token grows it to 8, the 9th to 16.
      if (c == arr.length) {
        String[] arr2 = new String[c*2]; //double the length of the token array
        System.arraycopy(arr, 0, arr2, 0, c);
        arr = arr2;
      }
      t = t.trim(); //just in case
      if (t.length() != 0)
        arr[c++] = t.intern(); //cut and trim the tokens
    }
    // Trimmed to the exact count because tokens.length is taken as the token count (isRootClass,
    // getParentClassCount).
    if (c == arr.length)
      tokens = arr;
    else {
      tokens = new String[c];
      System.arraycopy(arr, 0, tokens, 0, c);
    }
  }
  
  /**
   * Takes the array as-is without parsing. Derived classes are always non-domain.
   */
  private DitaClass(boolean domain, String... tokens) {
    this.domain = domain;
    this.tokens = tokens;
  }

//-----------------------------------------
//Getters and setters
//-----------------------------------------

  /** Returns a MarkupIdentifier instance that matches elements whose class this DitaClass is of (via isOfType()). */
  public MarkupIdentifier getGeneralizationMatcher() {
    // This is the reverse of matches(): it accepts elements whose class is a prefix of this one.
    // For example, "- topic/topic elf/brownie" accepts an element of class "- topic/topic".
    return new MarkupIdentifier() {
      
      @Override
      public boolean matches(SAXEvent event) {
        if (event.getEventType() != SAXEventType.CH_START_ELEMENT)
          return false;
        // Start-element parameters are uri, localName, qName, atts in that order.
        return matches((String)event.getParameters()[0],
            (String)event.getParameters()[1],
            (String)event.getParameters()[2],
            (Attributes)event.getParameters()[3]);
      }
      
      @Override
      public boolean matches(String uri, String localName, String qName, Attributes atts) {
        String c = atts.getValue("class");
        if (StringUtils.isBlank(c))
          return false;
        DitaClass dc = DitaClass.get(c);
        if (dc == null)
          return false;
        return DitaClass.this.isOfType(dc);
      }

      @Override
      public int find(Attributes atts) {
        return -1; //not implemented
      }
    };
  }

  public int getParentClassCount() {
    // A root class has 0 parents.
    return tokens.length-1;
  }

  /** Returns the root class for this DITA class, which is the first token in the structure.
   * For example, the root class of "- topic/topic elf/brownie" is "- topic/topic".
   */
  public DitaClass getRootClass() {
    return isRootClass() ? this : new DitaClass(false, tokens[0]).intern();
  }

  public String getRootToken() {
    return tokens[0];
  }

  /** Returns this class' parent */
  public DitaClass getParent() {
    if (isRootClass())
      return null;
    
    // Drops the last token: "- topic/topic elf/brownie" gives "- topic/topic ".
    String[] parentTokens = new String[tokens.length-1];
    System.arraycopy(tokens, 0, parentTokens, 0, tokens.length-1);
    return new DitaClass(false, parentTokens).intern();
  }

  /** Returns true if this class' tokens start with all of the parent class' tokens,
   * i.e. this class is the parent class or a specialization of it.
   * <p>For example, <code>- &nbsp;topic/body elf/brownie</code> is of type <code>- &nbsp;topic/body</code>.
   * 
   */
  public boolean isOfType(DitaClass parent) {
    // This is a token-prefix test. The domain flag is not compared. Checking from the last token
    // back fails fast on the most specific difference.
    if (tokens.length < parent.tokens.length)
      return false;
    //check the last-to-first tokens
    for (int i = parent.tokens.length-1; i >= 0; i--)
      if (! parent.tokens[i].equals(tokens[i]))
        return false;
    return true;
  }

  /** Returns true if any token of this class has the specified domain prefix.
   * <p>For example, <code>- &nbsp;topic/body elf/brownie</code> is of domain <code>elf</code>.
   * 
   * @param domain The domain (the prefix before the / of a token) to test for.
   */
  public boolean isOfDomain(String domain) {
    // Matches whole prefixes only: "elf" matches "elf/brownie", "el" does not.
    String pfx = domain + "/";
    for (String tok : tokens)
      if (tok.startsWith(pfx))
        return true;
    return false;
  }

  /** Returns true if this class is of the type of ANY of the specified
   * parent classes.
   * 
   * @param parents The variable length list of parent classes to test against.
   * @see #isOfType(DitaClass)
   */
  public boolean isOfAType(DitaClass... parents) {
    return isOfAType(Arrays.asList(parents));
  }
  
  public boolean isOfAType(Collection<DitaClass> parents) {
    // An empty collection returns false.
    for (DitaClass p : parents)
      if (isOfType(p))
        return true;
    return false;
  }

  /** Returns true if the passed DitaClass is of the type of this DitaClass. */
  public boolean isSuperclassOf(DitaClass dc) {
    if (dc == null)
      return false;
    if (dc.isOfType(this))
      return true;
    return false;
  }

  /** Returns this class' tag name, taken from the last token without its prefix.
   */
  public String getTagName() {
    // The text after the first "/" of the last token, e.g. "elf/brownie" gives "brownie". A token
    // without "/" is returned whole.
    String tok = tokens[tokens.length - 1];
    int ndx = tok.indexOf("/");
    return tok.substring(ndx + 1).trim().intern();
  }

  /** Returns a MarkupName instance for this DITA class's tag name.
   */
  public MarkupName getMarkupName() {
    return new MarkupName(getTagName());
  }

//-----------------------------------------
//MarkupIdentifier methods
//-----------------------------------------

  /** Returns true if the class of the markup defined by the specified atts reference
   * is of the type of this DitaClass.
   * 
   * @see com.zenvavan.saxfilter.helpers.MarkupIdentifier#matches(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public boolean matches(String uri, String localName, String qName, Attributes atts) {
    if (atts == null)
      return false;
    String c = atts.getValue("class");
    if (c == null || c.trim().length() == 0)
      return false;
    DitaClass dc = DitaClass.get(c);
    if (dc == null)
      return false;
    // The element's class must equal this class or specialize it.
    return dc.isOfType(this);
  }

  @Override
  public boolean matches(SAXEvent event) {
    if (event.getEventType() != SAXEventType.CH_START_ELEMENT)
      return false;
    Attributes atts = (Attributes)event.getParameters()[3];
    // The names may be null because matching only reads the attributes.
    return this.matches(null, null, null, atts);
  }

  @Override
  public int find(Attributes atts) {
    return -1; //not implemented for this generalization checking class.
  }

//-----------------------------------------
//Utility and helper methods
//-----------------------------------------
  @Override
  public int hashCode() {
    // Equality and hashing use tokens only, so "+" and "-" forms with the same tokens are equal.
    // Their toString() keys still differ in the cache.
    return Arrays.hashCode(tokens);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof DitaClass))
      return false;
    DitaClass dc = (DitaClass)obj;
    return Arrays.equals(this.tokens, dc.tokens);
  }

  /** Returns true if this class represents the root class. */
  public boolean isRootClass() {
    if (tokens.length == 1)
      return true;
    return false;
  }
  /** Intern means this instance will be cached and reused by calls
   * to the "get()" method.
   * 
   * @return The interned instance of this DitaClass.
   */
  public DitaClass intern() {
    // Keyed by the normalized string. The first instance stored for it is the one returned from
    // then on.
    DitaClass ci = instanceCache.putIfAbsent(toString(), this);
    if (ci == null) {
      ci = this;
    }
    return ci;
  }
  
  /** Returns the last (most specific) token of this DITA class, such as "elf/brownie" for
   * "- topic/topic elf/brownie".
   */
  public String getLastToken() {
    return tokens[tokens.length - 1];
  }

  public String[] getTokens() {
    // A copy, so callers cannot alter the tokens of a shared instance.
    return Arrays.copyOf(tokens, tokens.length);
  }

  /** Returns the prefix of this DITA class's last token. 
   * For example, the domain for the class <em>- topic/topic bkinfo/bkinfo</em>
   * is "bkinfo". If the last token has no prefix, return null.
   */
  public String getDomain() {
    String tok = getLastToken();
    int ndx = tok.indexOf("/");
    // The constructor only requires a "/" somewhere, so the last token may have none.
    if (ndx == -1)
      return null;
    return tok.substring(0, ndx).trim().intern();
  }

  /** Sets the class name to the specified atts and otherAtts definitions.
   * If otherAtts contains a "class" definition, it is overwritten.
   * 
   * @param atts The attributes reference (no namespace definitions) to receive the class attribute value
   *   and passed otherAtts.
   * @param otherAtts List of name/value pairs that identify the "atts" attribute definitions
   *   to set (in addition to the class parameter).
   */
  public void toAttributes(AttributesImpl atts, Object... otherAtts) {
    // The class attribute is set last so it overrides any "class" in otherAtts.
    AttributesHelpers.setAttributes(atts, otherAtts); //add the requested attributes
    AttributesHelpers.setAttribute(atts, "class", toString()); //then the class attribute, overwriting previous
  }

  public Attributes toAttributes(Object... otherAtts) {
    AttributesImpl atts = new AttributesImpl(); 
    this.toAttributes(atts, otherAtts);
    return atts;
  }
  
  /** Sends the start element event associated with this class to the
   * specified handler.
   */
  public void sendStartElement(ContentHandler handler, Object... attrs) throws SAXException {
    String name = getTagName();
    // No namespace; local name and qName are both the tag name.
    handler.startElement("", name, name, toAttributes(attrs));
  }

  /** Sends the end element event associated with this class to the
   * specified handler.
   */
  public void sendEndElement(ContentHandler handler) throws SAXException {
    String name = getTagName();
    handler.endElement("", name, name);
  }

  /** Sends a complete element event associated with this class to the
   * specified handler.
   */
  public void sendElement(ContentHandler handler, String content, Object... attrs) throws SAXException {
    sendStartElement(handler, attrs);

    // Null or empty content emits no characters event.
    if (! StringUtils.isEmpty(content))
      handler.characters(content.toCharArray(), 0, content.length());
    
    sendEndElement(handler);
  }

  public void sendElement(ContentHandler handler, BufferRegion content, Object... attrs) throws SAXException {
    sendStartElement(handler, attrs);

    if (content != null)
      content.send(handler);
    
    sendEndElement(handler);
  }

  public BufferRegion toBufferedElement(String content, Object... attrs) throws SAXException {
    SAXEventBuffer buffer = new SAXEventBuffer();
    // The buffer acts as the ContentHandler and records the element's events.
    sendElement(buffer, content, attrs);
    return new BufferRegion(buffer.getBuffer());
  }

  public BufferRegion toBufferedElement(BufferRegion content, Object... attrs) throws SAXException {
    SAXEventBuffer buffer = new SAXEventBuffer();
    sendElement(buffer, content, attrs);
    return new BufferRegion(buffer.getBuffer());
  }
  
  public String toXPath() {
    // substring(1) drops the marker but keeps the surrounding spaces: "- topic/topic " gives "'
    // topic/topic '". The spaces make contains() match whole tokens only.
    return String.format("*[contains(@class,  '%s')]", toString().substring(1)).intern();
  }

  public String toGlobalXPath() {
    return new StringBuilder("//").append(toXPath()).toString().intern();
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    // Normalized form is marker, space, then each token followed by a space, e.g. "- topic/topic
    // elf/brownie ".
    b.append(domain ? "+ " : "- ");
    //as found in the class attribute
    for (String t : tokens) {
      b.append(t);
      b.append(" ");
    }
    return b.toString().intern();
  }

}
