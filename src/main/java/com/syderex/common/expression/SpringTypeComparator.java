/*
 * Orders two values for SpEL comparisons. Nulls sort first, two Numbers compare by the widest type
 * either side holds, and a String paired with a Number is parsed as a double. Anything else falls
 * back to compareTo on a Comparable left value. canCompare accepts exactly the pairs that compare
 * attempts, and compare turns parse or cast failures into a NOT_COMPARABLE
 * SpelEvaluationException.
 */
package com.syderex.common.expression;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.springframework.expression.TypeComparator;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.SpelMessage;

/**
 * 比较器
 * 
 */
public class SpringTypeComparator implements TypeComparator {

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int compare(Object left, Object right) throws SpelEvaluationException {

		if (left == null) {
			// Two nulls are equal; null against 5 gives -1, and 5 against null gives 1.
			return right == null ? 0 : -1;
		}
		if (right == null) {
			return 1;
		}
		if (left instanceof Number && right instanceof Number) {
			return compareNumber((Number) left, (Number) right);
		}
		try {
			if (left instanceof String && right instanceof Number) {
				// "3.5" against 2 compares 3.5 with 2.0 and gives 1; a non-numeric string such as
				// "abc" throws NumberFormatException, which the catch below converts.
				Double leftNumber = Double.parseDouble((String) left);
				Double rightNumber = ((Number) right).doubleValue();
				return Double.compare(leftNumber, rightNumber);
			}

			if (left instanceof Number && right instanceof String) {
				Double leftNumber = ((Number) left).doubleValue();
				Double rightNumber = Double.parseDouble((String) right);
				return Double.compare(leftNumber, rightNumber);
			}

			if (left instanceof Comparable) {
				// A Comparable left with an unrelated right, such as a String against a Boolean,
				// throws ClassCastException, which the catch converts.
				return ((Comparable) left).compareTo(right);
			}
		}
		catch (Exception cce) {
			throw new SpelEvaluationException(
					cce, SpelMessage.NOT_COMPARABLE, left.getClass(), right.getClass());
		}

		// Reached only when the pair is not Number/Number or String/Number and the left value is
		// not Comparable.
		throw new SpelEvaluationException(
				SpelMessage.NOT_COMPARABLE, left.getClass(), right.getClass());
	}

	/**
	 * The widest type on either side wins: Double, then Float, then BigDecimal or BigInteger
	 * (compared exactly), then Long. Any other Number is compared through intValue. For example,
	 * Long 5 against Integer 7 compares as longs and gives -1.
	 */
	private int compareNumber(Number left, Number right) {
		if (left instanceof Double || right instanceof Double) {
			double leftDouble = left.doubleValue();
			double rightDouble = right.doubleValue();
			return Double.compare(leftDouble, rightDouble);
		}
		else if (left instanceof Float || right instanceof Float) {
			float leftFloat = left.floatValue();
			float rightFloat = right.floatValue();
			return Float.compare(leftFloat, rightFloat);
		}
		else if (left instanceof BigDecimal || right instanceof BigDecimal
				|| left instanceof BigInteger || right instanceof BigInteger) {
			// BigInteger 10 against Integer 9 compares BigDecimal "10" with BigDecimal "9" and
			// gives 1. A Float paired with a BigDecimal never gets here because the Float test
			// comes first.
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
		}
		else if (left instanceof Long || right instanceof Long) {
			Long leftLong = left.longValue();
			Long rightLong = right.longValue();
			return leftLong.compareTo(rightLong);
		}
		else {
			Integer leftInt = left.intValue();
			Integer rightInt = right.intValue();
			return leftInt.compareTo(rightInt);
		}
	}

	@Override
	public boolean canCompare(Object left, Object right) {
		// Nulls are accepted because compare orders them itself.
		if (left == null || right == null) {
			return true;
		}
		if (left instanceof Number && right instanceof Number) {
			return true;
		}
		if (left instanceof String && right instanceof Number) {
			return true;
		}
		if (left instanceof Number && right instanceof String) {
			return true;
		}
		if (left instanceof Comparable) {
			return true;
		}
		return false;
	}
}
