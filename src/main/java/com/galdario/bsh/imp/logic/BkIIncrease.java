/*
 * Tests whether two to six arguments form a non-decreasing numeric sequence. Constructors chain so
 * the list keeps the arguments in call order. execute rejects any null, then checks each adjacent
 * pair with compareData, which, unlike BkIDecrease, first parses String operands into doubles.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 判断参数是否依次递增
 */
public class BkIIncrease extends Formula {
	public static final String NAME = "递增";
	public static final String NOTE = "@BkIIncrease()";

	//比较的数值
    private Object dataValue ;
    //比较对象的数值
    private Object compareData ;
    
    //比较对象的数组集合
    private List list = new ArrayList(6); //比较元素集合
    
    public BkIIncrease(Object dataValue1, Object dataValue2){
    	list.add(dataValue1);
    	list.add(dataValue2);
    }
    public BkIIncrease(Object dataValue1, Object dataValue2,Object dataValue3){
    	this(dataValue1, dataValue2);
    	list.add(dataValue3);
    }
    public BkIIncrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4){
    	this(dataValue1, dataValue2,dataValue3);
    	list.add(dataValue4);
    }
    public BkIIncrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4,Object dataValue5){
    	this(dataValue1, dataValue2,dataValue3,dataValue4);
    	list.add(dataValue5);
    }
    public BkIIncrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4,Object dataValue5,Object dataValue6){
    	this(dataValue1, dataValue2,dataValue3,dataValue4,dataValue5);
    	list.add(dataValue6);
    }
    

	/**
	 * Equal neighbours pass, so (1, 1, 2) gives true, and the first failing pair ends the scan
	 * with false.
	 */
	@Override 
	/**
	 * 判断集合中的数值是否依次递增
	 */
	public Object execute() {
		//有空值则不成立
        for (Iterator it=list.iterator();it.hasNext();){
        	if(it.next()==null){
        		return false;
        	}
        }
		//相邻两数相互比较
		int size = list.size();
		for (int i=0; i<size-1; i++){
			Object left = list.get(i);
			Object right = list.get(i+1);
	        boolean compareDataResult = compareData(left,right);
	        if (!compareDataResult) {
	            return false;
	        }
		}
		return true;
   
	}
	
	/**
	 * 比较两个数值的大小
	 * @param valueData1  类型1
	 * @param valueData2  类型2
	 * @return boolean
	 */
	private boolean compareData(Object valueData1, Object valueData2){
		//类型转换  
		if(valueData1 instanceof String){
			// Each operand that is a non-empty String is parsed to a Double, so ("1", 2.5, "3")
			// compares 1.0, 2.5 and 3.0 and passes. If parsing fails, a message is printed and the
			// operand stays a String.
			String tempValue = (String)valueData1;
			// An empty string is left as a String, which then fails the numeric check below.
			if(tempValue!=null && !tempValue.equals("")){
				try{
					valueData1 = Double.parseDouble(tempValue);
				} catch(NumberFormatException e){
					System.out.println("数据格式不正确！");
				}
			}
		}
		if(valueData2 instanceof String){
			String tempValue = (String)valueData2;
			if(tempValue!=null && !tempValue.equals("")){
				try{
					valueData2 = Double.parseDouble(tempValue);
				} catch(NumberFormatException e){
					System.out.println("数据格式不正确！");
				}
			}
		}
		//数字类型比较
	    if (valueData1 instanceof Number && valueData2 instanceof Number) {
	    	// Only two Numbers are compared, so an unparsable or empty string makes the pair, and
	    	// with it the sequence, false.
	    	Double value1 = ((Number)valueData1).doubleValue();
	    	Double value2 = ((Number)valueData2).doubleValue();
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
