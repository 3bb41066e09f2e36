/*
 * Tests URI rewriting and conditional processing, mostly through pipe.xml steps and partly by
 * calling ProfilingRuleSet directly. The conditional tests feed one document through three steps
 * that take the same rule from a string, a rule set and a DITAVAL file, and expect the same result
 * from each. DOC mixes attribute values with a push/pop rule instruction pair, so a pushed rule
 * applies only to the element between them.
 */
package com.zenvavan.saxfilter.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;
import com.zenvavan.saxfilter.helpers.ProfilingRuleSet;

import java.io.File;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * URITransformer and conditional processing.
 */
public class ProfilingTest {

	/**
	 * Paragraph 3 lies between the push and pop instructions, so only it sees the pushed "exclude
	 * platform win" rule. Paragraph 4, after the pop, is kept although it has the same platform.
	 */
	private static final String DOC = "<d><p audience='admin'>1</p><p audience='admin user' platform='old'>2</p>"
			+ "<?" + ConditionalProcessor.RULE_PUSH_PI + " EXCLUDE platform = win?><p platform='win'>3</p>"
			+ "<?" + ConditionalProcessor.RULE_POP_PI + "?><p platform='win'>4</p></d>";

	@Test
	public void uriTransformerRewritesUrisUnderTheBase() throws Exception {
		assertEquals("<d><a href=\"mailto:s@o.org\"/><a href=\"file:/new/x/y.xml\"/><a href=\"rel.xml\"/><a href=\"http://o.org/z\"/><a href=\"%\"/><a/></d>",
				Chains.pipe("<d><a href='mailto:s@o.org'/><a href='http://old.org/docs/x/y.xml'/><a href='rel.xml'/><a href='http://o.org/z'/>"
						+ "<a href='%'/><a/></d>", "uriTransformer"));
		// a Windows path without a fragment gets none
		assertEquals(new File("C:\\docs\\a.xml").toURI(), ForgivingURIParser.parseUri("C:\\docs\\a.xml"));
	}

	@Test
	public void conditionalProcessorTakesRulesFromEachSource() throws Exception {
		String rules = "EXCLUDE audience ~= admin";
		// Paragraph 1 goes under the audience rule and paragraph 3 under the pushed rule. The push
		// and pop instructions stay in the output.
		String kept = "<d><p audience=\"admin user\" platform=\"old\">2</p>"
				+ "<?" + ConditionalProcessor.RULE_PUSH_PI + " EXCLUDE platform = win?>"
				+ "<?" + ConditionalProcessor.RULE_POP_PI + "?><p platform=\"win\">4</p></d>";
		// The same rule reaches the processor as a parameter string, as a rule set, and from a
		// DITAVAL file, and each way gives the same output.
		assertEquals(kept, Chains.pipe(DOC, "ruleString", "rules", rules));
		assertEquals(kept, Chains.pipe(DOC, "ruleSet", "rules", rules));
		assertEquals(kept, Chains.pipe(DOC, "ditaval", "ditaval", Chains.DIR + "filter.ditaval"));
		// in DITA mode the generic rule of the DITAVAL file applies to platform too
		assertEquals(kept.replace("<p audience=\"admin user\" platform=\"old\">2</p>", ""),
				Chains.pipe(DOC, "ditaval", "ditaval", Chains.DIR + "filter.ditaval", "ditaMode", true));
	}

	@Test
	public void ruleGrammarAndDecisions() {
		// rules, audience value, whether the element is excluded
		Object[][] cases = { { "EXCLUDE audience ~= admin", "admin", true }, { "EXCLUDE audience ~= admin", "admin user", false },
				{ "exclude audience ~= admin | user", "user admin", true }, { "EXCLUDE audience = admin|user", "user", true },
				{ "EXCLUDE audience = admin", "admin user", false }, { "EXCLUDE audience !~= user", "admin", true },
				{ "EXCLUDE audience !~= user", "user", false }, { "EXCLUDE audience != admin", "user", false },
				{ "EXCLUDE audience = *; INCLUDE audience = admin", "admin", false },
				{ "EXCLUDE audience = *\n INCLUDE platform = x", "admin", true }, { "EXCLUDE audience = *", " ", false },
				{ "EXCLUDE * = admin", "admin", false }, { "INCLUDE audience = 1 EXCLUDE * = admin", "admin", true } };
		// Each case puts a single audience attribute on a p element. Examples from the table:
		// "admin" alone is excluded by "~= admin" but "admin user" is not; a later INCLUDE for the
		// same attribute overrides "= *"; a blank value is not excluded by "= *"; and lowercase
		// "exclude" is accepted.
		for (Object[] c : cases) {
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("", "audience", "audience", "CDATA", (String)c[1]);
			assertEquals(c[0] + " on " + c[1], c[2], new ProfilingRuleSet((String)c[0]).shouldExclude("", "p", "p", atts));
		}
		// An unknown action, a "==" operator and two values without a separator are each rejected
		// with a message that quotes the whole rule string.
		for (String bad : new String[] { "DROP audience = a", "EXCLUDE audience == a", "EXCLUDE audience = a b" }) {
			try {
				new ProfilingRuleSet(bad);
				fail(bad);
			} catch (FilterInitializationException e) {
				assertEquals("Invalid rule string: " + bad, e.getMessage());
			}
		}
	}
}
