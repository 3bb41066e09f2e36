/*
 * A DITAReference whose id, scope, format, type and key parts can be changed after construction
 * through setters that write the inherited fields directly. The scope and format setters fall back
 * to LOCAL and "dita" on null.
 */
package com.zenvavan.saxfilter.dita.helpers;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class MutableDITAReference extends DITAReference {

    public MutableDITAReference() {
        // The cast selects the URI-dissecting constructor. A null URI leaves the ids unset and the
        // format at "dita", but scope is assigned null until setScope is called.
        super((URI) null, null, null, null, null);
    }

    public MutableDITAReference(Attributes atts) throws URISyntaxException {
        super(atts);
    }

    public MutableDITAReference(Element el) throws URISyntaxException {
        super(el);
    }

    public MutableDITAReference(String href) throws URISyntaxException {
        super(href);
    }

    public MutableDITAReference(URI uri) {
        super(uri);
    }
    
    public MutableDITAReference(DITAReference copy) {
        // getKeyref() joins name and id, for example "k/x", and the base constructor splits them
        // back into "k" and "x".
        super(copy.fileUri, copy.primaryPart, copy.secondaryPart, copy.scope, copy.format, copy.type, copy.getKeyref());
    }
    
    
    public void setPrimaryId(String primaryId) {
        this.primaryPart = primaryId;
    }
    
    public void setSecondaryId(String secondaryId) {
        this.secondaryPart = secondaryId;
    }
    
    public void setScope(Scope scope) {
        this.scope = scope == null ? Scope.LOCAL : scope;
    }
    
    public void setFormat(String fmt) {
        this.format = fmt == null ? "dita" : fmt;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setKeyName(String keyName) {
        // The name is stored as given, without splitting at '/'.
        this.keyref = keyName;
    }
    
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
