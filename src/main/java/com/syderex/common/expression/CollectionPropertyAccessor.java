/*
 * SpEL property accessor that lets expressions read two pseudo-properties of any Collection: size,
 * mapped to size(), and empty, mapped to isEmpty(). Writes are refused. canRead checks both the
 * type and the name, read makes the matching call, and getSpecificTargetClasses tells SpEL to
 * offer this accessor collection targets.
 */
package com.syderex.common.expression;

import java.util.Collection;

import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypedValue;

/**
 * 支持EL表达式对集合大小的访问,例如#list.size.
 *
 */
public class CollectionPropertyAccessor implements PropertyAccessor {

    @Override
    public boolean canRead(EvaluationContext context, Object target, String name) throws
            AccessException {
        // A null target, a non-collection or any other name answers false, so SpEL moves on to its
        // other accessors.
        if (target == null) {
            return false;
        }
        if (target instanceof Collection) {
            if ("size".equals(name) || "empty".equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TypedValue read(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (target instanceof Collection) {
            if ("size".equals(name)) {
                return new TypedValue(((Collection) target).size());
            } else if ("empty".equals(name)) {
                return new TypedValue(((Collection) target).isEmpty());
            }
        }

        // Reached for a non-collection target and also for a collection asked for any name other
        // than size or empty.
        throw new AccessException("Target is not a collection");
    }

    @Override
    public Class<?>[] getSpecificTargetClasses() {
        return new Class[]{Collection.class};
    }

    @Override
    public boolean canWrite(EvaluationContext context, Object target, String name) throws
            AccessException {
        // Collections are read-only through this accessor; answering false tells SpEL this
        // accessor cannot write the property.
        return false;
    }

    @Override
    public void write(EvaluationContext context, Object target, String name, Object newValue) throws
            AccessException {
        throw new AccessException("Cann't write property of a collection");
    }

}
