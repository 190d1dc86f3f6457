/*
 * Checked exception for the target utilities, built empty, from a cause, or from a message plus
 * cause.
 */
package com.galdario.target.util;

public class TargetException extends Exception
{
	public TargetException()
	{
		super();
	}
	
	public TargetException(Throwable e)
	{
		super(e);
	}
	
	public TargetException(String message, Throwable e)
	{
		super(message, e);
	}
}
