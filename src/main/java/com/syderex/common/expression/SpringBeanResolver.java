/*
 * Resolves SpEL bean references by name. With the no-argument constructor the application context
 * stays null, so every reference is answered from the evaluation context's variables alone.
 */
package com.syderex.common.expression;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.expression.AccessException;
import org.springframework.expression.BeanResolver;
import org.springframework.expression.EvaluationContext;

/**
 * 解析spring表达式中的@引用，先从spring上下文取，取不到时再从当前的变量列表里取。
 *
 */
public class SpringBeanResolver implements BeanResolver {

    private ApplicationContext applicationContext;

    public SpringBeanResolver() {
        super();
    }

    public SpringBeanResolver(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Object resolve(EvaluationContext context, String beanName) throws AccessException {
        Object bean = null;
        if (applicationContext != null) {
            try {
                // getBean throws BeansException for an unknown name. The empty catch lets the
                // variable lookup run instead, and if both miss, resolve returns null rather than
                // failing.
                bean = applicationContext.getBean(beanName);
            } catch (BeansException e) {
                //bean not found
            }
        }
        if (bean == null) {
            bean = context.lookupVariable(beanName);
        }
        return bean;
    }
}
