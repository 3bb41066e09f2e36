package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Class to handle DITA-style hrefs.  The actual component may just be a
 * fragment reference (#component1, for example).
 * In that case, the uri will have a "" scheme-specific part, representing the
 * root file.
 * 
 * <p>
 * DITAReference contains two fragment components (topic, element).
 * In general, the topic component is used as key in a content cache.
 * The element component is used to lookup the specific element,
 * (and any subelements, say, if the element is a Topic).
 * </p><p>
 * The Topic and Element IDs are separated in the fragment by a '/'.
 * </p>
 */
public class DITAReference {
    
    /**
     * Null-safe trim; absent attributes stay null.
     */
    private static String trim(String str) {
        return str == null ? null : str.trim();
    }
    
    protected URI fileUri;
    protected String primaryPart;
    protected String secondaryPart;
    protected Scope scope = Scope.LOCAL;
    protected String format;
    protected String type;
    
    protected String keyref;
    protected String keyId;
    
    /**
     * Useful wrapper, not normally used unless subclassing.
     */
    public DITAReference() {
        format = "dita";
    }
    
    /**
     * Create a DITAReference from the typical SAX attributes for a DITA element.
     * 
     * @param atts
     * @throws URISyntaxException
     */
    public DITAReference(Attributes atts) throws URISyntaxException {
        this(trim(atts.getValue("href")), trim(atts.getValue("scope")), trim(atts.getValue("format")), trim(atts.getValue("type")), trim(atts.getValue("keyref")));
    }
    
    /**
     * Reads the standard DITA href attributes of a DOM Element
     * and produces a DITAReference full of metadata. FilterChain builders are advised to
     * use the {@link #DITAReference(Attributes)} constructor.
     * @param el
     * @throws URISyntaxException
     */
    public DITAReference(Element el) throws URISyntaxException {
        // DOM getAttribute returns an empty string rather than null for an absent attribute, so
        // missing values arrive here as "".
        this(trim(el.getAttribute("href")), trim(el.getAttribute("scope")), trim(el.getAttribute("format")), trim(el.getAttribute("type")), trim(el.getAttribute("keyref")));
    }
    
    public DITAReference(String href, String scope, String format, String type, String keyref) throws URISyntaxException {
        // This delegates to the URI-dissecting constructor, where a missing format becomes "dita".
        this(ForgivingURIParser.parseUri(trim(href)), Scope.get(trim(scope)), trim(format), trim(type), trim(keyref));
    }
    
    public DITAReference(String uri) throws URISyntaxException {
        this(ForgivingURIParser.parseUri(uri));
    }
    
    /**
     * Takes parts that are already split. A null scope becomes LOCAL and a null format becomes
     * "dita".
     */
    public DITAReference(URI fileUri, String primaryId, String secondaryId, Scope scope, String format, String type, String keyref) {
        this.fileUri = fileUri;
        this.primaryPart = primaryId;
        this.secondaryPart = secondaryId;
        this.scope = scope == null ? Scope.LOCAL : scope;
        this.format = format == null ? "dita" : format;
        this.type = type;
        dissectKeyref(keyref);
    }
    
    /**
     * Splits the fragment at its first '/'. For example, "f.dita#t1/p2" gives fileUri "f.dita",
     * primary "t1" and secondary "p2", while "#t1/" leaves secondary null. A URI with no fragment,
     * or an empty one, is kept whole with both ids null.
     */
    private void dissectUri(URI uri) {
        if (uri == null)
            return;
        String frag = uri.getFragment();
        if (frag==null || frag.length() == 0 || "#".equals(frag)) {
            fileUri = uri;
            return;
        }
        try {
            // The checked exception is rethrown unchecked, so constructors that don't declare
            // URISyntaxException can call this method.
            fileUri = ForgivingURIParser.stripFragment(uri);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        int ndx = frag.indexOf('/');
        if (ndx == -1)
            primaryPart = frag;
        else {
            primaryPart = frag.substring(0, ndx);
            secondaryPart = frag.substring(ndx + 1);
            if (secondaryPart.length() == 0)
                secondaryPart = null;
        }
    }
    
    /**
     * "key/elem" gives key name "key" and keyId "elem". "key" gives keyId null, and blank input
     * also leaves keyId null.
     */
    private void dissectKeyref(String keyref) {
        if (StringUtils.isBlank(keyref)) {
            keyref = null;
            keyId = null;
            return;
        }
        
        int slashNdx = keyref.indexOf('/');
        if (slashNdx == -1) {
            this.keyref = keyref;
            keyId = null;
        }
        else {
            this.keyref = keyref.substring(0, slashNdx);
            keyId = keyref.substring(slashNdx + 1);
        }
    }
    
    public DITAReference(URI uri, Scope scope, String format, String type, String keyref) {
        dissectUri(uri);
        this.scope = scope;
        this.format = format == null ? "dita" : format;
        this.type = type;
        dissectKeyref(keyref);
    }
    
    /**
     * Format is taken from the extension of the scheme-specific part, which excludes the fragment.
     * For example, "a/b.ditamap#t" gives "ditamap", while ".xml" or no dot gives "dita". Scope
     * keeps its LOCAL default.
     */
    public DITAReference(URI uri) {
        dissectUri(uri);
        String path = uri.getSchemeSpecificPart();
        int dot = path.lastIndexOf('.');

        // if there isn't one or we only have a fragment, forget it
        if (dot == -1)
            format = "dita";
        else {
            String extension = path.substring(dot +1).toLowerCase();
            
            if (extension.endsWith("#"))
                extension = extension.substring(0, extension.length() -1);
            if (extension.equals("xml"))
                format = "dita";
            else
                format = extension;
        }
    }
    
    /**
     * Get the URI of the object to fetch.  If the PrimaryId is null,
     * the object is the top-level of the file.
     * @return
     */
    public URI getObjectURI() {
        return fileUri;
    }
    
    public String getPrimaryId() {
        return primaryPart;
    }
    
    public String getSecondaryId() {
        return secondaryPart;
    }
    
    /**
     * Returns the most specific id: the element id when present, otherwise the topic id.
     */
    public String getTargetId() {
        return secondaryPart != null ? secondaryPart : primaryPart;
    }
    
    /**
     * Get the full fragment reference.  If the TopicId is blank,
     * an empty string is returned.
     * @return
     */
    public String getFullFragment() {
        if (StringUtils.isBlank(primaryPart))
            return "";
        if (StringUtils.isBlank(secondaryPart))
            return primaryPart;
        return String.format("%s/%s", primaryPart, secondaryPart);
    }
    
    public Scope getScope() {
        return scope;
    }
    
    public String getKeyref() {
        if (keyref == null || StringUtils.isBlank(keyref))
            return null;
        if (StringUtils.isBlank(keyId))
            return keyref;
        return String.format("%s/%s", keyref, keyId);
    }
    
    public String getKeyId() {
        return keyId;
    }
    
    public String getKeyName() {
        return keyref;
    }
    
    public String getFormat() {
        return format;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Check if the reference is local to the current document.  True is returned if
     * the href only contains a fragment.
     * @return true if the local URI scheme component is blank
     */
    public boolean isLocalDocReference() {
        return fileUri != null && fileUri.getSchemeSpecificPart().length() == 0;
    }
    
    /**
     * Check if the reference specifies a local topic.
     */
    public boolean isLocalTopicReference() {
        return scope == Scope.LOCAL && "dita".equals(format) && hasHref();
    }
    
    /**
     * Check if the reference specifies a local map.
     */
    public boolean isLocalMapReference() {
        return scope == Scope.LOCAL && "ditamap".equals(format) && hasHref();
    }
    
    /**
     * Check if the reference specifies a local file (topic or map)
     * @return
     */
    public boolean isLocalDitaReference() {
        return isLocalTopicReference() || isLocalMapReference();
    }
    
    /**
     * True when there is a file part, or when there is only a non-empty topic id.
     */
    public boolean hasHref() {
        if (fileUri != null)
            return true;
        if (primaryPart == null || primaryPart.length() == 0)
            return false;
        return true;
    }
    
    /**
     * Apply the current Reference's href information to the Attributes.  Note that
     * the attributes should be from a single element.
     * @param atts
     */
    public void apply(AttributesImpl atts) {
        AttributesHelpers.setAttribute(atts, "href", asURI().toString());
        AttributesHelpers.setAttribute(atts, "scope", scope.attrValue);
        AttributesHelpers.setAttribute(atts, "format", format);
        if (type != null)
            AttributesHelpers.setAttribute(atts, "type", type);
    }
    
    /**
     * Generate an <em>unabsolutized</em> URI from the component parts of
     * this Reference.  The object always returns a URI with a fragment depending on the
     * component parts, to ensure that a caller can use (and <em>must check</em>) the
     * getFragment() value of the URI.
     * @return uri or {@code null} if not {@link #hasHref()}.
     */
    public URI asURI() {
        if (!hasHref())
            return null;
        // The fragment is "primary" or "primary/secondary". A secondary id with no primary id is
        // dropped.
        String frag = null;
        if (primaryPart != null && secondaryPart == null)
            frag = primaryPart;
        else if (primaryPart != null && secondaryPart != null)
            frag = String.format("%s/%s", primaryPart, secondaryPart);
        try {
            if (fileUri != null) {
                // For example, fileUri "f.dita" with ids "t1" and "p2" gives "f.dita#t1/p2".
                StringBuilder sb = new StringBuilder(fileUri.toString());
                if (frag != null)
                    sb.append("#").append(frag);
                return new URI(sb.toString());
            }
            return new URI("#" + frag);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * A resolver result takes precedence. Otherwise an absolute fileUri returns this same object,
     * and a relative one is resolved against baseUri. Ids, scope, format, type and keyref carry
     * over.
     */
    public DITAReference getAbsoluteReference(URI baseUri, URIResolver resolver) throws TransformerException, URISyntaxException {
        Source resolverUri = resolver == null ? null : resolver.resolve(fileUri.toString(), baseUri.toString());
        if (resolverUri != null)
            return new DITAReference(ForgivingURIParser.parseUri(resolverUri.getSystemId()), primaryPart, secondaryPart, scope, format, type, getKeyref());
        else if (fileUri.isAbsolute())
            return this;
        else
            return new DITAReference(baseUri.resolve(fileUri), primaryPart, secondaryPart, scope, format, type, getKeyref());
    }

    /**
     * Check if there is a keyref in this content reference.
     * @return
     */
    public boolean hasKeyref() {
        return !StringUtils.isBlank(keyref);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(asURI());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DITAReference))
            return false;
        DITAReference o = (DITAReference) obj;
        
        // Equality compares only the file and the two ids; scope, format, type and keys are
        // ignored.
        return nullSafeEquals(this.fileUri, o.fileUri) &&
               nullSafeEquals(this.primaryPart, o.primaryPart) &&
               nullSafeEquals(this.secondaryPart, o.secondaryPart);
    }
    
    private static <T> boolean nullSafeEquals(T s1, T s2) {
        if (s1 == null && s2 == null)
            return true;
        // XOR: true when exactly one of the two is null.
        if (s1 == null ^ s2 == null)
            return false;
        return s1.equals(s2);
    }
    
    @Override
    public String toString() {
        if (hasHref())
            return asURI().toString();
        return "(null href)";
    }
    
}
