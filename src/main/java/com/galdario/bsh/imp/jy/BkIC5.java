/*
 * Derives an age from a birth date and a given year, then checks that the supplement equals the
 * fixed amount for that age band: 20–59 needs 100, and each later band adds 20, up to 200 from 80
 * on.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 * 参考表五：按出生日期和年份算出年龄，校验按年龄发放的补贴
 */
public class BkIC5 extends Formula {
	public static final String NAME = "参考表五";
	public static final String NOTE = "@BkIC5(出生日期,year,按年龄发放的补贴）";

	private Object birthDate;
	private int year;
	private double supplement;

	public Object value = null;

	/**
	 * 构造方法
	 */
	public BkIC5(Object birthDate, int _year, double supplement) {
		this.birthDate = birthDate;
		this.year = _year;
		this.supplement = supplement;
	}

	/**
	 * 接口实现
	 */
	@Override
	public Object execute() {

		// BkIWKAge.getDate turns the stored birthDate object into a Date before the year
		// arithmetic.
		Date csrq = BkIWKAge.getDate(birthDate);
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year. Month and day are
		// ignored, so any birth in the year 65 before year yields 65, which needs 140.
		int age = year-(csrq.getYear()+1900);
		if (age >= 20 && age <= 59) {
			if (supplement == 100) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 60 && age <= 64) {
			if (supplement == 120) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 65 && age <= 69) {
			if (supplement == 140) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 70 && age <= 74) {
			if (supplement == 160) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 75 && age <= 79) {
			if (supplement == 180) {
				return true;
			} else {
				return false;
			}
		} else if (age >= 80 && age <= 999) {
			if (supplement == 200) {
				return true;
			} else {
				return false;
			}
		}
		// Ages under 20 or above 999 fall in no band and fail.
		return false;
	}
}
