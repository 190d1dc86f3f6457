/*
 * Checks that a count does not exceed ten percent, rounded up, of the sum of two other counts.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 教师（护士）提高10%工资：人数不能超过前两项之和的10%（向上取整）
 */
public class BkIC6 extends Formula {
	public static final String NAME = "教师（护士）提高10%工资";
	public static final String NOTE = "@BkIC6(A2011,A2012,A2111）";

	private double headcountA;
	private double headcountB;
	private double teacherCount;

	public Object value = null;

	/**
	 * 构造方法
	 */
	public BkIC6(double headcountA, double headcountB, double teacherCount) {
		this.headcountA = headcountA;
		this.headcountB = headcountB;
		this.teacherCount = teacherCount;
	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		// For example, 23 + 12 = 35 gives 3.5, rounded up to 4, so a count of 4 passes and 5
		// fails; totals of zero allow only counts of zero or less.
		if (teacherCount <= Math.ceil((headcountA + headcountB) * 0.1)) {
			return true;
		} else {
			return false;
		}
	}
}
