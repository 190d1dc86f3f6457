/*
 * Builds, from request parameters, the queries for one person's rows in a sub-table, returned as a
 * list of the count SQL, the page SQL and the bind parameters, in that order. The sort column is
 * kept only if it is word characters, the direction only if it is asc or desc, and the table code
 * must be word characters.
 */
package com.lantaria.person;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.util.NrpUtils;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 人员信息子集Sql生成类
 *
 */
public class PersonChildSqlGenerate extends BaseSqlGenerate{
	/**
	 * 构造Sql
	 */
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();
		
		String rstart=request.getParameter("start");
		String rlimit=request.getParameter("limit");
		String valid=request.getParameter("valid");
		String dir = "";
		String sort = "";
		if(request.getParameter("dir")!=null&&!request.getParameter("dir").equals("")){
			// A direction configured in the BK_SYS_CONFIG dictionary under the table code takes
			// precedence over the request's dir and is used as is; the request value applies only
			// when no entry exists.
			String dirval=DictionaryInstanse.getName("BK_SYS_CONFIG", request.getParameter("tabCode"));
			if(dirval!=null&&!"".equals(dirval.trim())){
				dir = dirval;
			}else{
				dir = URLDecoder.decode( request.getParameter("dir") , "UTF-8");
				//只允许升序或降序
				if(!dir.matches("(?i)asc|desc")){
					dir = "";
				}
			}
		} 
		if((request.getParameter("sort")!=null&&!request.getParameter("sort").equals(""))){
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
			//排序字段只允许字段名
			if(!sort.matches("\\w+")){
				sort = "";
			}
		} 

		BaseBO bo = new BaseBO();
		String sql = null;
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		//表名只允许字段名字符
		if(mtname != null && !mtname.matches("\\w+")){
			throw new IllegalArgumentException("tabCode");
		}
		String perId = request.getParameter("perId");
		String sizesql = "";

		// RS_A01 rows are matched by their own ID; every other table is matched through its SID
		// column.
		if(mtname.equals("RS_A01")){
			sql = "select "+tablePre+".* from "+mtname+" "+tablePre+" where 1=1 ";
			//判断选择的人员信息
			if(perId != null && !"".equals(perId)){
				sql += " and SA.ID=?";
				Params.add(perId);
			}else{
				// With no person id the always-false condition keeps the SQL valid but returns no
				// rows.
				sql += " and 1 < 1 ";
			}
			sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
			if (!sort.equals(""))
				sql += "\r\n order by "+tablePre+"."+sort+" "+dir;
			rtl.add(sizesql);
			rtl.add(sql);
			rtl.add(Params);
			return rtl;
		}else{
			sql = "select "+tablePre+".* from "+mtname+" "+tablePre+"";
			sql += "  where 1=1 ";
	
				//判断选择的人员信息
			if(perId != null && !"".equals(perId)){
				sql += " and SA.SID=?";
				Params.add(perId);
			}else{
				sql += " and 1 < 1 ";
			}
			
			// valid=true limits rows to SYS001=1, the flag PersonSortService sets on each person's
			// last sorted row, but only for tables listed by NrpUtils.getSubTables().
			if("true".equalsIgnoreCase(valid)){
				if(NrpUtils.getSubTables().get(mtname.toUpperCase())!=null){
					sql += " and SA.SYS001=1";
				}
			}
		}
		// The count is built before ORDER BY is appended, so the wrapped count query never carries
		// a sort.
		sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
		if (!sort.equals(""))
			sql += "\r\n order by "+tablePre+"."+sort+" "+dir;
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}
}
