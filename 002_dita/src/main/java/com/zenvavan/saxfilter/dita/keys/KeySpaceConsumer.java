package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Filter used for consuming a key space.  Adjusts the current key space scope
 * based on the context of the current element being processed.
 *
 */
public class KeySpaceConsumer extends KeyScopeAwareFilter {
  //===========================================================================
  // Data
  //===========================================================================

  private Stack<Boolean> doScopePop = new Stack<>();
  
  //===========================================================================
  // Construction
  //===========================================================================
  
  /**
   * Default constructor.
   */
  public KeySpaceConsumer() {
  }
  
  /**
   * Constructor.  Sets the current key space.
   * @param rootScope
   */
  public KeySpaceConsumer(KeySpace rootScope) {
    super(rootScope);
  }

  //===========================================================================
  // Methods
  //===========================================================================
  
  @Override
  public void init(String filterId, Map<String, Object> params)
      throws FilterInitializationException {
    super.init(filterId, params);
    // Clear leftover entries so a reused filter starts with its pushes and pops in balance.
    doScopePop.clear();
  }
  
  @Override
  public void destroy() {
    super.destroy();
    // Entries left by an aborted run must not carry into the next one.
    doScopePop.clear();
  }
  
  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#subMapKeyNames(java.lang.String)
   */
  @Override
  protected void subMapKeyNames(String names) throws SAXException {
    //Submap key names are ignored.  We must already have our key space.
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#startKeyScope(com.zenvavan.saxfilter.helpers.DitaClass, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  protected void startKeyScope(DitaClass boundaryElement, String names,
      Attributes atts) throws SAXException {
    // Every start pushes exactly one flag, so endKeyScope can tell whether this boundary changed
    // the current scope. With no key space, false is pushed and nothing changes.
    if (getCurrentKeySpace() == null) {
      //We know nothing about this particular key space, so don't do much.
      doScopePop.push(false);
      return;
    }
    
    // A scope that the builder never recorded is reported as an error. Processing then continues
    // in the parent scope, and false keeps the stack paired.
    KeySpace newScope = getCurrentKeySpace().findChildScope(names);
    if (newScope == null) {
      error(String.format("Unknown child scope in key space: \"%s\"", names));
      doScopePop.push(false);
    } else {
      setCurrentKeySpace(newScope);
      doScopePop.push(true);
    }
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#endKeyScope()
   */
  @Override
  protected void endKeyScope() throws SAXException {
    // Pops only scopes that startKeyScope actually entered. An end without a matching start throws
    // EmptyStackException.
    if (doScopePop.pop()) {
      popKeyScope();
    }
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeyScopeAwareFilter#doStartElement(com.zenvavan.saxfilter.dita.keys.KeySpace, com.zenvavan.saxfilter.helpers.DitaClass, java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  protected ElementHandler.EndElementHandler doStartElement(KeySpace keyspace, DitaClass dc,
      String uri, String lname, String qname, Attributes atts)
      throws SAXException {
    // Passes the element through unchanged. Subclasses override this to rewrite elements.
    super.startElement(uri, lname, qname, atts);
    return null;
  }
}
