package com.syderex.common.expression;

import java.util.Arrays;

import org.springframework.context.ApplicationContext;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * The evaluation context that SpringEvaluator builds from the application context: @name resolves
 * a bean (else a variable), collections, JSON nodes and get/set-by-name objects get their
 * accessors, and comparisons go through SpringTypeComparator.
 */
public class SpringEvaluationContext extends StandardEvaluationContext {

    public SpringEvaluationContext(ApplicationContext applicationContext) {
        setBeanResolver(new SpringBeanResolver(applicationContext));
        // DynaBeanPropertyAccessor extends the default reflective accessor and takes its place.
        setPropertyAccessors(Arrays.<PropertyAccessor>asList(new CollectionPropertyAccessor(),
                new JsonPropertyAccessor(), new DynaBeanPropertyAccessor()));
        setTypeComparator(new SpringTypeComparator());
    }

}
