/*
 * When the party code appears in a comma-separated dictionary list, both flag values must be null;
 * codes outside the list always pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 第二党派：党派在字典值中时，两个字段必须为空
 */
public class BkIDEDPXX extends Formula {
	public static final String NAME = "第二党派";
	public static final String NOTE = "@BkIDEDPXX(值,值,值)";

	private Object partyCode;
	private Object flagA;
	private Object flagB;
	private Object Dicvalue;
	

	
	/**
	 * 构造方法
	 */

	public BkIDEDPXX(Object partyCode, Object flagA, Object flagB,Object dicvalue) {
		this.partyCode = partyCode;
		this.flagA = flagA;
		this.flagB = flagB;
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
			// The first matching entry decides, so a code listed twice gives the same result.
			if (dicv[j].equals(partyCode)) {
				if(flagA == null && flagB == null){
					return true;
				}else{
					return false;
				}
			}
		}
	
		return true;

	}
}
