/*
 * Answers status questions about one report for one period, each method running parameterized
 * queries through the inherited getDatabase() handle with the int period bound as its decimal
 * string. The single-value lookups read every returned row and keep the last row's column, and
 * fall back to "0" when nothing matches, so duplicate rows raise no error. isDesc instead compares
 * the row counts of two queries.
 */
package com.galdario.tb.dao;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.util.Collection;
import java.util.Iterator;

public class DefineRptIsDoing extends BaseBO{
	private static final String DB_TABLE_NAME = "bk_tb_navi";
	private static final  String sql = 
		new StringBuilder("select flag from ").append(DB_TABLE_NAME).append(" where rptId=? and rptYear=?").toString();
	/***
	 * 根据bk_tb_navi表中的flag参数判断报表状态，flag为"0"或无记录时返回true
	 * @param rptID
	 * @param data
	 * @return
	 */
	public boolean RptIsDoingZnsh(String rptID,int data) {
		Collection flagcoll = this.getDatabase().output(
				sql,
				new String[] { rptID,  new StringBuffer().append(data).toString()});	
		Iterator it = flagcoll.iterator();	
		String rptflag="0";
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();		
			rptflag = (String)row.getField("flag").getValue();	
		}
		// A row whose flag is null makes this comparison fail, so the method then returns false
		// even though a row exists.
		return "0".equals(rptflag)?true:false;
	}
	
	
	public int isPassed(String rptID,int data,String unitid){
		String R_sql = "select state from proofread where rptId=? and dataDate=? and unitID=?";
		
		Collection flagcoll = this.getDatabase().output(
				R_sql,
				new String[] { rptID,  new StringBuffer().append(data).toString(),unitid});
		
		Iterator it = flagcoll.iterator();	
		String state="0";
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();		
			state = (String)row.getField("state").getValue();	
		}

		// Unlike isCollected, a null or non-numeric state is not caught here: Integer.parseInt
		// throws NumberFormatException to the caller.
		return Integer.parseInt(state);
	}
	
	public int isCollected(String rptID,int data,String unitid){
		String R_sql = "select COLLECT from proofread where rptId=? and dataDate=? and unitID=?";
		
		Collection flagcoll = this.getDatabase().output(
				R_sql,
				new String[] { rptID,  new StringBuffer().append(data).toString(),unitid});
		
		Iterator it = flagcoll.iterator();	
		String state="0";
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();		
			state = (String)row.getField("COLLECT").getValue();	
		}

		int rint=0;
		try{
			rint=Integer.parseInt(state);
		}catch (Exception e) {
			// 非数字值按0处理
		}
		
		return rint;
	}
	
	/***
	 * 用来判断当前报表的说明栏是否编写完整
	 * @param rptID
	 * @param data
	 * @return
	 */
	public int isDesc(String rptID, int data, String unitid) {
		String R_sql = "select t.tableid from reportdesc t where t.rptId=? and t.descDate=? and t.unitID=?";
		
		Collection flagcoll = this.getDatabase().output(
				R_sql,
				new String[] { rptID, new StringBuffer().append(data).toString(), unitid});
		
		// Expected descriptions are the config rows for the report whose VT is empty, null, or the
		// current global VT value.
		String R_sql_1 = "select t.tableid from bk_tb_config t where t.rptid=?  and (t.VT='' OR t.VT IS NULL  OR t.VT=?) ";
		String vt = JGlobals.getInstance().getVT();
		Collection flagcoll_1 = this.getDatabase().output(
				R_sql_1,
				new String[] { rptID, vt});
		// Only counts are compared, not which tableids match: 3 configured tables with 2
		// description rows gives -1, 3 with 3 gives 1, and no description rows gives 0 even if
		// nothing is configured.
		if (flagcoll.size() == 0)
			return 0;
		else if (flagcoll.size() == flagcoll_1.size())
			return 1;
		else
			return -1;
	}
}
