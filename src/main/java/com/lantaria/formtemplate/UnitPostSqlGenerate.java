/*
 * Builds paged query SQL for one person's rows in the table named by the tabCode request
 * parameter, and returns a list holding the count SQL, the data SQL and the bind values, in that
 * order. The sort column and direction come from the request only when they pass word-character or
 * asc/desc checks, and a configured direction for the table code takes precedence over the
 * request's. RS_A01 rows are matched on SA.ID and rows of every other table on SA.SID.
 */
package com.lantaria.formtemplate;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.util.NrpUtils;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UnitPostSqlGenerate extends BaseSqlGenerate{

	@SuppressWarnings("rawtypes")
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List rtl=new ArrayList();
		List Params=new ArrayList();
		String start=request.getParameter("start");
		String pagesize=request.getParameter("limit");
		String valid = request.getParameter("valid");
		String dir ="";
		String sort ="";
		if (request.getParameter("dir") != null
				&& !request.getParameter("dir").equals("")) {
			
				// A non-blank BK_SYS_CONFIG entry for the table code is used as the direction as
				// it stands, and the request's dir is then ignored.
				String dirval=DictionaryInstanse.getName("BK_SYS_CONFIG",request.getParameter("tabCode"));
				if(dirval!=null&&!"".equals(dirval.trim())){
					dir=dirval;
				}else{ 
					dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
					if(!dir.matches("(?i)asc|desc"))
						dir = "";
				}
			
		}
		if (request.getParameter("sort") != null
				&& !request.getParameter("sort").equals("")) {
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
			if(!sort.matches("\\w+"))
				sort = "";
		}
		BaseBO bo = new BaseBO();
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		// The table name is concatenated into the SQL, so it must consist of word characters only.
		if(mtname != null && !mtname.matches("\\w+")){
			throw new IllegalArgumentException("tabCode");
		}
		String perId=request.getParameter("perId");
		boolean isFilter=Boolean.valueOf(request.getParameter("isFilter"));

		String sql = "", sizesql = "";
		if(mtname.equals("RS_A01"))
		{
			sql = "select "+tablePre+".* from "+ mtname+" "+tablePre+" where 1=1 ";
			if(perId!=null&&!"".equals(perId)){
				sql+=" and SA.ID=?";
				Params.add(perId);
			}else{
				// With no perId, the predicate 1 < 1 is false, so both queries return no rows.
				sql+=" and 1 < 1 "; 
			}
			// The count query wraps the filtered query before any ORDER BY is added.
			sizesql = "select count(*) as count from \r\n (" + sql	+ ") ct";
			if(!"".equals(sort))
				sql += "\r\n order by " + tablePre	+ "." + sort + " " + dir;
			rtl.add(sizesql);
			rtl.add(sql);
			rtl.add(Params);
			return rtl;
		}
		sql = "select "+tablePre+".* from "+mtname + " "+tablePre ;
		sql+="  where 1=1 ";
		if(perId!=null&&!"".equals(perId)){
			sql+=" and SA.SID=?";
			Params.add(perId);
		}else{
			sql+=" and 1 < 1 ";
		}
		if(isFilter)
			sql+=" and SA.A0255='1' ";
		else
			sql+=" and 1 = 1 ";
		
		if("true".equalsIgnoreCase(valid)){
			if(NrpUtils.getSubTables().get(mtname.toUpperCase())!=null){
				sql+=" and SA.SYS001=1";
			}
		}
		sizesql = "select count(*) as count from \r\n (" + sql	+ ") ct";
		String sortSql=request.getParameter("sortSql");
		// A whole clause such as " order by SA.A0201 desc, SA.ID" is appended only if it matches
		// this pattern, and it then replaces sort and dir.
		if(sortSql!=null&&sortSql.matches("(?i)\\s*order\\s+by\\s+[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*\\s*"))
		{
			sql+=sortSql;
		}else if(!"".equals(sort)){
			sql += "\r\n order by " + tablePre	+ "." + sort + " " + dir;
		}
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}

}
