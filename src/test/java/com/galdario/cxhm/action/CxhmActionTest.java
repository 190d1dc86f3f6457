/*
 * Drives the combined-query action only through its HTTP methods, and checks the replies and the
 * tables behind them. The search state stays on the server between calls. cxhm_search adds a step
 * to a series, and reset starts a new series. result_ReEdit then prepares a saved layout over one
 * step, and result pages that prepared result, so the three are called in that order. Three of the
 * four layouts made here are deleted in finally blocks, so they are removed even when an assertion
 * fails.
 */
package com.galdario.cxhm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Combined queries (/cxhm.do): saved conditions (BK_CX_S_C), a series of conditions searched one
 * after the other, a saved result layout (BK_CX_HM_CONFIG, its columns and sort) and its result.
 */
public class CxhmActionTest {

	/**
	 * Puts "method" in front, so the first argument names the action method and the rest are
	 * name/value pairs.
	 */
	private static String cxhm(String... params) throws Exception {
		// One slot more than the arguments, for the "method" name.
		String[] p = new String[params.length + 1];
		p[0] = "method";
		// Traced: cxhm("a","k","v") posts ["method","a","k","v"].
		System.arraycopy(params, 0, p, 1, params.length);
		// Trimmed, so the exact-match assertions ignore surrounding whitespace.
		return WebTestHelper.post("/cxhm.do", p).trim();
	}

	@Test
	public void savedConditionIsListedUnderItsClassOpenedAndDeleted() throws Exception {
		String r = cxhm("cxhm_save", "cxselid", "T11CX", "cxname", "T11 单位", "maincode", "RS_A01", "cxtype", "FZ", "and_or", "and",
				"sql", "RS_A01.NID='001'", "sqltext", "单位=001", "formula", "", "setting_store", "[]");
		// The reply starts with success and echoes the condition's id.
		assertTrue(r, r.startsWith("{success:true,cxselid:'T11CX'"));
		// The saved condition is filed under the unit code SYSTEM.
		assertEquals("SYSTEM", WebTestHelper.value("select UNITCODE from BK_CX_S_C where CXSELID = 'T11CX'"));
		// The list is filtered by mainCode and cxtype, the values used in the save.
		assertTrue(cxhm("jdhm_list", "mainCode", "RS_A01", "cxtype", "FZ").contains("id:\"T11CX\""));
		// Opening gives back the SQL that was saved.
		JSONObject open = JSONObject.fromObject(cxhm("cxhm_open", "cxselid", "T11CX"));
		assertEquals("RS_A01.NID='001'", open.getString("sql"));
		assertEquals("{success:true}", cxhm("cxhm_delete", "cxselid", "T11CX"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CX_S_C where CXSELID = 'T11CX'"));
	}

	@Test
	public void rosterOfALayoutOverAllPersonsForAUserWithoutADataRule() throws Exception {
		// The layout shows one column and has no sort.
		String saved = cxhm("hmc_save", "maincode", "RS_A01", "hmName", "T18 花名册", "selectindex", "RS_A01.A0101", "sortindex", "[]", "NFL", "01");
		// The reply is not strict JSON, so the id is cut out with a regex; if the pattern fails to
		// match, replaceAll returns the whole reply unchanged.
		String hmselid = saved.replaceAll(".*hmselid:'([^']*)'.*", "$1");
		try {
			// The search-and-output call is run for step 0 of the layout; its reply is not
			// checked.
			cxhm("cxhm_searchAndOut", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			// start and limit page the prepared result: here rows 0 to 19.
			String result = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
			// The trailing comma keeps, for example, ROWSIZE:1 from matching ROWSIZE:12; ROWSIZE
			// must equal the count of every RS_A01 row.
			assertTrue(result, result.contains("ROWSIZE:" + WebTestHelper.count("select count(*) from RS_A01") + ","));
		} finally {
			cxhm("hmc_delete", "hmselid", hmselid);
		}
	}

	@Test
	public void seriesOfConditionsNarrowsTheResultOfTheSavedLayout() throws Exception {
		// reset starts a new series, and the reply gives the series length: pos:1.
		assertTrue(cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='001'", "sqltext", "单位",
				"reset", "reset").contains("pos:1"));
		// Without reset, the condition is added as a second step: pos:2.
		assertTrue(cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.A0101 like '张%'", "sqltext", "姓张")
				.contains("pos:2"));
		// Two columns, sorted by name descending.
		String saved = cxhm("hmc_save", "maincode", "RS_A01", "hmName", "T11 花名册", "selectindex", "RS_A01.A0101,RS_A01.NID",
				"sortindex", "[{\"FIELDNAME\":\"RS_A01.A0101\",\"SORTTYPE\":\"desc\"}]", "NFL", "01");
		String hmselid = saved.replaceAll(".*hmselid:'([^']*)'.*", "$1");
		// One BK_CX_HM_COLS row is stored for each selected column.
		assertEquals(2, WebTestHelper.count("select count(*) from BK_CX_HM_COLS where HMSELID = ?", hmselid));
		// The sort row is keyed by the bare field code, A0101 out of RS_A01.A0101.
		assertEquals("desc", WebTestHelper.value("select DA from BK_CX_HM_ORDERS where HMSELID = ? and CODE = 'A0101'", hmselid));
		assertTrue(cxhm("hmc_list", "mainCode", "RS_A01").contains("id:\"" + hmselid + "\""));

		// the second condition is applied within the first: only 张三 of unit 001 is left
		cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "1");
		// result_ReEdit counts steps from 0 while cxhm_search counted from 1, so pos 1 here is the
		// second search.
		String result = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
		assertTrue(result, result.contains("ROWSIZE:1,"));
		// Names come back as HTML numeric character references, so they are searched in that form.
		assertTrue(result, result.contains("&#24352;&#19977;"));
		// Step 0 alone gives every person of unit 001.
		cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
		assertTrue(cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20").contains(
				"ROWSIZE:" + WebTestHelper.count("select count(*) from RS_A01 where NID = '001'") + ","));

		// a condition function of the formula library is written into the SQL (@BkLeft: left() on MySQL)
		cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "@BkLeft(RS_A01.A0101,1)='李'", "sqltext", "姓李",
				"reset", "reset");
		// reset started a new series, so step 0 is now the BkLeft condition.
		cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
		String li = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
		assertTrue(li, li.contains("ROWSIZE:1,") && li.contains("&#26446;&#22235;"));

		// Deleted without a finally, so a failed assertion above leaves this layout behind.
		cxhm("hmc_delete", "hmselid", hmselid);
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CX_HM_CONFIG where HMSELID = ?", hmselid));
	}

	@Test
	public void rowsOfTheResultAreMovedAndDeleted() throws Exception {
		// A new series of two persons.
		cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.ID in ('P0001','P0002')", "sqltext", "两人", "reset", "reset");
		// An empty NFL is accepted for the layout.
		String hmselid = cxhm("hmc_save", "maincode", "RS_A01", "hmName", "T11 排列", "selectindex", "RS_A01.A0101", "sortindex",
				"[{\"FIELDNAME\":\"RS_A01.A0101\",\"SORTTYPE\":\"desc\"}]", "NFL", "").replaceAll(".*hmselid:'([^']*)'.*", "$1");
		try {
			cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			// 李四 before 张三 by the layout's sort (name descending)
			String sorted = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
			// indexOf > 0 requires that the name is present before the order is compared.
			assertTrue(sorted, sorted.indexOf("&#26446;&#22235;") > 0 && sorted.indexOf("&#26446;&#22235;") < sorted.indexOf("&#24352;&#19977;"));
			// Row 1, the first shown, is deleted: under the descending sort, the row checked first
			// above.
			assertEquals("{success:true}", cxhm("result_DeleteRow", "maincode", "RS_A01", "y", "1", "count", "1"));
			// One row is left, and only the second name.
			String left = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
			assertTrue(left, left.contains("ROWSIZE:1,") && left.contains("&#24352;&#19977;") && !left.contains("&#26446;&#22235;"));

			// result_ReEdit rebuilds the result, so both rows are back.
			cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
			// Moves one row from position 2 to before row 1, so the two rows swap.
			assertEquals("{success:true}", cxhm("result_MoveRow", "maincode", "RS_A01", "y", "2", "count", "1", "beforerow", "1"));
			String moved = cxhm("result", "maincode", "RS_A01", "start", "0", "limit", "20");
			assertTrue(moved, moved.indexOf("&#24352;&#19977;") > 0 && moved.indexOf("&#24352;&#19977;") < moved.indexOf("&#26446;&#22235;"));
		} finally {
			cxhm("hmc_delete", "hmselid", hmselid);
		}
	}

	@Test
	public void singleIndexStatisticOverTheSearchedPersons() throws Exception {
		// The query registers its persons under queryUuid T11DX, which dxtj_cal names in
		// outparams.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11DX");
		cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='001'", "sqltext", "单位", "reset", "reset");
		// cal_type 2 counts, 3 takes the maximum and counts the persons that have it
		JSONObject count = JSONObject.fromObject(cxhm("dxtj_cal", "outparams", "T11DX", "mainCode", "RS_A01", "dataType", "NUMBER",
				"index", "RS_A01.AORDER", "cal_type", "2"));
		assertEquals(WebTestHelper.count("select count(*) from RS_A01 where NID = '001'"), count.getInt("count"));
		JSONObject max = JSONObject.fromObject(cxhm("dxtj_cal", "outparams", "T11DX", "mainCode", "RS_A01", "dataType", "NUMBER",
				"index", "RS_A01.AORDER", "cal_type", "3"));
		// Compared as doubles within 0.001, since value is a number in the JSON.
		assertEquals(Double.parseDouble(WebTestHelper.value("select max(AORDER) from RS_A01 where NID = '001'")), max.getDouble("value"), 0.001);
		// Exactly one person has the maximum.
		assertEquals(1, max.getInt("count"));
		assertTrue(max.getBoolean("bresult"));
	}

	@Test
	public void ageStatisticCountsYearsToTheCutOffDay() throws Exception {
		// The persons of this query are named T11AGE for dxtj_cal.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11AGE");
		cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.ID in ('P0001','P0002')", "sqltext", "两人",
				"reset", "reset");
		try {
			WebTestHelper.exec("update RS_A01 set A0107 = '1980-12-31' where ID = 'P0001'");
			WebTestHelper.exec("update RS_A01 set A0107 = '1990-12-31' where ID = 'P0002'");
			// @BkDays(A0107,'2020-12-31') in days, shown in years: 40 and 30 years, on average 35
			JSONObject avg = JSONObject.fromObject(cxhm("dxtj_cal", "outparams", "T11AGE", "mainCode", "RS_A01", "dataType", "DATE",
					"index", "RS_A01.A0107", "jzdate", "2020-12-31", "cal_type", "5"));
			assertEquals(2, avg.getInt("count"));
			// The numbers fit days divided by 365: 14610/365 ≈ 40.03 and 10957/365 ≈ 30.02, so the
			// mean (40.03+30.02)/2 ≈ 35.02.
			assertEquals(35.02, avg.getDouble("value"), 0.001);
			JSONObject max = JSONObject.fromObject(cxhm("dxtj_cal", "outparams", "T11AGE", "mainCode", "RS_A01", "dataType", "DATE",
					"index", "RS_A01.A0107", "jzdate", "2020-12-31", "cal_type", "3"));
			assertEquals(40.03, max.getDouble("value"), 0.001);
		} finally {
			// Both birth dates are set back to null, whatever the test did.
			WebTestHelper.exec("update RS_A01 set A0107 = null where ID in ('P0001', 'P0002')");
		}
	}

	@Test
	public void aSavedResultSheetIsOpenedAgainWithItsContent() throws Exception {
		cxhm("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='001'", "sqltext", "单位", "reset", "reset");
		String hmselid = cxhm("hmc_save", "maincode", "RS_A01", "hmName", "T17 花名册", "selectindex", "RS_A01.A0101", "sortindex", "[]",
				"NFL", "01").replaceAll(".*hmselid:'([^']*)'.*", "$1");
		cxhm("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
		String sheet = "<table><tr><td>张三</td></tr></table>";
		// The saved sheet's id is cut out of the reply the same way as a layout id.
		String id = cxhm("result_Save", "hmselid", hmselid, "hmr_name", "T17 结果", "maincode", "RS_A01", "result", sheet)
				.replaceAll(".*hmresultid:'([^']*)'.*", "$1");
		try {
			cxhm("result_Open", "hmresultid", id);
			assertEquals(200, WebTestHelper.admin().status);
			// hisdata=true reads the saved result by its id instead of running a new search.
			JSONObject row = JSONObject.fromObject(cxhm("result", "maincode", "RS_A01", "hisdata", "true", "hmresultid", id))
					.getJSONArray("data").getJSONObject(0);
			// The sheet comes back unchanged.
			assertEquals(sheet, row.getString("CONTENT"));
			// The saved ROWSIZE is the size of the unit 001 result.
			assertEquals(WebTestHelper.count("select count(*) from RS_A01 where NID = '001'"), row.getInt("ROWSIZE"));
		} finally {
			// The result is deleted first, then its layout.
			cxhm("result_Delete", "hmresultid", id);
			cxhm("hmc_delete", "hmselid", hmselid);
		}
	}
}
