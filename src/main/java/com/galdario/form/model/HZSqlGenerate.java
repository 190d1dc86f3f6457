/*
 * Turns an HTTP request into a parameterised query. The sqlKey parameter picks one fixed statement
 * from a static map. Each quoted @name@ placeholder in that statement becomes a bind marker whose
 * value is the request parameter of the same name. The result also carries a count query that
 * wraps the chosen statement.
 */
package com.galdario.form.model;

import com.galdario.util.AgentLogger;
import com.altedor.base.BaseSqlGenerate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class HZSqlGenerate extends BaseSqlGenerate {

	private static Map<String, String> sqlMap = new HashMap<String, String>();
	
	static {
		sqlMap.put("hz_manager", "select * from bk_sys_r_manage");
		sqlMap.put("hz_manager_byType", "select * from bk_sys_r_manage where rtype like CONCAT('@rtype@','%') ");
		sqlMap.put("xjxzqh_manager_byType", "select * from PC_JC_ADDV_X where substr(id, 0, 6) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xzqh_manager_byType", "select * from PC_JC_ADDV_X where id like CONCAT('@addvcd@','%') ");
		sqlMap.put("xzqh_manager_byType0", "select * from PC_JC_ADDV_X");
		sqlMap.put("xzqh_manager_byType2", "select * from PC_JC_ADDV_X where substr(id, 0, 2) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xzqh_manager_byType4", "select * from PC_JC_ADDV_X where substr(id, 0, 4) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xzqh_manager_byType6", "select * from PC_JC_ADDV_X where substr(id, 0, 6) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xzqh_manager_byType9", "select * from PC_JC_ADDV_X where substr(id, 0, 9) like CONCAT('@addvcd@','%') ");
		// This key was already put above, so this put replaces that entry and the map keeps this
		// PC_JC_ADDV statement for it.
		sqlMap.put("xjxzqh_manager_byType", "select * from PC_JC_ADDV where addvcd like concat('@addvcd@','%') ");
		sqlMap.put("xjxzqh_manager_byType0", "select * from PC_JC_ADDV");
		sqlMap.put("xjxzqh_manager_byType2", "select * from PC_JC_ADDV where substr(addvcd, 0, 2) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xjxzqh_manager_byType4", "select * from PC_JC_ADDV where substr(addvcd, 0, 4) like CONCAT('@addvcd@','%') ");
		sqlMap.put("xjxzqh_manager_byType6", "select * from PC_JC_ADDV where substr(addvcd, 0, 6) like CONCAT('@addvcd@','%') ");
	}
	
	/**
	 * 根据请求参数 sqlKey 选取预置SQL，并将其中的 @参数名@ 占位符替换为绑定参数，参数值取自同名请求参数。
	 * 返回列表依次为：计数SQL、查询SQL、参数列表。
	 */
	@Override
	public List buildQueryCaseString(HttpServletRequest request) throws UnsupportedEncodingException {
		String sqlKey = request.getParameter("sqlKey");
		
		List listParams = new ArrayList();
		// A missing or blank sqlKey, and likewise a key not in the map, stops the request with a
		// RuntimeException before any SQL is built.
		if (StringUtils.isBlank(sqlKey)) {
			throw new RuntimeException("参数不足");
		}
		String sql = sqlMap.get(sqlKey);
		if (StringUtils.isBlank(sql)) {
			throw new RuntimeException("sql不存在");
		}
		
		// Group 1 captures the name between the @ signs, e.g. rtype from '@rtype@'; the
		// surrounding character classes only let a match spread over word and space characters.
		Pattern p = Pattern.compile("[\\w|\\s]*@(\\w*)@[\\w|\\s]*");
		Matcher m = p.matcher(sql);
		// The matcher walks the original statement text, so rewriting sql inside the loop does not
		// change which placeholders are found.
		while (m.find()) {
			String key = m.group(1);
			String value = request.getParameter(key);
			// Every placeholder needs a non-blank request value; one missing value rejects the
			// whole query instead of running it with a null bind.
			if (StringUtils.isBlank(value)) {
				throw new RuntimeException("缺少参数值");
			}
			
			// 占位符位于SQL字符串常量内，整个常量替换为绑定参数
			sql = sql.replace("'@" + key + "@'", "?");
			// Parameters are appended in placeholder order, which matches the order of the ?
			// markers, e.g. rtype=A gives like CONCAT(?,'%') with [A].
			listParams.add(value);
		}
		
		// Wrapping the finished query as a derived table aliased ct lets the same bind list serve
		// both the row count and the page query.
		String sizesql=  new StringBuilder("select count(*) as count from (").append(sql).append(") ct").toString();

		AgentLogger.debug(request.getRequestURI() + " sql : " + sql);

		List list = new ArrayList();
		list.add(sizesql);
		list.add(sql);
		list.add(listParams);

		return list;
	}

	
}
