/*
 * Checks a quota against the amount set for a service-length band: 1–9 needs 50, 10–19 needs 100,
 * 20–29 needs 150 and 30–100 needs 200.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 参考表四：按工龄校验A2026的金额
 */
public class BkIC4 extends Formula {
	public static final String NAME = "参考表四";
	public static final String NOTE = "@BkIC4(工龄,A2026）";

	private double age;
	private double quota;

	public Object value = null;

	/**
	 * 构造方法
	 */
	public BkIC4(double age, double quota) {
		this.age = age;
		this.quota = quota;
	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {
		if (age >= 1 && age <= 9) {
			if (quota == 50) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 10 && age <= 19) {
			if (quota == 100) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 20 && age <= 29) {
			if (quota == 150) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 30 && age <= 100) {
			if (quota == 200) {
				return true;
			} else {
				return false;
			}
		}
		// Values below 1 or above 100, and values between bands such as 9.5, fall through and
		// fail.
		return false;
	}
}
