/*
 * Builds report MN01's table MN01001 through the report service S, then calculates, writes and
 * drills it through A. The setup saves two persons as unit 001's middle data for 2025 and adds a
 * column filter, two row nodes and two column nodes. @After removes the middle rows, the table's
 * data, and its M_RPT_CFG and M_RPT_NODE settings, so each test builds from none. A table with no
 * settings answers {success:false}.
 */
package com.galdario.middle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Report table MN01001 is calculated from unit 001's middle tables (rows: all / aged 50 or more; columns: count of
 * persons, sum of ages), written into its data table, and a cell drilled into its persons.
 */
public class MRPTCALServiceActionTest {
	private static final String A = "/MRPTCALServiceAction.do";
	private static final String S = "/MRPTServiceAction.do";

	@After
	public void clear() throws Exception {
		for (String t : new String[] { "M_N01", "M_N02", "MN01001" })
			WebTestHelper.exec("delete from " + t + " where " + ("MN01001".equals(t) ? "UNITID" : "UNID") + "='001'");
		WebTestHelper.exec("delete from M_RPT_CFG where RPTABLEID='MN01001'");
		WebTestHelper.exec("delete from M_RPT_NODE where RPTABLEID='MN01001'");
	}

	private static void node(String tp, String seq, String... more) throws Exception {
		// The 14 fixed strings are seven name/value pairs; more is appended after them, so it must
		// also hold pairs.
		String[] p = new String[14 + more.length];
		String[] fixed = { "method", "saveNodeCfg", "rpcode", "MN01", "rptableid", "MN01001", "tp", tp, "seqnum", seq, "id",
				"MNT_" + tp + seq, "cal_decimalnum", "0" };
		System.arraycopy(fixed, 0, p, 0, 14);
		System.arraycopy(more, 0, p, 14, more.length);
		WebTestHelper.post(S, p);
	}

	private static void setUp() throws Exception {
		// The birth dates are written in two formats, 1980.05.01 and 19700101, and both must be
		// read.
		WebTestHelper.post("/MiddleServiceAction.do", "method", "saveData", "RPT", "2025", "UNID", "001", "MTP", "N", "RPTID", "MN01",
				"defaultLine", "0", "values", "{\"P_0\":{\"RC_1_2\":\"示范事业单位\"},\"PSTART_2\":0,\"P_2\":{"
						+ "\"R_1\":{\"C_1\":\"赵六\",\"C_2\":\"110101198005010011\",\"C_3\":\"1980.05.01\"},"
						+ "\"R_2\":{\"C_1\":\"钱七\",\"C_2\":\"110101197001010022\",\"C_3\":\"19700101\"}}}");
		// The column filter keeps only middle rows that have N0201 filled.
		WebTestHelper.post(S, "method", "saveZKCfg", "rpcode", "MN01", "rptableid", "MN01001", "rc_type", "COL", "filtersave",
				"M_N02.N0201 is not null");
		node("ROWNODE", "1", "filtersave", "1=1");
		// Row 2 keeps persons aged 50 or more.
		node("ROWNODE", "2", "filtersave", "M_N02.N0206_1>=50");
		node("COLNODE", "1", "cal_type", "COUNT", "cal_formula", "M_N02.N0201");
		node("COLNODE", "2", "cal_type", "SUM", "cal_formula", "M_N02.N0206_1");
	}

	@Test
	public void aTableIsCalculatedFromTheMiddleTablesAndWritten() throws Exception {
		setUp();
		String r = WebTestHelper.get(A, "method", "loadMiddleDataService", "rptid", "MN01", "tableid", "MN01001", "unitid", "001",
				"nowyear", "2025");
		// In 2025 the two persons are 45 and 55, so row 1 gives J1 2 and J2 100 (45+55), and row 2
		// gives only the 55-year-old: J1 1, J2 55.
		assertTrue(r, r.contains("\"J1\":\"2\",\"J2\":\"100\",\"ROWSID\":\"1\"") && r.contains("\"J1\":\"1\",\"J2\":\"55\",\"ROWSID\":\"2\""));

		String out = WebTestHelper.get(A, "method", "calMiddle2TbService", "rptid", "MN01", "unitids", "001", "tables", "MN01001",
				"nowyear", "2025", "ReportingPeriodStart", "2025-01-01", "ReportingPeriodEnd", "2025-12-31");
		assertTrue(out, out.contains("本次计算完成"));
		// Each written row reads "ROWSID J1 J2", and the rows are joined by commas in ROWSID
		// order.
		assertEquals("1 2 100,2 1 55", WebTestHelper.value("select group_concat(concat_ws(' ',ROWSID,J1,J2) order by ROWSID) from MN01001 where UNITID='001' and DATADATE='2025'"));
	}

	@Test
	public void aCellIsDrilledIntoItsPersons() throws Exception {
		setUp();
		// sheet cell column 2, row 4 = table row 2 (aged 50 or more), column 1 (count)
		String page = WebTestHelper.get(A, "method", "goMiddleDrill", "rptid", "MN01", "tableid", "MN01001", "unitid", "001",
				"nowyear", "2025", "col1", "2", "row1", "4");
		assertTrue(page, page.contains("<td>M_N02</td>") && page.contains("id=\"sqlsessionid\">"));
		String outside = WebTestHelper.get(A, "method", "goMiddleDrill", "rptid", "MN01", "tableid", "MN01001", "unitid", "001",
				"nowyear", "2025", "col1", "9", "row1", "9");
		assertTrue(outside, outside.contains("未配置取数关系,不支持反查!"));
	}

	@Test
	public void aTableWithoutSettingsIsNotCalculated() throws Exception {
		// J1601001 was given no nodes or filters.
		assertEquals("{success:false}", WebTestHelper.get(A, "method", "loadMiddleDataService", "rptid", "J1601", "tableid", "J1601001",
				"unitid", "001", "nowyear", "2025").trim());
	}
}
