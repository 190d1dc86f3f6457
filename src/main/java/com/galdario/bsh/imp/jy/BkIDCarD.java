/*
 * Validates an identity card number through CheckIdCard, checking it against a sex code as well
 * when one is given.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.lantaria.util.CheckIdCard;

/**
 * 合法身份证
 */
public class BkIDCarD extends Formula {

	public static final String NAME = "合法身份证";
	public static final String NOTE = "@BkIDCarD(值)";

	// 身份证
	private String IDCarD;
	// 性别
	private int sex = -1;

	/**
	 * 构造方法
	 */
	public BkIDCarD(String IDCarD) {
		this.IDCarD = IDCarD;
	}

	/**
	 * 构造方法
	 */
	public BkIDCarD(String IDCarD, String Sex) {
		this.IDCarD = IDCarD;
		// Only "1" and "2" are recognised; any other value, null included, leaves sex at -1, so
		// execute uses the one-argument check.
		if ("1".equals(Sex)) {
			this.sex = 1;
		} else if ("2".equals(Sex)) {
			this.sex = 2;
		}
	}

	/**
	 * An empty string from CheckIdCard is the pass condition; any other text fails, and a null
	 * result fails too because "".equals(null) is false.
	 */
	@Override
	public Object execute() {
		String result = "";
		if (this.sex == -1) {
			result = CheckIdCard.chekIdCard(IDCarD);
		} else {
			result = CheckIdCard.chekIdCard(this.sex, IDCarD);
		}

		if ("".equals(result)) {
			return true;
		}

		return false;
	}
}
