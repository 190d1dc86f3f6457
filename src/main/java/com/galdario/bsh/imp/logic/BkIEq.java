/*
 * Compares a value with an optional second value for equality, choosing the rule by the first
 * value's type. Numbers, strings and booleans each have their own branch, and any other type, or a
 * null first value, gives false.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

/**
 * 比较等于
 */
public class BkIEq extends Formula {
	public static final String NAME = "比较运算符之 等于";
	public static final String NOTE = "@BkIEq()";

	//比较的数值
    private Object dataValue ;
    //比较对象的数值
    private Object compareData ;
    
    
    public BkIEq(Object dataValue){
    	this.dataValue = dataValue;
    }
    
    public BkIEq(Object dataValue, Object compareData){
    	this.dataValue = dataValue;
    	this.compareData = compareData;
    }
    
	@Override 
	public Object execute() {
		if(dataValue == null ){
			return false;
		}else if(dataValue instanceof Number){
			// A missing second value counts as 0, so BkIEq(0) is true. Both sides become doubles,
			// so Integer 5 equals Long 5.
			if(compareData == null){
				compareData = 0;
			}else if (compareData instanceof Number) {
				compareData = ((Number)compareData).doubleValue();
			} else {
				return false;
			}
			Double value1 = ((Number)dataValue).doubleValue();
			Double value2 = ((Number)compareData).doubleValue();
			if (value1.equals(value2)) {
				return true;
			} else {
				return false;
			}
		}else if(dataValue instanceof String){
			// A missing second value counts as the empty string, and both sides are trimmed, so "
			// " equals null and " a" equals "a ".
			if(compareData == null){
				compareData = "";
			}else if(compareData instanceof String){
				compareData = (String)compareData;
			}else{
				return false;
			}
		    String value1 = (String)dataValue;
			String value2 = (String)compareData;
			if(value2.trim().equals(value1.trim())){
				return true;
			}else{
				return false;
			}
		}else if(dataValue instanceof Boolean) {
			// A missing second value counts as true, so BkIEq(true) is true and BkIEq(false) is
			// false.
			if(compareData == null){
				compareData = true;
			}else if(compareData instanceof Boolean){
				compareData = (Boolean)compareData;
			}else{
				return false;
			}
			Boolean value1 = (Boolean)dataValue;
			Boolean value2 = (Boolean)compareData;
			if((value1.booleanValue()) == (value2.booleanValue())) {
				return true;
			}
			else{
				return false;
			}
		}else{
			return false; 
		}
	}
	
}
