/*
 * Checked exception whose message is exactly the formula text passed in.
 */
package com.galdario.bsh;

public class FormulaEvalError extends Exception{
	
	public FormulaEvalError(String formula){
	super(formula);
	}
	
}
