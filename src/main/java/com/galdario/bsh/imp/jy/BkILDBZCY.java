package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 现职类别为指定值且班子成员类别不是指定值时，是否班子成员必须填写，否则提示错误
 * 
 *
 */
public class BkILDBZCY extends Formula {
	public final static String NAME = "是否班子成员";
	public final static String NOTE  = "@BkILDBZCY(值,值,值)";
	
	private Object isMember;
	private Object memberType;
	private Object dutyType;
	private Object Dicvalue;
	private Object Dicvalue1;
	
	public BkILDBZCY(Object _isMember, Object _memberType,Object _dutyType,Object _Dicvalue,Object _Dicvalue1) {
		isMember=_isMember;
		memberType=_memberType;
		dutyType=_dutyType;
		Dicvalue=_Dicvalue.toString();
		Dicvalue1=_Dicvalue1.toString();
	}

	@Override
	public Object execute() {
		String[] dicv=Dicvalue.toString().split(",");
		String[] dicv1=Dicvalue1.toString().split(",");
		for (int j = 0; j < dicv.length; j++) {
			// Only a dutyType in the first list triggers the check.
			if(dicv[j].equals(dutyType)){
				for (int i = 0; i < dicv1.length; i++) {
					// A memberType anywhere in the second list passes.
					if(dicv1[i].equals(memberType)){
						return true;
					}
				}
				// memberType is in no entry of the second list: a null isMember fails.
				if(isMember==null){
					return false;
				}
		}
		}
		return true;
	}

}
