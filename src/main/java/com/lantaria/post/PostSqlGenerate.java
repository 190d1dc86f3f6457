/*
 * Builds the SQL for the duty selection search from request parameters. The sort, dir and tabCode
 * values are checked against patterns before they are placed in SQL text, and the SID prefix goes
 * in as a bound parameter. The caller gets a list in fixed order: count SQL, data SQL, parameter
 * list.
 */
package com.lantaria.post;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 职务选择查询时SQL生成和根据条件进行查询
 *
 */
public class PostSqlGenerate extends BaseSqlGenerate {

	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = "";
		String sort = "";
		if (request.getParameter("dir") != null && !request.getParameter("dir").equals(""))
			dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
		if (request.getParameter("sort") != null && !request.getParameter("sort").equals(""))
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");

		BaseBO bo = new BaseBO();
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		// only plain identifiers and sort directions go into the SQL text
		if (!sort.matches("\\w*"))
			sort = "";
		if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc"))
			dir = "";
		if (mtname != null && !mtname.matches("[\\w.]+"))
			mtname = "";
		String sql = "select " + tablePre + ".* from " + mtname + " " + tablePre;
		sql = sql + " where 1=1 ";
		// Example: SID "0101" adds "and SID like ?" with the parameter "0101%", so all SIDs
		// starting with 0101 match. With no SID, "1=2" makes the query return no rows.
		if (request.getParameter("SID") != null && !request.getParameter("SID").equals("")) {
			sql = sql + " and SID like ?";
			Params.add(request.getParameter("SID") + "%");
		} else {
			sql = sql + "and 1=2 ";
		}

		// The count query wraps the unsorted statement, so the order clause added next never
		// reaches the count.
		String sizesql = "select count(*) as count from " + "\r\n" + " (" + sql + ") ct";
		if (!sort.equals(""))
			sql = sql + "\r\n" + " order by " + tablePre + "." + sort + " " + dir;
		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);
		/* sizesql,sql,params */
		return rtl;
	}

}
