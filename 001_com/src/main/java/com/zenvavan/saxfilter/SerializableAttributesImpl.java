package com.zenvavan.saxfilter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Attempt to serialize an {@link Attributes} impl without barfing.
 * <p/>
 * Passed attributes will be represented by the corresponding {@link MarkupStringPool} instance if one exists.  This
 * implementation isn't terribly lightweight, but should be functional.
 * 
 *
 */
public class SerializableAttributesImpl extends AttributesImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public SerializableAttributesImpl() {
		super();
	}
	
	public SerializableAttributesImpl(Attributes atts) {
		super();
		
		// Every attribute is copied when the object is built, so later changes to the source do
		// not show here. All five strings are pooled. An empty source gives an empty list.
		for (int i = 0; i < atts.getLength() ; i++) {
			super.addAttribute(
					MarkupStringPool.pooled(atts.getURI(i)),
					MarkupStringPool.pooled(atts.getLocalName(i)),
					MarkupStringPool.pooled(atts.getQName(i)),
					MarkupStringPool.pooled(atts.getType(i)),
					MarkupStringPool.pooled(atts.getValue(i)));
		}
	}

	// AttributesImpl is not Serializable, so its attributes are written and read here.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(getLength());
		for (int i = 0; i < getLength() ; i++) {
			out.writeObject(getURI(i));
			out.writeObject(getLocalName(i));
			out.writeObject(getQName(i));
			out.writeObject(getType(i));
			out.writeObject(getValue(i));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (int i = in.readInt(); i > 0 ; i--) {
			super.addAttribute(
					MarkupStringPool.pooled((String)in.readObject()),
					MarkupStringPool.pooled((String)in.readObject()),
					MarkupStringPool.pooled((String)in.readObject()),
					MarkupStringPool.pooled((String)in.readObject()),
					MarkupStringPool.pooled((String)in.readObject()));
		}
	}

}
