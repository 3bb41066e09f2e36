/*
 * Where a metadata type belongs; Metadata.send groups METADATA-located entries in one element.
 */
package com.zenvavan.saxfilter.dita.metadata;

public enum MetadataLocation
{
    PROLOG,
    METADATA,
    TITLEALTS,
    TOPIC,
    NONE
}
