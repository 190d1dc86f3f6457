/*
 * Holds one category's code, name, symbol and unit, together with its option values kept in
 * ascending cy_val order.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 工资特殊大类
 */
public class CYType implements Serializable,Cloneable{
	private String cy_code;
	private String cy_name;
	private String cy_symbol;
	private String cy_unit;
	
	private ArrayList<CYTypeVal> typeVals=new ArrayList<CYTypeVal>();
	
	/**
	 * The whole list is sorted again after each append, so it is ordered at all times.
	 * Collections.sort is stable, so options with equal cy_val keep the order they were added in.
	 */
	public void addTypeVals(CYTypeVal o){
		typeVals.add(o);
		Collections.sort(typeVals,new SortByVal());
	}

	public void emptyTypeVals(){
		typeVals.clear();
	}

	class SortByVal implements Comparator{
		/**
		 * Compares the doubles directly. If either value is NaN, both tests fail and 0 is
		 * returned, so that option counts as equal to every other.
		 */
		public int compare(Object o1, Object o2) {
        	CYTypeVal nc1=(CYTypeVal)o1;
        	CYTypeVal nc2=(CYTypeVal)o2;
        	if(nc1.getCy_val() > nc2.getCy_val()){
        		return 1;
        	}else if(nc1.getCy_val() < nc2.getCy_val()){
        		return -1;
        	}else{
        		return 0;
        	}
		}
	}

	public String getCy_code() {
		return cy_code;
	}

	public void setCy_code(String cy_code) {
		this.cy_code = cy_code;
	}

	public String getCy_name() {
		return cy_name;
	}

	public void setCy_name(String cy_name) {
		this.cy_name = cy_name;
	}

	public String getCy_symbol() {
		return cy_symbol;
	}

	public void setCy_symbol(String cy_symbol) {
		this.cy_symbol = cy_symbol;
	}

	public String getCy_unit() {
		return cy_unit;
	}

	public void setCy_unit(String cy_unit) {
		this.cy_unit = cy_unit;
	}

}
