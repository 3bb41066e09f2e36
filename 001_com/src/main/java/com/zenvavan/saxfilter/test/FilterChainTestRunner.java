/*
 * Extends the JUnit 4 block runner so that a test method with Pipeline on itself or its class
 * first runs a filter chain, then runs its own body against the output. methodInvoker loads the
 * chain spec. The wrapped statement builds a context from the test instance and executes the chain
 * into a SAXEventBuffer. It then publishes the buffered region through a thread-local that
 * result() and printResult() read, and finally checks the XPath annotations on the method and
 * class against that region. Methods without Pipeline run unchanged.
 */
package com.zenvavan.saxfilter.test;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineExecutionException;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.saxfilter.config.FilterChainSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.xml.xpath.XPathException;

import junit.framework.AssertionFailedError;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.xml.sax.SAXException;

/**
 * 
 * Arranges for annotation driven filter pipeline goodness like:
 * 
 * <pre>
 * &#064;RunWith(FilterChainTestRunner.class)
 * &#064;Pipeline(&quot;classpath:filter.chain&quot;)
 * public class MyTest {
 * 
 *     &#064;FilterChainParameter
 *     boolean captureRoot = true;
 *     
 *     &#064;Test
 *     &#064;XPathTest(value=&quot;count(//thing[@pred='true'])&quot;, expectedNum=2)
 *     public void test1() {
 *         // do something to the output buffer ...
 *     }
 * }
 * </pre>
 * 
 */
public class FilterChainTestRunner extends BlockJUnit4ClassRunner {

    /**
     * Per-thread, so that the static result() sees only the output of the test running on the
     * calling thread; it is set just before the test body and removed right after it.
     */
    private static ThreadLocal<BufferRegion> results = new ThreadLocal<BufferRegion>();

    /**
     * Returns the result of the filter chain
     * 
     * @return the result of of running the filter chain.
     */
    public static BufferRegion result() {
        // Returns null when no pipeline test body is running on this thread, including while the
        // XPath checks that follow the body run.
        return results.get();
    }

    /**
     * Prints the result to system.out.
     * 
     * @throws SAXException
     */
    public static void printResult() throws SAXException {
        System.out.println(result().toXML(true));
    }

    public FilterChainTestRunner(Class<?> cl) throws InitializationError {
        super(cl);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method,
            final Object test) {

        PipelineBuilder builder = new PipelineBuilder();

        final Statement stmt = super.methodInvoker(method, test);
        final FilterChainSpec spec = PipelineAnnotationUtils.loadPipeline(
                builder, method.getMethod());
        // With no Pipeline on the method or its class, the plain invoker is returned, so no chain
        // runs, result() stays null and no XPath checks happen.
        if (spec == null) {
            return stmt;
        }

        return new Statement() {
            @Override
            public void evaluate() throws Throwable {

                // Built when the statement runs, after any Before methods, so FilterChainParameter
                // fields contribute the values they hold at that point.
                PipelineContext cxt = PipelineAnnotationUtils.buildContext(
                        test, method.getMethod());
                FilterChain fc = spec.instantiate(cxt);
                SAXEventBuffer buffer = new SAXEventBuffer();
                fc.setOutput(buffer);
                try {
                    fc.execute();
                } catch (PipelineExecutionException e) {
                    // Rethrows the wrapped cause so the test reports the original exception; a
                    // PipelineExecutionException without one is rethrown itself.
                    if (e.getException() != null) {
                        throw e.getException();
                    }
                    throw e;
                }

                BufferRegion br = new BufferRegion(buffer.getBuffer());
                results.set(br);
                try {
                    stmt.evaluate();
                } finally {
                    // Clearing in finally stops a failing body from leaving a stale result for the
                    // next test on this thread.
                    results.remove();
                }

                // Reached only if the body returned normally, so XPath checks never run after a
                // failing body.
                runXpathTests(method, test, br);
            }
        };
    }

    private void runXpathTests(FrameworkMethod method, Object test,
            BufferRegion result) throws Exception {
        ArrayList<XPathTest> tests = new ArrayList<XPathTest>();
        XPathTests testsAnn = method.getMethod()
                .getAnnotation(XPathTests.class);
        // Collection order is method list, method single, class list, class single; checks run in
        // that order and the first mismatch stops the rest.
        if (testsAnn != null) {
            tests.addAll(Arrays.asList(testsAnn.value()));
        }
        XPathTest testAnn = method.getMethod().getAnnotation(XPathTest.class);
        if (testAnn != null) {
            tests.add(testAnn);
        }
        testsAnn = test.getClass().getAnnotation(XPathTests.class);
        if (testsAnn != null) {
            tests.addAll(Arrays.asList(testsAnn.value()));
        }
        testAnn = test.getClass().getAnnotation(XPathTest.class);
        if (testAnn != null) {
            tests.add(testAnn);
        }

        if (tests.isEmpty()) {
            return;
        }

        Map<String, String> nsMappings = PipelineAnnotationUtils
                .getXPathNamespaces(method.getMethod());

        for (XPathTest t : tests) {
            try {
                String xStr = t.expectedStr();
                // A string check wins whenever expectedStr differs from the sentinel. Otherwise a
                // numeric check runs if expectedNum differs from its default, and else a boolean
                // check runs, with expectedBool defaulting to true. Example: expectedNum=2 skips
                // the string branch and compares xpathNum to 2.0.
                if (!XPathTest.NULL_STR.equals(xStr)) {
                    String r = result.xpathString(t.value(), nsMappings);
                    if (!r.equals(xStr)) {
                        throw new AssertionFailedError(String.format(
                                "XPath \"%s\" returned \"%s\". Expected: \"%s\"",
                                t.value(), r, xStr));
                    }
                } else if (t.expectedNum() != Double.MIN_VALUE) {
                    double r = result.xpathNum(t.value(), nsMappings);
                    // Exact double equality, so count() returning 2.0 matches expectedNum=2.
                    if (r != t.expectedNum()) {
                        throw new AssertionFailedError(String.format(
                                "XPath \"%s\" returned \"%s\". Expected: \"%s\"",
                                t.value(), r, t.expectedNum()));
                    }
                } else {
                    boolean xb = t.expectedBool();
                    boolean b = result.xpathBool(t.value(), nsMappings);
                    if (b != xb) {
                        throw new AssertionFailedError(String.format(
                                "XPath test \"%s\" failed.", t.value()));
                    }
                }
            } catch (XPathException e) {
                // Evaluation errors surface as a test error rather than an assertion failure.
                throw new RuntimeException(String.format(
                        "Error evaluating xpath \"%s\"", t.value()), e);
            }
        }
    }
}
