/*
 * Drops elements, with all they contain, that profiling rules mark for exclusion. init picks the
 * entry rule: an explicit delegate, else a rule string, a ditaval stream or a ditaval URI, in that
 * order. Each document gets a fresh RuleStack, seeded with that rule and passed to insertBefore.
 * Processing instructions in the stream push or pop further rule sets on it. An element that any
 * stacked rule excludes switches echoing off, and the handler it returns switches it back on.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.ProfilingRuleSet;
import com.zenvavan.utils.config.Parameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * Allows for conditional processing of elements using DITA profiling rules.
 *
 */
public class ConditionalProcessor extends ElementHandler {

	/**
	 * The push PI's data is parsed as a ProfilingRuleSet rule string; the pop PI's data is not
	 * read.
	 */
	public static final String RULE_PUSH_PI = "com.zenvavan.profilingRules.push";
	public static final String RULE_POP_PI = "com.zenvavan.profilingRules.pop";

	@Parameter(name = "delegate")
	protected Rule entryDelegate;

	@Parameter
	private String ruleString;

	@Parameter
	private String ditavalUri;

	@Parameter
	private InputStream ditavalInputStream;

	@Parameter
	private EntityResolver ditavalEntityResolver;

	@Parameter(name = "filterchain:entityResolver")
	private EntityResolver defaultEntityResolver;

	@Parameter
	private boolean ditaMode;

	private RuleStack ruleStack;

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		// If no source is configured, entryDelegate stays null and the RuleStack starts empty, so
		// nothing is excluded until a push PI arrives.
		if (entryDelegate == null) {
			if (ditavalEntityResolver == null) {
				ditavalEntityResolver = defaultEntityResolver;
			}
			if (ruleString != null) {
				entryDelegate = new ProfilingRuleSet(ruleString);
			}
			else if (ditavalInputStream != null) {
				entryDelegate = new ProfilingRuleSet(ditavalInputStream, ditavalEntityResolver);
			}
			else if (ditavalUri != null) {
				entryDelegate = new ProfilingRuleSet(ditavalUri, ditavalEntityResolver);
			}
		}
		// ditaMode is applied to a supplied delegate as well, provided it is a ProfilingRuleSet.
		if (entryDelegate != null && entryDelegate instanceof ProfilingRuleSet) {
			((ProfilingRuleSet) entryDelegate).setDitaMode(ditaMode);
		}
	}

	protected boolean shouldExclude(final String uri, final String localName, final String qName,
			final Attributes atts) {
		// ruleStack exists only after startDocument, so calling this earlier throws
		// NullPointerException.
		return ruleStack.shouldExclude(uri, localName, qName, atts);
	}

	@Override
	public void startDocument() throws SAXException {
		// A new stack per document keeps rules pushed by PIs in a previous document from applying
		// to the next.
		ruleStack = new RuleStack(entryDelegate, true);
		insertBefore(ruleStack);
		super.startDocument();
	}

	@Override
	protected EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		// Inside an excluded subtree nested elements are not tested and get no end handler, so
		// only the outermost excluded element turns echoing back on.
		if (!isEchoing()) {
			return null;
		}

		if (shouldExclude(uri, localName, qName, atts)) {
			setEchoing(false);
			return (u, l, q) -> {
				setEchoing(true);
			};
		}
		else {
			super.startElement(uri, localName, qName, atts);
		}
		return null;
	}

	public static interface Rule {
		/**
		 * Whether to exclude an element from output.
		 *
		 * @param uri
		 * @param localName
		 * @param qName
		 * @param atts
		 * @return true if the element should be excluded from output.
		 */
		public boolean shouldExclude(String uri, String localName, String qName, Attributes atts);
	}

	public static class RuleStack extends BaseFilterImpl implements Rule {

		/**
		 * Iterated bottom to top; the result is true if any rule excludes, so order only decides
		 * which rule is asked first.
		 */
		private Stack<Rule> ruleStack = new Stack<>();
		private boolean echoPis;

		public RuleStack(final Rule startingPoint, final boolean echoPis) {
			if (startingPoint != null) {
				ruleStack.push(startingPoint);
			}
			this.echoPis = echoPis;
		}

		public void push(final Rule r) {
			ruleStack.push(r);
		}

		public void pop() {
			ruleStack.pop();
		}

		public boolean isEmpty() {
			return ruleStack.isEmpty();
		}

		public void clear() {
			ruleStack.clear();
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
			switch (target) {
				case RULE_PUSH_PI: {
					ruleStack.push(new ProfilingRuleSet(data));
					if (echoPis) {
						super.processingInstruction(target, data);
					}
					return;
				}
				case RULE_POP_PI: {
					// Popping an empty stack is ignored; pops that outnumber pushes also remove
					// the entry rule.
					if (!ruleStack.isEmpty()) {
						ruleStack.pop();
					}
					if (echoPis) {
						super.processingInstruction(target, data);
					}
					return;
				}
			}
			// PIs with other targets are always forwarded, whatever echoPis says.
			super.processingInstruction(target, data);
		}

		@Override
		public boolean shouldExclude(String uri, String localName, String qName, Attributes atts) {
			for (final Rule r : ruleStack) {
				if (r.shouldExclude(uri, localName, qName, atts)) {
					return true;
				}
			}
			return false;
		}

		public Rule snapshot() {
			// The list is copied so later pushes and pops do not change the returned rule; the
			// rules themselves are shared.
			final List<Rule> rules = new ArrayList<Rule>(ruleStack);
			return new Rule() {
				@Override
				public boolean shouldExclude(String uri, String localName, String qName, Attributes atts) {
					for (final Rule r : rules) {
						if (r.shouldExclude(uri, localName, qName, atts)) {
							return true;
						}
					}
					return false;
				}

				@Override
				public String toString() {
					return rules.stream().map(Object::toString).collect(Collectors.joining("\n"));
				}
			};
		}

		@Override
		public String toString() {
			return (ruleStack == null || ruleStack.isEmpty()) ? ""
					: ruleStack.stream().map(Object::toString).collect(Collectors.joining("\n"));
		}
	}
}
