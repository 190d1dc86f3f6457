/*
 * Serializable holder for one report table's cross-table logic formulas: report ID, table ID and a
 * list of items. The list starts empty, and the setter stores the caller's list reference as
 * given, so later changes to that list show here.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TablesLogicRelation implements Serializable {

	public TablesLogicRelation() {
	}

	private String rptID = null;

	private String rptTableID = null;

	private List tablesLogicRelationItems = new ArrayList();

	public String getRptID() {
		return rptID;
	}

	public void setRptID(String rptID) {
		this.rptID = rptID;
	}

	public String getRptTableID() {
		return rptTableID;
	}

	public void setRptTableID(String rptTableID) {
		this.rptTableID = rptTableID;
	}

	public List getTablesLogicRelationItems() {
		return tablesLogicRelationItems;
	}

	public void setTablesLogicRelationItems(List tablesLogicRelationItems) {
		this.tablesLogicRelationItems = tablesLogicRelationItems;
	}
}
