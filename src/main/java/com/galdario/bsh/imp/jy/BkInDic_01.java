/*
 * Returns true when the job grade equals column 2 of any row in BkInRange.data, the same column
 * BkI_CAL_GWGZ matches on. A null grade is compared as an empty string.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkInDic_01 extends Formula {
	public BkInDic_01(Object _jobGrade) {
		this.jobGrade = _jobGrade == null ? "" : _jobGrade.toString();
	}

	private String jobGrade;
	public static final String NAME = "在字典范围";
	public static final String NOTE = "@BkInDic_01(岗位等级)";

	@Override
	public Object execute() {
		for (String[] item : BkInRange.data) {
			if (item[2].equals(jobGrade))
				return true;
		}
		return false;
	}
}
