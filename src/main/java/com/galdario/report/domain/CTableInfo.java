/*
 * Holds the descriptive settings of one report table together with the two CMenuInfo trees that
 * lay out its column header and row header. Every member is a plain field with a getter and
 * setter, so no value is derived here. Sizes such as the table width and the row and column counts
 * must be computed and stored by the caller.
 */
package com.galdario.report.domain;

public class CTableInfo {

	private String tableId;//表格编号
	private String tableName;//表格名称
	private String tableTitle;//表头标题
	private String industryType;//行业类别
	private String fTableId;//父表格编号
	private int sOrder;//顺序号
	private int aLevel;//等级
	/**
	 * Kept as a String rather than a boolean, so code that reads it must compare against the exact
	 * text the caller stored.
	 */
	private String isTable;//是否是表格节点
	private String filter;//过滤条件
	
	/**
	 * Both menu fields start null, so readers must check them or set them first. The getters
	 * return the same objects, not copies.
	 */
	private CMenuInfo colMenuInfo;
	private CMenuInfo rowMenuInfo;
	
	//列菜单和行菜单的单元格宽度
	private int rowCellWidth = 0;
	/**
	 * Both cell widths stay 0 until set. Unlike CMenuInfo, which defaults its own cell width to
	 * 80, no default width is applied here.
	 */
	private int colCellWidth = 0;
	
	//表格的总宽度和列数及行数
	private int tableColWidth = 0;
	/**
	 * tableColCount and tableRowCount default to 0. Nothing here checks them against the menu
	 * trees' own rowCount and colCount.
	 */
	private int tableColCount = 0;
	private int tableRowCount = 0;
	
	/**
	 * template, tablexaxis and tableyaxis are opaque strings here, and nothing in this class
	 * parses them.
	 */
	private String template;//报表模板
	private String tablexaxis;//xaxis
	private String tableyaxis;//yaxis
	private String cursheet;
	
	public int getTableColCount() {
		return tableColCount;
	}
	public void setTableColCount(int tableColCount) {
		this.tableColCount = tableColCount;
	}

	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableTitle() {
		return tableTitle;
	}
	public void setTableTitle(String tableTitle) {
		this.tableTitle = tableTitle;
	}
	public String getIndustryType() {
		return industryType;
	}
	public void setIndustryType(String industryType) {
		this.industryType = industryType;
	}
	public String getfTableId() {
		return fTableId;
	}
	public void setfTableId(String fTableId) {
		this.fTableId = fTableId;
	}
	public int getsOrder() {
		return sOrder;
	}
	public void setsOrder(int sOrder) {
		this.sOrder = sOrder;
	}
	public int getaLevel() {
		return aLevel;
	}
	public void setaLevel(int aLevel) {
		this.aLevel = aLevel;
	}
	public String getIsTable() {
		return isTable;
	}
	public void setIsTable(String isTable) {
		this.isTable = isTable;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public int getRowCellWidth() {
		return rowCellWidth;
	}
	public void setRowCellWidth(int rowCellWidth) {
		this.rowCellWidth = rowCellWidth;
	}
	public int getColCellWidth() {
		return colCellWidth;
	}
	public void setColCellWidth(int colCellWidth) {
		this.colCellWidth = colCellWidth;
	}
	public CMenuInfo getColMenuInfo() {
		return colMenuInfo;
	}
	public void setColMenuInfo(CMenuInfo colMenuInfo) {
		this.colMenuInfo = colMenuInfo;
	}
	public CMenuInfo getRowMenuInfo() {
		return rowMenuInfo;
	}
	public void setRowMenuInfo(CMenuInfo rowMenuInfo) {
		this.rowMenuInfo = rowMenuInfo;
	}
	public int getTableColWidth() {
		return tableColWidth;
	}
	public void setTableColWidth(int tableColWidth) {
		this.tableColWidth = tableColWidth;
	}
	public int getTableRowCount() {
		return tableRowCount;
	}
	public void setTableRowCount(int tableRowCount) {
		this.tableRowCount = tableRowCount;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getTablexaxis() {
		return tablexaxis;
	}
	public void setTablexaxis(String tablexaxis) {
		this.tablexaxis = tablexaxis;
	}
	public String getTableyaxis() {
		return tableyaxis;
	}
	public void setTableyaxis(String tableyaxis) {
		this.tableyaxis = tableyaxis;
	}
	public String getCursheet() {
		return cursheet;
	}
	public void setCursheet(String cursheet) {
		this.cursheet = cursheet;
	}
	
	
}
