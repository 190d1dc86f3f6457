package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;

/**
 * Base of the BeanShell date formulas that work on one input value, held in fieldvalue and
 * converted by execute().
 */
public abstract class DateFormula extends Formula {

	/**
	 * Public and mutable: the input can be replaced after construction, before execute() runs.
	 */
	public Object fieldvalue = null;

	public DateFormula(Object _fieldvalue) {
		this.fieldvalue = _fieldvalue;
	}
}
