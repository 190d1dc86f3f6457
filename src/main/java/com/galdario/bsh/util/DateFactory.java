package com.galdario.bsh.util;

/**
 * The date helper of the BeanShell formulas: the same as the script formulas' DateFactory.
 */
public class DateFactory extends com.galdario.script.util.DateFactory {

	/**
	 * One instance, created when the class loads; getInstance always returns it.
	 */
	private static final DateFactory instance = new DateFactory();

	public static DateFactory getInstance() {
		return instance;
	}
}
