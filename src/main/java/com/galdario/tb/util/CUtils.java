/*
 * Rounds a double to a fixed count of decimals by formatting it with DecimalFormat and parsing the
 * text back; main prints sample results.
 */
package com.galdario.tb.util;

import java.text.DecimalFormat;

public class CUtils {
	/**
	 * 按DecimalFormat保留len位小数，NaN或无穷大返回0
	 * @param x 原值
	 * @param len 位数
	 * @return
	 */
	public static double ROUND(double x, int len) {
		if (Double.isNaN(x)) {
			return 0;
		} else if (Double.isInfinite(x)) {
			return 0;
		}
		// Example: len 2 builds the pattern #0.00, so 4.123 becomes 4.12; len 0 or negative builds
		// #, giving a whole number. DecimalFormat rounds half-even by default.
		String fs = len > 0 ? "#0." : "#";
		for (int i = 0; i < len; i++) {
			fs += "0";
		}
		DecimalFormat zdecimalFormat = new DecimalFormat(fs);

		double value = 0;
		try {
			// If parsing the formatted text fails, the stack trace is printed and 0 is returned.
			value = Double.parseDouble(zdecimalFormat.format(x));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 单元测试
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{
		System.out.println(4.123);
		System.out.println(ROUND(4.123, 2));
		System.out.println(ROUND(4.123, 3));
		System.out.println(ROUND(4.123, 0));
		
		System.out.println(true);
		
		String cellVal="测试(啊";
		cellVal = cellVal.replaceAll("\\(", "（").replaceAll("\\)", "）");
		System.out.println(cellVal);
		
		
	}
}
