/*
 * Checked exception carrying only a message; it shadows java.lang.Error for code in this package.
 */
package com.galdario.middle.dao;

public class Error extends Exception {
	public Error(String msg){
		super(msg);
	}
}
