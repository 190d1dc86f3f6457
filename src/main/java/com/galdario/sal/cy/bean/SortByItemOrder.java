package com.galdario.sal.cy.bean;

import java.util.Comparator;

public class SortByItemOrder implements Comparator {
    
	/**
	 * Orders CYItems ascending by cy_sorder. Equal values give 0. Any object that is not a CYItems
	 * throws ClassCastException.
	 */
	public int compare(Object arg0, Object arg1) {
    	CYItems nc1=(CYItems)arg0;
    	CYItems nc2=(CYItems)arg1;
    	if(nc1.getCy_sorder() > nc2.getCy_sorder()){
    		return 1;
    	}else if(nc1.getCy_sorder() < nc2.getCy_sorder()){
    		return -1;
    	}else{
    		return 0;
    	}
	}
    
}
