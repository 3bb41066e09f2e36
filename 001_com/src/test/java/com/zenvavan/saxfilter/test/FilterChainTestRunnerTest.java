/*
 * Tests FilterChainTestRunner, where class and method annotations pick the chain, its parameters,
 * XPath namespaces and XPath tests for each test method. A field marked FilterChainParameter
 * reaches the chain as a parameter, and the test body reads the output through
 * FilterChainTestRunner.result(). The nested Failing class is run on its own through JUnitCore to
 * check the messages of XPath tests that don't hold.
 */
package com.zenvavan.saxfilter.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/** Chain tests driven by the annotations of FilterChainTestRunner. */
@RunWith(FilterChainTestRunner.class)
@Pipeline("classpath:chain/tagged.xml")
@PipelineParam(name = "input", classpath = "/chain/input.xml")
@XPathNamespace(prefix = "t", uri = "urn:t")
public class FilterChainTestRunnerTest {

	@FilterChainParameter("label")
	String label = "field";

	/**
	 * Runs once the body has ended, so the result is available only while the test method runs.
	 */
	@After
	public void resultOnlyInTheTestBody() {
		assertNull(FilterChainTestRunner.result());
	}

	@Test
	@PipelineParam(name = "other", string = "method")
	@XPathTest(value = "/t:doc/@tagged", expectedStr = "field")
	public void classPipelineWithParameterAndField() throws Exception {
		// The method's "other" parameter is added to the class's "input", and the chain copies it
		// onto the root element.
		assertEquals("method", FilterChainTestRunner.result().xpathString("/*/@other"));
	}

	/**
	 * Method annotations replace the class's pipeline and input. Here the input is a file path
	 * relative to the working directory. Prefixes u and t name the same namespace and can mix in
	 * one XPath. An XPathTest with no expected value must be true, while expectedBool = false
	 * expects false.
	 */
	@Test
	@Pipeline("classpath:/chain/tagged.xml")
	@PipelineParams({ @PipelineParam(name = "input", file = "src/test/resources/chain/input.xml"),
		@PipelineParam(name = "other", num = "5") })
	@XPathNamespaces({ @XPathNamespace(prefix = "u", uri = "urn:t") })
	@XPathTests({ @XPathTest(value = "count(/u:doc/t:item)", expectedNum = 2),
		@XPathTest(value = "/t:doc/@other = 5"), @XPathTest(value = "/t:doc/@none", expectedBool = false) })
	public void methodPipelineWithParameters() {
	}

	/** XPath tests that do not hold, run by the test below; the class's own runs after a method's. */
	@RunWith(FilterChainTestRunner.class)
	@Pipeline("classpath:chain/tagged.xml")
	@PipelineParams({ @PipelineParam(name = "input", classpath = "/chain/input.xml"),
		@PipelineParam(name = "other", bool = "TRUE") })
	@XPathTest(value = "/*/@tagged", expectedStr = "x")
	public static class Failing {
		@Test
		public void classTest() {
		}

		@Test
		@XPathTest(value = "/*/@other", expectedStr = "false")
		public void string() {
		}

		@Test
		@XPathTest(value = "count(//*)", expectedNum = 2)
		public void number() {
		}

		@Test
		@XPathTest(value = "/*/@other = 'true'", expectedBool = false)
		public void bool() {
		}
	}

	@Test
	public void xpathTestsThatDoNotHoldFail() {
		List<String> messages = new ArrayList<String>();
		// Runs Failing as a separate JUnit run and collects one failure message per failing test.
		for (Failure f : JUnitCore.runClasses(Failing.class).getFailures()) {
			messages.add(f.getMessage());
		}
		// Sorted in natural order so the check doesn't depend on the order the tests ran in.
		messages.sort(null);
		// There are four messages for four methods, because the first failing XPath ends a test.
		// The method tests fail on their own XPath, so the class's @tagged test shows up only for
		// classTest.
		assertEquals("[XPath \"/*/@other\" returned \"true\". Expected: \"false\", "
			+ "XPath \"/*/@tagged\" returned \"\". Expected: \"x\", "
			+ "XPath \"count(//*)\" returned \"3.0\". Expected: \"2.0\", "
			+ "XPath test \"/*/@other = 'true'\" failed.]", messages.toString());
	}
}
