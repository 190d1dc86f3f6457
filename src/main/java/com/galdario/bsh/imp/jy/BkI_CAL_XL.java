/*
 * Always returns null, so this formula yields no value.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkI_CAL_XL extends Formula {
	public static final String NAME = "洗理费计算";
	public static final String NOTE = "@BkI_CAL_XL(值)";

	@Override
	public Object execute()
	{
		return null;
	}
}
