/*
 * Maps the processing-role attribute to a role: only the exact value resource-only gives RESOURCE,
 * and an absent, empty or any other value gives NORMAL.
 */
package com.zenvavan.saxfilter.dita.map;

import org.xml.sax.Attributes;

public enum ProcessingRole
{
    NORMAL,
    RESOURCE;
    
    public static ProcessingRole get(Attributes atts)
    {
        return get(atts.getValue("processing-role"));
    }
    
    public static ProcessingRole get(String value)
    {
        if( value == null || value.length() == 0 )
            return NORMAL;
        if( "resource-only".equals(value) )
            return RESOURCE;
        return NORMAL;
    }
}
