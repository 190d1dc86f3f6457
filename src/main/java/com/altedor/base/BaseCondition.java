/*
 * Holds paging and sorting settings for a query: page size defaults to 12, sorting is ascending
 * with an empty sort string, and the page is kept as a text pair such as "1 0".
 */
package com.altedor.base;

public class BaseCondition
{

	public int getPageSize() {
		return pageSize;
	}

	public static String ASCENDING = " asc";
	public static String DESCENDING = " desc";
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSortOrderStr(String sortOrderStr) {
		this.sortOrderStr = sortOrderStr;
	}

	public void setAscorder(boolean ascorder) {
		this.ascorder = ascorder;
	}

	public void set_pagecount(String _pagecount) {
		this._pagecount = _pagecount;
	}

	public String getSortOrderStr() {
		return sortOrderStr;
	}

	public boolean isAscorder() {
		return ascorder;
	}

	public int getPageNumber()
	{
		// Takes the text before the first space and subtracts one, so "1 0" gives page index 0 and
		// "3 12" gives 2; a value with no space makes substring throw.
		return Integer.parseInt(_pagecount.substring(0, _pagecount.indexOf(" ")))-1;
	}

	public String get_pagecount()
	{
		return _pagecount;
	}
	private int pageNumber = 0;
	private String _pagecount = "1 0";
	private int pageSize = 12;
	private boolean ascorder = true;
	private String  sortOrderStr = "";
}
