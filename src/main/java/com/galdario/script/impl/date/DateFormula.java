/*
 * Base for the single-input date formulas. The input sits in a public field that each subclass's
 * execute method reads and may replace.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

public abstract class DateFormula extends Formula {
    public final static String NAME="DateFormula";
    
    public final static String NOTE="DateFormula";
    
    /**
     * Holds the raw input, which may be a Number, String or Date. Several subclasses overwrite it
     * with the parsed date during execute.
     */
    public Object fieldvalue = null;
    
    public DateFormula(Object _fieldvalue)
    {
        this.fieldvalue = _fieldvalue;
    }
}
