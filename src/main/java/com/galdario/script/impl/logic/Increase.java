/*
 * Checks whether two to six values, in the order given, never decrease, so each neighbouring pair
 * must satisfy left <= right. The constructors chain, and each longer form appends one value to
 * the list. execute rejects any null, then walks adjacent pairs through compareData. compareData
 * parses numeric strings to doubles before comparing, so numbers and numeric text can be mixed.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 递增
 */
public class Increase extends Formula {
    public static final String NAME = "递增";
    public static final String NOTE = "@Increase()";

    private Object dataValue;
    private Object compareData;
    private List list=new ArrayList(6);

    public Increase(Object dataValue1 ,Object dataValue2){
        this.list.add(dataValue1);
        this.list.add(dataValue2);
    }
    public Increase(Object dataValue1 ,Object dataValue2,Object dataValue3){
        this(dataValue1,dataValue2);
        this.list.add(dataValue3);
    }
    public Increase(Object dataValue1 ,Object dataValue2,Object dataValue3, Object dataValue4){
        this(dataValue1,dataValue2,dataValue3);
        this.list.add(dataValue4);
    }
    public Increase(Object dataValue1 ,Object dataValue2, Object dataValue3, Object dataValue4,Object dataValue5){
        this(dataValue1,dataValue2,dataValue3,dataValue4);
        this.list.add(dataValue5);
    }
    public Increase(Object dataValue1 ,Object dataValue2, Object dataValue3, Object dataValue4,Object dataValue5, Object dataValue6){
        this(dataValue1,dataValue2, dataValue3, dataValue4,dataValue5);
        this.list.add(dataValue6);
    }

    /**
     * Any null among the values ends the check with false before any parsing.
     */
    public Object execute() {
        for(Object obj: this.list){
            if(obj==null){
                return false;
            }
        }
        int size=this.list.size();
        // For ("1", 2, "2.5") the pairs are 1<=2 and 2<=2.5, so the result is true, while (3, 2)
        // fails at once.
        for(int i=0;i<size-1;i++){
            Object o1=this.list.get(i);
            Object o2=this.list.get(i+1);
            boolean compareDataResult=compareData(o1,o2);
            if(compareDataResult==false){
                return false;
            }
        }
        return true;
    }

    private boolean compareData(Object valueData1,Object valueData2){
        // Parsing replaces only the local parameter, and the list keeps the original string.
        if (valueData1 instanceof String) {
            String tempValue=(String)valueData1;
            // An empty string is not parsed, so it stays a String and the pair compares false.
            if (tempValue!= null && !tempValue.equals("")){
                try {
                    valueData1= Double.parseDouble(tempValue);
                } catch (NumberFormatException e) {
                    System.out.println("数据格式不正确！");
                }
            }
        }

        if (valueData2 instanceof String) {
            String tempValue=(String)valueData2;
            if (tempValue!= null && !tempValue.equals("")){
                try {
                    valueData2= Double.parseDouble(tempValue);
                } catch (NumberFormatException e) {
                    System.out.println("数据格式不正确！");
                }
            }
        }

        // After parsing, both sides must be Number for the <= comparison to run.
        if (valueData1 instanceof Number && valueData2 instanceof Number){
            Double value1= ((Number) valueData1).doubleValue();
            Double value2= ((Number)valueData2).doubleValue();
            if (value1<=value2){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }
}
