/*
 * Posts to the data action to save and load J1601002 cells, to run J1601001's own formulas, and to
 * compute rows from formulas. It also fills J1601001 from the seeded NRP table and runs the
 * reasonableness check. Units come from TbDb, formulas a test inserts are removed after it or in
 * its own finally block, and results are read back through load or direct queries.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** Filling a report table: cells saved and read back, and the table's own formulas checked on them. */
public class TBDataServiceActionTest {
	private static final String P = "/TBDataServiceAction.do";

	@After
	public void clean() throws Exception {
		TbDb.clean();
		WebTestHelper.exec("delete from BK_TB_TABLELOGICRELATION where FORMULAID in ('TB9E', 'TB9F')");
	}

	/**
	 * Reads a unit's 2025 rows of J1601002; totalPorperty holds the row count and data holds the
	 * rows.
	 */
	private static JSONObject load(String unit) throws Exception {
		return JSONObject.fromObject(WebTestHelper.post(P, "method", "loaddataService", "TABLEYEAR", "2025", "TABLEID",
				"J1601002", "UNITID", unit).trim());
	}

	@Test
	public void cellsAreSavedAndReadBackAndTheUnitsCheckStateIsReset() throws Exception {
		// cells holds row_column_value entries joined by @, so 1_2_7 puts 7 in row 1, J2, giving
		// rows {5, 7} and {2, 4}.
		String r = WebTestHelper.post(P, "method", "savedataService", "RPTID", "J1601", "TABLEYEAR", "2025", "TABLEID",
				"J1601002", "UNITID", "TB9001", "cells", "1_1_5@1_2_7@2_1_2@2_2_4");
		assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
		JSONObject data = load("TB9001");
		assertEquals("2", data.getString("totalPorperty"));
		JSONArray rows = data.getJSONArray("data");
		for (int i = 0; i < 2; i++) {
			JSONObject row = rows.getJSONObject(i);
			// The rows are matched by ROWSID, so the order they come back in does not matter.
			String[] expect = "1".equals(row.getString("ROWSID")) ? new String[] { "5", "7" } : new String[] { "2", "4" };
			assertEquals(expect[0], row.getString("J1"));
			assertEquals(expect[1], row.getString("J2"));
		}
		// The save sets the unit's 2025 J1601 state in PROOFREAD to 0.
		assertEquals("0", WebTestHelper.value("select STATE from PROOFREAD where UNITID='TB9001' and RPTID='J1601' and DATADATE='2025'"));
		// saving again replaces the unit's rows of that year
		WebTestHelper.post(P, "method", "savedataService", "RPTID", "J1601", "TABLEYEAR", "2025", "TABLEID", "J1601002",
				"UNITID", "TB9001", "cells", "1_1_8@1_2_9");
		// Only row 1 was sent the second time, so one row remains and row 2 from before is gone.
		assertEquals("1", load("TB9001").getString("totalPorperty"));
	}

	@Test
	public void aTableNameThatIsNoIdentifierIsRefusedAndNothingWritten() throws Exception {
		String r = WebTestHelper.post(P, "method", "savedataService", "RPTID", "J1601", "TABLEYEAR", "2025", "TABLEID",
				"J1601002 x", "UNITID", "TB9001", "cells", "1_1_5");
		assertEquals("{success:false,tips:'Msg.common.failure'}", r.trim());
		// A table id with a space is refused, and TB9001 still has no J1601002 rows.
		assertEquals("0", load("TB9001").getString("totalPorperty"));
	}

	@Test
	public void aFormulaOverColumnsMarksTheCellsItFailsOnAndKeepsTheMessage() throws Exception {
		TbDb.units(new double[] { 5, 1, 2, 3 });
		// In a col formula each column in RANGES 1,2 replaces @, so this checks row 2 >= row 1
		// once per column.
		WebTestHelper.exec("insert into BK_TB_TABLELOGICRELATION (FORMULAID, RPTID, RPTTABLE, FTYPE, SCRIPT, SCRIPTTEXT, RANGES, VALID, MTYPE)"
				+ " values ('TB9F', 'J1601', 'J1601001', 'col', 'J1601001_2_@>=J1601001_1_@', '', '1,2', 1, 'M')");
		JSONObject r = JSONObject.fromObject(WebTestHelper.post(P, "method", "validSaveService", "RPTID", "J1601",
				"TABLEID", "J1601001", "TABLEYEAR", "2025", "UNITID", "TB9").trim());
		// column 1 fails (2 >= 5), column 2 holds (3 >= 1): both rows of column 1 are marked
		assertEquals("2", r.getString("totalPorperty"));
		JSONArray marks = r.getJSONArray("data");
		for (int i = 0; i < marks.size(); i++)
			assertEquals("1", marks.getJSONObject(i).getString("errorcol"));
		// The kept message ends with the substituted values, 2>=5 for column 1.
		String msg = WebTestHelper.value("select MSGTEXT from BK_TB_TABLEPROOFREAD where UNITID='TB9' and FORMULAID='TB9F'");
		assertTrue(msg, msg.endsWith("2>=5"));
		// One proofread row is kept for TB9, the one for formula TB9F.
		assertEquals("1", WebTestHelper.value("select count(*) from BK_TB_TABLEPROOFREAD where UNITID='TB9'"));
	}

	@Test
	public void aSumAfterARowMarkerIsCalculatedForATwoDigitRow() throws Exception {
		try {
			WebTestHelper.exec("insert into MN01001 (ROWSID, UNITID, DATADATE, J1) values ('1', 'TB9001', '2025', '4')");
			// The row formula's range is 10, so @ becomes 10: row 10 J2 = row 10 J1 + SUM(row 1
			// J1). Row 10 has no J1, so the expected 4 comes from row 1's 4 alone.
			WebTestHelper.exec("insert into BK_TB_FORMULA (FORMULAID, RPTID, RPTTABLE, FTYPE, SCRIPT, RANGES, VALID) values"
					+ " ('TB9C', 'MN01', 'MN01001', 'row', 'MN01001_@_2=MN01001_@_1+SUM(MN01001_1_1)', '10', 1)");
			assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(P, "method", "allCacService", "RPTID",
					"MN01", "TABLEYEAR", "2025", "TABLEID", "MN01001", "UNITID", "TB9001").trim());
			assertEquals(4.0, Double.parseDouble(WebTestHelper.value("select J2 from MN01001 where UNITID='TB9001' and ROWSID='10'")), 0);
		} finally {
			// MN01001 and BK_TB_FORMULA are not covered by clean, so this test removes its own
			// rows even when it fails.
			WebTestHelper.exec("delete from MN01001 where UNITID='TB9001'");
			WebTestHelper.exec("delete from BK_TB_FORMULA where FORMULAID='TB9C'");
		}
	}

	@Test
	public void aFormulaThatCannotBeEvaluatedIsSkippedAndTheNextOneStillChecked() throws Exception {
		TbDb.units(new double[] { 5, 1, 2, 3 });
		// TB9E ends in a dangling +, so it cannot be evaluated; TB9F is the same check as above
		// without it.
		WebTestHelper.exec("insert into BK_TB_TABLELOGICRELATION (FORMULAID, RPTID, RPTTABLE, FTYPE, SCRIPT, SCRIPTTEXT, RANGES, VALID, MTYPE)"
				+ " values ('TB9E', 'J1601', 'J1601001', 'col', 'J1601001_2_@>=J1601001_1_@+', '', '1,2', 1, 'M'),"
				+ " ('TB9F', 'J1601', 'J1601001', 'col', 'J1601001_2_@>=J1601001_1_@', '', '1,2', 1, 'M')");
		JSONObject r = JSONObject.fromObject(WebTestHelper.post(P, "method", "validSaveService", "RPTID", "J1601",
				"TABLEID", "J1601001", "TABLEYEAR", "2025", "UNITID", "TB9").trim());
		// TB9F's two marks and its proofread row show the check went on past TB9E.
		assertEquals("2", r.getString("totalPorperty"));
		assertEquals("1", WebTestHelper.value("select count(*) from BK_TB_TABLEPROOFREAD where UNITID='TB9' and FORMULAID='TB9F'"));
	}

	/** The seeded NRP table RP01001 (rows: unit 001, its department 001001; columns: persons, sum of STATE) behind J1601001. */
	private static String[] nrpRow(String where) throws Exception {
		// Counts persons and sums STATE in RS_A01 where A0163 is '1' and the given condition
		// holds, returned as strings to compare with J1 and J2.
		return WebTestHelper.rows("select count(*), sum(STATE) from RS_A01 where A0163='1' and " + where).get(0);
	}

	@Test
	public void theNrpTableIsCalculatedIntoTheReportTableAndATableWithoutOneIsSkipped() throws Exception {
		try {
			// Year 2099 keeps the computed rows apart from the seeded data; J1601002 has no table
			// to compute from, so it is named in the reply and stays empty.
			String r = WebTestHelper.post(P, "method", "calNrp2TbService", "tableids", "J1601001,J1601002", "rp_type", "1",
					"rptid", "J1601", "nowyear", "2099");
			assertTrue(r, r.contains("没有设置计算表:J1601002") && r.contains("写入数据完成"));
			List<String[]> rows = WebTestHelper.rows("select ROWSID, J1, J2 from J1601001 where UNITID='001' and DATADATE='2099' order by ROWSID");
			assertEquals(2, rows.size());
			// Row 1 of unit 001 matches the figures for NID 001, and row 2 those for MID 001001.
			assertArrayEquals(nrpRow("NID='001'"), new String[] { rows.get(0)[1], rows.get(0)[2] });
			assertArrayEquals(nrpRow("MID='001001'"), new String[] { rows.get(1)[1], rows.get(1)[2] });
			assertEquals(0, WebTestHelper.count("select count(*) from J1601002 where DATADATE='2099'"));
		} finally {
			// These rows are for unit 001, outside TbDb's TB9 prefix, so they are deleted here.
			WebTestHelper.exec("delete from J1601001 where DATADATE='2099'");
		}
	}

	@Test
	public void theNrpTableIsReadForTheReportTableAndAnUnknownReportAnswersFalse() throws Exception {
		JSONArray data = JSONObject.fromObject(WebTestHelper.post(P, "method", "loadNrpDataService", "TABLEID", "J1601001",
				"RPTID", "J1601").trim()).getJSONArray("data");
		assertEquals(2, data.size());
		JSONObject second = data.getJSONObject(1);
		assertEquals("2", second.getString("ROWSID"));
		// Row 2 of the loaded data carries the MID 001001 figures, the same ones calNrp2TbService
		// writes into row 2.
		assertArrayEquals(nrpRow("MID='001001'"), new String[] { second.getString("J1"), second.getString("J2") });
		assertEquals("{success:false}", WebTestHelper.post(P, "method", "loadNrpDataService", "TABLEID", "J1601001",
				"RPTID", "J1602").trim());
	}

	@Test
	public void aClearedCellIsSavedWithTheOthers() throws Exception {
		// 1_2_ carries no value; the entry does not stop row 1 J1 = 5 from being saved.
		String r = WebTestHelper.post(P, "method", "savedataService", "RPTID", "J1601", "TABLEYEAR", "2025", "TABLEID",
				"J1601002", "UNITID", "TB9001", "cells", "1_1_5@1_2_");
		assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
		assertEquals("5", load("TB9001").getJSONArray("data").getJSONObject(0).getString("J1"));
	}

	@Test
	public void theReasonablenessCheckRunsOnTheChosenUnitsWithoutAType() throws Exception {
		TbDb.units();
		// No type parameter is posted; units names TB9001, and the reply lists it by name among
		// the checked units.
		String r = WebTestHelper.post(P, "method", "validGeneralService", "RPTID", "J1601", "DATADATE", "2025", "UNITID", "TB9",
				"units", "TB9001", "HLFLAGOP", "TRUE");
		assertTrue(r, r.contains("参与校验单位包括:<B>测试单位一</B>"));
	}
}
