/*
 * Parses XML from one given input stream, or from a string encoded to UTF-8 bytes for it. The
 * stream reaches the parser with no system id. Execute pushes the context id onto ParserContext
 * for the whole run and pops it in a finally block, even when parsing fails.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.ParserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.io.input.ReaderInputStream;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StreamParser extends AbstractParser {

	private InputStream inputStream;
	private String parserContextId;
	
	
	public StreamParser(InputStream inputStream, String parserContextId) {
		this.inputStream = inputStream;
		this.parserContextId = parserContextId;
	}
		
	public StreamParser(String xml,String parserContextId) {
		this(new ReaderInputStream(new StringReader(xml),"UTF-8"),parserContextId);
	}

	public String getParserContextId() {
		return parserContextId;
	}

	public void setParserContextId(String parserContextId) {
		this.parserContextId = parserContextId;
	}


	@Override
	protected InputSource getInputSource() throws IOException, SAXException {
		return new InputSource(inputStream);
	}

	@Override
	public void execute() throws SAXException {
		ParserContext.push(parserContextId);
		try {
			super.execute();
		} finally {
			ParserContext.pop();
		}
	}

}
