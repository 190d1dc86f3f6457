/*
 * Front for two XML stores of cross-table logic relations, TablesLogicRelationXMLDAO and
 * ZnshTableLogicRelationXMLDAO, each reached through its own get, save and list methods. Each
 * manager builds its own pair of DAOs. TablesLogicRelationXMLDAO caches its parsed document per
 * instance, so a new manager reloads that file.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.gartanor.hrims.j52.znshfile.create.ZnshTableLogicRelationXMLDAO;

import java.util.List;

public class TablesLogicRelationManager {

	private TablesLogicRelationXMLDAO xmlDao = null;
	private ZnshTableLogicRelationXMLDAO znshxmlDao = null;

	public TablesLogicRelationManager() {
		xmlDao = new TablesLogicRelationXMLDAO();
		znshxmlDao = new ZnshTableLogicRelationXMLDAO();
	}

	public TablesLogicRelation getTablesLogicRelation(String rptID,
			String rptTableID) {
		return xmlDao.getTablesLogicRelation(rptID, rptTableID);
	}

	/**
	 * Saves are synchronized on this manager, so two saves through the same manager cannot edit
	 * the cached document and rewrite the file at once. Reads are not synchronized.
	 */
	public synchronized void saveTablesLogicRelation(
			TablesLogicRelation tablesLogicRelation) {
		xmlDao.saveTablesLogicRelaion(tablesLogicRelation);
	}

	public List getTablesLogicRelations(String rptID) {
		return xmlDao.getTablesLogicRelations(rptID);
	}
	public TablesLogicRelation getZnshTablesLogicRelation(String rptID,
			String rptTableID) {
		return znshxmlDao.getZnshTablesLogicRelation(rptID, rptTableID);
	}

	public synchronized void saveZnshTablesLogicRelation(
			TablesLogicRelation tablesLogicRelation) {
		znshxmlDao.saveZnshTablesLogicRelaion(tablesLogicRelation);
	}

	public List getZnshTablesLogicRelations(String rptID) {
		return znshxmlDao.getZnshTablesLogicRelations(rptID);
	}

	public static void main(String args[]) {
	}

}
