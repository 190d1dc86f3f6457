/*
 * Holds one category: its codes, name, scope and order, an apply setting and a type, and three
 * lists of items, item variables and CYF entries. Items and variables are re-sorted on every add,
 * and setting cat_code also derives tbname.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class CY implements Serializable,Cloneable{
	private String cat_code;
	private String cat_name;
	private String cy_code;
	private String cat_scope;
	private int orderid;
	private int max_col = 0;
	private String tbname="";
	private CYApply apply = null;
	private CYType cytype = null;
	private ArrayList<CYItems> cyItems = new ArrayList<CYItems>();
	private ArrayList<CYItemsVar> cyItemVars = new ArrayList<CYItemsVar>();
	private ArrayList<CYF> cyfs = new ArrayList<CYF>();
	
	/**
	 * Each add re-sorts the whole list with SortByItemOrder, so the list stays ordered; setCyItems
	 * installs a list without sorting it.
	 */
	public void addItems(CYItems item){
	   cyItems.add(item);
	   Collections.sort(cyItems,new SortByItemOrder());
	}
	public void addItemVars(CYItemsVar itemvar){
	   cyItemVars.add(itemvar);
	   Collections.sort(cyItemVars,new SortByVarsOrder());
	}
	public String getCat_code() {
		return cat_code;
	}
	public void setCat_code(String cat_code) {
		this.cat_code = cat_code;
		// tbname is cat_code upper-cased, with hyphens removed and cut to 10 characters:
		// "ab-cd-efgh-ijkl" gives "ABCDEFGHIJ"; fewer than 10 characters left throws
		// StringIndexOutOfBoundsException, and a null code throws NullPointerException.
		this.tbname = this.cat_code.toUpperCase().replaceAll("-","").substring(0,10);
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getCat_scope() {
		return cat_scope;
	}
	public void setCat_scope(String cat_scope) {
		this.cat_scope = cat_scope;
	}
	public String getCy_code() {
		return cy_code;
	}
	public void setCy_code(String cy_code) {
		this.cy_code = cy_code;
	}
	public CYApply getApply() {
		return apply;
	}
	public void setApply(CYApply apply) {
		this.apply = apply;
	}
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public CYType getCytype() {
		return cytype;
	}
	public void setCytype(CYType cytype) {
		this.cytype = cytype;
	}
	public ArrayList<CYItems> getCyItems() {
		// After setCyItems(null) this returns a fresh empty list that is not stored, so items
		// added to it are lost; the other list getters behave the same way.
		return cyItems!=null?cyItems:new ArrayList<CYItems>();
	}
	public void setCyItems(ArrayList<CYItems> cyItems) {
		this.cyItems = cyItems;
	}
	public ArrayList<CYItemsVar> getCyItemVars() {
		return cyItemVars!=null?cyItemVars:new ArrayList<CYItemsVar>();
	}
	public void setCyItemVars(ArrayList<CYItemsVar> cyItemVars) {
		this.cyItemVars = cyItemVars;
	}

	public int getMax_col() {
		return max_col;
	}
	public void setMax_col(int max_col) {
		this.max_col = max_col;
	}
	public String getTbname() {
		return tbname;
	}
	public void setTbname(String tbname) {
		this.tbname = tbname;
	}
	public ArrayList<CYF> getCyfs() {
		return cyfs!=null?cyfs:new ArrayList<CYF>();
	}
	public void setCyfs(ArrayList<CYF> cyfs) {
		this.cyfs = cyfs;
	}
	
	
	

}
