/*
 * SpEL property accessor for Jackson JsonNode trees. Reads turn the named child node into a plain
 * Java value, and writes on object nodes turn a Java value into JSON nodes. Reading runs from read
 * into the recursive getValue. Writing runs from write into setValue, which picks a node type from
 * the value's runtime class and recurses through addElement for collections, arrays and maps, so
 * nested structures are built depth-first. getSpecificTargetClasses tells SpEL to offer this
 * accessor JsonNode targets.
 */
package com.syderex.common.expression;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypedValue;

/**
 * 支持EL表达式对JsonNode中成员变量访问,例如:#object.field.
 *
 */
public class JsonPropertyAccessor implements PropertyAccessor {

    @Override
    public boolean canRead(EvaluationContext context, Object target, String name) throws
            AccessException {
        // Any name counts as readable on any node type. A missing field, or a name asked of an
        // array or scalar node, gets null back from read rather than a refusal.
        if (target instanceof JsonNode) {
            return true;
        }
        return false;
    }

    @Override
    public TypedValue read(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (!(target instanceof JsonNode)) {
            throw new AccessException("Target is not a json node");
        }
        JsonNode node = (JsonNode) target;
        JsonNode value = node.get(name);
        try {
            // The IOException can only come from the binary branch of getValue.
            return new TypedValue(getValue(value));
        } catch (IOException e) {
            throw new AccessException("read property:" + name + "from object:" + target + " failed", e);
        }
    }

    @Override
    public boolean canWrite(EvaluationContext context, Object target, String name) throws
            AccessException {
        if (target == null) {
            return false;
        }
        if (target instanceof JsonNode) {
            // Only object nodes accept writes. Array and scalar nodes answer false, so SpEL
            // reports the property as not writable.
            if (((JsonNode) target).isObject()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void write(EvaluationContext context, Object target, String name, Object newValue) throws
            AccessException {
        if (!(target instanceof JsonNode)) {
            throw new AccessException("Target is not a json node");
        }
        JsonNode node = (JsonNode) target;
        if (!node.isObject()) {
            throw new AccessException("Target is not a json object node");
        }
        // An existing field of the same name is replaced by the new value.
        setValue((ObjectNode) target, name, newValue);
    }

    @Override
    public Class[] getSpecificTargetClasses() {
        return new Class[]{JsonNode.class};
    }

    /**
     * Appends one Java value to an array node, testing types in almost the same order as setValue,
     * so a value converts the same way in an array slot as in a field. BigInteger is widened to
     * BigDecimal, Short and Byte to int, and Character and Enum become strings, the enum giving
     * its constant name. Anything unmatched is stored as a POJO node wrapping the object.
     */
    private void addElement(ArrayNode arrayNode, Object element) {
        if (element == null) {
            arrayNode.addNull();
            return;
        }
        if (element instanceof BigDecimal) {
            arrayNode.add((BigDecimal) element);
            return;
        }
        if (element instanceof BigInteger) {
            arrayNode.add(new BigDecimal((BigInteger) element));
            return;
        }
        if (element instanceof Boolean) {
            arrayNode.add((Boolean) element);
            return;
        }
        // byte[] is tested before the general array branch, so it becomes a single binary node
        // rather than an array of numbers.
        if (element instanceof byte[]) {
            arrayNode.add((byte[]) element);
            return;
        }
        if (element instanceof Double) {
            arrayNode.add((Double) element);
            return;
        }
        if (element instanceof Float) {
            arrayNode.add((Float) element);
            return;
        }
        if (element instanceof Long) {
            arrayNode.add((Long) element);
            return;
        }
        if (element instanceof Integer) {
            arrayNode.add((Integer) element);
            return;
        }
        if (element instanceof Short) {
            arrayNode.add(((Short) element).intValue());
            return;
        }
        if (element instanceof Byte) {
            arrayNode.add(((Byte) element).intValue());
            return;
        }
        if (element instanceof Character) {
            arrayNode.add(((Character) element).toString());
            return;
        }
        if (element instanceof Enum) {
            arrayNode.add(((Enum<?>) element).name());
            return;
        }
        if (element instanceof JsonNode) {
            arrayNode.add((JsonNode) element);
            return;
        }
        if (element instanceof String) {
            arrayNode.add((String) element);
            return;
        }
        // A nested collection becomes a child array appended in place, and its elements are added
        // recursively. An empty collection gives an empty array.
        if (element instanceof Collection) {
            ArrayNode childNode = arrayNode.addArray();
            for (Object subelement : (Collection<?>) element) {
                addElement(childNode, subelement);
            }
            return;
        }
        // Primitive arrays are read through java.lang.reflect.Array, which boxes each element, so
        // int[]{1,2} becomes [1,2].
        if (element.getClass().isArray()) {
            ArrayNode childNode = arrayNode.addArray();
            int length = Array.getLength(element);
            for (int i = 0; i < length; ++i) {
                addElement(childNode, Array.get(element, i));
            }
            return;
        }
        if (element instanceof Map<?, ?>) {
            ObjectNode child = arrayNode.addObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) element).entrySet()) {
                // Keys are cast to String, so a map with non-String keys fails here with a
                // ClassCastException.
                String subkey = (String) entry.getKey();
                Object subvalue = entry.getValue();
                setValue(child, subkey, subvalue);
            }
            return;
        }
        // POJO nodes hold the object itself, and getValue hands that same object back on a later
        // read.
        arrayNode.addPOJO(element);
    }

    /**
     * Puts value under name, testing the value's runtime class in the order below, and the first
     * match wins. For example, Short 7 becomes the int field 7, BigInteger 10 becomes the decimal
     * 10, and a Map {a=1} becomes the nested object {"a":1}.
     */
    private void setValue(ObjectNode node, String name, Object value) {
        if (value == null) {
            node.putNull(name);
            return;
        }
        if (value instanceof BigDecimal) {
            node.put(name, (BigDecimal) value);
            return;
        }
        if (value instanceof BigInteger) {
            node.put(name, new BigDecimal((BigInteger) value));
            return;
        }
        if (value instanceof Boolean) {
            node.put(name, (Boolean) value);
            return;
        }
        // Checked before the general array branch, so byte[] is stored as binary data rather than
        // as a numeric array.
        if (value instanceof byte[]) {
            node.put(name, (byte[]) value);
            return;
        }
        if (value instanceof Double) {
            node.put(name, (Double) value);
            return;
        }
        if (value instanceof Float) {
            node.put(name, (Float) value);
            return;
        }
        if (value instanceof Long) {
            node.put(name, (Long) value);
            return;
        }
        if (value instanceof Integer) {
            node.put(name, (Integer) value);
            return;
        }
        if (value instanceof Short) {
            node.put(name, ((Short) value).intValue());
            return;
        }
        if (value instanceof Byte) {
            node.put(name, ((Byte) value).intValue());
            return;
        }
        if (value instanceof Character) {
            node.put(name, ((Character) value).toString());
            return;
        }
        if (value instanceof JsonNode) {
            node.put(name, (JsonNode) value);
            return;
        }
        if (value instanceof String) {
            node.put(name, (String) value);
            return;
        }
        if (value instanceof Enum) {
            node.put(name, ((Enum<?>) value).name());
            return;
        }
        if (value instanceof Collection<?>) {
            ArrayNode arrayNode = node.putArray(name);
            for (Object element : ((Collection<?>) value)) {
                addElement(arrayNode, element);
            }
            return;
        }
        if (value.getClass().isArray()) {
            ArrayNode arrayNode = node.putArray(name);
            int length = Array.getLength(value);
            for (int i = 0; i < length; ++i) {
                addElement(arrayNode, Array.get(value, i));
            }
            return;
        }
        if (value instanceof Map<?, ?>) {
            ObjectNode child = node.putObject(name);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String subkey = (String) entry.getKey();
                Object subvalue = entry.getValue();
                setValue(child, subkey, subvalue);
            }
            return;
        }
        node.putPOJO(name, value);
    }

    /**
     * Turns a node back into Java. A NullNode gives null, a POJO node gives its wrapped object,
     * and text, boolean and numeric nodes give their boxed values. A binary node gives byte[], and
     * an array gives a List with each element converted in turn.
     */
    private Object getValue(JsonNode node) throws IOException {
        // a missing field yields no node
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isPojo()) {
            return ((POJONode) node).getPojo();
        }
        if (node.isTextual()) {
            return node.textValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        // An int node reads as Integer and a long node as Long, so the number keeps the width the
        // tree stores.
        if (node.isInt()) {
            return node.asInt();
        }
        if (node.isLong()) {
            return node.asLong();
        }
        if (node.isDouble()) {
            return node.asDouble();
        }
        if (node.isFloat()) {
            return node.floatValue();
        }
        if (node.isBinary()) {
            return node.binaryValue();
        }
        if (node.isBigDecimal()) {
            return node.decimalValue();
        }
        if (node.isBigInteger()) {
            return node.bigIntegerValue();
        }
        // Elements are converted recursively, so [1,"a",null] becomes a List holding 1, "a" and
        // null.
        if (node.isArray()) {
            List<Object> result = new ArrayList<Object>(node.size());
            Iterator<JsonNode> elements = node.elements();
            while (elements.hasNext()) {
                result.add(getValue(elements.next()));
            }
            return result;
        }
        // Object nodes, and any other kind not matched above, are returned as the JsonNode itself.
        // A path like #obj.a.b then reads b from that node through this accessor again.
        return node;
    }

}
