/*
 * Writes a SAX event stream as XML through a Saxon TransformerHandler. Events from startDocument
 * up to the first start element are held in a buffer, so a DTD and output-property processing
 * instructions before the root can still shape the output. At the first element the handler is
 * built with the collected properties, the buffer is replayed into it, and later events go
 * straight through. The output target is a set Result, then a writer, then the provider, file or
 * stream; endDocument closes it and clears per-document state so another document can follow.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.OutputProvider;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Serializer extends BaseFilterImpl {
	/**
	 * Target of a processing instruction whose data, "name=value", sets one output property; it
	 * has that effect only before the first element.
	 */
	public static final String OUTPUT_PROP_PI = 
		"__" + Serializer.class.getName() + ".outputProp";
	private static final String SERIALIZATION_ALREADY_STARTED =
		"Serialization already started.";
		
	@Parameter private File outputFile;
	@Parameter private OutputStream outputStream;
	@Parameter private Writer writer;
	@Parameter private Result result;	
	@Parameter private OutputProvider outputProvider;
	/**
	 * Persists across documents, so values from instructions, setters and DTDs carry over, and
	 * keys removed at the first element stay removed.
	 */
	@Parameter private Map<String,String> outputProps = new HashMap<>();
	@Parameter private MessageDigest digest;

	
	private SAXEventBuffer buffer;
	/**
	 * True from the first start element until endDocument; output setters throw while it is set,
	 * and output-property instructions pass through untouched.
	 */
	private boolean docStarted;
	
	public Serializer() {
		super();
	}
	
	public Serializer(File f) {
		super();
		this.outputFile = f;
	}
	
	public Serializer(OutputStream stream) {
		super();
		this.outputStream = stream;
	}
	
	public Serializer(Writer writer) {
		super();
		this.writer = writer;
	}
	
	public Serializer(Result result) {
		super();
		this.result = result;
	}
	
	public void setOutputStream(OutputStream outputStream) throws IllegalStateException {
		if( docStarted ) {
			throw new IllegalStateException(SERIALIZATION_ALREADY_STARTED);
		}
		this.outputStream = outputStream;
	}

	public void setWriter(Writer writer) {
		if( docStarted ) {
			throw new IllegalStateException(SERIALIZATION_ALREADY_STARTED);
		}
		this.writer = writer;
	}

	public void setResult(Result result) throws IllegalStateException {
		if( docStarted ) {
			throw new IllegalStateException(SERIALIZATION_ALREADY_STARTED);
		}
		this.result = result;
	}

	public void setOutputFile(File outputFile) throws IllegalStateException {
		if( docStarted ) {
			throw new IllegalStateException(SERIALIZATION_ALREADY_STARTED);
		}
		this.outputFile = outputFile;
	}

	public File getOutputFile() {
		return outputFile;
	}
	
	@Override
	public void init(String filterId, Map<String, Object> params)
	throws FilterInitializationException {
		super.init(filterId, params);
		// The writer is not part of this check, so with only a writer set outputStream still
		// becomes standard output; getResult prefers the writer, and endDocument leaves the
		// standard stream open.
		if( result == null && outputStream == null && outputFile == null && outputProvider == null ) {
			outputStream = System.out;
		}
		docStarted =false;
	}

	public void setOutputProperty(String name, String value) {
		outputProps.put(name, value);
	}
	
	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		if( docStarted || !OUTPUT_PROP_PI.equals(target) ) {
			super.processingInstruction(target, data);
		} else {
			// Split on the first '=' and trimmed: " indent = yes " gives key "indent" and value
			// "yes", and "a=b=c" gives value "b=c". The instruction is consumed, not forwarded.
			int ndx = data.indexOf('=');
			if( ndx == -1) {
				throw new PipelineExecutionException(Stringlib.T("INVALID_OUTPUT_PROP_PI",data));
			} else {
				String key = data.substring(0, ndx).trim();
				String val = data.substring(ndx+1).trim();
				outputProps.put(key,val);
			}
		}
	}

	public OutputStream getOutputStream() throws PipelineExecutionException {
		// Precedence is provider, then file, then the configured stream. Each call opens a fresh
		// stream from the provider or file, and the digest wraps whichever stream is chosen; the
		// wrapper is not kept, so a standard stream is still recognised at the end.
		if( outputProvider != null ) {
			try {
				outputStream = outputProvider.getOutputStream();
			} catch (IOException e) {
				throw new PipelineExecutionException(e);
			}
		} else if (outputFile != null ) {
			try {
				outputStream = new FileOutputStream(outputFile);
			} catch (FileNotFoundException e) {
				throw new PipelineExecutionException(e);
			} 
		}
		if( outputStream != null && digest != null ) {
			return new DigestOutputStream(outputStream,digest);
		}
		return outputStream;
	}
	
	public Result getResult() throws PipelineExecutionException {
		// The result is built for each document, since the stream of the last one is closed. An
		// explicitly set result is used as is, with no digest.
		if( result == null ) {
			if( writer != null ) {
				return new StreamResult(writer);
			} else {
				return new StreamResult(getOutputStream());
			}
		}
		return result;
	}
	
	public MessageDigest getDigest() {
		return digest;
	}

	public void setDigest(MessageDigest digest) throws IllegalStateException {
		if( docStarted ) {
			throw new IllegalStateException(SERIALIZATION_ALREADY_STARTED);
		}
		this.digest = digest;
	}

	@Override
	public void startDocument() throws SAXException {
		// Pointing the base filter's output at a new buffer records this and every later event up
		// to the first element instead of writing them.
		buffer = new SAXEventBuffer();
		setOutput(buffer);
		super.startDocument();
	}

	@Override
	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
		super.startDTD(name, publicId, systemId);
		// The DTD's ids are copied only when neither doctype property is set, each only if
		// present: a DTD with just a system id sets only doctype-system.
		if(    outputProps.get("doctype-public") == null 
			&& outputProps.get("doctype-system") == null ) {
			if( publicId != null ) {
				outputProps.put("doctype-public",  publicId);
			}
			
			if( systemId != null ) {
				outputProps.put("doctype-system",  systemId);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if( docStarted ) {
			super.startElement(uri, localName, qName, atts);
		} else {
			docStarted = true;
			TransformerHandler th;
			// A new factory and handler are made for each document; the Saxon feature makes the
			// handler honour the processing instructions that switch output escaping off and on.
			SAXTransformerFactory stf = new TransformerFactoryImpl();
			try {
				stf.setFeature("http://saxon.sf.net/feature/use-pi-disable-output-escaping",
						true);
				th = stf.newTransformerHandler();
			} catch (TransformerConfigurationException e) {
				throw new PipelineExecutionException(e);
			}

			if( outputProps != null ) {
				String omitXmlDecl = outputProps.get(OutputKeys.OMIT_XML_DECLARATION);
				// With the declaration omitted, standalone and version are dropped from the map
				// for good, so later documents lose them too.
				if( omitXmlDecl != null && 
					( "yes".equalsIgnoreCase(omitXmlDecl) || 
					  "true".equalsIgnoreCase(omitXmlDecl) ) ) {
					outputProps.remove(OutputKeys.STANDALONE);
					outputProps.remove(OutputKeys.VERSION);
				}
				
				for( String key : outputProps.keySet() ) {
					String v = outputProps.get(key);
					if( v != null ) {
						th.getTransformer().setOutputProperty(key, outputProps.get(key));
					}
				}
			}

			// The result, and so any file or provider stream, is opened only here; the buffer must
			// be replayed before output switches to the handler so the prolog precedes this
			// element.
			th.setResult(getResult());
			buffer.send(th);
			buffer = null;
			setOutput(th);
			super.startElement(uri, localName, qName, atts);
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		// The handler finishes writing before the stream beneath it is closed.
		super.endDocument();
		
		if( outputStream != null ) {
			if( outputStream != System.out && outputStream != System.err ) {
				try {
					outputStream.close();
				} catch (IOException e) {
					warning("Error closing output stream",e);
				}
			}
		}
		
		if( outputProvider != null ) {
			try {
				outputProvider.close();
			} catch (IOException e) {
				warning("Error closing output provider",e);
			}
		}
		
		// After this clearing, a stream given through a constructor or setter serves a single
		// document, while a file is reopened and overwritten for the next one by getOutputStream.
		outputStream = null;
		outputProvider = null;
		docStarted = false;
	}
	
	
}
