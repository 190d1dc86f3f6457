/*
 * Computes the largest of two to seven values given to its constructor. Each constructor stores
 * its arguments in order in a list. execute then converts each one to a double, a Number directly
 * and anything else by parsing its string form, and keeps the greatest.
 */
package com.galdario.bsh.imp.normal;

import com.galdario.bsh.Formula;

import java.util.ArrayList;

/***
 * @BkIMax(指标1,指标2...指标7 )
 * 
 */
public class BkIMax extends Formula {

    public static final String NAME = "取最大";
    public static final String NOTE = "@BkIMax(数值表达式,数值表达式)";

    /**
     * Holds the constructor arguments in call order. Every constructor adds at least two, so
     * execute never sees an empty list.
     */
    private ArrayList ds = new ArrayList();

    public BkIMax(Object d1, Object d2) {
        ds.add(d1);
        ds.add(d2);
    }

    public BkIMax(Object d1, Object d2, Object d3) {
        ds.add(d1);
        ds.add(d2);
        ds.add(d3);
    }

    public BkIMax(Object d1, Object d2, Object d3, Object d4) {
        ds.add(d1);
        ds.add(d2);
        ds.add(d3);
        ds.add(d4);
    }

    public BkIMax(Object d1, Object d2, Object d3, Object d4, Object d5) {
        ds.add(d1);
        ds.add(d2);
        ds.add(d3);
        ds.add(d4);
        ds.add(d5);
    }

    public BkIMax(Object d1, Object d2, Object d3, Object d4, Object d5, Object d6) {
        ds.add(d1);
        ds.add(d2);
        ds.add(d3);
        ds.add(d4);
        ds.add(d5);
        ds.add(d6);
    }

    public BkIMax(Object d1, Object d2, Object d3, Object d4, Object d5, Object d6, Object d7) {
        ds.add(d1);
        ds.add(d2);
        ds.add(d3);
        ds.add(d4);
        ds.add(d5);
        ds.add(d6);
        ds.add(d7);
    }

    @Override
    public Object execute() {
        // The starting 0 is replaced by the first element at i == 0, so all-negative inputs such
        // as -5 and -2 still give -2.
        double maximum = 0;
        for (int i = 0; i < ds.size(); i++) {
            Object dataValue = ds.get(i);
            Double value1 = null;
            if (dataValue instanceof Number) {
                value1 = ((Number) dataValue).doubleValue();
            } else {
                // A null element throws NullPointerException here, and text that
                // Double.parseDouble rejects throws NumberFormatException.
                value1 = Double.parseDouble(dataValue.toString());
            }
            if (i == 0) {
                maximum = value1;
            }
            if (value1 > maximum) {
                maximum = value1;
            }
        }
        // The result comes back boxed as a Double even when every input was an Integer.
        return maximum;
    }

}
