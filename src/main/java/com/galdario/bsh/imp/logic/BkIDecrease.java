/*
 * Tests whether two to six arguments form a non-increasing numeric sequence. Each constructor
 * chains to the one with one fewer argument, so the list holds the arguments in call order.
 * execute walks adjacent pairs through compareData and stops at the first pair that fails.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 判断参数是否依次递减
 */
public class BkIDecrease extends Formula {
	public static final String NAME = "递减函数";
	public static final String NOTE = "@BkIDecrease()";

	//比较的数值
    private Object dataValue ;
    //比较对象的数值
    private Object compareData ;
    
    //比较对象的数组集合
    private List list = new ArrayList(6); //比较元素集合
    
    public BkIDecrease(Object dataValue1, Object dataValue2){
    	list.add(dataValue1);
    	list.add(dataValue2);
    }
    public BkIDecrease(Object dataValue1, Object dataValue2,Object dataValue3){
    	this(dataValue1, dataValue2);
    	list.add(dataValue3);
    }
    public BkIDecrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4){
    	this(dataValue1, dataValue2,dataValue3);
    	list.add(dataValue4);
    }
    public BkIDecrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4,Object dataValue5){
    	this(dataValue1, dataValue2,dataValue3,dataValue4);
    	list.add(dataValue5);
    }
    public BkIDecrease(Object dataValue1, Object dataValue2,Object dataValue3,Object dataValue4,Object dataValue5,Object dataValue6){
    	this(dataValue1, dataValue2,dataValue3,dataValue4,dataValue5);
    	list.add(dataValue6);
    }
    

	/**
	 * Any null argument gives false before any comparison is made. Equal neighbours pass, so (5,
	 * 3, 3) gives true, while (3, 5) gives false.
	 */
	@Override 
	/**
	 * 判断集合中的数值是否依次递减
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
		//数字类型比较
	    if (valueData1 instanceof Number && valueData2 instanceof Number) {
	    	// Only two Number values are compared, as doubles. A String such as "3" is not parsed
	    	// here, so (5, "3") gives false.
	    	Double value1 = ((Number)valueData1).doubleValue();
	    	Double value2 = ((Number)valueData2).doubleValue();
	        if (value1>=value2) {
	            return true;
	        } else {
	            return false;
	        }
		}else{
			// Any non-Number operand fails the pair and so fails the whole sequence.
			return false;
		}
	}

}
