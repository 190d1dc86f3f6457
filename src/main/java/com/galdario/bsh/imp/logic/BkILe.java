/*
 * Tests whether a number is less than or equal to a second number, comparing both as doubles. A
 * null or non-numeric first value, or a non-numeric second value, gives false.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

/**
 * 比较小于等于
 */
public class BkILe extends Formula {
	public static final String NAME = "比较运算符之 小于等于";
	public static final String NOTE = "@BkILe()";

	//比较的数值
    private Object dataValue ;
    //比较对象的数值
    private Object compareData ;
    
    
    public BkILe(Object dataValue){
    	this.dataValue = dataValue;
    }
    
    public BkILe(Object dataValue, Object compareData){
    	this.dataValue = dataValue;
    	this.compareData = compareData;
    }
    
	@Override 
	public Object execute() {
		if(dataValue == null ){
			return false;
		}else if(dataValue instanceof Number){
			// A missing second value counts as 0, so BkILe(0) is true and BkILe(1) is false.
			if(compareData == null){
				compareData = 0;
			}else if(compareData instanceof Number){
				compareData = ((Number)compareData).doubleValue();
			}else{
				return false;
			}
			Double value1 = ((Number)dataValue).doubleValue();
			Double value2 = ((Number)compareData).doubleValue();
			if (value1<=value2) {
				return true;
			} else {
				return false;
			}
		}else{
			return false; 
		}
	}
	
}
