/*
 * Checks a count against a comma-separated list of job codes. For a listed code, a null count or a
 * count above 2 passes. For any other code, only a non-null count of 2 or less passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkIZZLDS extends Formula{
	public BkIZZLDS(Object _countValue,Object _jobCode,Object _dicvalue){
		this.countValue = _countValue;
		this.jobCode = _jobCode;
		this.Dicvalue = _dicvalue.toString();
	}
	private Object countValue;
	private Object jobCode;
	private Object Dicvalue;
	public static final String NAME = "正职领导职数";
	public static final String NOTE = "@BkIZZLDS(值,值,值)";
	@Override
	public Object execute(){
		if(Dicvalue==null){
			return false;
		}else{
			String[] dicv = Dicvalue.toString().split(",");
			for(int i=0;i<dicv.length;i++){
				if(dicv[i].equals(jobCode)){//正职
					if(countValue==null){
						return true;
					}else{
						// countValue must be a String holding an integer, otherwise the cast or
						// parseInt throws. For example, "3" passes here but fails in the unlisted
						// branch below.
						int zz = Integer.parseInt((String)countValue);
						if(zz>2){
							return true;
						}else{
							return false;
						}
					}
				}
			}
			if(countValue==null){
				return false;
			}else{
				int zz = Integer.parseInt((String)countValue);
				if(zz>2){
					return false;
				}else{
					return true;
				}
			}
		}
		
	}

}
