/*
 * Fails only when an assessment conclusion is present while its conclusion category is null; every
 * other combination passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 当考核结论不为空时，考核结论类别不应该为空
 * 
 *
 */
public class BkIKHJG extends Formula {
	public final static String NAME = "考核结论类别";
	public final static String NOTE  = "@BkIKHJG(值,值)";
	
	private Object conclusion;
	private Object conclusionCategory;
	
	public BkIKHJG(Object _conclusion, Object _conclusionCategory) {
		conclusion=_conclusion;
		conclusionCategory=_conclusionCategory;
	}

	@Override
	public Object execute() {
		// Only null counts as absent, so an empty string in either field is treated as present.
		if(conclusion!=null && conclusionCategory==null){
			return false;
		}
		return true;
	}

}
