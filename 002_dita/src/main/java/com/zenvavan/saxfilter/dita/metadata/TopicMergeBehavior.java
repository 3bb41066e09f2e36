package com.zenvavan.saxfilter.dita.metadata;

/**
 * Read by Metadata.cloneForTopic, which drops NONE types, and by addEntry, where REPLACE keeps the
 * existing entries.
 */
public enum TopicMergeBehavior
{
    AUGMENT,
    REPLACE,
    // Do not send anything to the topic.
    NONE
}
