/*
 * Passes only when both dates are present and the out date is strictly later than the reference
 * date.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 * 调出本单位日期必须晚于参照日期，任一日期为空时不通过
 */
public class BkIDCBDWRQ extends Formula {
	public static final String NAME = "调出本单位日期";
	public static final String NOTE = "@BkIDCBDWRQ(值,值)";

	private Date outDate;
	private Date refDate;

	/**
	 * 构造方法
	 */
	public BkIDCBDWRQ(Date outDate, Date refDate) {
		this.outDate = outDate;
		this.refDate = refDate;

	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {

		if (outDate == null) {

			return false;
		} else {
			if (refDate != null) {
				int i = outDate.compareTo(refDate);
				// Equal dates give zero from compareTo and fail.
				if (i <= 0) {
					return false;
				} else {
					return true;
				}
			}
		}

		// Reached only when refDate is null.
		return false;

	}
}
