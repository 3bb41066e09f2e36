/*
 * Describes one kind of metadata: the class matched on map elements, the class used for it in
 * topics, where it is placed, how it merges into a topic and how it cascades to child topicrefs.
 * MapMetadataHandler tries ALL_TYPES in order to classify elements inside a topicmeta. Metadata
 * reads the two behaviours when it clones and adds entries, and send uses the location while
 * emitting in ALL_TYPES order. No equals or hashCode is defined, so Metadata's map keys instances
 * by identity.
 */
package com.zenvavan.saxfilter.dita.metadata;

import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.DitaClass;

public class MetadataType
{
    /**
     * Tested with isOfType against elements inside a topicmeta; also the name Metadata.toString
     * prints.
     */
    private DitaClass mapTagClass;
    /**
     * toString reports this class rather than the map one.
     */
    private DitaClass topicTagClass;
    /**
     * Metadata.send wraps consecutive METADATA types in a metadata element and does not set the
     * other locations apart.
     */
    private MetadataLocation location;
    /**
     * NONE keeps the type out of cloneForTopic; REPLACE makes addEntry in TOPICREF_TO_TOPIC mode
     * keep the existing entries.
     */
    private TopicMergeBehavior topicMerge;
    /**
     * NONE keeps the type out of cloneForChildTopicref; MOST_SPECIFIC lets a child's first own
     * entry clear the inherited ones.
     */
    private MapCascadeBehavior mapCascade;
    
    public MetadataType(DitaClass tagClass,
            MetadataLocation location,
            TopicMergeBehavior topicMerge, MapCascadeBehavior mapCascade)
    {
        // Uses one class for both maps and topics.
        this(tagClass, tagClass, location, topicMerge, mapCascade);
    }
    
    public MetadataType(DitaClass mapTagClass, DitaClass topicTagClass,
            MetadataLocation location,
            TopicMergeBehavior topicMerge, MapCascadeBehavior mapCascade)
    {
        this.mapTagClass = mapTagClass;
        this.topicTagClass = topicTagClass;
        this.location = location;
        this.topicMerge = topicMerge;
        this.mapCascade = mapCascade;
    }
    
    public DitaClass getMapTagClass()
    {
        return this.mapTagClass;
    }
    
    public DitaClass getTopicTagClass()
    {
        return this.topicTagClass;
    }
    
    public MetadataLocation getLocation()
    {
        return this.location;
    }
    
    public TopicMergeBehavior getTopicMergeBehavior()
    {
        return this.topicMerge;
    }
    
    public MapCascadeBehavior getMapCascadeBehavior()
    {
        return this.mapCascade;
    }
    
    /**
     * A separate constant so MapEntry.getNavtitle can look it up; cascade NONE means a child
     * topicref never inherits its parent's navtitle.
     */
    public static final MetadataType NAVTITLE =
            new MetadataType(
                    DITAConstants.DC_NAVTITLE,
                    MetadataLocation.TITLEALTS,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.NONE);

    public static final MetadataType[] ALL_TYPES =
    {
            NAVTITLE,
            
            // These are map only.
            new MetadataType(
                    DITAConstants.DC_MAP_LINKTEXT,
                    MetadataLocation.NONE,
                    TopicMergeBehavior.NONE,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_TOPIC_LINKTEXT,
                    MetadataLocation.NONE,
                    TopicMergeBehavior.NONE,
                    MapCascadeBehavior.NONE),

            new MetadataType(
                    DITAConstants.DC_MAP_SEARCHTITLE,
                    DITAConstants.DC_TOPIC_SEARCHTITLE,
                    MetadataLocation.TITLEALTS,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_TOPIC_SEARCHTITLE,
                    DITAConstants.DC_TOPIC_SEARCHTITLE,
                    MetadataLocation.TITLEALTS,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.NONE),

            new MetadataType(
                    DITAConstants.DC_MAP_SHORTDESC,
                    DITAConstants.DC_TOPIC_SHORTDESC,
                    MetadataLocation.TOPIC,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.NONE),

            new MetadataType(
                    DITAConstants.DC_AUTHOR,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),
            new MetadataType(
                    DITAConstants.DC_SOURCE,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.MOST_SPECIFIC),
            new MetadataType(
                    DITAConstants.DC_PUBLISHER,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.MOST_SPECIFIC),
            new MetadataType(
                    DITAConstants.DC_COPYRIGHT,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),
            new MetadataType(
                    DITAConstants.DC_CRITDATES,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.MOST_SPECIFIC),
            new MetadataType(
                    DITAConstants.DC_PERMISSIONS,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.REPLACE,
                    MapCascadeBehavior.MOST_SPECIFIC),

            new MetadataType(
                    DITAConstants.DC_METADATA,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),

            // metadata/* 
            new MetadataType(
                    DITAConstants.DC_AUDIENCE,
                    MetadataLocation.METADATA,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),
            new MetadataType(
                    DITAConstants.DC_CATEGORY,
                    MetadataLocation.METADATA,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),
            new MetadataType(
                    DITAConstants.DC_KEYWORDS,
                    MetadataLocation.METADATA,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_PRODINFO,
                    MetadataLocation.METADATA,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),
            new MetadataType(
                    DITAConstants.DC_OTHERMETA,
                    MetadataLocation.METADATA,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.AUGMENT),

            new MetadataType(
                    DITAConstants.DC_RESOURCEID,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_DATA,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_DATA_ABOUT,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_FOREIGN,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
            new MetadataType(
                    DITAConstants.DC_UNKNOWN,
                    MetadataLocation.PROLOG,
                    TopicMergeBehavior.AUGMENT,
                    MapCascadeBehavior.NONE),
    };
    
    /**
     * Reports the topic class, so the map searchtitle type prints as the topic searchtitle class,
     * unlike Metadata.toString, which uses the map tag name.
     */
    @Override
    public String toString()
    {
        return this.topicTagClass.toString();
    }
}
