/*
 * Represents one node of a report header tree: identity, sort code, span and width sizes, links to
 * its parent and children, and x and y axis index sets. Nodes sort by sortCode through compareTo.
 * CMenuInfo.getAxisNodeList reads the axis sets to group nodes by index. clone gives a copy of the
 * scalar fields only.
 */
package com.galdario.report.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CNodeInfo implements Comparable {

	private int colSpan = 0;
	private int rowSpan = 0;
	private int rowWidth = 0;
	
	private String nodeId = null;//节点号
	private String fnodeId = null;
	private String nodeType = null;//节点类型
	private String nodeName = null;//节点名称
	
	private int sorder = 0;//节点顺序
	private String sortCode = null;//排序代码
	private boolean isLeaf = false;//是否叶子节点
	private String tableId = null;//表格编号
	/**
	 * clone hands this same Set to the copy, so changes made through either node show in both.
	 */
	private Set childSet = new HashSet();
	private String formulaStr = null;
	private boolean isVisible = false; // 节点是否可见
	
	/**
	 * Set only through setfNodeInfo. Nothing in this class keeps it consistent with fnodeId or
	 * with the parent's childNodeList.
	 */
	private CNodeInfo fNodeInfo; //父节点对象
	private List childNodeList = new ArrayList(); //子节点列表
	private String xAxisStr = null;
	/**
	 * As a TreeSet, its elements must be mutually comparable and are kept sorted. getAxisNodeList
	 * turns each element into text and parses it as an int, so the elements should print as
	 * integers.
	 */
	private TreeSet xAxisSet = new TreeSet();
	private String yAxisStr = null;
	private TreeSet yAxisSet = new TreeSet();
	private int depth = 0;
	private String cursheet = null;
	
	
	/**
	 * Orders nodes by the natural String order of sortCode, and equal codes give zero from either
	 * branch. Both nodes need a non-null sortCode, or a NullPointerException is thrown. An
	 * argument that is not a CNodeInfo gives ClassCastException.
	 */
	public int compareTo(Object other) {
		if(!(other instanceof CNodeInfo)){
			throw new ClassCastException("类型不匹配");
		}
		
		CNodeInfo p = (CNodeInfo) other;
		String pSortCode = p.getSortCode();
		
		if(sortCode.equals(pSortCode)){
			return pSortCode.compareTo(sortCode);
		}else{
			return sortCode.compareTo(pSortCode);
		}
	}	
	
	@Override
	public Object clone(){
		CNodeInfo info = new CNodeInfo();
		
		info.setChildSet(this.childSet);
		info.setColSpan(this.colSpan);
		info.setFnodeId(this.fnodeId);
		info.setFormulaStr(this.formulaStr);
		info.setLeaf(this.isLeaf);
		info.setNodeId(this.nodeId);
		info.setNodeType(this.nodeType);
		info.setNodeName(this.nodeName);
		info.setRowSpan(this.rowSpan);
		info.setRowWidth(this.rowWidth);
		info.setSorder(this.sorder);
		info.setSortCode(this.sortCode);
		info.setTableId(this.tableId);
		info.setVisible(this.isVisible);
		
		return info;
	}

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

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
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

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public CNodeInfo getfNodeInfo() {
		return fNodeInfo;
	}

	public void setfNodeInfo(CNodeInfo fNodeInfo) {
		this.fNodeInfo = fNodeInfo;
	}

	public List getChildNodeList() {
		return childNodeList;
	}

	public void setChildNodeList(List childNodeList) {
		this.childNodeList = childNodeList;
	}

	public String getxAxisStr() {
		return xAxisStr;
	}

	public void setxAxisStr(String xAxisStr) {
		this.xAxisStr = xAxisStr;
	}

	public String getyAxisStr() {
		return yAxisStr;
	}

	public void setyAxisStr(String yAxisStr) {
		this.yAxisStr = yAxisStr;
	}

	public TreeSet getxAxisSet() {
		return xAxisSet;
	}

	public void setxAxisSet(TreeSet xAxisSet) {
		this.xAxisSet = xAxisSet;
	}

	public TreeSet getyAxisSet() {
		return yAxisSet;
	}

	public void setyAxisSet(TreeSet yAxisSet) {
		this.yAxisSet = yAxisSet;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getCursheet() {
		return cursheet;
	}

	public void setCursheet(String cursheet) {
		this.cursheet = cursheet;
	}
	
	
}
