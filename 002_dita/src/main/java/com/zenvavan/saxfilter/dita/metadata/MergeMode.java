/*
 * Selects which rule Metadata.addEntry applies to a type that already has entries.
 */
package com.zenvavan.saxfilter.dita.metadata;

public enum MergeMode
{
    PARENT_TO_CHILD,
    TOPICREF_TO_TOPIC
}
