/*
 * Pairs a metadata type with the buffered SAX event region that holds one metadata element;
 * Metadata.send replays that region, and toString shows it.
 */
package com.zenvavan.saxfilter.dita.metadata;

import com.zenvavan.saxfilter.buffer.BufferRegion;

public class MetadataEntry
{
    private MetadataType type;
    private BufferRegion events;
    
    public MetadataEntry(MetadataType type, BufferRegion events)
    {
        this.type = type;
        this.events = events;
    }
    
    public MetadataType getType()
    {
        return this.type;
    }
    
    public BufferRegion getEvents()
    {
        return this.events;
    }
    
    @Override
    public String toString()
    {
        return events.toString();
    }
}
