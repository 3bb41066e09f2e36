package com.zenvavan.saxfilter.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.Stringlib;
import com.zenvavan.saxfilter.helpers.SimpleGrammarPoolProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 13 and 14: FileParser and BufferGenerator in, Serializer out.
 */
public class ParseSerializeTest {

	private static final String PI = "<?" + Serializer.OUTPUT_PROP_PI + " ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesRelativePathWithDtdIntoFile() throws Exception {
		File out = new File(tmp.getRoot(), "out.xml");
		SimpleGrammarPoolProvider pool = new SimpleGrammarPoolProvider();
		Chains.run("parse.xml", "in", Chains.DIR + "doc.xml", "file", out.getPath(), "pool", pool);
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// the DTD's default attribute and its system id reach the output
		assertTrue(xml, xml.contains("<!DOCTYPE doc\n  SYSTEM \"doc.dtd\">"));
		assertTrue(xml, xml.endsWith("<doc><p a=\"dflt\">x</p></doc>"));
		assertEquals(1, pool.getGrammarPool().retrieveInitialGrammarSet(XMLGrammarDescription.XML_DTD).length);
	}
}
