/*
 * Returns true when leaderValue is present. When leaderValue is null, it returns true only if
 * jobCode appears in the comma-separated list.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkIZZFLDZS extends Formula{
	public BkIZZFLDZS(Object _leaderValue,Object _jobCode,Object _dicvalue){
		this.leaderValue = _leaderValue;
		this.jobCode = _jobCode;
		this.Dicvalue = _dicvalue.toString();
	}
	private Object leaderValue;
	private Object jobCode;
	private Object Dicvalue;
	public static final String NAME = "正职非领导职数";
	public static final String NOTE = "@BkIZZFLDZS(值,值)";
	@Override
	public Object execute(){
		if(Dicvalue==null){
			return false;
		}else{
			String[] dicv = Dicvalue.toString().split(",");
			for(int i=0;i<dicv.length;i++){
				if(dicv[i].equals(jobCode)){//正职
					// A listed job code with no value passes at once. A listed code that has a
					// value falls through to the final check, which then returns true.
					if(leaderValue==null){
						return true;
					}
				}
			}
			if(leaderValue==null){
				return false;
			}
			return true;	
		}
	}
}
