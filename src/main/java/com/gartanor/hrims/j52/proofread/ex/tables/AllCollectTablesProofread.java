/*
 * Runs the cross-table check for one table of one unit and records the outcome, and separately
 * lists a report's units. executeTablesProofread wraps the cell-reading MyTablesProofread in
 * DBMyTablesProofread, so the check also stores a pass/fail state. It then hands the error list to
 * ProoeadTableSErrorsList for storage.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.gartanor.hrims.j52.statistic.prooeadlist.ProoeadTableSErrorsList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllCollectTablesProofread {
	private BaseBO bo = new BaseBO();

	public AllCollectTablesProofread() {
	}


	public void executeTablesProofread(String table_id, String unitId,
			String rpt_id, int year,String showrowarray, String unit_flag2) {
		List tableList = null;
		TablesProofreadExSupport tempPti = new MyTablesProofread();

		TablesProofreadExSupport myP = tempPti;

		myP = new DBMyTablesProofread(tempPti);

		// check accepts an array, but only this one table is passed; DBMyTablesProofread records
		// state for the first entry only.
		String[] rptTables = {table_id };

		try {
			tableList = myP.check(unitId, rpt_id, rptTables, year,showrowarray,unit_flag2);
			ProoeadTableSErrorsList.UpdateTablesErrorsList(tableList, unitId,
					rpt_id,table_id,year,showrowarray,unit_flag2);
		} catch (TablesProofreadExEx e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns unit IDs mapped to names for the report, leaving out type 1 units; the LinkedHashMap
	 * keeps the unitID order of the query.
	 */
	public Map getAllcollectUnits(String rptID){
		Map units = new LinkedHashMap();
		String sql = "SELECT unitID, name FROM JHUnit where rptID = ? and type!=1 ORDER BY unitID  ";
		String[] values = {rptID};
		for(Iterator iterRow = bo.getDatabase().output(sql, values).iterator();iterRow.hasNext();){
			DBRow row = (DBRow) iterRow.next();
			String unitId = (String)row.getField("unitID").getValue();
			String name = (String)row.getField("name").getValue();
			units.put(unitId,name);
		}
		return units;
	}
	public static void main(String[] argv){
		AllCollectTablesProofread allCollect = new AllCollectTablesProofread();
		String rptID = "J3301";
		allCollect.getAllcollectUnits(rptID);
		
	}

}
