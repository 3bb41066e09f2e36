/*
 * Combines a set of MarkupIdentifier rules into one identifier that matches when any rule matches
 * or when every rule matches, as set by the matching requirement (ANY by default). Rules sit in a
 * HashSet, so an equal rule added twice is kept once, and the order in which rules are tried is
 * unspecified. Both matches methods stop at the first rule that settles the answer.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

/** Compound expression of several matching rules.
 * This lets various MarkupIdentifiers be logically combined to
 * test whether it matches when any one matches ("or" logic)
 * or when all match ("and" logic).
 * 
 */
public class CompoundMarkupIdentifier implements MarkupIdentifier {

//-----------------------------------------
//Types
//-----------------------------------------
  public enum MatchingRequirement {ALL,ANY};

//-----------------------------------------
//Variables
//-----------------------------------------
  private Set<MarkupIdentifier> identifiers = new HashSet<>();
  private MatchingRequirement operator = MatchingRequirement.ANY;

//-----------------------------------------
//Constructors
//-----------------------------------------
  public CompoundMarkupIdentifier() {}

  public CompoundMarkupIdentifier(Collection<MarkupIdentifier> identifiers) {
    this.identifiers.addAll(identifiers);
  }

  public CompoundMarkupIdentifier(MarkupIdentifier... identifiers) {
    for (MarkupIdentifier id : identifiers)
      this.identifiers.add(id);
  }

//-----------------------------------------
//Getters and setters
//-----------------------------------------

  public void addRule(MarkupIdentifier rule) {
    identifiers.add(rule);
  }

  public MatchingRequirement getMatchingRequirement() {
    return operator;
  }
  public void setMatchingRequirement(MatchingRequirement operator) {
    this.operator = operator;
  }

//-----------------------------------------
//MarkupIdentifier methods
//-----------------------------------------
  @Override
  public int find(Attributes atts) {
    // The matching requirement plays no part here; the first index other than -1 wins, and since
    // set order is unspecified, which rule supplies it is undefined when several can.
    for (MarkupIdentifier mi : identifiers) {
      int ndx = mi.find(atts);
      if (ndx != -1)
        return ndx;
    }
    return -1;
  }

  @Override
  public boolean matches(String uri, String localName, String qName, Attributes atts) {
    // ANY returns true on the first hit and ALL returns false on the first miss, so reaching the
    // end means ALL saw no miss and ANY saw no hit. An empty set yields true for ALL and false for
    // ANY; with rules returning true and false, ANY gives true and ALL gives false.
    for (MarkupIdentifier mi : identifiers) {
      if (mi.matches(uri, localName, qName, atts)) {
        if (operator == MatchingRequirement.ANY)
          return true;
      }
      else if (operator == MatchingRequirement.ALL)
        return false;
    }
    if (operator == MatchingRequirement.ALL)
      return true;
    return false;
  }

  @Override
  public boolean matches(SAXEvent event) {
    // Same short-circuit logic as above, applied to a single SAX event.
    for (MarkupIdentifier mi : identifiers) {
      if (mi.matches(event)) {
        if (operator == MatchingRequirement.ANY)
          return true;
      }
      else if (operator == MatchingRequirement.ALL)
        return false;
    }
    if (operator == MatchingRequirement.ALL)
      return true;
    return false;
  }

}
