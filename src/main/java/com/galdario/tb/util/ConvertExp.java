/*
 * Rewrites cell references such as J1401001_1_1 inside an arithmetic formula into SQL subqueries,
 * then joins several formulas into one union query. convert swaps the leftmost reference for
 * getSql's subquery and recurses until none remain. convertSearchSql wraps each converted formula
 * in the item template with item numbers from 1, then fills the dialect, year and unit
 * placeholders. main prints a sample with a fixed year and unit.
 */
package com.galdario.tb.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现对公式的转换，将公式转换为JSQL,适用于一个表中的公式 例如：(J1401001_1_1/J1401001_1_2+(J1401001_1_3*J1402003_2_1)) 将转换为
 * select '#UN#' UN ,ITEMID itemrow,#EXP# #oracle_mysql# union select '#UN#' UN ,ITEMID
 * itemrow,#EXP# #oracle_mysql# union select '#UN#' UN ,ITEMID itemrow,#EXP# #oracle_mysql#
 * 
 * 
 */
public class ConvertExp {

	/**
	 * Matches J followed by word characters, then _row_column.
	 */
	private static String regexp = "J\\w+_\\d+_\\d+"; // 正则表达式 例：J1401001_1_1

	public static String convert(String exp) {

		Pattern pattern = Pattern.compile(regexp);

		Matcher m = pattern.matcher(exp);

		if (m.find()) {
			StringBuffer sb = new StringBuffer();

			String v = m.group();
			int start = m.start();

			sb.append(exp.substring(0, start));
			sb.append(getSql(v));
			sb.append(exp.substring(start + v.length()));
			// Each pass replaces one reference, so a formula with n references recurses n times.
			// The inserted subquery holds no token of this shape, so recursion ends.
			return convert(sb.toString());
		}
		return exp;
	}
	private static String itemsql = "select '#UN#' UN ,#ITEMID# itemrow,#EXP# #oracle_mysql#";
	private static String cellsql = "(select bkToNum(J#CID#) cv from #TBNM# where rowsId=#RID# and DATADATE=#YEAR# and unitid='#UN#')";
	
	public static String getSql(String cell) {
		// Example: J1401001_1_2 splits into table J1401001, row 1 and column 2, giving bkToNum(J2)
		// from J1401001 where rowsId=1. The #YEAR# and #UN# placeholders are left for the caller.
		String[] cl = cell.split("_");
		return cellsql.replaceAll("#CID#", cl[2]).replaceAll("#RID#", cl[1]).replaceAll(
				"#TBNM#", cl[0]);
	}
	
	
	public static String convertSearchSql(String[] tables,String rpyear,String unitid) {
		

		// Each row is replaced by a three-element array: item number, formula, and an X label the
		// next loop never reads.
		String[][] items = new String[tables.length][tables.length];
		for (int i = 0; i < items.length; i++) {
			String s[] = new String[3];
			s[0] = Integer.toString(i + 1);
			s[1] = tables[i];
			s[2] = "X" + i;
			items[i] = s;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			String[] s = items[i];
			if (i > 0) {
				sb.append(" union ");
			}
			// Example: two tables give "select '#UN#' UN ,1 itemrow,<sql1> #oracle_mysql# union
			// select '#UN#' UN ,2 itemrow,<sql2> #oracle_mysql#".
			sb.append(itemsql.replaceAll("#ITEMID#", s[0]).replaceAll("#EXP#",
					convert(s[1])));
		}
	
		String fsql = sb.toString();

		// Every item ends as "as cv from dual", so each formula yields one row.
		fsql = fsql.replaceAll("#oracle_mysql#", "as cv from dual");

		// quoteReplacement makes $ and backslash literal in the replacement. Single quotes in the
		// unit id are doubled because it sits inside a quoted SQL literal.
		fsql = fsql.replaceAll("#YEAR#", Matcher.quoteReplacement(rpyear)).replaceAll("#UN#",
				Matcher.quoteReplacement(unitid.replace("'", "''")));

		 
		return fsql;
	}
	
	public static void main(String[] args) {
		String exp[] = new String[3];
		exp[0] = "(J1401001_1_1/J1401001_1_2+(J1401001_1_3*J1402003_2_1))";
		exp[1] = "J1401001_1_2";
		exp[2] = "J1401001_1_2+J1401001_1_3";
		String[][] items = new String[3][3];
		for (int i = 0; i < items.length; i++) {
			String s[] = new String[3];
			s[0] = Integer.toString(i + 1);
			s[1] = exp[i];
			s[2] = "X" + i;
			items[i] = s;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			String[] s = items[i];
			if (i > 0) {
				sb.append(" union ");
			}
			sb.append(itemsql.replaceAll("#ITEMID#", s[0]).replaceAll("#EXP#",
					convert(s[1])));
		}

		String fsql = sb.toString();

		// The sample uses "from dual" without the cv alias.
		fsql = fsql.replaceAll("#oracle_mysql#", "from dual");

		fsql = fsql.replaceAll("#YEAR#", "2014").replaceAll("#UN#", "070000");

		System.out.println(fsql);


	}

}
