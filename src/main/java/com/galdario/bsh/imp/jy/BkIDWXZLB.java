/*
 * Fails only when the unit code appears in a comma-separated dictionary list and the nature type
 * is null; every other combination passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 单位类别在字典值中时，单位性质类别不能为空
 */
public class BkIDWXZLB extends Formula{
	public static final String NAME = "单位性质类别";
	public static final String NOTE = "@BkIDWXZLB(值,值)";

	private Object  natureType;
	private Object unitCode;
	private Object Dicvalue;
	

	/**
	 * 构造方法
	 */

	public BkIDWXZLB(Object  natureType, Object unitCode, Object dicvalue) {
		this. natureType =  natureType;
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
				if( natureType == null){
					return false;
				}
			}
			}
		return true;
		
	}
}
