/*
 * Layers a private variable map over an existing SpEL evaluation context. Every resolver,
 * accessor, converter and the root object come from the parent, while lookupVariable checks the
 * local map first and then the parent. setVariable writes only to the local map, so variables
 * added through this wrapper leave the parent untouched. A map passed to the constructor is used
 * directly rather than copied, so changes the caller makes to it later are visible to lookups.
 */
package com.syderex.common.expression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.expression.BeanResolver;
import org.springframework.expression.ConstructorResolver;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.MethodResolver;
import org.springframework.expression.OperatorOverloader;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypeComparator;
import org.springframework.expression.TypeConverter;
import org.springframework.expression.TypeLocator;
import org.springframework.expression.TypedValue;

public class EvaluationContextWrapper implements EvaluationContext {

    private EvaluationContext parent;

    /**
     * The default empty map is kept when the constructor receives null, so lookups and setVariable
     * never run against a null map.
     */
    private Map<String, Object> variables = new HashMap<String, Object>();

    public EvaluationContextWrapper(EvaluationContext parent, Map<String, Object> variables) {
        // parent must be non-null, because every delegating method and the lookupVariable fallback
        // dereference it.
        this.parent = parent;
        if (variables != null) {
            this.variables = variables;
        }
    }

    @Override
    public BeanResolver getBeanResolver() {
        return parent.getBeanResolver();
    }

    @Override
    public List<ConstructorResolver> getConstructorResolvers() {
        return parent.getConstructorResolvers();
    }

    @Override
    public List<MethodResolver> getMethodResolvers() {
        return parent.getMethodResolvers();
    }

    @Override
    public OperatorOverloader getOperatorOverloader() {
        return parent.getOperatorOverloader();
    }

    @Override
    public List<PropertyAccessor> getPropertyAccessors() {
        return parent.getPropertyAccessors();
    }

    @Override
    public TypedValue getRootObject() {
        return parent.getRootObject();
    }

    @Override
    public TypeComparator getTypeComparator() {
        return parent.getTypeComparator();
    }

    @Override
    public TypeConverter getTypeConverter() {
        return parent.getTypeConverter();
    }

    @Override
    public TypeLocator getTypeLocator() {
        return parent.getTypeLocator();
    }

    @Override
    public Object lookupVariable(String name) {
        if (name == null) {
            return null;
        }
        Object variable = variables.get(name);
        // A key present with a null value also falls through to the parent, so a local null cannot
        // hide a parent variable of the same name.
        if (variable == null) {
            variable = parent.lookupVariable(name);
        }
        return variable;
    }

    /**
     * Writes into the local map only. When the caller supplied that map, this call changes the
     * caller's map as well.
     */
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

}
