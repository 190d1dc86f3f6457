/*
 * Checked exception that prints its text on creation and keeps no message.
 */
package com.galdario.form.util;

public class MySqlException extends Exception { 
	public MySqlException (String msg) { 
		super (); 
		System.out.println(msg);
	} 
}
