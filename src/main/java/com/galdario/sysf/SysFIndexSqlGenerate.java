/*
 * Builds the count query, the page query and their bound parameters for a list of rows from a
 * table named by the request, with an optional FINDEXCODE filter and sort. The returned list
 * holds, in order, the count SQL, the data SQL and the parameter list, so callers must read it by
 * position.
 */
package com.galdario.sysf;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysFIndexSqlGenerate extends BaseSqlGenerate {

	@SuppressWarnings(value={"unchecked"})
	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {

		List rtl = new ArrayList();
		List Params= new ArrayList();
		@SuppressWarnings(value={"unused"})
		String start = request.getParameter("start");
				@SuppressWarnings(value={"unused"})
		String limit = request.getParameter("limit");
				String dir = "";
		String sort = "";
				if (request.getParameter("dir")!=null&&!request.getParameter("dir").equals(""))
			dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");

				if (request.getParameter("sort")!=null&&!request.getParameter("sort").equals(""))
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");

		// 排序字段与方向直接拼入SQL，只允许标识符和 asc/desc
		if (!sort.matches("\\w*"))
			sort = "";
		// The direction keeps only asc or desc, in any case; any other value becomes empty, so the
		// order by clause uses the column alone.
		if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc"))
			dir = "";
		
		BaseBO bo = new BaseBO();
		
				// SA is the alias that the select list and the order by column both use.
				String tablePre = "SA";
		
		String mtname = request.getParameter("tabCode");
		// 表名直接拼入SQL，只允许标识符
		if (mtname != null && !mtname.matches("[\\w.]+"))
			mtname = null;
		
		String sql = "select " + tablePre + ".* from " + mtname + " " + tablePre;
		sql += " where 1=1 ";

		if(request.getParameter("FINDEXCODE")!=null&&!request.getParameter("FINDEXCODE").equals("")){
			sql += " and FINDEXCODE=?";
			Params.add(request.getParameter("FINDEXCODE"));
		}
		
		// The count query wraps the filtered query before order by is added, so it shares the same
		// single parameter. For example, with FINDEXCODE set it becomes a count over (select SA.*
		// from T SA where 1=1 and FINDEXCODE=?) ct.
		String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";

		// Sorting is added only when a sort column survived the pattern check.
		if (!sort.equals(""))
			sql += "\r\n order by " + tablePre + "." + sort + " " + dir;
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		return rtl;
	}

}
