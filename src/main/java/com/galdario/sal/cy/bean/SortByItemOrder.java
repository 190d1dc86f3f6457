/*
 * Orders CYItems ascending by getCy_sorder, returning -1, 0 or 1. Passing anything other than
 * CYItems throws ClassCastException.
 */
package com.galdario.sal.cy.bean;

import java.util.Comparator;

public class SortByItemOrder implements Comparator {
    
	public int compare(Object o1, Object o2) {
    	CYItems nc1=(CYItems)o1;
    	CYItems nc2=(CYItems)o2;
    	if(nc1.getCy_sorder() > nc2.getCy_sorder()){
    		return 1;
    	}else if(nc1.getCy_sorder() < nc2.getCy_sorder()){
    		return -1;
    	}else{
    		return 0;
    	}
	}
    
}
