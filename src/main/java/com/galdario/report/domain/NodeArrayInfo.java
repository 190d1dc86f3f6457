/*
 * Pairs an axis index with the list of nodes that share it, as built by CMenuInfo.getAxisNodeList.
 */
package com.galdario.report.domain;

import java.util.ArrayList;
import java.util.List;

public class NodeArrayInfo {
	
	private List nodeList = new ArrayList();
	
	private int index;
	private String indexStr;
	
	public NodeArrayInfo(int index, String indexStr){
		this.index = index;
		this.indexStr = indexStr;
	}
	
	public NodeArrayInfo(int index){
		this.index = index;
	}

	public List getNodeList() {
		return nodeList;
	}

	public void setNodeList(List nodeList) {
		this.nodeList = nodeList;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the prefix followed by the index as decimal text. For example, prefix "col" with
	 * index 3 gives "col3".
	 */
	public String getIndexStr() {
		return indexStr + String.valueOf(index);
	}
	
	
}
