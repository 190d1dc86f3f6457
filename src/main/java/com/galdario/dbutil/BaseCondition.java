/*
 * Holds paging and sort settings for a query: a page size of 15 by default, an ascending flag, a
 * sort string, and a page/count string that getPageNumber turns into a zero-based page.
 */
package com.galdario.dbutil;

public class BaseCondition {

	public int getPageSize(){
		return this.pageSize;
	}

	 /**
	  * The leading space lets these be appended directly after a column name.
	  */
	 public static String ASCENDING = " asc";
	 public static String DESCENDING = " desc";
	 
	public void setPageSize(int pagesize){
		this.pageSize = pagesize;
	}

	public void setSortOrderStr(String sortOrderStr){
		this.sortOrderStr = sortOrderStr;
	}
	
	public void setAscorder(boolean ascOder){
		this.ascorder = ascOder;
	}
	
	public void set_pagecount(String _pagecount){
		this._pagecount = _pagecount;
	}
	
	public String getSortOrderStr(){
		return this.sortOrderStr;
	}
	
	public boolean isAscorder(){
		return this.ascorder;
	}
	
	/**
	 * e.g. "3 120" gives 2 and the default "1 0" gives 0; a value without a space makes indexOf
	 * return -1 and substring throw.
	 */
	public int getPageNumber(){
		// _pagecount holds "<page> <count>", the page is 1-based
		return Integer.parseInt(_pagecount.substring(0, _pagecount.indexOf(" "))) - 1;
	}
	
	private String _pagecount = "1 0";//--------page query
	private int pageNumber = 0;
	private int pageSize = 15;//--------page query
	private boolean ascorder = true;//--------page query
	private String sortOrderStr="";

	
	public String get_pagecount() {
		return _pagecount;
	}

}
