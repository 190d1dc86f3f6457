/*
 * Answers status questions about a report from three kinds of table: whether its navigation flag
 * for a year is "0", what its proofreading state is for a unit and date, and whether its
 * configured tables have descriptions for that unit and date. Each method runs one or two bound
 * queries through the inherited getDatabase and folds the rows into a boolean or a -1/0/1 code.
 */
package com.galdario.tb.statistic;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.util.Collection;
import java.util.Iterator;

public class DefineRptIsDoingZnsh extends BaseBO{
	private static final String DB_TABLE_NAME = "bk_tb_navi";
	private String sql = "select flag from bk_tb_navi where rptId=? and rptYear=?";

	public boolean RptIsDoingZnsh(String rptID, int data) {
		// If several rows match, the last row's flag wins; with no row the default "0" stays, so
		// the result is true.
		Collection flagcoll = getDatabase().output(sql,new String[] {rptID, data + ""});
		String rptflag = "0";
		Iterator it = flagcoll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			rptflag = (String) row.getField("flag").getValue();
		}
		return ("0".equals(rptflag)) ? true : false;
	}
	/**
	 * 0,-1,1
	 */
	public int isPassed(String rptID, int data, String unitid) {
		String R_sql="select state from proofread where rptId=? and dataDate=? and unitID=?";
		Collection flagcoll = getDatabase().output(R_sql,new String[] {rptID, data + "", unitid});
		String state="0";
		Iterator it = flagcoll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			state = (String) row.getField("state").getValue();
		}
		// State "1" maps to 1 and "-1" to -1; anything else, including no matching row, maps to 0.
		int rint=0;
		if("1".equals(state)){
			rint=1;
		}
		if("-1".equals(state)){
			rint=-1;
		}
		return rint;
	}
	/**
	 * 0,-1,1
	 */
	public int isDesc(String rptID, int data, String unitid) {
		String R_sql="select t.tableid from reportdesc t where t.rptId=? and t.descDate=? and t.unitID=?";
		Collection flagcoll = getDatabase().output(R_sql,new String[] {rptID, data + "", unitid});
		// Counts the report's configured tables whose VT is empty, null or equal to the current
		// VT.
		String R_sql_1="select t.tableid from bk_tb_config t where t.rptid=? and (t.VT='' OR t.VT IS NULL  OR t.VT=?) ";
		String vt=JGlobals.getInstance().getVT();
		Collection flagcoll_1 = getDatabase().output(R_sql_1,new String[] {rptID, vt});
		// Only counts are compared: with 3 configured tables, 0 described gives 0, 3 gives 1 and 2
		// gives -1.
		if(flagcoll.size()==0){
			return 0;
		}else if(flagcoll.size()==flagcoll_1.size()){
			return 1;
		}else{
			return -1;
		}
		
	}
}
