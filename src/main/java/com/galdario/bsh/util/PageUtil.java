package com.galdario.bsh.util;

import java.io.PrintWriter;

/**
 * The page and JSON output of the BeanShell side (WorkProgressAction's lists): the same as the
 * script formulas' PageUtil.
 */
public class PageUtil extends com.galdario.script.util.PageUtil {

	/**
	 * All output goes to out, handed unchanged to the script PageUtil.
	 */
	public PageUtil(PrintWriter out) {
		super(out);
	}
}
