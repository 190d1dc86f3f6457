/*
 * Builds the paged list query for approval records from request parameters and returns it as a
 * three-element list: the count SQL, the row SQL and the positional parameter values. The record
 * table named by tabCode is joined to the person, the approval result, the approver and three
 * unit-name lookups. Optional filters add a placeholder and a value together, and sorting is added
 * only to the row query.
 */
package com.lantaria.approve;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ApproveSqlGenerate extends BaseSqlGenerate {
	

	/**
	 * get select sql
	 */
	@Override
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List  rtl=new ArrayList();
		List Params=new ArrayList();
		String start=request.getParameter("start");		
		String limit=request.getParameter("limit");
		String dir = "";
		String sort = "";
		if(request.getParameter("dir")!=null&&!request.getParameter("dir").equals("")) dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
		if(request.getParameter("sort")!=null&&!request.getParameter("sort").equals("")) sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
		// only plain column names and a sort direction may reach the order by clause
		if(!sort.matches("\\w*")) sort = "";
		if(!dir.equalsIgnoreCase("asc")&&!dir.equalsIgnoreCase("desc")) dir = "";
		
		BaseBO base=new BaseBO();
	
		String mtname=request.getParameter("tabCode");	
		String appState=request.getParameter("appstate");
		String passer=request.getParameter("passer");	
		String SYS001= request.getParameter("SYS001");
		// the table code is used as an identifier and must be a plain (optionally schema qualified) name
		if(mtname==null||!mtname.matches("\\w+(\\.\\w+)?")) throw new IllegalArgumentException("tabCode");
		// SA is the record table; its SID links to the person, and its ID links to the approval
		// result through sID.
		String sql="select SA.*,a.A0101 A0101,b.id APPID,b.APPLEVEL,b.PASSER,b.APPSTATE,b.APPTIME,b.APPREASON,c.A0101 passname,d.name nid,e.name mid,f.name kid  from "+mtname+" SA ";
		sql+=" left join RS_A01 a on a.id=SA.SID  ";
		sql+=" left join BK_RS_APPROVE_RESULT b on b.sID=SA.ID  ";
		sql+=" left join RS_A01 c on c.id=b.passer  ";
		sql+=" left join RS_UNMK d on a.nid=d.id  ";
		sql+=" left join RS_UNMK e on a.mid=e.id  ";
		sql+=" left join RS_UNMK f on a.kid=f.id  ";
		// Starting with 1=1 lets each optional filter simply append an and clause.
		sql+=" where 1=1 ";
		// Each filter appends its ? and its value in the same step, so Params matches placeholder
		// order; with SYS001 and passer given, Params is [SYS001, passer].
		if(SYS001!=null&&!"".equals(SYS001)){
			sql+=" and SA.SYS001=?";
			Params.add(SYS001);
		}
		String perId = request.getParameter("perId");
		if(perId!=null&&!"".equals(perId)){
			sql+=" and SA.SID=?";
			Params.add(perId);
		}
		if(appState!=null&&!"".equals(appState)){
			sql+=" and b.appstate=?";
			Params.add(appState);
		}
		
		if(passer!=null&&!"".equals(passer)){
			sql+=" and b.passer=?";
			Params.add(passer);
		}
		
		// The count wraps the query before the order by is appended, so it counts the same rows
		// without sorting.
		String sizesql="select count(*) as count from \r\n ("+sql+") ct";
		
		
		// The sort column is qualified with SA; an empty dir leaves the database's default
		// direction.
		if(!"".equals(sort)) sql+="\r\n order by SA."+sort+" "+dir;	
		// Callers read the result by position: count SQL, row SQL, parameters.
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}
	
	
	

}
