/*
 * Builds a row query, a matching count query and their bind parameters for one table named by the
 * tabCode parameter, filtered by SID and optionally sorted by a request-given column and
 * direction.
 */
package com.lantaria.unit;

import com.altedor.base.BaseBO;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * SQL生成器
 *
 */
public class UnitSqlGenerate extends BaseSqlGenerate{

	/**
	 * Returns a three-element list in fixed order: count SQL, row SQL, then the parameter list.
	 */
	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		List result = new ArrayList();
		List params = new ArrayList();
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String dir = "";
		String sort = "";
		// A dir that decodes to anything other than ASC or DESC in any case is blanked, so the
		// order by then uses the database's default direction.
		if( request.getParameter("dir")!=null &&!request.getParameter("dir").equals("")){
			dir = URLDecoder.decode(request.getParameter("dir"),"UTF-8");
			// 排序方向只允许 ASC / DESC
			if(!"ASC".equalsIgnoreCase(dir) && !"DESC".equalsIgnoreCase(dir)){
				dir = "";
			}
		}
		// Decoding runs before stripping, so encoded characters are removed too; for example
		// "a%20b" decodes to "a b" and is reduced to "ab".
		if( request.getParameter("sort")!=null &&!request.getParameter("sort").equals("")){
			sort = URLDecoder.decode(request.getParameter("sort"),"UTF-8");
			// 排序字段只保留标识符字符
			sort = sort.replaceAll("[^\\w]", "");
		}
		BaseBO bo = new BaseBO();
		String tablePre = "SA";
		String mtname = request.getParameter("tabCode");
		// 表名只保留标识符字符
		if(mtname != null){
			mtname = mtname.replaceAll("[^\\w.]", "");
		}
		// The alias SA prefixes both the selected columns and the sort column.
		String sql = "select "+tablePre+".* from "+mtname+" "+tablePre;
		sql += " where 1=1 ";
		if(request.getParameter("SID")!=null && !request.getParameter("SID").equals("")){
			sql += " and SID=?";
			params.add(request.getParameter("SID"));
		}else{
			// Without an SID, 1=2 makes both queries match no rows instead of the whole table.
			sql+="and 1=2 ";
		}
		// The count wraps the query before any order by is appended, so it keeps the SID filter
		// and placeholder but has no sorting.
		String sizesql = "select count(*) as count from \r\n (" +sql+") ct";
		if (!sort.equals(""))
			sql +="\r\n order by "+tablePre+"."+sort+" "+ dir;
		result.add(sizesql);
		result.add(sql);
		result.add(params);
		return result;
	}
}
