/*
 * Sorts CYItemsVar objects from lowest to highest getSorder, returning 0 for equal values. Other
 * element types throw ClassCastException.
 */
package com.galdario.sal.cy.bean;

import java.util.Comparator;

public class SortByVarsOrder  implements Comparator {
    
    public int compare(Object o1, Object o2) {
    	CYItemsVar nc1=(CYItemsVar)o1;
    	CYItemsVar nc2=(CYItemsVar)o2;
    	if(nc1.getSorder() > nc2.getSorder()){
    		return 1;
    	}else if(nc1.getSorder() < nc2.getSorder()){
    		return -1;
    	}else{
    		return 0;
    	}
    }


}
