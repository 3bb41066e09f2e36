/*
 * Builds a set of profiling rules and uses it to decide whether an element should be dropped,
 * judged by its attribute values. Rules come from a textual rule string, which is checked against
 * a regular expression and split into individual rules, and from a DITAVAL document, which is read
 * with a SAX parser and turned into rules by DitavalReader. Both sources write into the shared
 * `rules` map (attribute name or "*" to a list of rules) and the `profilingAttrs` set during
 * `init`. `shouldExclude` then evaluates each tracked attribute of an element against those rules,
 * and in DITA mode also against a set of DITA attributes that can grow from each element's
 * `domains` attribute. `rules` stays null until `init` runs, so a default-constructed instance
 * must be initialized before `shouldExclude` is called.
 */
package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.MarkupStringPool;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.saxfilter.filters.AbstractParser;
import com.zenvavan.saxfilter.filters.ConditionalProcessor;
import com.zenvavan.saxfilter.filters.FileParser;
import com.zenvavan.saxfilter.filters.StreamParser;
import com.zenvavan.utils.config.Parameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * Rule for processing profiling and conditional markup. This rule 
 * recognizes markup for conditional inclusions/exclusions and decides
 * whether an element should be excluded based on its profiling attributes.
 */
public class ProfilingRuleSet implements ConditionalProcessor.Rule, LifecycleManaged, Cloneable {

    /**
     * Comparison operators as written in a rule string; `toString` returns the symbol, so
     * `ProfilingRule.toString` prints rules back in rule-string syntax.
     */
    public enum Operator {
        EQUALS("="), NOT_EQUALS("!="), CONTAINS_WORD("~="), DOESNT_CONTAIN_WORD("!~=");
        private String symbol;
        
        Operator(String symbol) {
            this.symbol = symbol;
        }
        
        /**
         * The symbol is trimmed first; any unknown symbol yields null. The rule pattern's operator
         * group `!?~?=` can only produce "=", "!=", "~=" or "!~=", so parsed rules always get a
         * non-null operator.
         */
        public static Operator fromSymbol(String symbol) {
            switch(symbol.trim()) {
            case "=":
                return EQUALS;
            case "!=":
                return NOT_EQUALS;
            case "~=":
                return CONTAINS_WORD;
            case "!~=":
                return DOESNT_CONTAIN_WORD;
            default:
                return null;
            }
        }
        @Override
        public String toString() {
            return symbol;
        }
    }
    
    public enum Action {
        INCLUDE, EXCLUDE;

        /**
         * Swaps INCLUDE and EXCLUDE; the default branch cannot be reached with the two constants.
         */
        public Action inverse() {
            switch(this) {
            case EXCLUDE:
                return INCLUDE;
            case INCLUDE:
                return EXCLUDE;
            default:
                return null;
            }
        }
    }
    
    /**
     * One condition on a single attribute: an action, an operator and a set of accepted values,
     * where "*" in the values means any non-blank value.
     */
    public static class ProfilingRule implements MarkupIdentifier {
        protected String attrName;
        protected Operator operator;
        protected Collection<String> values;
        protected Action action;
        
        public ProfilingRule() {
            super();
        }

        /**
         * The values are copied into a HashSet, so duplicates collapse and later changes to the
         * caller's collection do not reach the rule; `setValues` at 135 stores its argument as
         * given instead.
         */
        public ProfilingRule(Action action, String attrName, Operator operator, Collection<String> values) {
            super();
            this.action = action;
            this.attrName = attrName;
            this.operator = operator;
            this.values = new HashSet<>(values);
        }
        
        /**
         * Reads one RULE_MATCHER match: group 1 is the action, upper-cased because the pattern is
         * case-insensitive; group 2 is the attribute; group 3 is the operator; group 4 is the
         * value list. `StringUtils.split` treats both '|' and ' ' as separators and drops empty
         * tokens, so "a | b|c" becomes {a, b, c}.
         */
        protected ProfilingRule(Matcher matcher) {
            super();
            this.action = Action.valueOf(matcher.group(1).toUpperCase());
            this.attrName = matcher.group(2);
            this.operator = Operator.fromSymbol(matcher.group(3));
            this.values = new HashSet<>(Arrays.asList(StringUtils.split(matcher.group(4), "| ")));
        }

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        public String getAttrName() {
            return attrName;
        }
        public void setAttrName(String attrName) {
            this.attrName = attrName;
        }
        public Operator getOperator() {
            return operator;
        }
        public void setOperator(Operator operator) {
            this.operator = operator;
        }
        public Collection<String> getValues() {
            return values;
        }
        public void setValues(Collection<String> values) {
            this.values = values;
        }

        /**
         * Always -1, because these rules are matched through `matches`, not by attribute index.
         */
        @Override
        public int find(Attributes atts) {
            // Not appropriate
            return -1;
        }

        @Override
        public boolean matches(SAXEvent event) {
            // Only start-element events are tested; their parameters are expected in the order
            // uri, localName, qName, attributes.
            if (event.getEventType() == SAXEventType.CH_START_ELEMENT) {
                return matches((String)event.getParameters()[0], (String)event.getParameters()[1], 
                        (String)event.getParameters()[2], (Attributes)event.getParameters()[3]);
            }
            return false;
        }
        
        @Override
        public boolean matches(String uri, String localName, String qName, Attributes atts ) {
            // A missing attribute gives a null value, and `matches(String, Set)` turns that into
            // false.
            String attVal = atts.getValue(attrName);
            Set<String> attWords = attVal == null ? new HashSet<String>()
                    : new HashSet<String>(Arrays.asList(StringUtils.split(attVal)));
            return matches(attVal, attWords);
        }
        
        /**
         * A blank or missing value never matches, not even for the negative operators. A "*" value
         * matches any non-blank value whatever the operator. The word operators split the value on
         * whitespace, while EQUALS and NOT_EQUALS compare the whole string. Example: values {a, b}
         * with `~=` against "x a" splits to [x, a], finds "a" and returns true; with `=` the same
         * value returns false because "x a" differs from both.
         */
        public boolean matches(String attVal, Set<String> attWords) {
            if (StringUtils.isBlank(attVal))
                return false;
            if (values.contains("*"))
                return true;
            switch(this.operator) {
            case CONTAINS_WORD:
                String[] attVals = StringUtils.split(attVal);
                for (String v : values) {
                    if (ArrayUtils.contains(attVals, v))
                        return true;
                }
                return false;
            case DOESNT_CONTAIN_WORD:
                attVals = StringUtils.split(attVal);
                for (String v : values) {
                    if (ArrayUtils.contains(attVals, v))
                        return false;
                }
                return true;
            case EQUALS:
                for (String v : values) {
                    if (v.equals(attVal))
                        return true;
                }
                return false;
            case NOT_EQUALS:
                for (String v : values) {
                    if (v.equals(attVal))
                        return false;
                }
                return true;
            default:
                return false;
            }
        }

        @Override
        public String toString() {
            // Example output: "EXCLUDE audience ~= admin|expert"; the order of the values follows
            // the HashSet and is not fixed.
            return String.format("%s %s %s %s", action, attrName, operator, StringUtils.join(values, '|'));
        }
    }
    
    /**
     * Class to convert DITAVAL into a profiling rule set
     */
    private class DitavalReader extends BaseFilterImpl {
        /**
         * SAX handler fed by the DITAVAL parser in `init`; as an inner class it adds rules
         * straight into the enclosing instance's `rules` and `profilingAttrs`.
         */
        private DitavalReader() {
            super();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Turn the ditaval element list into rules
            String attName;
            // Only prop and revprop elements produce rules. A prop without an att attribute is
            // keyed under "*" and so applies to every checked attribute.
            switch (qName) {
            case "prop" :
                attName = attributes.getValue("att");
                if (attName == null)
                    attName = "*";
                break;
            case "revprop" :
                attName = "rev";
                break;
            default:
                return;
            }
            
            Action action;
            String actStr = attributes.getValue("action");
            // Only include and exclude become rules; any other action value is reported through
            // `warning` and the element adds no rule.
            switch (actStr) {
            case "include":
                action = Action.INCLUDE;
                break;
            case "exclude":
                action = Action.EXCLUDE;
                break;
            default:
                warning(String.format("Unsupported DITAVAL action: \"%s\"", actStr));
                return;
            }
            
            String val = attributes.getValue("val");
            // A missing or blank val becomes "*", which matches any non-blank attribute value.
            if (StringUtils.isBlank(val))
                val = "*";
            
            // Add the rule to the ruleset
            attName = MarkupStringPool.pooled(attName);
            List<ProfilingRule> attList = rules.get(attName);
            if (attList == null) {
                attList = new ArrayList<>();
                rules.put(attName, attList);
            }
            // The "*" key is not tracked as an attribute; `shouldExclude` only merges its rules
            // into the check of named attributes.
            if (! "*".equals(attName)) {
                profilingAttrs.add(attName);
            }        
            
            // Each DITAVAL entry becomes a single-value CONTAINS_WORD rule, so the value is
            // matched as one whole word of a space-separated attribute.
            ProfilingRule rule = new ProfilingRule(action, attName, Operator.CONTAINS_WORD, 
                    Arrays.asList(MarkupStringPool.pooled(val)));
            attList.add(rule);
        }
    }
    
    /**
     * One rule: INCLUDE or EXCLUDE; an attribute name that starts with a letter followed by
     * letters, digits, '-' or '_', or "*"; an operator; and either "*" or values joined by '|'.
     * Values cannot contain whitespace, '|' or ';'. Example: "EXCLUDE audience ~= admin | expert".
     */
    private static final String RULE_MATCHER_PATTERN = "[ \\n\\r\\t]*(INCLUDE|EXCLUDE)[ \\t]+(\\p{IsAlphabetic}[\\p{IsAlphabetic}0-9\\-_]*|\\*)[ \\t]*(!?~?=)[ \\t]*([^\\s\\|\\;]+([ \\t]*\\|[ \\t]*[^\\s\\|\\;]+)*|\\*)[ \\n\\r\\t]*";
    /**
     * The whole rule string: one rule, then any run of whitespace or ';' separators, each
     * optionally followed by another rule. Used with `matches()` to validate the full text before
     * RULE_MATCHER's `find()` pulls out the single rules.
     */
    private static final String RULE_TESTER_PATTERN = RULE_MATCHER_PATTERN + "([\\n\\t\\r \\;]+(" + RULE_MATCHER_PATTERN + ")?)*";
    private static final Pattern RULE_MATCHER = Pattern.compile(RULE_MATCHER_PATTERN, Pattern.CASE_INSENSITIVE);
    private static final Pattern RULE_TESTER = Pattern.compile(RULE_TESTER_PATTERN, Pattern.CASE_INSENSITIVE);

    private String id;
    
    // Compilation inputs
    @Parameter
    private String ruleString;
    @Parameter
    private String ditavalUri;
    @Parameter
    private InputStream ditavalInputStream;
    @Parameter
    private EntityResolver ditavalEntityResolver;
    @Parameter(name="filterchain:entityResolver")
    private EntityResolver defaultResolver;
    
    // Compilation outputs
    @Parameter
    private Map<String, List<ProfilingRule>> rules;
    @Parameter
    private Set<String> profilingAttrs = new HashSet<>();
    
    // Profiling configurations
    @Parameter
    private boolean ditaMode;
    /**
     * Attributes checked only in DITA mode, whether or not any rule names them; every constructor
     * seeds them, and `processDomains` adds more.
     */
    private Set<String> ditaProfilingAttrs = new HashSet<>();
    
    /**
     * Default constructor
     */
    public ProfilingRuleSet() {
        super();
        ditaProfilingAttrs.add("audience");
        ditaProfilingAttrs.add("platform");
        ditaProfilingAttrs.add("product");
        ditaProfilingAttrs.add("otherprops");
    }

    /**
     * Construct from profiling rule strings.
     * @param ruleString
     * @throws FilterInitializationException
     */
    public ProfilingRuleSet(String ruleString) 
            throws FilterInitializationException {
        super();
        ditaProfilingAttrs.add("audience");
        ditaProfilingAttrs.add("platform");
        ditaProfilingAttrs.add("product");
        ditaProfilingAttrs.add("otherprops");
        this.ruleString = ruleString;
        // `init` does not read its parameter map, so an empty one is enough here.
        Map<String,Object> paramMap = Collections.emptyMap();
        init("profiling-handler", paramMap);
    }
    
    /**
     * Construct from a DITAVAL file. If no resolver is given, the filter
     * chain entity resolver is used by default.
     * @param ditavalFile URI of the DITAVAL file
     */
    public ProfilingRuleSet(String ditavalFile, EntityResolver dvResolver) {
        super();
        ditaProfilingAttrs.add("audience");
        ditaProfilingAttrs.add("platform");
        ditaProfilingAttrs.add("product");
        ditaProfilingAttrs.add("otherprops");
        this.ditavalUri = ditavalFile;
        ditavalEntityResolver = dvResolver;
        Map<String,Object> paramMap = Collections.emptyMap();
        init("profiling-handler", paramMap);
    }
    
    /**
     * Construct using an input stream.
     * @param ditaval DITAVAL input stream
     */
    public ProfilingRuleSet(InputStream ditaval, EntityResolver dvResolver) {
        super();
        ditaProfilingAttrs.add("audience");
        ditaProfilingAttrs.add("platform");
        ditaProfilingAttrs.add("product");
        ditaProfilingAttrs.add("otherprops");
        this.ditavalInputStream = ditaval;
        ditavalEntityResolver = dvResolver;
        Map<String,Object> paramMap = Collections.emptyMap();
        init("profiling-handler", paramMap);
    }
    
    /**
     * Does not call `init` and copies neither `id` nor the input stream. Only the outer map is
     * copied: the rule lists and rule objects are shared, so adding a rule to an existing
     * attribute list in the copy also changes the original. `copy.rules` must be non-null, because
     * a HashMap cannot be built from null.
     */
    public ProfilingRuleSet(ProfilingRuleSet copy) {
        ditaProfilingAttrs.add("audience");
        ditaProfilingAttrs.add("platform");
        ditaProfilingAttrs.add("product");
        ditaProfilingAttrs.add("otherprops");
        this.rules = new HashMap<>(copy.rules);
        this.ditaMode = copy.ditaMode;
        this.ditaProfilingAttrs = new HashSet<>(copy.ditaProfilingAttrs);
        this.profilingAttrs = new HashSet<>(copy.profilingAttrs);
        this.ruleString = copy.ruleString;
        this.ditavalUri = copy.ditavalUri;
        this.ditavalEntityResolver = copy.ditavalEntityResolver;
        this.defaultResolver = copy.defaultResolver;
    }

    @Override
    public void init(String id, Map<String, Object> params) throws FilterInitializationException {
        // Everything after this is skipped once `rules` exists, so calling `init` again does not
        // recompile or duplicate rules.
        this.id = id;
        if (rules == null) {
            rules = new HashMap<>();
            if (ruleString != null && (rules == null || rules.isEmpty())) {
                // Rule-string rules go into the map before any DITAVAL rules, so for the same
                // attribute they come first in its list.
                compileRuleString();
            }
            AbstractParser ditavalParser = null;
            if (ditavalInputStream != null) {
                ditavalParser = new StreamParser(ditavalInputStream, "ditaval");
            } else if (ditavalUri != null) {
                ditavalParser = new FileParser(ditavalUri);
            }
            if (ditavalParser != null) {
                try {
                    // Resolver fallback order: the resolver given for the DITAVAL, then the
                    // filter-chain resolver, then the pipeline environment's default.
                    if (defaultResolver == null) {
                        defaultResolver = PipelineEnvironment.getDefaultEntityResolver();
                    }
                    if (ditavalEntityResolver == null) {
                        ditavalEntityResolver = defaultResolver;
                    }
                    ditavalParser.setEntityResolver(ditavalEntityResolver);
                    // DTD validation is off, so a DITAVAL that declares a DTD is parsed without
                    // being validated; the resolver still supplies external entities.
                    ditavalParser.setFeature("http://xml.org/sax/features/validation", false);
                    ditavalParser.setOutput(new DitavalReader());
                    // Parsing drives DitavalReader, which fills `rules`; only SAXException is
                    // wrapped, and any other failure propagates unchanged.
                    ditavalParser.execute();
                } catch (SAXException e) {
                    throw new FilterInitializationException("Error parsing DITAVAL file", e);
                }
            }
        }
    }

    public String getRuleString() {
        return ruleString;
    }

    public String getDitavalUri() {
        return ditavalUri;
    }

    public EntityResolver getDefaultResolver() {
        return defaultResolver;
    }

    public EntityResolver getDitavalEntityResolver() {
        return ditavalEntityResolver;
    }

    public Set<String> getProfilingAttrs() {
        return profilingAttrs;
    }

    public Map<String, List<ProfilingRule>> getRules() {
        return rules;
    }

    public boolean isDitaMode() {
        return ditaMode;
    }

    public void setDitaMode(boolean ditaMode) {
        this.ditaMode = ditaMode;
    }

    /**
     * Compiles the ruleString to profiling rules. This can be used to dynamically reset the 
     * profiling rules.
     * @param ruleSet
     * @param ruleString
     * @throws FilterInitializationException
     */
    public static void compileRuleString(ProfilingRuleSet ruleSet, String ruleString) {
        if (ruleString == null || ruleString.trim().isEmpty())
            return;
        
        if (!RULE_TESTER.matcher(ruleString).matches()) 
            throw new FilterInitializationException("Invalid rule string: "+ruleString);

        Matcher m = RULE_MATCHER.matcher(ruleString);
        // Example: "EXCLUDE audience ~= admin; INCLUDE product = x" gives two matches, which add
        // an EXCLUDE `~=` {admin} rule under "audience" and an INCLUDE `=` {x} rule under
        // "product".
        while( m.find()) {
            ProfilingRule r = new ProfilingRule(m);
            List<ProfilingRule> attList = ruleSet.rules.get(r.getAttrName());
            if (attList == null) {
                attList = new ArrayList<>();
                ruleSet.rules.put(r.getAttrName(), attList);
            }
            attList.add(r);
            
            // Track the attribute unless the rule applies to all attributes
            if (! "*".equals(r.attrName)) {
                ruleSet.profilingAttrs.add(r.attrName);
            }
        }
    }
    
    protected void compileRuleString() {
        compileRuleString(this, ruleString);
    }
    
    /**
     * No resources are held, so `destroy` does nothing and `isDestroyed` always reports false.
     */
    @Override
    public void destroy() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }
    
    /**
     * For each "a(props " occurrence it takes the text up to the next ')' and adds its last
     * space-separated token as a DITA attribute. "a(props base foo)" adds "foo". A missing ')'
     * stops the scan, and searching resumes one character past the last match.
     */
    private void processDomains(String domains) {
        if (domains == null)
            return;
        int ndx = domains.indexOf("a(props ");
        while (ndx >= 0) {
            int end = domains.indexOf(")", ndx);
            if (end == -1)
                return;
            String spec = domains.substring(ndx, end);
            String att = StringUtils.substringAfterLast(spec, " ");
            ditaProfilingAttrs.add(att);
            ndx = domains.indexOf("a(props ", ndx+1);
        }
    }

    /**
     * Returns true as soon as one attribute, judged on its own, resolves to EXCLUDE. Attributes
     * with a blank value or no rules never exclude, because their words stay implicitly included.
     * Example: with EXCLUDE audience ~= admin, audience="admin user" leaves {user}, so the element
     * is kept, while audience="admin" leaves nothing, so it is excluded.
     */
    @Override
    public boolean shouldExclude(String uri, String localName, String qName, Attributes atts) {

        if (ditaMode) {
            // Attributes added here stay in `ditaProfilingAttrs`, so they are also checked for all
            // later elements that this instance tests.
            processDomains(atts.getValue("domains"));
        }
        // A copy, so that merging the DITA attributes never changes `profilingAttrs`.
        Set<String> attNames = new HashSet<>(profilingAttrs);
        if (ditaMode) {
            attNames.addAll(ditaProfilingAttrs);
        }
        for (String att : attNames ) {
            if ("*".equals(att)) {
                // Don't do generic rules on main pass
                continue;
            }
            
            String val = atts.getValue(att);
            if (StringUtils.isBlank(val))
                val = null;
            if (val != null) {
                Set<String> words = new HashSet<>(Arrays.asList(StringUtils.split(val)));
                Set<String> implicitIncludeWords = new HashSet<>(words);
                List<ProfilingRule> myRules = new ArrayList<>();
                // Rules for this attribute come first, then the generic "*" rules, which are
                // checked against every named attribute.
                if (rules.containsKey(att)) {
                    myRules.addAll(rules.get(att));
                }
                if (rules.containsKey("*")) {
                    myRules.addAll(rules.get("*"));
                }
                // Starts from EXCLUDE; a matching INCLUDE rule or any word left in
                // `implicitIncludeWords` turns the result into INCLUDE.
                Action resultAction = Action.EXCLUDE;
                for (ProfilingRule rule : myRules) {
                    if (rule.matches(val, words)) {
                        if (rule.action == Action.INCLUDE) {
                            resultAction = Action.INCLUDE;
                            break;
                        }
                        switch (rule.operator) {
                        case EQUALS :
                        case CONTAINS_WORD:
                            // An excluded value removes only the matching words; a "*" value or a
                            // DOESNT_CONTAIN_WORD match removes all words.
                            implicitIncludeWords.removeAll(rule.values);
                            if (rule.values.contains("*"))
                                implicitIncludeWords.clear();
                            break;
                        case DOESNT_CONTAIN_WORD :
                            implicitIncludeWords.clear();
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Words not excluded by any rule are implicitly included
                if (resultAction == Action.EXCLUDE && ! implicitIncludeWords.isEmpty()) {
                    resultAction = Action.INCLUDE;
                }
                if (resultAction == Action.EXCLUDE) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public String toString() {
        // One rule per line; the attribute order follows the HashMap and is not fixed.
        if (rules != null && !rules.isEmpty())
            return rules.values().stream().flatMap(l -> l.stream()).map(r -> r.toString()).collect(Collectors.joining("\n"));
        return "No profiling rules set.";
    }
}
