/*
 * Requires a removal time when the duty type is in the first comma-separated list and the removal
 * category is in the second; any other combination passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 现职类别与免职类别均为指定值时，决定或批准免职的时间不能为空
 * 
 *
 */
public class BkIJDMZSJ extends Formula {
	public final static String NAME = "决定或批准免职的时间";
	public final static String NOTE  = "@BkIJDMZSJ(值,值)";
	
	private Object exemptReason;
	private Object exemptCategory;
	private Object dutyType;
	private Object Dicvalue;
	private Object Dicvalue1;
	
	public BkIJDMZSJ(Object _exemptReason, Object _exemptCategory, Object _dutyType, Object _Dicvalue, Object _Dicvalue1) {
		exemptReason=_exemptReason;
		exemptCategory=_exemptCategory;
		dutyType=_dutyType;
		Dicvalue=_Dicvalue.toString();
		Dicvalue1=_Dicvalue1.toString();
	}

	@Override
	public Object execute() {
		// Each dutyType match scans the whole second list, and the first category match with a
		// null exemptReason returns false; lists "A,B" and "X" with duty "B", category "X" and a
		// null reason give false.
		String[] dicv=Dicvalue.toString().split(",");
		String[] dicv1=Dicvalue1.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			if(dicv[j].equals(dutyType)){
				for (int i = 0; i < dicv1.length; i++) {
					if(dicv1[i].equals(exemptCategory)&& exemptReason==null){
						return false;
					}
				}
			}
		}
		return true;
	}

}
