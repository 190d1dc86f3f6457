/*
 * Builds, from request parameters, a count statement, a row statement and their bind values for
 * the table named by tabCode, limited to one TMPID and optionally ordered by a checked column.
 */
package com.galdario.sal.tmp.model;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SalTmpVarSqlGenerate extends BaseSqlGenerate{


	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl=new ArrayList();
		List Params=new ArrayList();
		
		
		String start=request.getParameter("start");
		String limit=request.getParameter("limit");
		String dir="";
		String sort="";
		if(request.getParameter("dir")!=null && !request.getParameter("dir").equals("")){
		   dir=URLDecoder.decode(request.getParameter("dir"), "utf-8");
		}
		if(request.getParameter("sort")!=null && !request.getParameter("sort").equals("")){
		   sort=URLDecoder.decode(request.getParameter("sort"), "utf-8");
		}
		// only plain column names and sort directions may reach the order by clause
		if(!sort.matches("[A-Za-z0-9_]*")){
		   sort="";
		}
		if(!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")){
		   dir="";
		}
		BaseBO basebo =new BaseBO();
		String tablePre="SA";
		String mtname=request.getParameter("tabCode");
		// the table name is written into the statement, so it must be a plain identifier
		if(mtname!=null && !mtname.matches("[A-Za-z0-9_.]+")){
		   mtname=null;
		}
		String sql="select "+ tablePre +".* from "+ mtname + " "+tablePre;
		// Starting with "where 1=1" lets the TMPID filter be added with a plain "and".
		sql=sql + " where 1=1 ";
		
		if(request.getParameter("TMPID")!= null && !request.getParameter("TMPID").equals("")){
			sql=sql+" and TMPID=?";
			  Params.add(request.getParameter("TMPID"));
		}else{
			// A missing or empty TMPID adds "1=2", so both statements match nothing.
			sql=sql+"and 1=2 ";
		}


		
		// Built before ordering is appended, so the count query carries no order by clause.
		String sizesql="select count(*) as count from \r\n ("+sql+") ct";
		if(!sort.equals("")){
		   // Sort "CODE" with dir "asc" gives "order by SA.CODE asc"; the SA alias keeps the
		   // column tied to the one table.
		   sql=sql+"\r\n order by "+tablePre+"."+sort+" "+dir;
		}
		// Items are added as count SQL, row SQL, then parameters.
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}
	
}
