/*
 * Reads report cell values and validation scripts from the local database, and writes coloured
 * HTML progress lines to a PrintWriter. getParamNames pulls tokens shaped like name_row_col out of
 * a formula script. getParamValues splits each token on underscores and loads the value for that
 * row and column through StatisticCell. getErrorColorList collects the scripts that apply to one
 * table and hands them to ErrorsColorInit. Each output helper flushes right after printing, so a
 * streamed page shows progress as it happens.
 */
package com.galdario.tb.formula.dao;

import com.galdario.tb.statistic.StatisticCell;
import com.galdario.tb.statistic.errorscolor.ErrorsColorInit;
import com.altedor.base.BaseBO;
import com.altedor.software.database.local.LocalDataBaseFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogicRelationDao {

	public static String VALID_TYPE_ROW = "row";

	public static String VALID_TYPE_COL = "col";

	public static String VALID_TYPE_BOTH = "both";

	public static String VALID_TYPE_TABLES = "tables";

	/**
	 * ALLVALID is -1, so it stays distinct from the 1/0 pair used by VALID and NOTVALID.
	 */
	public static int VALID = 1;

	public static int NOTVALID = 0;

	public static int ALLVALID = -1;

	public static String getCellValue(String unitId, String rptId,
			String tableId, String rowId, String colId, int year) {
		// The cell's value is cast to String, so a non-String value throws ClassCastException
		// here.
		StatisticCell cell = new StatisticCell(rptId, tableId, rowId, colId,
				unitId, year);
		return (String) cell.getValue();
	}

	/**
	 * Unions scripts from single-table rules (same unit, year and table) with multi-table rules
	 * whose RPTTABLES contains tableId. UNION drops duplicate scripts. Any exception returns null
	 * before coloring.
	 */
	public List getErrorColorList(String unitId, String tableId, int year) {
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList errorscriptList = new ArrayList();
		try {
			StringBuffer sbSql = null;
			LocalDataBaseFactory factory = (LocalDataBaseFactory) BaseBO
					.getInstance().getDatabase();
			conn = factory.getConnection();
			sbSql = new StringBuffer("select t.SCRIPT from bk_tb_tableproofread t where t.UNITID=?");
			// The int year is concatenated into the SQL, while the string arguments are bound as
			// parameters.
			sbSql.append(" and t.DATADATE=" + year);
			sbSql.append(" and t.TABLEID=?");
			sbSql.append(" union ");
			sbSql.append(" select t1.SCRIPT from bk_tb_tablesproofread t1 where t1.UNITID=?");
			sbSql.append(" and t1.DATADATE=" + year);
			sbSql.append(" and t1.RPTTABLES like ? ");

			st = conn.prepareStatement(sbSql.toString());
			st.setString(1, unitId);
			st.setString(2, tableId);
			st.setString(3, unitId);
			// The LIKE pattern is a plain substring test, so tableId "T1" also matches a RPTTABLES
			// value containing "T10".
			st.setString(4, "%" + tableId + "%");
			rs = st.executeQuery();
			while (rs.next()) {
				errorscriptList.add(rs.getString("script"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (conn != null) {
					conn.close();
				}
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Runs only after the finally block has closed the result set, statement and connection.
		ErrorsColorInit colorinit = new ErrorsColorInit(tableId);
		return colorinit.ErrorsColorAddList(errorscriptList, null);
	}

	/**
	 * For a name such as "X_3_5", row "3" and column "5" are read from the given tableID; the
	 * prefix is ignored. A name with fewer than three underscore parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map getParamValues(List paramNames, String unitID,
			String rptID, String tableID, int year) {
		Map values = new HashMap();
		Iterator paramNameIt = paramNames.iterator();
		while (paramNameIt.hasNext()) {
			String paramName = (String) paramNameIt.next();
			String[] info = paramName.split("_");
			String value = getCellValue(unitID, rptID, tableID, info[1],
					info[2], year);
			values.put(paramName, value);

		}
		return values;

	}

	public static List getParamNames(String script) {
		List params = new ArrayList();
		// Matches are returned in script order with duplicates kept; for example,
		// "A_1_2+B_3_4>A_1_2" yields A_1_2, B_3_4, A_1_2.
		String regexp = "\\w+_\\d+_\\d+";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(script);
		while (matcher.find()) {
			String paramName = matcher.group();
			params.add(paramName);
		}
		return params;

	}

	public static List getParamNames(String script, String regexp) {
		List params = new ArrayList();
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(script);
		while (matcher.find()) {
			String paramName = matcher.group();
			params.add(paramName);
		}
		return params;

	}

	public static void outPrintln(PrintWriter out, String message) {
		// The appended <br/> puts each message on its own line in the HTML page.
		out.println(message + "<br/>");
		out.flush();
	}

	public static void outPrint(PrintWriter out, String message) {
		out.println(message);
		out.flush();
	}

	public static void outPrintlnErr(PrintWriter out, String message) {
		// Red text followed by a line break.
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT>" + "<br/>");
		out.flush();
	}

	public static void outPrintlnErr(PrintWriter out, String message,
			String script, String msg, String deptid, String rptId, int year,
			String mtype) {
		// Prints the message followed by a red asterisk, with no line break tag.
		out.println(message + "<FONT  COLOR=\"#FF0066\">*</FONT>");
		out.flush();
	}

	public static void outPrintErr(PrintWriter out, String message,
			String script, String msg, String deptid, String rptId, int year,
			String mtype) {
		// Outputs only the red asterisk; the message is not printed.
		out.println("<FONT  COLOR=\"#FF0066\">*</FONT>");
		out.flush();
	}

	public static void outPrintErr(PrintWriter out, String message) {
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT>");
		out.flush();
	}

	public static void outPrintlnSuc(PrintWriter out, String message) {
		// Green text followed by a line break.
		out.println("<FONT  COLOR=\"#00dd00\">" + message + "</FONT>"
				+ "<br/>");
		out.flush();
	}

	public static void outPrintSuc(PrintWriter out, String message) {
		out.println("<FONT  COLOR=\"#00dd00\">" + message + "</FONT>");
		out.flush();
	}

	public static void outPrintscroll(PrintWriter out) {
		// Scrolls the browser far down so the newest streamed output stays visible.
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		out.flush();
	}

}
