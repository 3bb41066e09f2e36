package com.zenvavan.saxfilter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.Stringlib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Runs the chain files of the test folder chain/ and chains written by a test.
 */
final class Chains {

	private Chains() {
	}

	/** Runs chain/<name> from the class path with name/value parameter pairs. */
	static void run(String name, Object... params) throws Exception {
		new PipelineBuilder().runPipeline("classpath:chain/" + name, null, null, params);
	}

	/**
	 * Writes a chain of the given chain-parameters, resources and filters to a new file in a
	 * temporary folder and returns its URI.
	 */
	static String write(String body) throws IOException {
		File f = File.createTempFile("chain", ".xml");
		f.deleteOnExit();
		FileUtils.writeStringToFile(f, "<filter-chain xmlns='http://www.oberontech.com/xmlns/filter-chain'>"
			+ (body.contains("<chain-parameters") ? "" : "<chain-parameters/>") + body + "</filter-chain>",
			StandardCharsets.UTF_8);
		return f.toURI().toString();
	}

	/** Runs the chain and returns the message of the PipelineConstructionException it fails with. */
	static String failure(String chainUri) throws Exception {
		try {
			new PipelineBuilder().runPipeline(chainUri, null, null);
		} catch (PipelineConstructionException e) {
			return e.getMessage();
		}
		fail("no PipelineConstructionException");
		return null;
	}

	/** Asserts that running the chain fails with the bundle message of the key and arguments. */
	static void assertFails(String chainUri, String key, Object... args) throws Exception {
		assertEquals(Stringlib.T(key, args), failure(chainUri));
	}
}
