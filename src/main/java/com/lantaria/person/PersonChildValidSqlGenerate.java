/*
 * Builds the count SQL, page SQL and bind parameters for one person's sub-table rows with a given
 * DATAVALID value, returned as a three-item list in that order.
 */
package com.lantaria.person;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PersonChildValidSqlGenerate extends BaseSqlGenerate{
	/**
	 * 构造Sql
	 */
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();
		
		String rstart=request.getParameter("start");
		String rlimit=request.getParameter("limit");
		String dir = "";
		String sort = "";
		if(request.getParameter("dir")!=null&&!request.getParameter("dir").equals(""))
			dir = URLDecoder.decode( request.getParameter("dir") , "UTF-8");
		if((request.getParameter("sort")!=null&&!request.getParameter("sort").equals("")))
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
		//只允许升序或降序以及字段名
		if(!dir.matches("(?i)asc|desc|"))
			dir = "";
		if(!sort.matches("\\w*"))
			sort = "";
		BaseBO bo = new BaseBO();
		String sql = null;
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		//表名只允许字段名字符
		if(mtname != null && !mtname.matches("\\w+")){
			throw new IllegalArgumentException("tabCode");
		}
		
		sql = "select "+tablePre+".* from "+mtname+" "+tablePre+"";
		// Only SA.* is selected, so the join to RS_A01 adds no columns to the result.
		sql+=" left join RS_A01 a on a.ID=SA.SID ";
		sql += " where 1=1 ";
		sql+="and "+tablePre+".datavalid=? ";
		String dataValid=request.getParameter("DATAVALID");
		// The DATAVALID value is added first to match the first placeholder; an absent parameter
		// binds null.
		Params.add(dataValid);
		
			//判断选择的人员信息
		String perId = request.getParameter("perId");
		if(perId != null && !"".equals(perId)){
			sql += " and SA.SID=?";
			Params.add(perId);
		}else{
			sql += " and 1 < 1 ";
		}
		
		String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
		if (!sort.equals(""))
			sql += "\r\n order by "+tablePre+"."+sort+" "+dir;
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}
}
