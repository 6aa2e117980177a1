package com.syderex.common.expression;

import java.util.Map;

/**
 * 通用表达式计算的facade.
 *
 */
public interface ExpressionEvaluator {

    /**
     * 计算expression表达式并赋值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @param newValue   新值
     */
    void setValue(Map<String, Object> variables, Object rootObject, String expression, Object newValue);

    /**
     * 计算expression表达式并赋值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @param newValue   新值
     */
    void setValue(Object rootObject, String expression, Object newValue);

    /**
     * 计算expression表达式的值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @return expression表达式的值
     */
    Object getValue(Object rootObject, String expression);

    /**
     * 计算expression表达式的值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @param expectedType   指定的期望的返回值类型
     * @param <T>            返回值类型
     * @return expression表达式的值
     */
    <T> T getValue(Object rootObject, String expression, Class<T> expectedType);

    /**
     * 计算expression表达式的值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @return expression表达式的值
     */
    Object getValue(Map<String, Object> variables, Object rootObject, String expression);

    /**
     * 计算expression表达式的值
     *
     * @param rootObject 作为计算上下文的根对象
     * @param expression     表达式
     * @param expectedType   指定的期望的返回值类型
     * @param <T>            返回值类型
     * @return expression表达式的值
     */
    <T> T getValue(Map<String, Object> variables, Object rootObject, String expression, Class<T> expectedType);

    /**
     * 根据模板生成结果.
     *
     * @param rootObject 作为计算上下文的根对象
     * @param template   模板
     * @return 模板的计算结果
     */
    String evaluateTemplate(Object rootObject, String template);

    /**
     * 根据模板生成结果.
     *
     * @param rootObject 作为计算上下文的根对象
     * @param template   模板
     * @return 模板的计算结果
     */
    String evaluateTemplate(Map<String, Object> variables, Object rootObject, String template);


    /**
     * 当前支持的语言,具体取什么决定于实现.
     *
     * @return 当前支持的语言
     */
    String getLanguage();

}
