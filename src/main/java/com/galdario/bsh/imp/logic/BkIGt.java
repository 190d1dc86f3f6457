/*
 * Tests whether a number is strictly greater than a second number, comparing both as doubles. A
 * null or non-numeric first value, or a non-numeric second value, gives false.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

/**
 * 比较大于
 */
public class BkIGt extends Formula {
	public static final String NAME = "比较运算符之大于";
	public static final String NOTE = "@BkIGt()";

	//比较的数值
    private Object dataValue ;
    //比较对象的数值
    private Object compareData ;
    
    
    public BkIGt(Object dataValue){
    	this.dataValue = dataValue;
    }
    
    public BkIGt(Object dataValue, Object compareData){
    	this.dataValue = dataValue;
    	this.compareData = compareData;
    }
    
	@Override 
	public Object execute() {
		if(dataValue == null ){
			return false;
		}else if(dataValue instanceof Number){
			// A missing second value counts as 0, so BkIGt(0) is false and BkIGt(0.5) is true.
			if(compareData == null){
				compareData = 0;
			}else if(compareData instanceof Number){
				compareData = ((Number)compareData).doubleValue();
			}else{
				return false;
			}
			Double value1 = ((Number)dataValue).doubleValue();
			Double value2 = ((Number)compareData).doubleValue();
			if (value1>value2) {
				return true;
			} else {
				return false;
			}
		}else{
			return false; 
		}
	}
	
}
