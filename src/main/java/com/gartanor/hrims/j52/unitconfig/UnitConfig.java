/*
 * Produces a random decimal number string whose upper bound is built from the current calendar
 * date.
 */
package com.gartanor.hrims.j52.unitconfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class UnitConfig {

	public String getRandomUnit() {
		// 获取一个系统日期
		Calendar c = GregorianCalendar.getInstance();
		// 基础为是系统年月日的结合
		String rID = c.get(Calendar.YEAR) + "" + c.get(Calendar.MONTH) + ""
				+ c.get(Calendar.DATE);
		// 以该数为上限生成一个随机数
		Random random = new Random();
		// The bound is the year, the zero-based month and the day joined without padding. For a
		// four-digit year that is at most eight digits, so it fits in an int.
		int intUnit = random.nextInt(Integer.parseInt(rID));
		// 如果生成的随机数小于10000就舍弃，重新生成一次
		if (intUnit < 10000) {
			// The redraw happens only once, and its result, from 0 to 2147482, may itself be below
			// 10000.
			intUnit = random.nextInt(2147483);
		}
		return new StringBuffer(String.valueOf(intUnit)).toString();
	}
	/**
	 * 测试方法
	 * @param args
	 */
	public static void main(String[] args) {
		UnitConfig u = new UnitConfig();
		System.err.println(u.getRandomUnit());
	}
}
