/*
 * Base for the string formulas. It holds the single input value that each subclass's execute
 * reads, and that several subclasses overwrite with its string form. It also offers static helpers
 * that turn a Number into an int, long, double, BigDecimal or Float. Each helper throws
 * RuntimeException for input it cannot convert, null included.
 */
package com.galdario.bsh.imp.string;

import com.galdario.bsh.Formula;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class BkIStringFormula extends Formula {

    public static final String NAME = "StringFormula";
    public static final String NOTE = "StringFormula";

    /**
     * This field is public and mutable, so a subclass sees whatever it holds when execute runs,
     * not necessarily what the constructor got.
     */
    public Object fieldvalue = null;

    public BkIStringFormula(Object _fieldvalue) {
        this.fieldvalue = _fieldvalue;
    }

    /**
     * Maps types to codes: 1 for Integer, Byte and Short, 2 for Long, 3 for Double and Float, and
     * 4 for BigInteger and BigDecimal. Any other type, null included, throws.
     */
    protected static int getNumberType(Object paramObject) {
        int i;
        if ((paramObject instanceof Integer))
            i = 1;
        else if ((paramObject instanceof Long))
            i = 2;
        else if ((paramObject instanceof Double))
            i = 3;
        else if ((paramObject instanceof BigInteger))
            i = 4;
        else if ((paramObject instanceof BigDecimal))
            i = 4;
        else if ((paramObject instanceof Byte))
            i = 1;
        else if ((paramObject instanceof Short))
            i = 1;
        else if ((paramObject instanceof Float))
            i = 3;
        else {
            throw new RuntimeException();
        }
        return i;
    }

    public static boolean isNumber(Object paramObject) {
        return paramObject instanceof Number;
    }

    /**
     * Number.intValue narrows, so a Long can lose range and a Double loses its fraction, with 3.9
     * giving 3.
     */
    public static int intValue(Object paramObject) {
        if ((paramObject instanceof Number)) {
            return ((Number) paramObject).intValue();
        }
        throw new RuntimeException("MathFormula.intValue " + String.valueOf(paramObject));
    }

    public static long longValue(Object paramObject) {
        if ((paramObject instanceof Number)) {
            return ((Number) paramObject).longValue();
        }
        throw new RuntimeException("MathFormula.intValue " + String.valueOf(paramObject));
    }

    public static double doubleValue(Object paramObject) {
        if ((paramObject instanceof Number)) {
            return ((Number) paramObject).doubleValue();
        }
        throw new RuntimeException("MathFormula.doubleValue " + String.valueOf(paramObject));
    }

    public static BigDecimal toBigDecimal(Object paramObject) {
        if ((paramObject instanceof BigDecimal)) {
            return (BigDecimal) paramObject;
        }
        if ((paramObject instanceof BigInteger)) {
            return new BigDecimal((BigInteger) paramObject);
        }

        // Other numbers go through new BigDecimal(double), which keeps the exact binary value, so
        // 0.1 becomes a long expansion rather than 0.1. Non-numbers throw from doubleValue.
        return new BigDecimal(doubleValue(paramObject));
    }

    public static Float toFloat(Object paramObject) {
        if ((paramObject instanceof Float)) {
            return (Float) paramObject;
        }
        if ((paramObject instanceof Double)) {
            return new Float(((Double) paramObject).doubleValue());
        }

        // Strings are parsed as floats, and a parse failure becomes a RuntimeException naming the
        // input. Other types throw the same way.
        try {
            if (!(paramObject instanceof String))
                throw new RuntimeException(
                        "MathFormula.toFloat " + String.valueOf(paramObject));
            return new Float((String) paramObject);
        } catch (NumberFormatException localNumberFormatException) {
            throw new RuntimeException(
                    "MathFormula.toFloat " + String.valueOf(paramObject));
        }
    }

}
