/*
 * Sums up to seven arguments as BigDecimal. Each constructor chains to the one with one parameter
 * fewer, so values are collected in argument order, and execute converts every collected value
 * through getNumberValue before adding it.
 */
package com.galdario.script.impl.math;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * add value
 */
public class Add extends MathFormula {

    public static final String NAME     = "加法运算";
    public static final String NOTE     = "@Add(指标值,指标值)";

    private Object             addValue = null;
    
    /**
     * Holds the non-null arguments in the order given; the initial capacity of seven matches the
     * largest constructor.
     */
    private List addValueList = new ArrayList(7);
    
    private void addToList(List addValueList,Object value)
    {
        // Dropping nulls here is what lets execute return null when every argument was null.
        if ( value != null ) {
           addValueList.add(value);
        }
    }
    public Add(Object value1,Object value2)
    {
        super();
        addToList(addValueList,value1);
        addToList(addValueList,value2);
    }
    
    public Add(Object value1,Object value2 ,Object value3 )
    {
        this(value1,value2);
        addToList(addValueList,value3);
    }
    
    public Add(Object value1,Object value2 ,Object value3 ,Object value4)
    {
        this(value1,value2 ,value3);
        addToList(addValueList,value4);
    }
    
    public Add(Object value1,Object value2 ,Object value3 ,Object value4,Object value5)
    {
        this(value1,value2 ,value3 ,value4);
        addToList(addValueList,value5);
    }
    
    public Add(Object value1,Object value2 ,Object value3 ,Object value4,Object value5,Object value6)
    {
        this(value1,value2 ,value3 ,value4,value5);
        addToList(addValueList,value6);
    }
    
    public Add(Object value1,Object value2 ,Object value3 ,Object value4,Object value5,Object value6,Object value7)
    {
        this(value1,value2 ,value3 ,value4,value5 , value6);
        addToList(addValueList,value7);
    }

    public Object execute() {
        // Example: Add(1, null, 2.5) holds [1, 2.5] and yields 3.5, a string such as "x" counts as
        // zero, and Add(null, null) returns null.
        if (addValueList.size() >= 1 ) {
            
            // 总和
            BigDecimal lValue = new BigDecimal("0");
            
            
            BigDecimal rValue = new BigDecimal("0");
            for (Iterator i=addValueList.iterator();i.hasNext();) {
               rValue = getNumberValue(i.next());
               lValue = lValue.add(rValue);
               // rValue is reset to zero after each step, so the final lValue.add(rValue) adds
               // nothing.
               rValue = new BigDecimal("0");
            }
            return lValue.add(rValue);
        } else {
            return null;
        }
       
    }

}
