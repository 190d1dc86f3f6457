/*
 * Serializable holder for one report table's relation set: report and table IDs, a description,
 * and two raw lists. The proofreader casts the row list's elements to RowLogicRelationItem and the
 * column list's to ColLogicRelationItem while iterating, so other element types fail there.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表间逻辑关系
 */
public class TableLogicRelation implements Serializable{
	private String rptID;//报表编号
	private String rptTableID;//报表表格编号
	private String description;//关系描述
	
	private List rowLogicRelationItems;//行间逻辑关系
	private List colLogicRelationItems;//列间逻辑关系
	
	
	/**
	 * Starts both lists empty, so the getters return a list until a setter replaces it; rowCheck
	 * and colCheck iterate the lists without null checks.
	 */
	public TableLogicRelation()
	{
		rowLogicRelationItems= new ArrayList();
		colLogicRelationItems= new ArrayList();
	}
	
	public List getColLogicRelationItems()
	{
		return colLogicRelationItems;
	}
	
	public void setColLogicRelationItems(List colLogicRelationItems)
	{
		this.colLogicRelationItems=colLogicRelationItems;
	}
			
	public List getRowLogicRelationItems()
	{
		return rowLogicRelationItems;
	}
	
	public void setRowLogicRelationItems(List rowLogicRelationItems)
	{
		this.rowLogicRelationItems=rowLogicRelationItems;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRptTableID() {
		return rptTableID;
	}

	public void setRptTableID(String rptTableID) {
		this.rptTableID = rptTableID;
	}

	public String getRptID() {
		return rptID;
	}

	public void setRptID(String rptID) {
		this.rptID = rptID;
	}

}
