/*
 * Assembles a count query and a data query over the table named by tabCode, aliased SA, restricted
 * to one CAT_CODE and optionally ordered, and returns them with the bind values. The sort and dir
 * values are URL-decoded as UTF-8 and then checked before they go into the SQL text.
 */
package com.galdario.sal.cy.model;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CYVarSqlGenerate extends BaseSqlGenerate {

	@Override
	@SuppressWarnings("unchecked")
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List rtl = new ArrayList();
		List Params = new ArrayList();
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = "";
		String sort = "";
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
		// only plain identifiers and sort directions are put into the SQL text
		if (!sort.matches("\\w*")) { sort = ""; }
		if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")) { dir = ""; }

		BaseBO bo = new BaseBO();

		String tablePre = "SA";

		String mtname = request.getParameter("tabCode");
		if (mtname != null && !mtname.matches("[\\w.]+")) { mtname = ""; }

		String sql = "select " + tablePre + ".* from " + mtname + " " + tablePre;
		sql += " where 1=1 ";
	    // For CAT_CODE=A and tabCode=T, the data query reads "select SA.* from T SA where 1=1  and
	    // CAT_CODE=?" with parameters [A]. Without CAT_CODE, no rows can match.
	    if (request.getParameter("CAT_CODE")!=null && !request.getParameter("CAT_CODE").equals("")) {
	    	sql += " and CAT_CODE=?";
	    	Params.add(request.getParameter("CAT_CODE"));
	    }else{
	    	sql += "and 1=2 ";
	    }
	    String sizesql = "select count(*) as count from \r\n (" + sql + ") ct";
		
		// An empty sort adds no order by, even when dir is set.
		if (!sort.equals("")) { sql += "\r\n order by " + tablePre + "." + sort + " " + dir; }

		rtl.add(sizesql);
		rtl.add(sql);
		rtl.add(Params);

		return rtl;
	}

}
