/*
 * Drives the collect action over HTTP against the test units TbDb inserts. The chosen sub-units
 * are first saved for TB9. A first handler call then puts the units and tables in the session, and
 * a second call sums them into TB9's J1601001 rows for 2025. Results are read straight from the
 * database, and each test's rows, including the cross-table formula and its results, are deleted
 * after it.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** Collecting: a unit's report becomes the sum of the chosen sub-units' reports, and its state says so. */
public class CollectServiceActionTest {
	/**
	 * Every request in this class goes to this path; the method parameter picks the handler.
	 */
	private static final String P = "/CollectServiceAction.do";

	/**
	 * Runs after each test, so a failed assertion still leaves no TB9 rows, formula TB9F or
	 * cross-table results for the next test.
	 */
	@After
	public void clean() throws Exception {
		TbDb.clean();
		WebTestHelper.exec("delete from BK_TB_TABLESLOGICRELATION where FORMULAID='TB9F'");
		WebTestHelper.exec("delete from BK_TB_TABLESPROOFREAD where UNITID like 'TB9%'");
	}

	/**
	 * Reads one cell of TB9's own 2025 sum: col is appended to J, so "2" selects J2, and row is
	 * matched against ROWSID.
	 */
	private static String cell(String row, String col) throws Exception {
		return WebTestHelper.value("select J" + col + " from J1601001 where UNITID='TB9' and DATADATE='2025' and ROWSID=?", row);
	}

	@Test
	public void theChosenSubUnitsAreAddedUpIntoTheUnit() throws Exception {
		// TB9 starts at 100 in every cell, so the later 9, 2, 4 and 3 show that collecting
		// overwrites the unit's rows instead of adding to them.
		TbDb.units(new double[] { 100, 100, 100, 100 }, new double[] { 4, 2, 1, 1 }, new double[] { 5, 0, 3, 2 });
		assertEquals("{success:'true'}", WebTestHelper.post(P, "method", "saveSelUnits", "AD_UN_CODE", "TB9",
				"AD_DATADATE", "2025", "AD_RPTID", "J1601", "selunits", "TB9001,TB9002").trim());
		assertEquals("{\"selunits\":\"TB9001,TB9002\"}", WebTestHelper.post(P, "method", "getSelUnits", "AD_UN_CODE", "TB9",
				"AD_DATADATE", "2025", "AD_RPTID", "J1601").trim());
		// the first step keeps the units and tables to collect in the session (its page is a JSP)
		WebTestHelper.post(P, "method", "Collect1Handler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025");
		String out = WebTestHelper.post(P, "method", "CollectHandler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025",
				"unit", "TB9001", "unit", "TB9002", "table", "J1601001");
		assertTrue(out, out.contains("综合汇总完成"));
		// Row 1 J1 is TB9001's 4 plus TB9002's 5 = 9; likewise row 1 J2 is 2 + 0, row 2 J1 is 1 +
		// 3 and row 2 J2 is 1 + 2.
		assertEquals(9.0, Double.parseDouble(cell("1", "1")), 0);
		assertEquals(2.0, Double.parseDouble(cell("1", "2")), 0);
		assertEquals(4.0, Double.parseDouble(cell("2", "1")), 0);
		assertEquals(3.0, Double.parseDouble(cell("2", "2")), 0);
		JSONObject info = JSONObject.fromObject(WebTestHelper.post(P, "method", "CollectInfo", "RPTID", "J1601", "UNITID",
				"TB9", "DATADATE", "2025").trim());
		assertEquals("1", info.getString("COLLECT"));
	}

	@Test
	public void aUnitNotChosenForTheReportIsLeftOut() throws Exception {
		TbDb.units(new double[] { 0, 0, 0, 0 }, new double[] { 4, 2, 1, 1 }, new double[] { 5, 0, 3, 2 });
		WebTestHelper.post(P, "method", "saveSelUnits", "AD_UN_CODE", "TB9", "AD_DATADATE", "2025", "AD_RPTID", "J1601",
				"selunits", "TB9002");
		WebTestHelper.post(P, "method", "Collect1Handler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025");
		// TB9001 is still posted as a unit, but only TB9002 was saved as chosen, so the sums below
		// are TB9002's alone: 5 and 3.
		WebTestHelper.post(P, "method", "CollectHandler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025", "unit",
				"TB9001", "unit", "TB9002", "table", "J1601001");
		assertEquals(5.0, Double.parseDouble(cell("1", "1")), 0);
		assertEquals(3.0, Double.parseDouble(cell("2", "1")), 0);
	}

	@Test
	public void collectingWithNoUnitChosenAsksForOne() throws Exception {
		// With no arrays only the three units are inserted, without report rows, and no sub-units
		// are saved or posted.
		TbDb.units();
		WebTestHelper.post(P, "method", "Collect1Handler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025");
		String out = WebTestHelper.post(P, "method", "CollectHandler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025");
		assertTrue(out, out.contains("请选择汇总单位"));
	}

	@Test
	public void aFailedCrossTableCheckIsReportedAsFailed() throws Exception {
		TbDb.units(new double[] { 0, 0, 0, 0 }, new double[] { 4, 2, 1, 1 }, new double[] { 5, 0, 3, 2 });
		// A cross-table formula over J1601 requiring row 1 column 1 to be no more than row 1
		// column 2.
		WebTestHelper.exec("insert into BK_TB_TABLESLOGICRELATION (FORMULAID, RPTID, RPTTABLES, SCRIPT, VALID, MTYPE)"
				+ " values ('TB9F', 'J1601', 'J1601001', 'J1601001_1_1<=J1601001_1_2', 1, 'M')");
		WebTestHelper.post(P, "method", "saveSelUnits", "AD_UN_CODE", "TB9", "AD_DATADATE", "2025", "AD_RPTID", "J1601",
				"selunits", "TB9001,TB9002");
		WebTestHelper.post(P, "method", "Collect1Handler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025");
		String out = WebTestHelper.post(P, "method", "CollectHandler", "UNITID", "TB9", "RPTID", "J1601", "DATADATE", "2025",
				"unit", "TB9001", "unit", "TB9002", "table", "J1601001");
		// the sum's row 1 (9, 2) fails the cross-table formula, the table's own checks pass
		assertTrue(out, out.contains(">检测到【表间】未通过!"));
	}
}
