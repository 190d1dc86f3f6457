/*
 * Describes one node of a column tree: identifiers, name, spans, width, sort order and code, leaf
 * flag, owning table, child set and formula text. Nodes sort by sortCode through compareTo.
 */
package com.galdario.report.domain;

import java.util.HashSet;
import java.util.Set;

public class ColNodeInfo implements Comparable {

	private int colSpan = 0;
	private int rowSpan = 0;
	private int rowWidth = 0;
	
	private String nodeId = null;//节点号
	private String fnodeId = null;
	private String nodeType = null;//节点类型
	private String rowName = null;//节点名称
	
	private int sorder = 0;//节点顺序
	private String sortCode = null;//排序代码
	/**
	 * Starts as true, unlike CNodeInfo, which starts as false. A node therefore counts as a leaf
	 * until setLeaf(false) is called.
	 */
	private boolean isLeaf = true;//是否叶子节点
	private String tableId = null;//表格编号
	/**
	 * The setter stores the given Set itself, so a caller that keeps its reference shares the set
	 * with this node.
	 */
	private Set childSet = new HashSet();
	private String formulaStr = null;
	
	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getRowWidth() {
		return rowWidth;
	}

	public void setRowWidth(int rowWidth) {
		this.rowWidth = rowWidth;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getFnodeId() {
		return fnodeId;
	}

	public void setFnodeId(String fnodeId) {
		this.fnodeId = fnodeId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getRowName() {
		return rowName;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public Set getChildSet() {
		return childSet;
	}

	public void setChildSet(Set childSet) {
		this.childSet = childSet;
	}

	public String getFormulaStr() {
		return formulaStr;
	}

	public void setFormulaStr(String formulaStr) {
		this.formulaStr = formulaStr;
	}

	/**
	 * Compares sortCode strings in natural order, character by character from the left. For
	 * example, "010" sorts before "02". Equal codes give zero from either branch. A null sortCode
	 * on either side ends in NullPointerException, and an argument that is not a ColNodeInfo gives
	 * ClassCastException.
	 */
	public int compareTo(Object other) {
		if(!(other instanceof ColNodeInfo)){
			throw new ClassCastException("类型不匹配");
		}
		
		ColNodeInfo p = (ColNodeInfo) other;
		String pSortCode = p.getSortCode();
		
		if(sortCode.equals(pSortCode)){
			return pSortCode.compareTo(sortCode);
		}else{
			return sortCode.compareTo(pSortCode);
		}
	}
}
