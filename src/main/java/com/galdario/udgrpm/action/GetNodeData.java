/*
 * Builds a row query and a matching count query over the table named by the tabCode parameter,
 * filtered by a where clause built from request parameters according to type. Names and operators
 * go through checkName and checkOperator, which throw IllegalArgumentException on anything outside
 * their patterns. Values are quote-escaped and written inline, so the returned parameter list
 * stays empty. The result holds the count SQL, the row SQL and the parameter list, in that order,
 * with both statements lowercased in full.
 */
package com.galdario.udgrpm.action;

import com.galdario.util.AgentLogger;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GetNodeData extends BaseSqlGenerate{
	@SuppressWarnings("rawtypes")
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List list = new ArrayList();
		List<Object> listParams = new ArrayList<Object>(); 
		String tabCode=request.getParameter("tabCode");
		String dir = request.getParameter("dir");
		String sort = request.getParameter("sort");
		String whereClause ="";
		if (null != dir && !"".equals(dir)) {
			dir = URLDecoder.decode(dir, "UTF-8");
		} else {
			dir = "";
		}
		
		if (null != sort && !"".equals(sort)) {
			sort = URLDecoder.decode(sort, "UTF-8");
		} else {
			sort = "";
		}
		
		// An absent or invalid tabCode throws here, before any SQL is built.
		checkName(tabCode);
		whereClause = appendWhereClause(request);
		String sql = "select * from "+tabCode+whereClause;
		if ("".equals(sort)) {
			
		}
		// Uses the same where clause as the row query, so the count covers exactly the selected
		// rows.
		String sizesql = "select count(*) as count from "+tabCode+" c_t "+whereClause;
		AgentLogger.debug(request.getRequestURI() + " sql : " + sql);
		list.add(sizesql.toLowerCase());
		list.add(sql.toLowerCase());
		list.add(listParams);
		return list;
	}

	private String appendWhereClause(HttpServletRequest request) {
		// Starting with an always-true condition lets each appended part begin with " and"; a
		// missing or unknown type leaves the table unfiltered.
		StringBuffer sb = new StringBuffer(" where 1 = 1");// 防止出错
		String type = request.getParameter("type");
		String andClause = "";
		if("simple".equals(type)){
			andClause = appendWhereClauseSimple(request);
		}else if("inner".equals(type)){
			andClause = appendWhereClauseInner(request);
		}else if("multi".equals(type)){
			andClause = appendWhereClauseMulti(request);
		}
		sb.append(andClause);
		return sb.toString();
	}

	private String appendWhereClauseSimple(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer("");
		//单词查询
		String where=request.getParameter("where");
		return appendWhereClauseBasic(where);
	}

	private String appendWhereClauseBasic(String where) {
		StringBuffer sb = new StringBuffer("");
		// An empty filter yields the always-false " and 1 = 2 ", so the query returns no rows
		// instead of the whole table.
		if(where == null || "".equals(where)){
			return " and 1 = 2 ";
		}
		String[] arr=where.split(";");
		String[] arrItem=null;
		for(int i=0;i<arr.length;i++){
			// Each item needs at least three comma-separated parts or indexing throws; e.g.
			// "divno,like,330000;name,=,x" gives " and divno like '330000' and name = 'x'".
			arrItem = arr[i].split(",");//divno,like,330000;
			sb.append(" and ").append(checkName(arrItem[0])).append(" ").append(checkOperator(arrItem[1])).append(" '").append(escapeValue(arrItem[2])).append("'");
		}
		return sb.toString();
	}
	//inner关联条件的查询
	private String appendWhereClauseInner(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer("");
		String joinField=request.getParameter("joinField");
		String innerTable=request.getParameter("innerTable");
		String innerField=request.getParameter("innerField");
		String innerWhere=request.getParameter("innerWhere");
		// All four parameters are required; if any is missing the condition becomes always false.
		if(joinField == null || "".equals(joinField)
				|| innerTable == null || "".equals(innerTable)
				|| innerField == null || "".equals(innerField)
				|| innerWhere == null || "".equals(innerWhere)){
			return " and 1 = 2 ";
		}
		sb.append(" and ");
		// E.g. joinField=ucode, innerTable=t2, innerField=ucode, innerWhere "dcode,=,33" gives "
		// and ucode in (select ucode from t2 where 1 = 1 and dcode = '33')".
		sb.append(checkName(joinField)).append(" in (select ").append(checkName(innerField));
		sb.append(" from ").append(checkName(innerTable));
		sb.append(" where 1 = 1");
		sb.append(appendWhereClauseBasic(innerWhere));
		sb.append(")");
		return sb.toString();
	}
	//混合查询
	private String appendWhereClauseMulti(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer("");
		// Both parts are ANDed, so a missing simple or inner input empties the whole result.
		sb.append(appendWhereClauseSimple(request));
		sb.append(appendWhereClauseInner(request));
		return sb.toString();
	}

	private static String checkName(String name) {
		if (name == null || !name.trim().matches("[A-Za-z_][A-Za-z0-9_$.]*")) {
			throw new IllegalArgumentException("invalid name: " + name);
		}
		return name;
	}

	private static String checkOperator(String op) {
		if (op == null || !op.trim().matches("(?i)=|<>|!=|<|>|<=|>=|like|not\\s+like")) {
			throw new IllegalArgumentException("invalid operator: " + op);
		}
		return op;
	}

	private static String escapeValue(String value) {
		// Backslashes are doubled first and quotes second, so "O'Neil" becomes "O''Neil" and the
		// quote stays inside the literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
