/*
 * Holds the layout data of one menu tree: row and column counts, a cell width, row, column and
 * leaf lists, and a flat list of CNodeInfo nodes. Apart from plain accessors, its only behavior is
 * getAxisNodeList. That method walks nodeList and files each node under every axis index in the
 * node's x or y axis set, returning one NodeArrayInfo per index.
 */
package com.galdario.report.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMenuInfo {

	//菜单树的行数
	private int rowCount = 0;
	//菜单树的列数
	private int colCount = 0;
	//默认列宽
	private int cellWidth = 80;
	
	//菜单树的行集合
	private ArrayList rowList = new ArrayList();
	//菜单树的列集合
	private ArrayList colList = new ArrayList();
	//菜单树的叶子结构集合
	private ArrayList leafNodeList = new ArrayList();
	
	/**
	 * Must hold only CNodeInfo objects, because getAxisNodeList casts each element. The getter
	 * returns this same list, so a caller that adds to it changes what the grouping sees.
	 */
	private List nodeList = new ArrayList();
	
	/**
	 * 默认构造函数 
	 */
	public CMenuInfo(){
		// Delegates so the no-argument form also gets a cell width of 80.
		this(80);
	}
	
	public CMenuInfo(int cellWidth){
		this.cellWidth = cellWidth;
	}
	
	
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int getColCount() {
		return colCount;
	}
	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	public int getCellWidth() {
		return cellWidth;
	}
	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}
	public ArrayList getRowList() {
		return rowList;
	}
	public void setRowList(ArrayList rowList) {
		this.rowList = rowList;
	}
	public ArrayList getColList() {
		return colList;
	}
	public void setColList(ArrayList colList) {
		this.colList = colList;
	}
	public ArrayList getLeafNodeList() {
		return leafNodeList;
	}
	public void setLeafNodeList(ArrayList leafNodeList) {
		this.leafNodeList = leafNodeList;
	}

	public List getNodeList() {
		return nodeList;
	}

	public void setNodeList(List nodeList) {
		this.nodeList = nodeList;
	}
	
	/**
	 * 获取x轴或Y轴的节点list
	 * @param indexStr "col" 取x轴，其他取y轴
	 * @return 按轴序号分组的节点列表
	 */
	public List getAxisNodeList(String indexStr){
		
		Map nodeListMap  = new HashMap();
		NodeArrayInfo naInfo = null;
		
		String nodeSetId = null;
		List nodeAxisList = new ArrayList();
		List naList = null;
		int nodeIndex = 0;
		
		Iterator it = nodeList.iterator();
		while(it.hasNext()){
			CNodeInfo nodeInfo = (CNodeInfo) it.next();
			
			Set nodeSet = null;
			// Any value other than exactly "col", case included, selects the y set. A null
			// indexStr throws NullPointerException here.
			if(indexStr.equals("col"))
				nodeSet = nodeInfo.getxAxisSet();
			else
				nodeSet = nodeInfo.getyAxisSet();			
			
			Iterator nodeIt = nodeSet.iterator();
			while(nodeIt.hasNext()){
				nodeSetId = String.valueOf(nodeIt.next());
				
				if(nodeListMap.containsKey(nodeSetId)){
					naInfo = (NodeArrayInfo) nodeListMap.get(nodeSetId);
					naList = naInfo.getNodeList();
					naList.add(nodeInfo);
				}else{
					// The index is parsed only the first time it is seen, so each axis set element
					// must print as a decimal integer, or NumberFormatException is thrown. For
					// example, node A with x set {1, 2} and node B with {2} give group 1 -> [A]
					// and group 2 -> [A, B].
					nodeIndex = Integer.parseInt(nodeSetId);
					naInfo = new NodeArrayInfo(nodeIndex);
					naList = naInfo.getNodeList();
					naList.add(nodeInfo);
					
					nodeListMap.put(nodeSetId,naInfo);
				}
			}
			
		}
		
		Map.Entry mapEntry = null;
		// Groups come out in HashMap iteration order, not sorted by index. An empty nodeList gives
		// an empty result list.
		Iterator mit = nodeListMap.entrySet().iterator();
		while(mit.hasNext()){
			mapEntry = (Map.Entry) mit.next();
			naInfo = (NodeArrayInfo) mapEntry.getValue();
			
			nodeAxisList.add(naInfo);
		}
		
		return nodeAxisList;
	}
	
	
}
