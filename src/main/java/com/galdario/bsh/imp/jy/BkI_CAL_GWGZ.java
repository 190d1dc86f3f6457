/*
 * Looks up a job grade in the rows of BkInRange.data. It returns the integer in column 4 of the
 * first row whose column 2 matches, or 0 when no row matches.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkI_CAL_GWGZ extends Formula {
	public BkI_CAL_GWGZ(Object _jobGrade) {
		// A null grade becomes an empty string, so it matches only a row whose column 2 is empty.
		this.jobGrade = _jobGrade == null ? "" : _jobGrade.toString();
	}

	public Object value = null;
	private String jobGrade;
	public static final String NAME = "岗位工资";
	public static final String NOTE = "@BkIGWGZ(岗位等级)";

	@Override
	public Object execute() {
		for (String[] item : BkInRange.data) {
			if (item[2].equals(jobGrade)) {
				// Column 4 must hold integer text, otherwise parseInt throws.
				return Integer.parseInt(item[4]);
			}
		}
		return 0;// 如果没找到  就为0   首先判断岗位等级是否在岗位工资表里面  如果不存在 不报错  岗位工资为0
	}
}
