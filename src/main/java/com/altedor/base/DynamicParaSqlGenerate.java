/*
 * Builds a filtered grid query from request parameters: selected fields, a table, a JSON list of
 * where conditions and a sort. Each condition becomes a "?" placeholder, and its value is
 * converted according to the column type in the table's metadata and carried in the parameter list
 * rather than in the SQL text. It returns the same three-element list as BaseSqlGenerate: count
 * SQL, data SQL and parameters.
 */
package com.altedor.base;

import com.galdario.target.model.TargetDAOByMetaData;
import com.galdario.target.util.TargetException;
import com.galdario.util.Calhelper;
import com.galdario.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DynamicParaSqlGenerate extends BaseSqlGenerate {
	@Override
	public List buildQueryCaseString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		List list = new ArrayList();
		List params = new ArrayList();

		request.getParameter("start");
		request.getParameter("limit");
		String dir = "";
		String sort = "";
		if ((request.getParameter("dir") != null)
				&& (!request.getParameter("dir").equals(""))) {
			dir = URLDecoder.decode(request.getParameter("dir"), "UTF-8");
		}

		if ((request.getParameter("sort") != null)
				&& (!request.getParameter("sort").equals(""))) {
			sort = URLDecoder.decode(request.getParameter("sort"), "UTF-8");
		}
		String tabCode = request.getParameter("tabCode");
		String where = request.getParameter("where");
		request.getParameter("subWhere");
		request.getParameter("addvcd");
		String fields = request.getParameter("fields");
		// A missing, empty or literal "null" fields parameter selects all columns.
		fields = (fields != null && !"".equals(fields) && !"null"
				.equals(fields)) ? fields : "*";
		// Table name and fields are concatenated into the SQL, so they must be plain identifiers,
		// e.g. "ID, NAME" or a.b; a dotted table name fails here, unlike in BaseSqlGenerate.
		if (tabCode == null || !tabCode.matches("\\w+")
				|| !fields.matches("\\*|[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			throw new IllegalArgumentException("invalid query parameters");
		}

		StringBuffer sql = new StringBuffer();
		// "where 1 = 1" lets every condition be appended the same way, as " and ...".
		sql.append("select " + fields + " from " + tabCode + " where 1 = 1 ");
		TargetDAOByMetaData dao = new TargetDAOByMetaData();
		Hashtable h = null;
		try {
			// The metadata maps upper-cased column names to type names; on TargetException h stays
			// null.
			h = dao.GetAllUpdateByMetaData(tabCode);
		} catch (TargetException e) {
			e.printStackTrace();
		}
		Map map = getWhereClause(tabCode, where, h);
		String whereClause = null;
		if (map != null) {
			whereClause = map.get("sql").toString();
			List values = (List) map.get("values");
			params.addAll(values);
		} else {
			whereClause = "";
		}
		sql.append(whereClause);
		List lstSubWhere=new ArrayList();
		// 子查询
		if (lstSubWhere != null && lstSubWhere.size()>0) {
			try {
				int lastUnderLine = tabCode.lastIndexOf("_");
				tabCode = tabCode.substring(0, lastUnderLine) + "_0";
				Hashtable hMain = null;
				h = dao.GetAllUpdateByMetaData(tabCode);
				hMain = h;
				h.putAll(hMain);
			} catch (TargetException e) {
				e.printStackTrace();
			}
			map = getSubWhereClause(tabCode, lstSubWhere, h);
			String subWhereClause = null;
			if (map != null) {
				subWhereClause = map.get("sql").toString();
				List values = (List) map.get("values");
				params.addAll(values);
			} else {
				subWhereClause = "";
			}
			sql.append(subWhereClause);
		}
		if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")) {
			dir = "";
		}
		// An empty sort does not match the pattern, so no order by is added; dir has already been
		// reduced to asc, desc or empty.
		if (sort.matches("[\\w.]+")) {
			sql.append(" order by " + sort + " " + dir);
		}
		// Unlike BaseSqlGenerate, the count query wraps the ordered SQL.
		String sizesql = "select count(*) as count from (" + sql + ") ct";

		list.add(sizesql);
		list.add(sql.toString());
		list.add(params);
		return list;
	}

	/**
	 * Parses condition as a JSON array of objects with key, an optional op (default "=") and
	 * value; e.g. [{"key":"name","op":"like","value":"%a%"}] yields " and NAME like ? " with
	 * values ["%a%"].
	 */
	private Map getWhereClause(String tabCode, String condition, Hashtable h) {
		if (condition == null || "".equals(condition.trim()))
			return null;
		Map map = new HashMap();
		StringBuffer where = new StringBuffer();
		if (condition != null && !"".equals(condition)
				&& !"null".equals(condition)) {
			List list = JsonUtil.getListMap4Json(condition);
			List values = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				Map items = (Map) list.get(i);
				String key = items.get("key").toString().toUpperCase();
				String op = items.get("op") == null ? "=" : items.get("op")
						.toString();
				String value = items.get("value").toString();
				// Keys are upper-cased before the lookup, so the metadata must be keyed in upper
				// case.
				String type = h.get(key).toString();
				// The operator is checked after trimming and lower-casing but is appended as
				// given, so " LIKE " passes.
				if (!op.trim().toLowerCase().matches("=|<>|!=|<|>|<=|>=|like|not like")) {
					throw new IllegalArgumentException("invalid operator");
				}
				where.append(" and ").append(key).append(" ").append(op)
						.append(" ? ");
				// DATE columns expect yyyy-MM-dd text and are bound as java.sql.Date; other types
				// are bound as strings.
				if ("DATE".equals(type)) {
					values.add(new java.sql.Date(Calhelper.CovertStringToDate(
							value, "yyyy-MM-dd").getTime()));
				} else {
					values.add(value);
				}
			}
			map.put("sql", where);
			map.put("values", values);
			return map;
		}
		// The literal string "null" also yields no clause.
		return null;
	}

	/**
	 * For each item, appends " and id in (select id from <tabCode> where KEYop ? )" and adds the
	 * value in placeholder order.
	 */
	private Map getSubWhereClause(String tabCode, List list, Hashtable h) {

		Map map = new HashMap();
		StringBuffer where = new StringBuffer("");
		List values = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Map items = (Map) list.get(i);
			String key = items.get("key").toString().toUpperCase();
			String op = items.get("op") == null ? "=" : items.get("op")
					.toString();
			String value = items.get("value").toString();
			String type = h.get(key).toString();
			where.append(" and id in (select id from ").append(tabCode).append(
					" where ").append(key).append(op).append(" ? ")
					.append(")");
			if ("DATE".equals(type)) {
				values.add(new java.sql.Date(Calhelper.CovertStringToDate(
						value, "yyyy-MM-dd").getTime()));
			} else {
				values.add(value);
			}
		}
		map.put("sql", where);
		map.put("values", values);
		return map;
	}

	public static void main(String args[]) {
	}

}
