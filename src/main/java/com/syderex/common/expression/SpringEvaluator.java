/*
 * Evaluates SpEL expressions against a root object, and can also assign values through them,
 * caching each parsed expression by its exact text. Plain expressions go through compile and
 * brace-delimited templates go through compileTemplate, each with its own cache. Every get, set
 * and evaluate method runs the parsed expression with the shared evaluationContext. The variants
 * that take a map instead build an EvaluationContextWrapper around that context and the map. The
 * shared context is built from the Spring ApplicationContext on injection and can be replaced by
 * setEvaluationContext, and whichever call runs last wins. Most methods log failures with the root
 * and expression text and rethrow them.
 */
package com.syderex.common.expression;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Service;

@Service
public class SpringEvaluator implements ExpressionEvaluator,
		ApplicationContextAware {

	protected static Logger logger = LoggerFactory
			.getLogger(SpringEvaluator.class);

	private ApplicationContext applicationContext;

	/**
	 * SpEL表达式解析器，解析后的 Expression 按表达式文本缓存
	 */
	private final ExpressionParser parser = new SpelExpressionParser();

	/**
	 * 自定义表达式与方法
	 */
	private EvaluationContext evaluationContext = null;

	/**
	 * Entries are keyed by exact expression text and nothing in this class removes them, so the
	 * map grows with every distinct text evaluated.
	 */
	private final ConcurrentMap<String, Expression> expressions = new ConcurrentHashMap<String, Expression>();

	/**
	 * Kept apart from expressions because the same text parses differently in template mode than
	 * as a plain expression.
	 */
	private final ConcurrentMap<String, Expression> templates = new ConcurrentHashMap<String, Expression>();

	public SpringEvaluator() {
	}

	public void init() {

	}

	/**
	 * 给Expression的value进行赋值
	 * 
	 * @param context
	 * @param root
	 * @param expression
	 * @param value
	 */
	public void setValue(Map<String, Object> context, Object root,
			String expression, Object value) {
		try {
			Expression parsedExpression = compile(expression);
			// A new wrapper is built for each call, so the map argument belongs to this evaluation
			// alone and the shared evaluationContext field is not reassigned.
			parsedExpression.setValue(new EvaluationContextWrapper(evaluationContext,
					context), root, value);
		} catch (Throwable t) {
			logger.error("Set value failed! root:" + root + " expression:"
					+ expression + " value:" + value, t);
			// Unlike the other methods, failures here surface as ExpressionEvaluateException
			// carrying the expression text, with the original throwable as its cause.
			throw new ExpressionEvaluateException(expression, t);
		}
	}

	public void setValue(Object root, String expression, Object value) {
		try {
			Expression parsedExpression = compile(expression);
			parsedExpression.setValue(evaluationContext, root, value);
		} catch (Throwable t) {
			logger.error("Set value failed! root:" + root + " expression:"
					+ expression + " value:" + value, t);
			// Rethrowing a Throwable compiles without a throws clause because the try block throws
			// only unchecked exceptions, which Java's precise rethrow recognises.
			throw t;
		}
	}

	/**
	 * 获取Expression的value
	 * 
	 * @param context
	 * @param root
	 * @param expression
	 * @return
	 */
	public Object getValue(Map<String, Object> context, Object root,
			String expression) {
		try {
			Expression parsedExpression = compile(expression);
			return parsedExpression.getValue(
					new EvaluationContextWrapper(evaluationContext,
							context), root);
		} catch (Throwable t) {
			// Rethrows unchanged, without the log line the other getters write.
			throw t;
		}
	}

	public Object getValue(Object root, String expression) {
		try {
			Expression parsedExpression = compile(expression);
			return parsedExpression.getValue(evaluationContext, root);
		} catch (Throwable t) {
			logger.error("Get value failed! root:" + root + " expression:"
					+ expression, t);
			throw t;
		}
	}

	public <T> T getValue(Map<String, Object> context, Object root,
			String expression, Class<T> resultType) {
		try {
			Expression parsedExpression = compile(expression);
			return parsedExpression.getValue(
					new EvaluationContextWrapper(evaluationContext,
							context), root, resultType);
		} catch (Throwable t) {
			logger.error("Get value failed! root:" + root + " expression:"
					+ expression, t);
			throw t;
		}
	}

	public <T> T getValue(Object root, String expression, Class<T> resultType) {
		try {
			Expression parsedExpression = compile(expression);
			return parsedExpression.getValue(evaluationContext, root,
					resultType);
		} catch (Throwable t) {
			logger.error("Get value failed! root:" + root + " expression:"
					+ expression, t);
			throw t;
		}
	}

	/**
	 * Reads the cache without locking first; on a miss it locks and checks again, so concurrent
	 * callers with the same text parse it only once. A null text returns null.
	 */
	private Expression compile(String expression) {
		if (expression == null) {
			return null;
		}
		Expression parsedExpression = this.expressions.get(expression);
		if (parsedExpression == null) {
			synchronized (this.expressions) {
				parsedExpression = this.expressions.get(expression);
				if (parsedExpression == null) {
					// A parse error propagates before put, so invalid text is never cached and is
					// parsed again on every call.
					parsedExpression = this.parser.parseExpression(expression);
					this.expressions.put(expression, parsedExpression);
				}
			}
		}
		return parsedExpression;
	}

	/**
	 * With a root whose name property is "Ann", the text "Hi {name}!" yields "Hi Ann!". The result
	 * is converted to String.
	 */
	public String evaluateTemplate(Object root, String expression) {
		try {
			Expression parsedExpression = compileTemplate(expression);
			return parsedExpression.getValue(evaluationContext, root,
					String.class);
		} catch (Throwable t) {
			logger.error("Get value failed! root:" + root + " expression:"
					+ expression, t);
			throw t;
		}
	}

	public String evaluateTemplate(Map<String, Object> context, Object root,
			String expression) {
		try {
			Expression parsedExpression = compileTemplate(expression);
			return parsedExpression
					.getValue(new EvaluationContextWrapper(
							evaluationContext, context), root, String.class);
		} catch (Throwable t) {
			logger.error("Get value failed! root:" + root + " expression:"
					+ expression, t);
			throw t;
		}
	}

	/**
	 * Same double-checked caching as compile, but parses in template mode through
	 * TemplateParserContext.
	 */
	private Expression compileTemplate(String expression) {
		Expression parsedExpression = this.templates.get(expression);
		if (parsedExpression == null) {
			synchronized (this.templates) {
				parsedExpression = this.templates.get(expression);
				if (parsedExpression == null) {
					parsedExpression = this.parser.parseExpression(expression,
							new TemplateParserContext());
					this.templates.put(expression, parsedExpression);
				}
			}
		}
		return parsedExpression;
	}

	/**
	 * 注入自定义方法
	 * 
	 * @param evaluationContext
	 */
	public void setEvaluationContext(EvaluationContext evaluationContext) {
		this.evaluationContext = evaluationContext;
	}

	/**
	 * Single braces are the delimiters: text outside {...} is kept literally and each braced part
	 * is evaluated as SpEL.
	 */
	private static class TemplateParserContext implements ParserContext {
		public String getExpressionPrefix() {
			return "{";
		}

		public String getExpressionSuffix() {
			return "}";
		}

		public boolean isTemplate() {
			return true;
		}
	}

	public String getLanguage() {
		return "spel";
	}

	/**
	 * Overwrites any context set earlier through setEvaluationContext, and a later
	 * setEvaluationContext overwrites this one, so call order decides which context all
	 * evaluations use.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		this.evaluationContext = new SpringEvaluationContext(applicationContext);
	}

}
