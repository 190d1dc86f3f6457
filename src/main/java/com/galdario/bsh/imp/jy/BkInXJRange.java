/*
 * Checks whether an integer lies between columns 5 and 7, inclusive, of the row in BkInRange.data
 * whose code matches. For code "0201" those bounds are 39 and 65, so 50 passes and 30 fails.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

public class BkInXJRange extends Formula {
	public static final String NAME = "薪级有效范围";
	public static final String NOTE = "@BkInXJRange(岗位等级,薪级)";

	private String postLevel;
	private int salary;

	public Object value = null;

	public BkInXJRange(Object postLevelValue, Object salaryValue) {
		postLevel = postLevelValue == null ? "" : postLevelValue.toString();
		// The value must parse as an int, so a decimal such as "12.5" throws
		// NumberFormatException.
		salary = Integer.parseInt(salaryValue == null ? "0" : salaryValue.toString());
	}

	@Override
	public Object execute() {
		// 计算有效范围
		for (String[] data : BkInRange.data) {
			if (data[2].equals(postLevel)) { // 确定取值范围
				int min = Integer.parseInt(data[5]);
				int max = Integer.parseInt(data[7]);
				if (salary >= min && salary <= max) {
					return true;
				}
			}
		}
		return false;
	}

}
