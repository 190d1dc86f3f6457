package com.galdario.sal.cy.bean;

import java.util.Comparator;

public class SortByVarsOrder  implements Comparator {
    
    /**
     * Orders CYItemsVar ascending by sorder. Equal values give 0. Any object that is not a
     * CYItemsVar throws ClassCastException.
     */
    public int compare(Object arg0, Object arg1) {
    	CYItemsVar nc1=(CYItemsVar)arg0;
    	CYItemsVar nc2=(CYItemsVar)arg1;
    	if(nc1.getSorder() > nc2.getSorder()){
    		return 1;
    	}else if(nc1.getSorder() < nc2.getSorder()){
    		return -1;
    	}else{
    		return 0;
    	}
    }


}
