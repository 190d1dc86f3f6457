/*
 * Requires the deputy-leader count field when the post code equals an entry of a comma-separated
 * list; unlisted codes pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 代码为指定值时，内设机构应配领导副职职数必须填写，否则提示错误
 * 
 *
 */
public class BkINCJGFZ extends Formula {
	public final static String NAME = "内设机构应配领导副职职数";
	public final static String NOTE  = "@BkINCJGFZ(值,值)";
	
	private Object postCode;
	private Object leaderFlag;
	private Object Dicvalue;
	
	public BkINCJGFZ(Object _postCode, Object _leaderFlag, Object _Dicvalue) {
		postCode=_postCode;
		leaderFlag=_leaderFlag;
		Dicvalue=_Dicvalue.toString();
	}

	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// The first listed code met with a null leaderFlag fails, and an empty string in
			// leaderFlag counts as filled.
			if(dicv[j].equals(postCode) && leaderFlag==null){
				return false;
			}
		}
		return true;
	}

}
