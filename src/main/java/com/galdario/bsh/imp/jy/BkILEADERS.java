/*
 * Requires a leader flag when the duty type equals an entry of a comma-separated list; a null or
 * unlisted duty type passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 现职类别为指定值时，是否领导职务必须填写，否则提示错误
 * 
 *
 */
public class BkILEADERS extends Formula {
	public final static String NAME = "是否领导职务";
	public final static String NOTE  = "@BkILEADERS(值,值)";
	
	private Object leaderFlag;
	private Object dutyType;
	private Object Dicvalue;
	
	public BkILEADERS(Object _leaderFlag, Object _dutyType, Object _Dicvalue) {
		leaderFlag=_leaderFlag;
		dutyType=_dutyType;
		Dicvalue=_Dicvalue.toString();
	}

	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// With list "10,11" and duty type "11", a null leaderFlag fails on the second entry; a
			// non-String duty type never matches.
			if(dicv[j].equals(dutyType) && dutyType!=null && leaderFlag==null){
				return false;
			}
		}
		return true;
	}

}
