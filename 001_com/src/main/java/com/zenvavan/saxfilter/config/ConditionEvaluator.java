/*
 * Decides whether a configured pipeline part applies by evaluating optional Spring expression
 * conditions against the pipeline context. Parsed expressions are kept in a shared cache keyed by
 * their source text, so repeated conditions are parsed once.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParseException;
import org.springframework.expression.spel.standard.SpelExpressionParser;

public class ConditionEvaluator {
	private static ExpressionParser parser = new SpelExpressionParser();
	private static final int CACHE_SIZE = 100;

	/**
	 * Access-ordered map that drops its least recently used entry once it holds more than 100
	 * expressions.
	 */
	private static Map<String, Expression>  expressions = new LinkedHashMap<String, Expression> (CACHE_SIZE + 1, .75F, true) {

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Expression> eldest) {
			if (size() > CACHE_SIZE){
				return true;
			}
			return false;
		}};

		/**
		 * A debug-only part fails outright outside debug mode. A blank condition counts as met for
		 * "if" and unmet for "unless", so for example a blank "if" with an "unless" of "true"
		 * gives false.
		 */
		public static boolean eval (String ifConfig, String unlessConfig, boolean debugOnly, PipelineContext context) throws PipelineConstructionException {
			if (debugOnly && ! context.isDebug())
				return false;

			boolean ifResult = true;
			boolean unlessResult = false;
			if (!StringUtils.isBlank(ifConfig)) {
				ifResult = evaluate(ifConfig, context);
				if (!ifResult)
					return false; // don't bother evaluating the unless
			}
			if (!StringUtils.isBlank(unlessConfig)) {
				unlessResult = evaluate(unlessConfig, context);
			}

			if (ifResult && ! unlessResult)
				return true;
			return false;
		}

		private static boolean evaluate (String condition, PipelineContext context) throws PipelineConstructionException  {
			Expression xpr = expressions.get(condition); 
			if (xpr == null) {
				try {
					xpr = parser.parseExpression(condition);
				} catch (ParseException e) {
					throw new PipelineConstructionException(String.format("Invalid expression \"%s\"",condition),e);
				}
				expressions.put(condition, xpr);
			}
			try  {
				// The context is the root object of the expression. A null result is rejected as
				// an error rather than read as false.
				Boolean result = xpr.getValue(context,Boolean.class);
				if (result == null)
					throw new PipelineConstructionException(String.format("Error evaluating condition \"%s\"",condition));
				return result;
			}
			catch(EvaluationException t) {
				throw new PipelineConstructionException(String.format("Error evaluating condition \"%s\"",condition),t);
			}
		}


}
