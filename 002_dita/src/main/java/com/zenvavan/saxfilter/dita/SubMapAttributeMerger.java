package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Propagates attributes from a submap reference to its top-level topicrefs. 
 * Specified attributes are replaced or merged: <ul>
 * <li>Values for "linking", "toc", "print", "props" and xml:base are replaced 
 * by the parent values</li>
 * <li>Values for @audience, @product, @platform, @otherprops and profiling 
 * attributes are merged.</li>
 * <li>A "resource-only" processing role is propagated</li>
 * </ul>
 * Parent attributes must be specified in an instance of this filter. 
 * Pipeline can have multiple instances of this filter to account for nested maps. 
 */
public class SubMapAttributeMerger extends BaseFilterImpl {
   /** class that top-level topicrefs are converted to */
   @Parameter
   private DitaClass referenceClass = DITAConstants.DC_TOPICREF;
   
   /** cascaded ref attrs */
   @Parameter
   private Map<MarkupName, String> refAttrs = new HashMap<MarkupName, String>();
   
   /** Attributes to cascade if they are set */
   private static final MarkupName[] ATTRS_TO_CASCADE = {
      new MarkupName("linking"), new MarkupName("toc"), 
      new MarkupName("print"), new MarkupName("props"),
      MarkupNames.XML_BASE,
   };
   
   /** Attributes to merge if they are set */
   private static final MarkupName[] ATTRS_TO_MERGE = {
      new MarkupName("audience"), new MarkupName("product"), 
      new MarkupName("platform"), new MarkupName("otherprops"),
   };

   /** element nesting depth */
   private int depth = 0;
   /** pending end tag (if the element was renamed) */
   private DitaClass pendingEndTag;

   /** list of mergeable attributes */
   private List<MarkupName> mergeAttrs = new ArrayList<MarkupName>();

   /** namespace prefixes used in this iteration */
   private List<String> nsPrefixes = new ArrayList<String>();

   /** You should use the attribute setters for this form */
   public SubMapAttributeMerger() {
      mergeAttrs.addAll(Arrays.asList(ATTRS_TO_MERGE));
   }
   /**
    * Creates a merger for the given reference class and parent attributes
    * @param referenceClass
    * @param refAttrs
    * @param profilingAttrs
    */
   public SubMapAttributeMerger(DitaClass referenceClass,
         Map<MarkupName, String> refAttrs, Collection<MarkupName> profilingAttrs)
   {
      // Only this form adds profiling attributes to mergeAttrs.
      this.referenceClass = referenceClass;
      this.refAttrs = new HashMap<MarkupName, String>(refAttrs);
      mergeAttrs.addAll(Arrays.asList(ATTRS_TO_MERGE));
      mergeAttrs.addAll(profilingAttrs);
   }
   public void init(String filterId, Map<String, Object> params)
         throws FilterInitializationException
   {
      super.init(filterId, params);
      depth = 0;
      nsPrefixes.clear();
   }
   public void startElement(String uri, String localName, String qName,
         Attributes atts) throws SAXException 
   {
      // depth 1 is a top-level element of the submap content; only those are modified.
      depth++;
      if (depth == 1 && DITAConstants.DC_TOPICREF.matches(uri, localName, qName, atts)) {
         AttributesImpl newAtts = new AttributesImpl(atts);
         // Cascaded attributes take the parent value, either added or overwriting the child value.
         for (MarkupName attName : ATTRS_TO_CASCADE) {
            if (refAttrs.containsKey(attName)) {
               int ndx = attName.find(newAtts);
               if (ndx == -1) {
                  newAtts.addAttribute(attName.getUri(), attName.getLocalName(), 
                        attName.getQName(), "CDATA", refAttrs.get(attName));
                  
                  // Add namespace if it isn't there
                  if (!StringUtils.isBlank(attName.getUri())) {
                     int colon = attName.getQName().indexOf(":");
                     if (colon != -1) {
                        String pfx = attName.getQName().substring(0, colon);
                        if (!nsPrefixes.contains(pfx)) {
                           // Inserted at the front so the prefixes are ended in reverse order of
                           // declaration.
                           nsPrefixes.add(0, pfx);
                           super.startPrefixMapping(pfx, attName.getUri());
                        }
                     }
                  }
               } else {
                  newAtts.setValue(ndx, refAttrs.get(attName));
               }
            }
         }
         
         // Merged attributes get the union of space-separated tokens. Parent "a b" and child "b c"
         // give a, b and c once each, in HashSet order rather than source order.
         for (MarkupName attName : mergeAttrs) {
            if (!refAttrs.containsKey(attName)) {continue;}
            int ndx = attName.find(newAtts);
            if (ndx == -1) {
               // Added with no namespace URI, whatever attName holds.
               newAtts.addAttribute("", attName.getLocalName(), attName.getQName(), 
                     "CDATA", refAttrs.get(attName));
            } else {
               String parentVal = refAttrs.get(attName);
               String childVal = newAtts.getValue(ndx);
               HashSet<String> tokens = new HashSet<String>();
               String[] arr = parentVal.split(" ");
               for (String s : arr) {
                  tokens.add(s.trim());
               }
               arr = childVal.split(" ");
               for (String s : arr) {
                  tokens.add(s.trim());
               }
               StringBuilder sb = new StringBuilder();
               for (String s : tokens) {
                  sb.append(s + " ");
               }
               newAtts.setValue(ndx, sb.toString().trim());
            }
         }
         
         String processingRole = refAttrs.get(MarkupNames.PROCESSING_ROLE);
         // Only the resource-only role is propagated. Other parent roles are ignored.
         if ("resource-only".equals(processingRole)) {
            AttributesHelpers.setAttribute(newAtts, MarkupNames.PROCESSING_ROLE, 
                  "resource-only");
         }
         
         // Check if this is the right class of topicref
         DitaClass tagClass = DitaClass.get(atts.getValue("class"));
         // The tag is kept when there is no class to check, when it already matches, or when the
         // reference class is a mapref or schemeref.
         if (tagClass == null || tagClass.isOfType(referenceClass)
               || referenceClass.isOfType(DITAConstants.DC_MAPREF) 
               || referenceClass.isOfType(DITAConstants.DC_SCHEMEREF)) {
            super.startElement(uri, localName, qName, newAtts);
            return;
         }
         
         // if not, add the correct class, and insert correct start element here
         int cIndx = newAtts.getIndex("class");
         if (cIndx == -1) {
            newAtts.addAttribute("", "class", "class", "CDATA", referenceClass.toString());
         } else {
            newAtts.setValue(cIndx, referenceClass.toString());
         }
         super.startElement("", referenceClass.getTagName(), 
               referenceClass.getTagName(), newAtts);
         // endElement must close the renamed tag, not the incoming name.
         pendingEndTag = referenceClass; // mark this to pass up on close
         
      } else {
         super.startElement(uri, localName, qName, atts);
      }
   }
   public void endElement(String uri, String localName, String qName)
         throws SAXException 
   {
      // The depth check keeps child end tags from consuming the pending rename.
      if (depth == 1 && pendingEndTag != null) {
         // if the element was renamed, send end to the new name
         super.endElement("", pendingEndTag.getTagName(), pendingEndTag.getTagName());
         pendingEndTag = null;
      } else {
         super.endElement(uri, localName, qName);
      }
      // Prefix mappings opened for this top-level element end after its end tag and are cleared
      // for the next one.
      if (depth == 1) {
         for (String pfx : nsPrefixes) {
            super.endPrefixMapping(pfx);
         }
         nsPrefixes.clear();
      }
      // Decremented last, so depth 1 above refers to the top-level element being closed.
      depth--;
   }
}
