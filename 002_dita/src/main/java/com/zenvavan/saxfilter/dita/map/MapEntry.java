/*
 * Represents one topicref-typed element of a DITA map read through SAX, and checks its class
 * attribute and pulls out keys, processing role and reference once, when the object is built. Both
 * constructors go through populate, so each instance holds its own copy of the attributes and
 * starts with an empty child list. Metadata is unknown at construction and stays null until
 * setMetadata is called. getNavtitle prefers a NAVTITLE entry from that metadata over the navtitle
 * attribute.
 */
package com.zenvavan.saxfilter.dita.map;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.metadata.Metadata;
import com.zenvavan.saxfilter.dita.metadata.MetadataEntry;
import com.zenvavan.saxfilter.dita.metadata.MetadataType;
import com.zenvavan.saxfilter.helpers.DitaClass;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class MapEntry
{
    private DITAReference reference;
    private ProcessingRole processingRole;
    /**
     * Distinct, non-empty names from the space-separated keys attribute; empty when the attribute
     * is absent.
     */
    private Set<String> keys;
    private Metadata metadata;
    private Attributes attributes;
    /**
     * Resolved from the class attribute and always a topicref type; toString prints its tag name.
     */
    private DitaClass tagClass;
    private List<MapEntry> children;

    public MapEntry(SAXEvent event)
            throws URISyntaxException
    {
        // Only a start-element event is accepted, and its four parameters are cast in the order
        // namespace URI, local name, qualified name, attributes; any other event type is rejected
        // before any cast.
        if( event.getEventType() != SAXEventType.CH_START_ELEMENT )
            throw new IllegalArgumentException();
        populate(
                (String)event.getParameters()[0],
                (String)event.getParameters()[1],
                (String)event.getParameters()[2],
                (Attributes)event.getParameters()[3]);
    }
    
    public MapEntry(String uri, String lname, String qname,
            Attributes atts)
                    throws URISyntaxException
    {
        populate(uri, lname, qname, atts);
    }
    
    private void populate(String uri, String lname, String qname,
            Attributes atts)
                    throws URISyntaxException
    {
        // A missing or empty class attribute is rejected, and then a class that is not a topicref
        // type, both with IllegalArgumentException and before any attribute is copied.
        String classValue = atts.getValue("class");
        if( classValue == null || classValue.length() == 0 )
            throw new IllegalArgumentException("No class attribute.");
        tagClass = DitaClass.get(classValue);
        if( !tagClass.isOfType(DITAConstants.DC_TOPICREF) )
            throw new IllegalArgumentException("Not a topicref.");
        // A SAX Attributes object is valid only during its startElement call, so a copy is kept
        // for getAttributes and getNavtitle.
        this.attributes = new AttributesImpl(atts);
        setKeys(atts.getValue("keys"));
        this.processingRole = ProcessingRole.get(atts);
        this.reference = new DITAReference(atts);
        this.children = new ArrayList<MapEntry>();
    }
    
    private void setKeys(String keyStr)
    {
        this.keys = new HashSet<String>();
        if( keyStr != null )
        {
            // Splitting on single spaces yields empty pieces for runs of spaces; those are dropped
            // and the set removes duplicates. Example: "a  b a" splits to a, empty, b, a and gives
            // {a, b}.
            String[] arr = keyStr.split(" ");
            for(String key : arr)
            {
                String keyTrim = key.trim();
                if( keyTrim.length() != 0 )
                {
                    this.keys.add(keyTrim);
                }
            }
        }
    }
    
    public Set<String> getKeys()
    {
        return keys;
    }
    
    public Attributes getAttributes()
    {
        return attributes;
    }
    
    public Metadata getMetadata()
    {
        return metadata;
    }
    
    public void setMetadata(Metadata metadata)
    {
        this.metadata = metadata;
    }
    
    public ProcessingRole getProcessingRole()
    {
        return processingRole;
    }
    
    public DITAReference getReference()
    {
        return reference;
    }
    
    public String getNavtitle()
    {
        // The first NAVTITLE entry's buffered events, turned into a string, win over the
        // attribute. With no metadata or no such entry, the attribute value is returned, which is
        // null when the attribute is absent.
        if( metadata != null )
        {
            List<MetadataEntry> entries = metadata.getEntries(MetadataType.NAVTITLE);
            if( entries != null && entries.size() > 0 )
                return entries.get(0).getEvents().getStringValue();
        }
        return attributes.getValue("navtitle");
    }
    
    /**
     * Returns the entry's own list, not a copy, so changes made through it change this entry.
     */
    public List<MapEntry> getChildren()
    {
        return children;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(tagClass.getTagName());
        // The href part is appended only when a reference with an href exists; otherwise the
        // result is the tag name alone.
        if( reference != null && reference.hasHref() )
        {
            sb.append(" - ");
            sb.append(reference.asURI().toString());
        }
        return sb.toString();
    }
}
