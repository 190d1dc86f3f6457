/*
 * Holds the operand storage and number-conversion helpers that every formula in this package uses.
 * Subclasses pass their arguments to a constructor, which stores a single value in fieldvalue or
 * three or more values in multiFieldValue. Their execute methods then call getNumberType to pick a
 * branch, and read the operand with intValue, longValue, doubleValue or toBigDecimal, or turn it
 * into a BigDecimal with getNumberValue.
 */
package com.galdario.script.impl.math;

import com.galdario.script.Formula;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
Math Formula
*/

public  abstract class MathFormula extends Formula {

    
    public static final String NAME = "MathFormula";
    
    public static final String NOTE = "MathFormula";

    /**
     * These are the kind codes that getNumberType returns, for int-sized whole numbers, longs,
     * binary floating point and arbitrary precision.
     */
    public final static int TYPE_INT = 1;
    public final static int TYPE_LONG = 2;
    public final static int TYPE_DOUBLE = 3;
    public final static int TYPE_BIG = 4;

    /**
     * Public and mutable, this is the single operand that subclasses read in execute.
     */
    public Object fieldvalue = null ;
    /**
     * Set only by the varargs constructor when it receives three or more values; Plus loops over
     * it.
     */
    public Object[] multiFieldValue = null;
    
    /**
    Constructor
    */
    public MathFormula(Object value)
    {
        // A one-argument super call from a subclass lands here rather than in the varargs
        // constructor, because the fixed-arity form is tried first.
        this.fieldvalue = value;
    }
    /**
     * An Object[] passed straight through, as Plus does, arrives as the array itself and is not
     * wrapped in another array.
     */
    public MathFormula( Object ... value)
    {
       // A single value goes to fieldvalue and three or more to multiFieldValue; one or two leave multiFieldValue null, and so does an
       // empty call from Add.
       if ( value.length > 2 ) {
          this.multiFieldValue = value;
       } else if ( value.length == 1 ) {
          this.fieldvalue = value[0];
       }
    }

/**
   return number type of the value
 */
    protected static int getNumberType(Object value){
        // Byte and Short map to TYPE_INT and Float maps to TYPE_DOUBLE. Any other Number, such as
        // AtomicLong, and null throw RuntimeException, so callers check isNumber first.
        if ( value instanceof Integer ) {
           return TYPE_INT ;
        } else if ( value instanceof Long ) {
           return TYPE_LONG;
        } else if ( value instanceof Double ) {
           return TYPE_DOUBLE;
        } else if ( value instanceof java.math.BigInteger ) {
           return TYPE_BIG;
        } else if ( value instanceof java.math.BigDecimal ) {
           return TYPE_BIG;
        } else if ( value instanceof Byte ) {
           return TYPE_INT;
        } else if ( value instanceof Short ) {
           return TYPE_INT;
        } else if ( value instanceof Float ) { 
           return  TYPE_DOUBLE;
        
        } else {
           throw new RuntimeException();
        }
     }


    public static boolean isNumber(Object value) {
        return value instanceof Number;     
    }

    public static int intValue(Object value) {
       if ( value instanceof Number ) {
          return ((Number)value).intValue();
       } else {
         throw new RuntimeException("MathFormula.intValue " + value);
       }
    }


    public static long longValue(Object value)
    {
        if ( value instanceof Number ) {
            return ((Number)value).longValue();
        } else {
            throw new RuntimeException("MathFormula.intValue " + value);
        }
    }

    public static double doubleValue(Object value)
    {
        if ( value instanceof Number ) {
            return ((Number)value).doubleValue();
        } else {
           throw new RuntimeException("MathFormula.doubleValue " + value);
        }
    }

    public static java.math.BigDecimal toBigDecimal(Object value)
    {
	 // A BigDecimal is returned as is. Anything else goes through doubleValue and new
	 // BigDecimal(double), which keeps the full binary expansion, so 0.1 becomes
	 // 0.1000000000000000055511151231257827..., and a non-number throws.
	 if ( value instanceof java.math.BigDecimal)
		return (java.math.BigDecimal)value;
         else if ( value instanceof java.math.BigInteger)
		return new java.math.BigDecimal((java.math.BigInteger)value);
         else
	      return new java.math.BigDecimal  (doubleValue(value) );
    }


    public static Float toFloat(Object value)
    {
        // A Double is narrowed to float and a String is parsed; any other input, including null or
        // an unparsable string, throws RuntimeException.
        if ( value instanceof Float ) {
            return (Float)value; 
        } else if ( value instanceof Double ) {
            return new Float(((Double)value).doubleValue());
         } else {
         try {
             if ( value instanceof String ) {
                   return new Float( (String)value);
             } else {
                throw new RuntimeException("MathFormula.toFloat " + value);
            }
         } catch ( NumberFormatException self ){
            throw new RuntimeException("MathFormula.toFloat " + value);
         }
        }

    }
    
    public static BigDecimal getNumberValue(Object fieldvalue) {
         // This zero start is what null and non-numbers yield, so sums treat them as zero.
         BigDecimal value = new BigDecimal("0");
         if (MathFormula.isNumber(fieldvalue)) {
            switch ( MathFormula.getNumberType(fieldvalue) ) {
            case TYPE_INT:
                 value =  new BigDecimal( Integer.toString( MathFormula.intValue(fieldvalue) ) );
                 break;
            case TYPE_LONG:
                 value =  new BigDecimal( Long.toString( MathFormula.longValue(fieldvalue) ) );
                 break;
            case TYPE_DOUBLE:
                 // Float arrives here as TYPE_DOUBLE, so 0.1f becomes 0.10000000149011612 rather
                 // than 0.1.
                 value =  new BigDecimal( Double.toString( MathFormula.doubleValue(fieldvalue) ) );
                 break;
            case TYPE_BIG:
                 value =  MathFormula.toBigDecimal(fieldvalue);
                 break;
            }                
            
         }   
         return value;
    }

    
 }
