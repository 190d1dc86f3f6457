/*
 * Shared base for the numeric formulas. It holds the argument or arguments passed to a subclass
 * constructor and offers static helpers that classify Number types and convert them. Subclasses
 * read fieldvalue or multiFieldValue in execute, classify the value with getNumberType and widen
 * it to int, long, double or BigDecimal. getNumberValue wraps these steps into one BigDecimal
 * conversion that treats non-numbers as zero.
 */
package com.galdario.bsh.imp.math;

import com.galdario.bsh.Formula;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class BkIMathFormula extends  Formula {

	public static final String NAME="MathFormula";
	public static final String NOTE="MathFormula";
	 
	 /**
	  * These fields are public and not final, so subclasses read them directly; each constructor
	  * sets at most one of them.
	  */
	 public Object  fieldvalue=null;
	 public Object[] multiFieldValue=null;
	 /**
	  * A single-argument call such as super(1) resolves here rather than to the varargs form,
	  * because Java prefers a fixed-arity match.
	  */
	 public BkIMathFormula(Object  _fieldvalue)
	 {
		 super();
		 this.fieldvalue=_fieldvalue;
	 }
	 /**
	  * One argument goes to fieldvalue and more than two to multiFieldValue. With two, both fields stay null.
	  */
	 public BkIMathFormula(Object... _fieldvalue)
	 {
		 super();
		 // A null array makes the length check throw NullPointerException; an empty array leaves
		 // both fields null.
		 if(_fieldvalue.length>2)
		 {
			 multiFieldValue=_fieldvalue;
		 }else if(_fieldvalue.length==1)
		 {
			 fieldvalue=_fieldvalue[0];
		 }
	 }
	 
  // 1 = int-sized, 2 = long, 3 = floating point, 4 = BigInteger/BigDecimal
protected   static int getNumberType(Object paramObject)  
  {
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

    // Any other Number subclass reaches this point and throws with no message; each caller in
    // these files tests isNumber first, so null never gets here.
    throw new RuntimeException();
  }

  public  static boolean isNumber(Object paramObject)
  {
    return paramObject instanceof Number;
  }

  public  static int intValue(Object paramObject)
  {
    if ((paramObject instanceof Number)) {
      // Narrowing follows Number.intValue, so 2.9 gives 2 and a Long beyond int range is
      // truncated.
      return ((Number)paramObject).intValue();
    }
    throw new RuntimeException(new StringBuilder().append("MathFormula.intValue ").append(String.valueOf(paramObject)).toString());
  }

  public  static long longValue(Object paramObject)
  {
    if ((paramObject instanceof Number)) {
      return ((Number)paramObject).longValue();
    }
    throw new RuntimeException(new StringBuilder().append("MathFormula.intValue ").append(String.valueOf(paramObject)).toString());
  }

  public  static double doubleValue(Object paramObject)
  {
    if ((paramObject instanceof Number)) {
      return ((Number)paramObject).doubleValue();
    }
    throw new RuntimeException(new StringBuilder().append("MathFormula.doubleValue ").append(String.valueOf(paramObject)).toString());
  }

  public  static BigDecimal toBigDecimal(Object paramObject)
  {
    if ((paramObject instanceof BigDecimal)) {
      return (BigDecimal)paramObject;
    }if ((paramObject instanceof BigInteger)) {
      return new BigDecimal((BigInteger)paramObject);
    }
    // Other numbers go through new BigDecimal(double), which keeps the exact binary value, so 0.1
    // becomes 0.1000000000000000055511151231257827021181583404541015625; non-numbers make
    // doubleValue throw.
    return new BigDecimal(doubleValue(paramObject));
  }

  public  static Float toFloat(Object paramObject)
  {
    if ((paramObject instanceof Float))
      return (Float)paramObject;
    if ((paramObject instanceof Double)) {
      return new Float(((Double)paramObject).doubleValue());
    }
    try
    {
      // The RuntimeException thrown here is not caught below, since only NumberFormatException is
      // caught; an Integer such as 1 therefore throws instead of converting.
      if (!(paramObject instanceof String))
        throw new RuntimeException(new StringBuilder().append("MathFormula.toFloat ").append(String.valueOf(paramObject)).toString());
      // A string that cannot be parsed throws NumberFormatException, which lands on the
      // RuntimeException after the catch.
      return new Float((String)paramObject);
    } catch (NumberFormatException localNumberFormatException) {
    }
    throw new RuntimeException(new StringBuilder().append("MathFormula.toFloat ").append(String.valueOf(paramObject)).toString());
  }
  
	public static BigDecimal getNumberValue(Object fieldvalue)
	{
		// Null and non-numeric input return this zero.
		BigDecimal  value=new BigDecimal("0");
		 if (isNumber(fieldvalue))
		 {
		   int nt = getNumberType(fieldvalue);
		   switch (nt)
		   {
		     case 1:
		      value = new BigDecimal(Integer.toString(intValue(fieldvalue)));
		       break;
		     case 2:
		      value = new BigDecimal(Long.toString(longValue(fieldvalue)));
		       break;
		     case 3:
		      // Double.toString keeps short decimals, so 2.5 stays 2.5, but a Float 0.1f widens
		      // first and becomes 0.10000000149011612; NaN and infinities make the BigDecimal
		      // constructor throw NumberFormatException.
		      value = new BigDecimal(Double.toString(doubleValue(fieldvalue)));
		       break;
		     case 4:
		    value = toBigDecimal(fieldvalue);
		       break;
		   }

		 }
		 return value;
	}

}
