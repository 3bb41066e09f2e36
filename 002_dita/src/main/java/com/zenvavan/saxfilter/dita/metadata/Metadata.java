/*
 * Holds metadata entries grouped by type, together with the wrapper element they are sent in.
 * MapMetadataHandler builds one per topicmeta: cloneForChildTopicref copies the parent's cascading
 * types, and addEntry then adds the topicmeta's own entries. cloneForTopic derives the set passed
 * on to a topic. send replays the entries as SAX events in ALL_TYPES order inside the wrapper.
 */
package com.zenvavan.saxfilter.dita.metadata;

import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.helpers.DitaClassAttr;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Metadata
{
    /**
     * Each list keeps insertion order and is never left empty; a type without entries has no key,
     * so getEntries returns null for it.
     */
    private Map<MetadataType, List<MetadataEntry>> collection;
    /** Types copied from the parent topicref whose entries are not yet replaced. */
    private Set<MetadataType> inherited = new HashSet<MetadataType>();
    private MarkupName wrapperTag;
    private Attributes attributes;

    /**
     * Defaults to a topicmeta wrapper whose attributes DitaClassAttr builds from DC_TOPICMETA.
     */
    public Metadata()
    {
        this(new MarkupName(DITAConstants.DC_TOPICMETA.getTagName()),
                new DitaClassAttr(DITAConstants.DC_TOPICMETA.toString()));
    }

    public Metadata(MarkupName name, Attributes atts)
    {
        this.collection = new HashMap<MetadataType, List<MetadataEntry>>();
        this.wrapperTag = name;
        // Copied because a SAX Attributes object is valid only during the startElement call that
        // passed it.
        this.attributes = new AttributesImpl(atts);
    }

    public Metadata cloneForChildTopicref(DitaClass tag)
    {
        MarkupName name = tag.getMarkupName();
        Attributes atts = new DitaClassAttr(tag);
        return cloneForChildTopicref(name, atts);
    }
    
    public Metadata cloneForChildTopicref(MarkupName name, Attributes atts)
    {
        // New lists are made, so adding to the clone leaves this object's lists unchanged, while
        // the entry objects are shared. Example: a parent with author [a1], source [s1] and
        // navtitle [n] gives a child with author [a1] and source [s1]; navtitle is dropped because
        // its cascade is NONE.
        Metadata md = new Metadata(name, atts);
        for(MetadataType t : this.collection.keySet())
            if( t.getMapCascadeBehavior() != MapCascadeBehavior.NONE )
                md.collection.put(t,
                        new ArrayList<MetadataEntry>(this.collection.get(t)));
        // Each copied type starts as inherited, so addEntry can tell the first own entry of a
        // MOST_SPECIFIC type from later ones.
        md.inherited.addAll(md.collection.keySet());
        return md;
    }

    public Metadata cloneForChildTopicref()
    {
        return this.cloneForChildTopicref(DITAConstants.DC_TOPICMETA);
    }

    public Metadata cloneForTopic(DitaClass tag)
    {
        MarkupName name = tag.getMarkupName();
        Attributes atts = new DitaClassAttr(tag);
        Metadata md = new Metadata(name, atts);
        // Keeps types whose topic merge is not NONE. inherited stays empty, which only
        // PARENT_TO_CHILD merges read.
        for(MetadataType t : this.collection.keySet())
            if( t.getTopicMergeBehavior() != TopicMergeBehavior.NONE )
                md.collection
                        .put(t, new ArrayList<MetadataEntry>(
                                this.collection.get(t)));
        return md;
    }

    public Metadata cloneForTopic()
    {
        return this.cloneForTopic(DITAConstants.DC_PROLOG);
    }

    /**
     * The first entry of a type is always stored. In TOPICREF_TO_TOPIC mode, a REPLACE type keeps
     * its existing entries and ignores the new one. In PARENT_TO_CHILD mode, the first own entry of a
     * MOST_SPECIFIC type clears the entries inherited from the parent.
     */
    public void addEntry(MetadataEntry entry, MergeMode mergeMode)
    {
        // Example of PARENT_TO_CHILD on a clone that inherited source [s1] and author [a1]: adding
        // s2 removes source from inherited and clears the list, giving [s2]; adding s3 then gives
        // [s2, s3]; adding a2 gives [a1, a2], because AUGMENT never clears.
        List<MetadataEntry> entries = this.collection.get(entry.getType());
        if( entries == null )
        {
            entries = new ArrayList<MetadataEntry>();
            this.collection.put(entry.getType(), entries);
        }
        else if( mergeMode == MergeMode.TOPICREF_TO_TOPIC &&
                 entry.getType()
                         .getTopicMergeBehavior() == TopicMergeBehavior.REPLACE )
        {
            return;
        }
        else if( mergeMode == MergeMode.PARENT_TO_CHILD &&
                 entry.getType()
                         .getMapCascadeBehavior() == MapCascadeBehavior.MOST_SPECIFIC &&
                 inherited.remove(entry.getType()) )
            entries.clear();
        entries.add(entry);
    }

    public List<MetadataEntry> getEntries(MetadataType type)
    {
        return this.collection.get(type);
    }

    public void send(ContentHandler ch)
            throws SAXException
    {
        // The wrapper uses the stored name and attributes. The types inside it follow ALL_TYPES
        // order, not the order in which entries were added.
        ch.startElement(this.wrapperTag.getUri(),
                this.wrapperTag.getLocalName(), this.wrapperTag.getQName(),
                this.attributes);

        // A metadata element is opened before the first METADATA-located type that has entries,
        // and closed at the next type of another location, whether or not that type has entries.
        // In ALL_TYPES a PROLOG type follows the METADATA run, so the element closes before the
        // wrapper ends.
        boolean inMetadata = false;
        for(MetadataType type : MetadataType.ALL_TYPES)
        {
            if( inMetadata &&
                type.getLocation() != MetadataLocation.METADATA )
            {
                ch.endElement("", "metadata", "metadata");
                inMetadata = false;
            }

            List<MetadataEntry> entries = this.collection.get(type);
            if( entries != null )
            {
                if( !inMetadata &&
                    type.getLocation() == MetadataLocation.METADATA )
                {
                    inMetadata = true;
                    ch.startElement("", "metadata", "metadata",
                            new DitaClassAttr("- topic/metadata "));
                }
                for(MetadataEntry entry : entries)
                {
                    // Each entry replays its buffered region, so the output holds the original
                    // markup of each metadata element.
                    entry.getEvents().send(ch);
                }
            }
        }
        ch.endElement(this.wrapperTag.getUri(), this.wrapperTag.getLocalName(),
                this.wrapperTag.getQName());
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("{");
        boolean firstType = true;
        // HashMap key order is unspecified, so the order of types here can vary. Each type appears
        // as its map tag name with the string values of its entries, in the form {name: v1, v2;
        // name2: v3}.
        for(MetadataType t : this.collection.keySet())
        {
            if( !firstType )
                sb.append("; ");
            firstType = false;
            sb.append(t.getMapTagClass().getTagName());
            sb.append(": ");
            boolean first = true;
            for(MetadataEntry val : this.collection.get(t))
            {
                if( !first )
                    sb.append(", ");
                first = false;
                sb.append(val.getEvents().getStringValue());
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
