/*
 * Extends Spring's reflective property accessor so SpEL can also read and write properties on
 * objects that expose a generic by-name method: get(String) or getProperty(String) for reads, and
 * set(String, Object) or setProperty(String, Object) for writes. Each method first tries the
 * inherited bean-property handling and falls back to these generic methods only when that fails.
 * get is preferred over getProperty, and set over setProperty. Because getSpecificTargetClasses
 * returns null, SpEL considers this accessor for targets of every type.
 */
package com.syderex.common.expression;

import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;
import org.springframework.expression.spel.support.ReflectivePropertyAccessor;

/**
 * 参考org.springframework.expression.spel.support.ReflectivePropertyAccessor扩展，
 * 额外支持通过get/getProperty和set/setProperty方法按名称访问属性
 *
 */
public class DynaBeanPropertyAccessor extends ReflectivePropertyAccessor {

    /**
     * 返回null，表示适用于所有类型
     */
    @Override
    public Class<?>[] getSpecificTargetClasses() {
        return null;
    }

    @Override
    public boolean canRead(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (target == null) {
            return false;
        }
        // Ordinary getters and fields win. A class with both getName() and get(String) serves name
        // through getName().
        if (super.canRead(context, target, name)) {
            return true;
        }

        Class<?> type = target.getClass();

        // Only the presence of the method is checked, not whether it knows this name, so canRead
        // is true for every name on such a class. The lookup needs a public method whose parameter
        // list is exactly (String).
        boolean result = MethodUtils.getAccessibleMethod(type, "get", new Class[]{String.class}) != null;
        if (!result) {
            result = MethodUtils.getAccessibleMethod(type, "getProperty", new Class[]{String.class})
                    != null;
        }
        return result;
    }

    @Override
    public TypedValue read(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (target == null) {
            throw new AccessException("Cannot read property of null target");
        }

        // The same order as canRead is repeated here, so read and canRead agree on which route
        // serves a given name.
        if (super.canRead(context, target, name)) {
            return super.read(context, target, name);
        }

        Class<?> type = target.getClass();

        Method method = MethodUtils.getAccessibleMethod(type, "get", new Class[]{String.class});
        if (method == null) {
            method = MethodUtils
                    .getAccessibleMethod(type, "getProperty", new Class[]{String.class});
        }

        if (method != null) {
            try {
                // The catch below turns an exception thrown inside get, or a reflective access
                // failure, into an AccessException that keeps the original cause.
                Object value = method.invoke(target, name);
                return new TypedValue(value);
            } catch (Exception ex) {
                throw new AccessException("Unable to access property '" + name
                        + "' through get method", ex);
            }
        }

        // Reached only when neither the inherited handling nor either generic getter applies,
        // which is the case where canRead answers false.
        throw new AccessException("Neither get nor getProperty method found for property '" + name
                + "'");
    }

    @Override
    public boolean canWrite(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (target == null) {
            return false;
        }
        if (super.canWrite(context, target, name)) {
            return true;
        }

        Class<?> type = target.getClass();

        // The second parameter must be declared exactly as Object. A set(String, String) signature
        // is not matched, so such a class reports the property as not writable.
        boolean result = MethodUtils.getAccessibleMethod(type, "set", new Class[]{String.class, Object.class})
                != null;
        if (!result) {
            result = MethodUtils
                    .getAccessibleMethod(type, "setProperty", new Class[]{String.class, Object.class}) != null;
        }

        return result;
    }

    @Override
    public void write(EvaluationContext context, Object target, String name, Object newValue) throws
            AccessException {
        if (target == null) {
            throw new AccessException("Cannot write property on null target");
        }

        // Bean setters take precedence over the generic set methods, in the same order canWrite
        // uses.
        if (super.canWrite(context, target, name)) {
            super.write(context, target, name, newValue);
            return;
        }

        Class<?> type = target.getClass();

        Method method = MethodUtils
                .getAccessibleMethod(type, "set", new Class[]{String.class, Object.class});
        if (method == null) {
            method = MethodUtils.getAccessibleMethod(type, "setProperty", new Class[]{String.class,
                    Object.class});
        }
        if (method != null) {
            try {
                // Any return value of set or setProperty is discarded.
                method.invoke(target, name, newValue);
                return;
            } catch (Exception ex) {
                throw new AccessException("Unable to write property '" + name
                        + "' through set or setProperty method", ex);
            }
        }

        throw new AccessException("Neither set nor setProperty found for property '" + name + "'");
    }

}
