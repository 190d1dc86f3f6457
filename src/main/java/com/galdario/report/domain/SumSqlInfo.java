/*
 * Carries the data for one report cell's summary query: its row and column indexes as numbers and
 * as strings, the sheet name, four sets that collect what feeds the cell, and the SQL produced for
 * it. Each constructor fills only part of this state, and the rest stays null until its setter
 * runs. The sets start as empty raw HashSets. The getters return the live sets, so callers can add
 * to them in place, while the setters replace them outright.
 */
package com.galdario.report.domain;

import java.util.HashSet;
import java.util.Set;

public class SumSqlInfo {
    private String rowIndexStr;
    private String colIndexStr;
    private int rowIndex;//行编号
    private int colIndex;//列编号
    private Set indictSet = new HashSet();//指标汇总上去的指标set
    private Set groupSet = new HashSet();//指标组汇总上去的指标（也是叶子节点）set
    private Set xzqhGroupSet = new HashSet();//行政区划汇总set
    private Set tableSet = new HashSet();//table表中用到的指标
    private String returnSql;//最终产生的sql
    private String cursheet;
    /**
     * Leaves cursheet null. getSqlKey works right away because both index strings are given.
     */
    public SumSqlInfo(int rowIndex, int colIndex, String rowIndexStr,String colIndexStr){
        this.rowIndex=rowIndex;
        this.colIndex=colIndex;
        this.rowIndexStr=rowIndexStr;
        this.colIndexStr=colIndexStr;
    }
    /**
     * This constructor stores the numeric indexes and the sheet: rowIndexStr and colIndexStr stay
     * null, so set them before relying on getSqlKey.
     */
    public SumSqlInfo(int rowIndex, int colIndex,String cursheet){
        this.rowIndex=rowIndex;
        this.colIndex=colIndex;
        this.cursheet=cursheet;
    }
    public String getRowIndexStr() {
        return rowIndexStr;
    }
    public void setRowIndexStr(String rowIndexStr) {
        this.rowIndexStr = rowIndexStr;
    }
    public String getColIndexStr() {
        return colIndexStr;
    }
    public void setColIndexStr(String colIndexStr) {
        this.colIndexStr = colIndexStr;
    }
    public int getRowIndex() {
        return rowIndex;
    }
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
    public int getColIndex() {
        return colIndex;
    }
    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }
    public Set getIndictSet() {
        return indictSet;
    }
    public void setIndictSet(Set indictSet) {
        this.indictSet = indictSet;
    }
    public Set getGroupSet() {
        return groupSet;
    }
    public void setGroupSet(Set groupSet) {
        this.groupSet = groupSet;
    }
    public Set getTableSet() {
        return tableSet;
    }
    public void setTableSet(Set tableSet) {
        this.tableSet = tableSet;
    }
    public String getReturnSql() {
        return returnSql;
    }
    public void setReturnSql(String returnSql) {
        this.returnSql = returnSql;
    }
    public Set getXzqhGroupSet() {
        return xzqhGroupSet;
    }
    public void setXzqhGroupSet(Set xzqhGroupSet) {
        this.xzqhGroupSet = xzqhGroupSet;
    }
    /**
     * Joins the two strings with no separator, so row "r2" and column "c4" give "r2c4". A null
     * part appears as the text "null".
     */
    public String getSqlKey(){
        return rowIndexStr+colIndexStr;
    }
	public String getCursheet() {
		return cursheet;
	}
	public void setCursheet(String cursheet) {
		this.cursheet = cursheet;
	}
}
