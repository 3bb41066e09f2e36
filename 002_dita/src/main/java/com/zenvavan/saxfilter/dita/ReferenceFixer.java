package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.BaseURITracker;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;
import com.zenvavan.saxfilter.helpers.MarkupName;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * ReferenceFixer resolves references using user-supplied resolvers. 
 * The resolved reference is written back to the attribute, replacing
 * the old href. The old href is preserved in a custom "puck" attribute.
 * Users can then write a subsequent filter or xslt to read the data or handle it how they want. 
 */
public class ReferenceFixer extends DITAElementHandler{
   private static final Logger logger = Logger.getLogger(ReferenceFixer.class);
   
   /**
    * Utility class to map resolvers to applicable tags and attributes
    */
   public static class ResolverMapping {
      private List<DitaClass> tags = new ArrayList<DitaClass>();
      private List<MarkupName> attrs = new ArrayList<MarkupName>();
      private URIResolver resolver = null;
      
      /** applicable tags. empty list means used for all elements. */
      public List<DitaClass> getTags() { return tags;}
      /** applicable tags. empty list means used for all elements. */
      public void setTags(List<DitaClass> tags) { this.tags = tags;}
      
      /** applicable attributes */
      public List<MarkupName> getAttrs() {return attrs;}
      /** applicable attributes */
      public void setAttrs(List<MarkupName> attrs) { this.attrs = attrs;}
      
      /** resolver for the given data */
      public URIResolver getResolver() { return resolver;}
      /** resolver for the given data */
      public void setResolver(URIResolver resolver) { this.resolver = resolver;}
      
   }
   
   @Parameter
   private List<ResolverMapping> resolvers;
   
   @Parameter
   private URI baseUri;
   
   /**
    * Follows the base URI of the current element; relative hrefs are resolved against it.
    */
   private BaseURITracker baseTracker;
   
   private String curTopicId;
   
   public ReferenceFixer() {}
   /**
    * Sets the base uri from a string
    * @param baseFile
    * @throws URISyntaxException
    */
   public ReferenceFixer(String baseFile) throws URISyntaxException {
      this(ForgivingURIParser.parseUri(baseFile));
   }
   /**
    * 
    * @param baseFile
    */
   public ReferenceFixer(File baseFile) {
      this(baseFile.toURI());
   }
   /**
    * 
    * @param baseUri
    */
   public ReferenceFixer(URI baseUri) {
      this.baseUri = baseUri;
      // init builds the tracker again from the baseUri parameter, so injected configuration
      // overrides this one.
      baseTracker = new BaseURITracker(baseUri);
      resolvers = new ArrayList<ResolverMapping>();
   }
   public void init(String filterId, Map<String, Object> params)
         throws FilterInitializationException
   {
      super.init(filterId, params);
      // A new tracker per run, based on the configured baseUri.
      baseTracker = new BaseURITracker(baseUri);
   }
   
   /**
    * Associates a resolver with the given attribute name
    * @param tag null for "all tags"
    * @param attr
    * @param resolver
    */
   public void addReferenceAttr(DitaClass tag, MarkupName attr, URIResolver resolver) {
      // Called with a null tag, the mapping has an empty tag list and so applies to every element.
      ResolverMapping mapping = new ResolverMapping();
      if (tag != null) {mapping.tags.add(tag);}
      mapping.attrs.add(attr);
      mapping.resolver = resolver;
      resolvers.add(mapping);
   }
   public void startDocument() throws SAXException {
      // Placed ahead of this filter so the tracker has seen the current element before resolve()
      // asks for its base.
      insertBefore(baseTracker);
      super.startDocument();
   }
   
   /**
    * Resolves the given href
    * @param href
    * @return
    * @throws SAXException 
    */
   protected URI resolve(String href, ResolverMapping m) throws SAXException {
      // Same-topic shorthand: with curTopicId "t1", "#./sec" becomes "#t1/sec".
      if (curTopicId != null && href.startsWith("#./")) {
         href = "#" + curTopicId + href.substring(2);
      }
      // A custom resolver has priority. Its result is returned even when relative, with only a
      // warning.
      if (m != null && m.getResolver() != null) {
         try {
            Source source = m.getResolver().resolve(href, null);
            if (source != null) {
               URI uri = ForgivingURIParser.parseUri(source.getSystemId());
               if (!uri.isAbsolute()) {
                  String msg = Stringlib.T("RESOLVER_RETURNED_RELATIVE_URI", new Object[] {uri, href});
                  logger.warn(msg);
                  warning(msg);
               }
               return uri;
            }
         } catch (Exception e) {
            String msg = Stringlib.T("INVALID_URI", new Object[] {href});
            logger.warn(msg);
            warning(msg);
         }
      }
      URI uri;
      try {
         uri = ForgivingURIParser.parseUri(href);
      } catch (URISyntaxException e) {
         logger.warn(e.getMessage());
         // A null result leaves the attribute unchanged.
         return null;
      }
      URI relUri = baseTracker.getCurrentURI();
      if (relUri != null) {
         uri = relUri.resolve(uri);
      }
      // A scheme-less path that names an existing absolute file, such as "/data/a.dita", becomes a
      // file: URI.
      if (!uri.isAbsolute()) {
         // Try making it a file reference if it points to an existing absolute file
         File f = new File(uri.toString());
         if (f.exists() && f.isAbsolute()) {
            uri = f.toURI();
         }
      }
      // Still relative: warn, but return it anyway.
      if (!uri.isAbsolute()) {
         String msg = Stringlib.T("CANT_RESOLVE_RELATIVE_URI", new Object[] {uri});
         logger.warn(msg);
         warning(msg);
      }
      return uri;
   }
   protected ElementHandler.EndElementHandler doStartElement(DitaClass ditaClass, String uri,
         String localName, String qName, Attributes atts) throws SAXException 
   {
      // Elements without a DITA class pass through untouched.
      if (ditaClass != null) {
         if (ditaClass.isOfType(DITAConstants.DC_TOPIC)) {
            String id = atts.getValue("id");
            // Keeps the last non-blank topic id seen. It is not cleared when that topic ends.
            if (!StringUtils.isBlank(id)) {
               curTopicId = id;
            }
         }
         // Look for relevant attributes and resolve them
         AttributesImpl newAtts = null;
         // Mappings apply in list order. Since atts is replaced by the copy, a later mapping sees
         // the value rewritten by an earlier one.
         for (ResolverMapping m : resolvers) {
            boolean applies = false;
            // A null or empty tag list matches every element.
            if (m.getTags() != null && !m.getTags().isEmpty()) {
               for (DitaClass dc : m.getTags()) {
                  if (ditaClass.isOfType(dc)) {
                     applies = true;
                     break;
                  }
               }
            } else {
               applies = true; // applies to every tag if no list provided
            }
            if (!applies) {continue;}
            
            for (MarkupName att : m.getAttrs()) {
               int ndx = att.find(atts);
               if (ndx == -1) {
                  continue;
               }
               String value = atts.getValue(ndx);
               if (value != null) {
                  URI newUri = resolve(value, m);
                  // Unchanged values are left alone and get no preserved-original attribute.
                  if (newUri != null && !newUri.toString().equals(value)) {
                     String newValue = newUri.toString();
                     if (newAtts == null) {
                        // Copy on the first change only, so the incoming Attributes object is
                        // never modified.
                        newAtts = new AttributesImpl(atts);
                        atts = newAtts; // overwrite attrs
                     }
                     newAtts.setValue(ndx, newValue);
                     MarkupName puckified = MarkupNames.puckify(att.getQName());
                     // If the preserved attribute already exists, the first original value is
                     // kept.
                     if (puckified.find(newAtts) == -1) {
                        newAtts.addAttribute(
                              puckified.getUri(), puckified.getLocalName(), 
                              puckified.getQName(), "CDATA", value);
                              
                     }
                  }
               }
            }
         }
      }
      super.startElement(uri, localName, qName, atts);
      return null;
   }
}
