package com.zenvavan.saxfilter.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.ProfilingRuleSet;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Jobs 17 and 18: URITransformer and conditional processing.
 */
public class ProfilingTest {

	private static final String DOC = "<d><p audience='admin'>1</p><p audience='admin user' platform='old'>2</p>"
			+ "<?" + ConditionalProcessor.RULE_PUSH_PI + " EXCLUDE platform = win?><p platform='win'>3</p>"
			+ "<?" + ConditionalProcessor.RULE_POP_PI + "?><p platform='win'>4</p></d>";

	@Test
	public void uriTransformerRewritesUrisUnderTheBase() throws Exception {
		assertEquals("<d><a href=\"file:/new/x/y.xml\"/><a href=\"rel.xml\"/><a href=\"http://o.org/z\"/><a href=\"%\"/><a/></d>",
				Chains.pipe("<d><a href='http://old.org/docs/x/y.xml'/><a href='rel.xml'/><a href='http://o.org/z'/>"
						+ "<a href='%'/><a/></d>", "uriTransformer"));
	}

	@Test
	public void conditionalProcessorTakesRulesFromEachSource() throws Exception {
		String rules = "EXCLUDE audience ~= admin";
		String kept = "<d><p audience=\"admin user\" platform=\"old\">2</p>"
				+ "<?" + ConditionalProcessor.RULE_PUSH_PI + " EXCLUDE platform = win?>"
				+ "<?" + ConditionalProcessor.RULE_POP_PI + "?><p platform=\"win\">4</p></d>";
		assertEquals(kept, Chains.pipe(DOC, "ruleString", "rules", rules));
		assertEquals(kept, Chains.pipe(DOC, "ruleSet", "rules", rules));
		assertEquals(kept, Chains.pipe(DOC, "ditaval", "ditaval", Chains.DIR + "filter.ditaval"));
		// in DITA mode the generic rule of the DITAVAL file applies to platform too
		assertEquals(kept.replace("<p audience=\"admin user\" platform=\"old\">2</p>", ""),
				Chains.pipe(DOC, "ditaval", "ditaval", Chains.DIR + "filter.ditaval", "ditaMode", true));
	}

	private static boolean excludes(String rules, String... atts) {
		AttributesImpl a = new AttributesImpl();
		for (int i = 0; i < atts.length; i += 2)
			a.addAttribute("", atts[i], atts[i], "CDATA", atts[i + 1]);
		return new ProfilingRuleSet(rules).shouldExclude("", "p", "p", a);
	}

	@Test
	public void ruleGrammarAndDecisions() {
		assertTrue(excludes("EXCLUDE audience ~= admin", "audience", "admin"));
		assertFalse(excludes("EXCLUDE audience ~= admin", "audience", "admin user"));
		assertTrue(excludes("exclude audience ~= admin | user", "audience", "user admin"));
		assertTrue(excludes("EXCLUDE audience = admin|user", "audience", "user"));
		assertFalse(excludes("EXCLUDE audience = admin", "audience", "admin user"));
		assertTrue(excludes("EXCLUDE audience !~= user", "audience", "admin"));
		assertFalse(excludes("EXCLUDE audience !~= user", "audience", "user"));
		assertFalse(excludes("EXCLUDE audience != admin", "audience", "user"));
		assertFalse(excludes("EXCLUDE audience = *; INCLUDE audience = admin", "audience", "admin"));
		assertTrue(excludes("EXCLUDE audience = *\n INCLUDE platform = x", "audience", "admin"));
		assertFalse(excludes("EXCLUDE audience = *", "audience", " "));
		assertFalse(excludes("EXCLUDE * = admin", "audience", "admin"));
		assertTrue(excludes("INCLUDE x = 1 EXCLUDE * = admin", "x", "admin"));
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
