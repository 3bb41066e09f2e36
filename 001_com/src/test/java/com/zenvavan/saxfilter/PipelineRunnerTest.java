/*
 * Runs PipelineRunner.main on the hello example chain, naming the chain either as the first
 * argument or through the pipeline system property. Input, output and greeting are passed as
 * pipeline.* properties, and the output goes to a JUnit temporary folder. clearProperties removes
 * all four properties after each test, since system properties are shared by the whole JVM and
 * would otherwise carry over into the next test.
 */
package com.zenvavan.saxfilter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the README's example chain the way its users start it: a chain URI and -Dpipeline.*
 * parameters.
 */
public class PipelineRunnerTest {

	private static final String EXPECTED = "<greetings><greeting>Welcome, Ada!</greeting><greeting>Welcome, Alan!</greeting></greetings>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperties() {
		for (String name : new String[] { "pipeline", "pipeline.input", "pipeline.output", "pipeline.greeting" })
			System.clearProperty(name);
	}

	private File runExample(String... args) throws Exception {
		File out = new File(tmp.getRoot(), "out.xml");
		// This path is relative to the JVM's working directory, and the examples folder sits one
		// level above it.
		System.setProperty("pipeline.input", "../examples/hello.xml");
		System.setProperty("pipeline.output", out.getPath());
		// This parameter supplies the Welcome word that appears in EXPECTED.
		System.setProperty("pipeline.greeting", "Welcome");
		PipelineRunner.main(args);
		return out;
	}

	private static String chainUri() {
		return new File("../examples/hello-chain.xml").getAbsoluteFile().toURI().toString();
	}

	@Test
	public void runsTheChainNamedByTheArgumentWithPipelineProperties() throws Exception {
		File out = runExample(chainUri());
		// The XML declaration is stripped so the comparison ignores its version and encoding.
		assertEquals(EXPECTED, FileUtils.readFileToString(out, StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*\\?>", ""));
	}

	@Test
	public void runsTheChainNamedByThePipelineProperty() throws Exception {
		System.setProperty("pipeline", chainUri());
		// With no arguments given, main has to take the chain URI from the pipeline property set
		// above.
		File out = runExample();
		assertEquals(EXPECTED, FileUtils.readFileToString(out, StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*\\?>", ""));
	}
}
