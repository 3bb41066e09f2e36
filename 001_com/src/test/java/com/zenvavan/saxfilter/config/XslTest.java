package com.zenvavan.saxfilter.config;

import static com.zenvavan.saxfilter.config.FlowChains.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.OutputURIResolver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.junit.Test;

/**
 * Job 11: XSLT steps in a chain file (flow/xsl.xml).
 */
public class XslTest {

	@Test
	public void transformsWithClasspathStylesheetsAndHooks() throws Exception {
		StringWriter messages = new StringWriter();
		assertEquals("<!DOCTYPE out SYSTEM \"hooks.dtd\"><out>YOU TAGGED</out>", run("xsl.xml", "tag", "tagged", "messages", messages));
		assertTrue(messages.toString(), messages.toString().contains("hi you"));
		assertTrue(Side.OUT.toString(), Side.OUT.toString().contains("<side/>"));
	}

	/** t:upper(string): the argument in upper case. */
	public static class Upper extends ExtensionFunctionDefinition {
		@Override
		public StructuredQName getFunctionQName() {
			return new StructuredQName("t", "urn:flow:test", "upper");
		}

		@Override
		public SequenceType[] getArgumentTypes() {
			return new SequenceType[] { SequenceType.SINGLE_STRING };
		}

		@Override
		public SequenceType getResultType(SequenceType[] args) {
			return SequenceType.SINGLE_STRING;
		}

		@Override
		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				@Override
				public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
					return new StringValue(args[0].head().getStringValue().toUpperCase());
				}
			};
		}
	}

	/** Sends every xsl:result-document to OUT. */
	public static class Side implements OutputURIResolver {
		static final StringWriter OUT = new StringWriter();

		@Override
		public OutputURIResolver newInstance() {
			return this;
		}

		@Override
		public Result resolve(String href, String base) {
			StreamResult r = new StreamResult(OUT);
			r.setSystemId("urn:flow:" + href);
			return r;
		}

		@Override
		public void close(Result result) {
		}
	}
}
