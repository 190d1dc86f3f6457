/*
 * Fails only when the unit code appears in a comma-separated dictionary list and the affiliation
 * is null; every other combination passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 单位隶属关系
 */
public class BkIDWLSGX extends Formula{
	public static final String NAME = "单位隶属关系";
	public static final String NOTE = "@BkIDWLSGX(值,值)";

	private Object affiliation;
	private Object unitCode;
	private Object Dicvalue;
	

	/**
	 * 构造方法
	 */

	public BkIDWLSGX(Object affiliation, Object unitCode, Object dicvalue) {
		this.affiliation = affiliation;
		this.unitCode = unitCode;
		// dicvalue must be non-null, since toString is called on it.
		Dicvalue = dicvalue.toString();
		    }

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		
		String[] dicv = Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// Matching uses String.equals, so a non-String unitCode never matches and the check
			// passes.
			if(dicv[j].equals(unitCode)){
				if(affiliation == null){
					return false;
				}
			}
			}
		return true;
		
	}
}
