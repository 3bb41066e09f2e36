/*
 * Parses the document named by a URI string. Its input comes from the entity resolver when one is
 * set; otherwise the URI itself goes to the parser as a system id. During execute the URI is
 * pushed onto both the log4j diagnostic context and ParserContext, and both are popped in reverse
 * order even on failure.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.ParserContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.log4j.NDC;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileParser extends AbstractParser {
	@Parameter(required=true) private String uri;
	
	public FileParser() {
		this((String)null);
	}
	
	public FileParser(String uri) {
		super();
		this.uri = uri;
	}
	
	public FileParser(File file) {
		this(file.toURI());
	}
	
	public FileParser(URI uri ) {
		this(uri.toString());
	}
	
	@Override
	public void init(String filterId, Map<String, Object> params)
			throws FilterInitializationException {
		super.init(filterId, params);
	}

	@Override
	protected InputSource getInputSource() throws IOException, SAXException {
		InputSource is = null;
		
		EntityResolver resolver = getEntityResolver();
		if( resolver != null ) {
			// Looked up as a system id with no public id; an IOException is rewrapped with the URI
			// in its message, and a null answer falls through to the plain URI.
			try {
				is = resolver.resolveEntity(null, uri);
			} catch (IOException e) {
				throw new PipelineExecutionException(String.format("Error loading document \"%s\"", uri),e);
			}
		}
		
		if( is == null ) {
			is = new InputSource(uri);
		}
		
		return is;	
	}

	@Override
	public void execute() throws SAXException {
		
		NDC.push(uri);
		ParserContext.push(uri);
		try {
			super.execute();
		} finally {
			ParserContext.pop();
			NDC.pop();
		}
	}

}
