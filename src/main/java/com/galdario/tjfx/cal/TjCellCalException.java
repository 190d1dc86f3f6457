/*
 * Checked exception that carries only a message; toString returns the localized message without
 * the class name.
 */
package com.galdario.tjfx.cal;

public class TjCellCalException extends Exception
{
	public TjCellCalException(String s)
	{
		super(s);
	}
	public String toString()
	{
		return getLocalizedMessage();
	}
}
