/*
 * Checked exception for an undefined function; for SUM the message reads "Func:SUM UnDefined
 * Error".
 */
package com.galdario.bsh;

public class NotDefinedError extends Exception {
	public NotDefinedError(String s){
		super("Func:"+s+" UnDefined Error");
	}
}
