/*
 * Builds the SQL and bind values for a sortable listing of proofreading error messages for one
 * unit, data date and report. buildQueryCaseString reads the request parameters and picks one of
 * two query templates, depending on whether a TABLEID is given. It returns a three-item list: a
 * row-count query, the same query with an ORDER BY appended, and the ordered bind values. Both
 * templates union rows from a multi-table proofread source, matched by a LIKE on RPTID, with rows
 * from a single-table source, matched exactly, and tag each row with a literal TYPE.
 */
package com.galdario.tb.model;

import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class AllErrorSqlGenerate extends BaseSqlGenerate {

	
	/**
	 * Union of the 'tables' source, where RPTID matches a LIKE pattern, and the 'table' source,
	 * where RPTID must be equal; the outer alias te lets the ORDER BY name a column of either
	 * branch. Its six placeholders are unit, date, pattern, unit, date and report id.
	 */
	private String AllErrorsql="select * from ("+
		" select distinct BK_TB_TABLESPROOFREAD.MSGTEXT MSGTEXT,BK_TB_TABLESLOGICRELATION.SCRIPTTEXT SCRIPTTEXT, "+ 
		" BK_TB_TABLESPROOFREAD.SCRIPT SCRIPT,BK_TB_TABLESPROOFREAD.RPTID RPTID, BK_TB_TABLESPROOFREAD.UNITID UNITID, BK_TB_TABLESPROOFREAD.DATADATE DATADATE,'tables' TYPE,BK_TB_TABLESPROOFREAD.MTYPE from BK_TB_TABLESPROOFREAD left join BK_TB_TABLESLOGICRELATION on "+
	" BK_TB_TABLESPROOFREAD.FORMULAID= BK_TB_TABLESLOGICRELATION.FORMULAID "+
	" where BK_TB_TABLESPROOFREAD.UNITID = ? and BK_TB_TABLESPROOFREAD.DATADATE = ? and BK_TB_TABLESPROOFREAD.RPTID like ? "+
	" union "+
	" select distinct BK_TB_TABLEPROOFREAD.MSGTEXT MSGTEXT,BK_TB_TABLELOGICRELATION.SCRIPTTEXT SCRIPTTEXT, "+
	" BK_TB_TABLEPROOFREAD.SCRIPT SCRIPT,BK_TB_TABLEPROOFREAD.RPTID RPTID, "+
	" BK_TB_TABLEPROOFREAD.UNITID UNITID,  BK_TB_TABLEPROOFREAD.DATADATE DATADATE,'table' TYPE,BK_TB_TABLEPROOFREAD.MTYPE from BK_TB_TABLEPROOFREAD left join BK_TB_TABLELOGICRELATION on "+
	" BK_TB_TABLEPROOFREAD.FORMULAID= BK_TB_TABLELOGICRELATION.FORMULAID  "+
  " where BK_TB_TABLEPROOFREAD.UNITID = ? and BK_TB_TABLEPROOFREAD.DATADATE =? and  BK_TB_TABLEPROOFREAD.RPTID = ?  "+
  ") te";
	
	/**
	 * Same shape as AllErrorsql with one extra filter per branch, so it takes eight placeholders.
	 * The 'tables' branch keeps rows whose RPTTABLES text contains the table id anywhere, while
	 * the 'table' branch requires TABLEID to be equal.
	 */
	private String AllTableErrorsql="select * from ("+
		" select distinct BK_TB_TABLESPROOFREAD.MSGTEXT MSGTEXT,BK_TB_TABLESLOGICRELATION.SCRIPTTEXT SCRIPTTEXT, "+ 
		" BK_TB_TABLESPROOFREAD.SCRIPT SCRIPT,BK_TB_TABLESPROOFREAD.RPTID RPTID, BK_TB_TABLESPROOFREAD.UNITID UNITID, BK_TB_TABLESPROOFREAD.DATADATE DATADATE,'tables' TYPE,BK_TB_TABLESPROOFREAD.MTYPE from BK_TB_TABLESPROOFREAD left join BK_TB_TABLESLOGICRELATION on "+
	" BK_TB_TABLESPROOFREAD.FORMULAID= BK_TB_TABLESLOGICRELATION.FORMULAID "+
	" where BK_TB_TABLESPROOFREAD.UNITID = ? and BK_TB_TABLESPROOFREAD.DATADATE = ? and BK_TB_TABLESPROOFREAD.RPTID like ? and BK_TB_TABLESPROOFREAD.RPTTABLES like CONCAT('%',?,'%')"+
	" union "+
	" select distinct BK_TB_TABLEPROOFREAD.MSGTEXT MSGTEXT,BK_TB_TABLELOGICRELATION.SCRIPTTEXT SCRIPTTEXT, "+
	" BK_TB_TABLEPROOFREAD.SCRIPT SCRIPT,BK_TB_TABLEPROOFREAD.RPTID RPTID, "+
	" BK_TB_TABLEPROOFREAD.UNITID UNITID,  BK_TB_TABLEPROOFREAD.DATADATE DATADATE,'table' TYPE,BK_TB_TABLEPROOFREAD.MTYPE from BK_TB_TABLEPROOFREAD left join BK_TB_TABLELOGICRELATION on "+
	" BK_TB_TABLEPROOFREAD.FORMULAID= BK_TB_TABLELOGICRELATION.FORMULAID  "+
  " where BK_TB_TABLEPROOFREAD.UNITID = ? and BK_TB_TABLEPROOFREAD.DATADATE =? and  BK_TB_TABLEPROOFREAD.RPTID = ? and BK_TB_TABLEPROOFREAD.TABLEID=? "+
  ") te";

	/**
	 * The returned list is positional: index 0 holds the count SQL, index 1 the ordered SQL and
	 * index 2 the bind values. One list of values fits both statements because the count query
	 * only wraps the same text.
	 */
	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl_paging = new ArrayList();
		List rtl_paging_Params = new ArrayList();
		
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String rank = request.getParameter("rank");
		
		String dir = "ASC";
		String sort = "MSGTEXT";
		

		// dir and sort arrive URL-encoded and are decoded as UTF-8, which declares
		// UnsupportedEncodingException; missing or empty values keep the defaults ASC and MSGTEXT.
		if (request.getParameter("dir") != null
				&& !request.getParameter("dir").equals("")) {
			dir = java.net.URLDecoder.decode(request.getParameter("dir"),
					"UTF-8");
		}

		if (request.getParameter("sort") != null
				&& !request.getParameter("sort").equals("")) {
			sort = java.net.URLDecoder.decode(request.getParameter("sort"),
					"UTF-8");
		}
		
		// only plain column names and sort directions go into the ORDER BY clause
		if (!sort.matches("\\w+")) {
			sort = "MSGTEXT";
		}
		// Example: sort "MSGTEXT desc" fails the word-character test and falls back to MSGTEXT,
		// while dir "desc" passes the case-insensitive check and is appended as given.
		if (!"ASC".equalsIgnoreCase(dir) && !"DESC".equalsIgnoreCase(dir)) {
			dir = "ASC";
		}
		
		String year=request.getParameter("DATADATE");
		String rptid=request.getParameter("RPTID");
		String unitid=request.getParameter("UNITID");
		String tableid=request.getParameter("TABLEID");
		
		String sql = "";
		String sizesql="";
		
		// A missing or empty TABLEID selects the six-parameter template; any other value selects
		// the eight-parameter one.
		if(null==tableid  || "".equals(tableid)){
			sizesql="select count(*) as count from \r\n ("+this.AllErrorsql+") ct";
			
			sql =this.AllErrorsql+" order by te."+sort+" "+dir;
			// Bind order must follow placeholder order: the first branch's unit, date and RPTID
			// pattern, then the second branch's unit, date and exact RPTID. For RPTID "R01" the
			// pattern is "%R01%".
			rtl_paging_Params.add(unitid);
			rtl_paging_Params.add(year);
			rtl_paging_Params.add("%"+rptid+"%");
			rtl_paging_Params.add(unitid);
			rtl_paging_Params.add(year);
			rtl_paging_Params.add(rptid);
		}else{
			sizesql="select count(*) as count from \r\n ("+this.AllTableErrorsql+") ct";
			sql =this.AllTableErrorsql+" order by te."+sort+" "+dir;
			// Here the table id follows each branch's three values, matching the RPTTABLES and
			// TABLEID placeholders that end each WHERE clause.
			rtl_paging_Params.add(unitid);
			rtl_paging_Params.add(year);
			rtl_paging_Params.add("%"+rptid+"%");
			rtl_paging_Params.add(tableid);
			rtl_paging_Params.add(unitid);
			rtl_paging_Params.add(year);
			rtl_paging_Params.add(rptid);
			rtl_paging_Params.add(tableid);
			
		}
		
		rtl_paging.add(sizesql);
		rtl_paging.add(sql);
		rtl_paging.add(rtl_paging_Params);
		
		
		return rtl_paging;
	}
}
