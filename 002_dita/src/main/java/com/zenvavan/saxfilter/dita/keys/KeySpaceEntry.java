package com.zenvavan.saxfilter.dita.keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for key-related data, including key scope boundaries and key 
 * definitions.
 *
 */
public abstract class KeySpaceEntry implements Serializable {
  /**
   * Entries are serializable so that a built key space can be stored and reused.
   */
  private static final long serialVersionUID = 1L;
  
  /** Type of this item */
  public enum Type {
    /** Key definition */
    KEYDEF,
    /** Key scope boundary */
    KEYSCOPE
  }
  
  //===========================================================================
  // Data
  //===========================================================================
  
  private KeySpace parentKeySpace;
  private List<String> names = new ArrayList<>();
  private int mapDepth;
  
  //===========================================================================
  // Construction
  //===========================================================================
  
  /**
   * Constructor.
   * @param parentSpace
   *   The parent key space.
   * @param names
   *   The map name or a space-delimited list of key names.
   * @param mapDepth
   *   The depth of the map in the map processing pipeline.
   */
  public KeySpaceEntry(KeySpace parentSpace, String names, int mapDepth) {
    this.parentKeySpace = parentSpace;
    // Names are split on whitespace, so "a  b" gives [a, b]. An empty string gives no names.
    this.names.addAll(Arrays.asList(StringUtils.split(names)));
    this.mapDepth = mapDepth;
  }
  
  /**
   * Constructor.
   * @param parentSpace
   *   The parent key space.
   * @param names
   *   The names of this entry.
   * @param mapDepth
   *   The depth of the map in the map processing pipeline.
   */
  public KeySpaceEntry(KeySpace parentSpace, Collection<String> names, int mapDepth) {
    this.parentKeySpace = parentSpace;
    // The elements are copied, so later changes to the argument do not affect this entry.
    this.names.addAll(names);
    this.mapDepth = mapDepth;
  }
  
  //===========================================================================
  // Methods
  //===========================================================================
  
  /**
   * @return the parentKeySpace
   */
  public KeySpace getParentKeySpace() {
    return parentKeySpace;
  }

  /**
   * @param parentKeySpace the parentKeySpace to set
   */
  public void setParentKeySpace(KeySpace parentKeySpace) {
    this.parentKeySpace = parentKeySpace;
  }

  /**
   * @return
   *   The number of parent key spaces above this entry, less one for key
   *   definitions.
   */
  public int scopeDepth() {
    // Key definitions count one less than scopes. A definition in a root space, whose parent is
    // null, gets 0. A child scope of the root gets 1, and a definition inside that child scope
    // also gets 1.
    int depth = (type() == Type.KEYDEF ? -1 : 0);
    
    KeySpace parent = parentKeySpace;
    while (parent != null) {
      depth++;
      parent = parent.getParentKeySpace();
    }
    
    return depth;
  }
  
  /**
   * @return
   *   The list of names defined for the key definition.
   */
  public List<String> getNames() {
    // Returns the live list. KeySpaceBuilder adds submap names to it directly.
    return names;
  }

  /**
   * @param names the names to set
   */
  public void setNames(List<String> names) {
    // Replaces the list without copying it, so the caller's list becomes this entry's names.
    this.names = names;
  }
  
  /**
   * Indicates if this entry is named a particular name.
   * 
   * @param name
   *   Name to look for.
   * @return
   *   <code>true</code> if the key is defined with the specified name.
   */
  public boolean hasName(String name) {
    // Exact, case-sensitive match against one of the names.
    return names.contains(name);
  }
  
  /**
   * @return the mapDepth
   */
  public int getMapDepth() {
    return mapDepth;
  }

  /**
   * @param mapDepth the mapDepth to set
   */
  public void setMapDepth(int mapDepth) {
    this.mapDepth = mapDepth;
  }

  /**
   * @return
   *   The type of this entry.
   */
  public abstract Type type();
  
  //===========================================================================
  // Object Methods
  //===========================================================================
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Example: "KEYDEF: k1 k2".
    return String.format("%s: %s", type(), StringUtils.join(names, ' '));
  }
}
