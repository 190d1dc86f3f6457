/*
 * Orders CYF objects ascending by getF_sorder. Any other element type makes the cast throw
 * ClassCastException.
 */
package com.galdario.sal.cy.bean;

import java.util.Comparator;

public class SortByFOrder implements Comparator {
	
	public int compare(Object o1, Object o2) {
    	CYF nc1=(CYF)o1;
    	CYF nc2=(CYF)o2;
    	if(nc1.getF_sorder() > nc2.getF_sorder()){
    		return 1;
    	}else if(nc1.getF_sorder() < nc2.getF_sorder()){
    		return -1;
    	}else{
    		return 0;
    	}
	}

}
