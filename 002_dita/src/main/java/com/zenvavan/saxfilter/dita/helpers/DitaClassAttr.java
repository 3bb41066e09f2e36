/*
 * Presents a SAX attribute list with exactly one entry: an unqualified, no-namespace "class"
 * attribute of type CDATA whose value is the string given at construction. Lookups by index accept
 * only 0. Lookups by name match only the exact, case-sensitive name "class", and return -1 or null
 * on a miss.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.helpers.DitaClass;

import org.xml.sax.Attributes;

/**
 * Implementation of SAX Attributes containing a single "class" value.
 */
public class DitaClassAttr implements Attributes {
    
    private String c;
    
    /**
     * Create an Attributes from a DitaClass
     * @param dc
     */
    public DitaClassAttr(DitaClass dc) {
        // The DitaClass is stored through its toString() form, so a null dc fails here with a
        // NullPointerException.
        this(dc.toString());
    }
    
    public DitaClassAttr(String c) {
        this.c = c;
    }
    
    /**
     * Throw an exception if the specified index is not zero;
     * we only have one attribute.
     * @param index
     */
    private void check(int index) {
        // Every index other than 0, including negative ones, throws instead of returning null.
        if (index != 0)
            throw new ArrayIndexOutOfBoundsException(index);
    }
    
    private boolean check(String name) {
        return "class".equals(name);
    }
    
    private boolean check(String uri, String name) {
        // A namespace-aware match also needs the empty namespace URI; uri must be non-null because
        // length() is called on it.
        return check(name) && uri.length() == 0;
    }

    @Override
    public int getIndex(String name) {
        // For example, getIndex("class") gives 0, while getIndex("CLASS") or getIndex("id") gives
        // -1.
        return check(name) ? 0 : -1;
    }

    @Override
    public int getIndex(String uri, String localName) {
        return check(uri, localName) ? 0 : -1;
    }

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public String getLocalName(int index) {
        check(index);
        return "class";
    }

    @Override
    public String getQName(int index) {
        check(index);
        return "class";
    }

    @Override
    public String getType(int index) {
        check(index);
        return "CDATA";
    }

    @Override
    public String getType(String name) {
        return check(name) ? "CDATA" : null;
    }

    @Override
    public String getType(String uri, String localName) {
        return check(uri, localName) ? "CDATA" : null;
    }

    @Override
    public String getURI(int index) {
        check(index);
        return "";
    }

    @Override
    public String getValue(int index) {
        check(index);
        return c;
    }

    @Override
    public String getValue(String qName) {
        return check(qName) ? c : null;
    }

    @Override
    public String getValue(String uri, String localName) {
        return check(uri, localName) ? c : null;
    }

}
