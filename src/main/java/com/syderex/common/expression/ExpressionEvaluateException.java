/*
 * Unchecked wrapper that pairs a failure raised during evaluation with the text of the expression
 * being evaluated, which getExpression returns.
 */
package com.syderex.common.expression;

/**
 * 表达式执行过程中发生错误的异常封装
 *
 */
public class ExpressionEvaluateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String expression;

    public ExpressionEvaluateException(String expression, Throwable cause) {
        super(cause);
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

}
