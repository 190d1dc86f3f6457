/*
 * Duplicate check. Execute counts the rows in the named table whose column equals the given value,
 * and returns true when the count is above zero. The table and column names are spliced into the
 * SQL text, while the value is passed as a bind parameter. A null value or null names give false
 * without any query.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;
import com.altedor.base.BaseBO;

/**
 * 功能：重复性验证
 * 
 * 函数描述TIN(表名，列名，值)
 * 
 */
public class TIN extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "TIN";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@TIN(指标所属表,指标,指标值)";

	private String tablename = "";
	private String cellname = "";
	private String cellvalue = "";

	/**
	 * 环境变量
	 */
	public TIN(String _tablename, String _cellname, String _value) {

		tablename = _tablename;
		cellname = _cellname;
		cellvalue = _value;

	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {
		if (cellvalue == null) {
			return false;
		}
		// 表名和列名直接拼入SQL，只允许合法标识符
		if (tablename == null || cellname == null
				|| !tablename.matches("[\\w.]+") || !cellname.matches("\\w+")) {
			return false;
		}

		BaseBO bo = new BaseBO();
		String sql = "select count(*) count from " + tablename + " t where t."
				+ cellname + "=?";
		long size = bo.getSize(sql, new String[] { cellvalue.toString() });

		return (size > 0);

	}

}
