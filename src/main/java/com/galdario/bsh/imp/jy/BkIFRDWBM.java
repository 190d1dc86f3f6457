/*
 * When the unit code is in a comma-separated dictionary list, the organisation code must be
 * present and made only of uppercase letters and digits; codes outside the list always pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 单位类别在字典值中时，法人单位编码不能为空，且只能由大写字母和数字组成
 */
public class BkIFRDWBM extends Formula {
	public static final String NAME = "法人单位编码";
	public static final String NOTE = "@BkIFRDWBM(值,值)";

	private Object unitCode;
	private Object orgCode;
	private Object Dicvalue;
	

	
	/**
	 * 构造方法
	 */

	public BkIFRDWBM(Object unitCode, Object orgCode, Object dicvalue) {
		this.unitCode = unitCode;
		this.orgCode = orgCode;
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
			if(dicv[j].equals(unitCode)){
				// 再判断orgCode
				if(orgCode == null){
					return false;
				}else{
					// 每一位如果不为大写字母或者数字 返回false
					for(int i=0 ;i<((String)orgCode).length();i++){
						 // orgCode is cast to String, so a non-String value throws
						 // ClassCastException. isUpperCase and isDigit accept Unicode letters and
						 // digits, so "AB12" passes and "ab12" fails at its first character.
						 char c = ((String)orgCode).charAt(i);
						 if(!Character.isUpperCase(c) && !Character.isDigit(c)){
							 return false;
						 }
					}
					// The first matching entry decides; later entries in the list are not
					// examined.
					return true;
				}		}
			}
		return true;
		
	}
}
