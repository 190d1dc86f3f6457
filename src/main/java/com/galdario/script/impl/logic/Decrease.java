/*
 * Checks whether two to six values, in the order given, never increase, so each neighbouring pair
 * must satisfy left >= right as doubles. The constructors chain, and each longer form appends one
 * more value to the list. execute then walks the adjacent pairs and returns false on the first
 * null, non-numeric or rising pair.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 递减函数
 */
public class Decrease extends Formula {
    public static final String NAME = "递减函数";
    public static final String NOTE = "@Decrease()";

    private Object dataValue;
    private Object compareData;
    private List list=new ArrayList(6);

    public Decrease(Object dataValue1 ,Object dataValue2){
        this.list.add(dataValue1);
        this.list.add(dataValue2);
    }
    public Decrease(Object dataValue1 ,Object dataValue2,Object dataValue3){
        this(dataValue1,dataValue2);
        this.list.add(dataValue3);
    }
    public Decrease(Object dataValue1 ,Object dataValue2,Object dataValue3, Object dataValue4){
        this(dataValue1,dataValue2,dataValue3);
        this.list.add(dataValue4);
    }
    public Decrease(Object dataValue1 ,Object dataValue2, Object dataValue3, Object dataValue4,Object dataValue5){
        this(dataValue1,dataValue2,dataValue3,dataValue4);
        this.list.add(dataValue5);
    }
    public Decrease(Object dataValue1 ,Object dataValue2, Object dataValue3, Object dataValue4,Object dataValue5, Object dataValue6){
        this(dataValue1,dataValue2, dataValue3, dataValue4,dataValue5);
        this.list.add(dataValue6);
    }

    /**
     * Any null among the values ends the check with false before any comparison runs.
     */
    public Object execute() {
        for(Object obj: this.list){
            if(obj==null){
                return false;
            }
        }
        int size=this.list.size();
        // Only positions i and i+1 are compared. So (5, 5, 3) passes because 5>=5 and 5>=3, while
        // (5, 6, 1) fails at the first pair.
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
        // Both sides must already be Number, since strings are not parsed here, so "5" makes the
        // pair fail.
        if (valueData1 instanceof Number && valueData2 instanceof Number){
            Double value1= ((Number) valueData1).doubleValue();
            Double value2= ((Number)valueData2).doubleValue();
            if (value1>=value2){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }
}
