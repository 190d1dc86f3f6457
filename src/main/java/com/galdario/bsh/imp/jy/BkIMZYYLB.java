/*
 * Requires a removal reason when the duty type is in the first comma-separated list and the
 * removal category is in the second; otherwise passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 当现职类别与免职原因类别均为指定值时，“免职原因”不空
 * 
 *
 */
public class BkIMZYYLB extends Formula {
	public final static String NAME = "免职原因类别";
	public final static String NOTE  = "@BkIMZYYLB(值,值,值)";
	
	private Object exemptionReason;
	private Object dutyType;
	private Object exemptionCategory;
	private Object Dicvalue;
	private Object Dicvalue1;
	
	
	public BkIMZYYLB(Object _exemptionReason, Object _dutyType, Object _exemptionCategory, Object _Dicvalue, Object _Dicvalue1) {
		exemptionReason=_exemptionReason;
		dutyType=_dutyType;
		exemptionCategory=_exemptionCategory;
		// Both list arguments are converted with toString, so neither may be null.
		Dicvalue=_Dicvalue.toString();
		Dicvalue1=_Dicvalue1.toString();
	}


	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		String[] dicv1=Dicvalue1.toString().split(",");
		// The nested scan fails at the first duty and category pair that both match while the
		// reason is null, as with lists "1,2" and "5", duty "2" and category "5".
		for (int j = 0; j < dicv.length; j++) {
			if(dicv[j].equals(dutyType)){
				for(int i=0; i<dicv1.length;i++){
					if(dicv1[i].equals(exemptionCategory) && exemptionReason==null){
						return false;
					}
				}
			}
		}
		return true;
	}

}
