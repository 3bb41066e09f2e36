/*
 * Copies every SAX event it handles into an indented XML Serializer, so a document can be written
 * out for inspection while its events still pass through the delegator. A fresh Serializer is
 * built at each startDocument, writing to the configured stream, the file or standard output.
 * Destroy flushes the long-lived stream and closes it. Serialization errors are printed and
 * swallowed, so debug output never stops the pipeline.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.transform.OutputKeys;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class DebugSerializer extends SAXEventDelegator {
	@Parameter private File file;
	@Parameter private OutputStream outputStream;
	/**
	 * Replaced at each startDocument and null until the first one; handleEvent copies nothing
	 * while it is null.
	 */
	private Serializer serializer;
	
	public DebugSerializer() {
		super();
	}
	
	public DebugSerializer(String id, File file) {
		this(id);
		this.file = file;
	}
	
	public DebugSerializer(String id, OutputStream outputStream) {
		this(id);
		this.outputStream = outputStream;
	}
	
	public DebugSerializer(String id) {
		super(id);
	}

	protected Serializer buildSerializer() throws IOException {
		// An explicit stream takes precedence over the file; with neither set, output goes to
		// standard output. The file is opened for overwrite, not append, for each document, since
		// the serializer closes its stream at the end of one.
		OutputStream out = outputStream;
		if( file== null && outputStream == null ) {
			// Keeping standard output in the field lets destroy flush it, while destroy's
			// standard-stream check keeps it open.
			outputStream = out = System.out;
		} else if ( outputStream == null ){
			out = FileUtils.openOutputStream(file,false);
		}
		
		Serializer ser = new Serializer(out);
		ser.setOutputProperty(OutputKeys.INDENT,"yes");
		ser.setOutputProperty(OutputKeys.METHOD,"xml");
		
		return ser;
	}
	
	public void setFile(File file) {
		this.file = file;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void init(String filterId, Map<String, Object> params)
			throws FilterInitializationException {
		super.init(filterId, params);
	}

	@Override
	public void startDocument() throws SAXException {
		try {
			// If opening the file fails, the trace is printed and the document still goes
			// downstream, with serializer keeping its previous value.
			serializer = buildSerializer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.startDocument();
	}

	@Override
	public void destroy() {
		super.destroy();
		
		if ( outputStream != null ) {
			try {
				outputStream.flush();
			} catch (IOException e) { }
			
			if( outputStream != System.out && outputStream != System.err ) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
		}
	}

	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		if( serializer != null ) {
			try {
				// Any failure, checked or not, is reduced to one line on standard error and the
				// event is not retried.
				evt.send(serializer);
			} catch( Exception e ) {
				System.err.println("Error serializing things.");
			}
		}
		
		return true;
	}
	
}
