/*
 * Base for the string functions: it holds the single input value that each subclass's execute
 * reads, may overwrite with its text form, and then returns or transforms. It also offers static
 * number helpers that convert a Number to primitive or wide types and throw RuntimeException for
 * anything else.
 */
package com.galdario.script.impl.string;

import com.galdario.script.Formula;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class StringFormula extends Formula {

	public static final String NAME = "StringFormula";

	public static final String NOTE = "StringFormula";

	/**
	 * Public and mutable; execute in several subclasses replaces a Number here with its String, so
	 * a second call sees text.
	 */
	public Object fieldvalue = null;

	public StringFormula(Object _fieldvalue) {
		this.fieldvalue = _fieldvalue;
	}

	/**
	 * Ranks numeric types: 1 for Integer, Short and Byte; 2 for Long; 3 for Double and Float; 4
	 * for BigInteger and BigDecimal; any other type, null included, throws.
	 */
	protected static int getNumberType(Object paramObject) {
		if ((paramObject instanceof Integer))
			return 1;
		if ((paramObject instanceof Long))
			return 2;
		if ((paramObject instanceof Double))
			return 3;
		if ((paramObject instanceof BigInteger))
			return 4;
		if ((paramObject instanceof BigDecimal))
			return 4;
		if ((paramObject instanceof Byte))
			return 1;
		if ((paramObject instanceof Short))
			return 1;
		if ((paramObject instanceof Float))
			return 3;
		throw new RuntimeException();
	}

	public static boolean isNumber(Object paramObject) {
		return paramObject instanceof Number;
	}

	/**
	 * Narrows through Number.intValue, so 3.9 gives 3 and out-of-range longs wrap.
	 */
	public static int intValue(Object paramObject) {
		if ((paramObject instanceof Number)) {
			return ((Number) paramObject).intValue();
		}
		throw new RuntimeException("MathFormula.intValue "
				+ String.valueOf(paramObject));
	}

	public static long longValue(Object paramObject) {
		if ((paramObject instanceof Number)) {
			return ((Number) paramObject).longValue();
		}
		throw new RuntimeException("MathFormula.intValue "
				+ String.valueOf(paramObject));
	}

	public static double doubleValue(Object paramObject) {
		if ((paramObject instanceof Number)) {
			return ((Number) paramObject).doubleValue();
		}
		throw new RuntimeException("MathFormula.doubleValue "
				+ String.valueOf(paramObject));
	}

	/**
	 * Numbers other than the big types go through double, so precision beyond a double is lost,
	 * and new BigDecimal keeps the exact binary value, turning 0.1 into
	 * 0.1000000000000000055511151231257827...; non-numbers throw from doubleValue.
	 */
	public static BigDecimal toBigDecimal(Object paramObject) {
		if ((paramObject instanceof BigDecimal)) {
			return (BigDecimal) paramObject;
		}
		if ((paramObject instanceof BigInteger)) {
			return new BigDecimal((BigInteger) paramObject);
		}
		return new BigDecimal(doubleValue(paramObject));
	}

	/**
	 * Accepts a Float, a Double narrowed to float, or a String parsed as float; a bad string and
	 * every other type, Integer included, end in RuntimeException.
	 */
	public static Float toFloat(Object paramObject) {
		if ((paramObject instanceof Float)) {
			return (Float) paramObject;
		}
		if ((paramObject instanceof Double)) {
			return new Float(((Double) paramObject).doubleValue());
		}
		try {
			if (((paramObject instanceof String))) {
				return new Float((String) paramObject);
			}
		} catch (NumberFormatException localNumberFormatException) {
			throw new RuntimeException("MathFormula.toFloat "
					+ String.valueOf(paramObject));
		}
		throw new RuntimeException("MathFormula.toFloat "
				+ String.valueOf(paramObject));
	}
}
