/*
 * Exercises SpringEvaluator through its ExpressionEvaluator interface: paths read and written on a
 * Jackson tree and on a get/set-by-name object, templates, @-resolution, collection properties,
 * mixed-type comparisons and wrapped parse errors. One context built once for the class supplies
 * the evaluator; setUp gives each test a fresh JSON order and variable map.
 */
package com.syderex.common.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.expression.ParseException;
import org.springframework.expression.spel.SpelEvaluationException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SpringEvaluatorTest {

    private static ExpressionEvaluator evaluator;

    /**
     * setValue writes into this tree in place, so each test needs its own copy from setUp.
     */
    private JsonNode order;

    private Map<String, Object> variables;

    /**
     * A plain bean with a getter that also takes any other property by name.
     */
    public static class Item {
        /**
         * Properties without a getter, such as color and size, are stored here through set and
         * read back through get; code comes from its getter instead.
         */
        private final Map<String, Object> extras = new HashMap<String, Object>();

        public String getCode() {
            return "A1";
        }

        public Object get(String name) {
            return extras.get(name);
        }

        public void set(String name, Object value) {
            extras.put(name, value);
        }
    }

    @BeforeClass
    public static void startSpring() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(SpringEvaluator.class);
        // This bean's name matches the someBean variable in setUp, so the @ test can show that a
        // bean wins over a variable of the same name.
        context.registerBean("someBean", String.class, () -> "from spring");
        context.refresh();
        evaluator = context.getBean(ExpressionEvaluator.class);
    }

    @Before
    public void setUp() throws Exception {
        order = new ObjectMapper().readTree(
                "{\"id\": 7, \"buyer\": {\"city\": \"Paris\"}, \"items\": [1, 2, 3]}");
        variables = new HashMap<String, Object>();
        variables.put("name", "Ann");
        variables.put("count", 3);
        variables.put("someBean", "a variable");
        variables.put("list", Arrays.asList("a", "b"));
    }

    @Test
    public void getValueReadsTheRootAndVariables() {
        assertEquals("Paris", evaluator.getValue(order, "buyer.city"));
        // A JSON number comes back as an Integer; asking for String converts 7 to "7", and a
        // missing field gives null rather than an error.
        assertEquals(2, evaluator.getValue(order, "items[1]"));
        assertEquals("7", evaluator.getValue(order, "id", String.class));
        assertNull(evaluator.getValue(order, "buyer.zip"));

        assertEquals("Ann", evaluator.getValue(variables, order, "#name"));
        // The variable 3 times the field 7 gives 21, converted to the Long asked for.
        assertEquals(Long.valueOf(21), evaluator.getValue(variables, order, "#count * id", Long.class));
    }

    @Test
    public void setValueWritesJsonFieldsAndNamedProperties() {
        evaluator.setValue(order, "buyer.city", "Rome");
        assertEquals("Rome", order.get("buyer").get("city").textValue());
        // Setting a field the object lacks adds it; the value stays a Float, so 0.5f * 2 equals
        // 1.0f.
        evaluator.setValue(order, "ratio", 0.5f);
        assertEquals(1.0f, evaluator.getValue(order, "ratio * 2"));

        Item item = new Item();
        evaluator.setValue(variables, item, "color", "red");
        evaluator.setValue(item, "size", 42);
        assertEquals("red", evaluator.getValue(item, "color"));
        assertEquals(42, evaluator.getValue(item, "size"));
        assertEquals("A1", evaluator.getValue(item, "code"));
    }

    @Test
    public void setValueWithVariablesWrapsFailures() {
        try {
            // "buyer." cannot be parsed; the variables overload of setValue is expected to wrap
            // the ParseException along with the expression text.
            evaluator.setValue(variables, order, "buyer.", "x");
            fail();
        } catch (ExpressionEvaluateException e) {
            assertEquals("buyer.", e.getExpression());
            assertTrue(e.getCause() instanceof ParseException);
        }
    }

    @Test
    public void evaluateTemplateFillsBracedParts() {
        assertEquals("order 7 to Paris", evaluator.evaluateTemplate(order, "order {id} to {buyer.city}"));
        // Text outside braces is copied; each braced part is evaluated on the same root and
        // variables.
        assertEquals("Ann ordered 7", evaluator.evaluateTemplate(variables, order, "{#name} ordered {id}"));
    }

    @Test
    public void atNameGivesABeanElseAVariable() {
        assertEquals("from spring", evaluator.getValue(variables, order, "@someBean"));
        // No bean is named name, so @ falls back to the variable.
        assertEquals("Ann", evaluator.getValue(variables, order, "@name"));
    }

    @Test
    public void collectionsHaveSizeAndEmpty() {
        assertEquals(2, evaluator.getValue(variables, order, "#list.size"));
        assertEquals(Boolean.FALSE, evaluator.getValue(variables, order, "#list.empty"));
    }

    @Test
    public void comparisonsMixNumbersStringsAndNull() {
        // A number against a numeric string compares as numbers: 7 > 6, and '10' > 7 holds
        // although '10' sorts before '7' as text.
        assertEquals(Boolean.TRUE, evaluator.getValue(order, "id > '6'"));
        assertEquals(Boolean.TRUE, evaluator.getValue(order, "'10' > id"));
        // A null operand ranks below a number, so a missing zip is less than 7 and 7 < null is
        // false.
        assertEquals(Boolean.TRUE, evaluator.getValue(order, "buyer.zip < id"));
        assertFalse(evaluator.getValue(order, "id < buyer.zip", Boolean.class));
        try {
            // A non-numeric string against a number is parsed as a number, so Paris raises
            // NumberFormatException inside the SpEL error.
            evaluator.getValue(order, "buyer.city > id");
            fail();
        } catch (SpelEvaluationException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }

    @Test
    public void betweenComparesBigNumbersExactly() {
        variables.put("price", new BigDecimal("1.5"));
        variables.put("low", new BigDecimal("1.2"));
        variables.put("high", new BigDecimal("1.4"));
        variables.put("huge", new BigInteger("18446744073709551617"));
        // 1.5 lies outside 1.2 to 1.4, and huge is larger than any long, so both checks need exact
        // big-number comparison to give false.
        assertEquals(Boolean.FALSE, evaluator.getValue(variables, order, "#price between {#low, #high}"));
        assertEquals(Boolean.FALSE, evaluator.getValue(variables, order, "#huge between {0, 5}"));
    }

    @Test
    public void languageIsSpel() {
        assertEquals("spel", evaluator.getLanguage());
    }
}
