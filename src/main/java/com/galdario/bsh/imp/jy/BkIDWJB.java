/*
 * Fails only when the unit code appears in a comma-separated dictionary list and the unit level is
 * null; every other combination passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 单位类别在字典值中时，单位级别不能为空
 */
public class BkIDWJB extends Formula{
	public static final String NAME = "单位级别";
	public static final String NOTE = "@BkIDWJB(值,值,值)";

	private Object unitLevel;
	private Object unitCode;
	private Object Dicvalue;
	

	/**
	 * 构造方法
	 */

	public BkIDWJB(Object unitLevel, Object unitCode, Object dicvalue) {
		this.unitLevel = unitLevel;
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
				if(unitLevel == null){
					return false;
				}
			}
			}
		return true;
		
	}
}
