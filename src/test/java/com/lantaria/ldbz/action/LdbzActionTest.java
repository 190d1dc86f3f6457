/*
 * Tests LdbzAction, which saves, lists, opens and deletes search conditions, runs a series of
 * searches and builds rosters over the results. Each test works on two persons inserted into unit
 * OT65U and removes every row with the OT65 or OT6 prefix before and after it. Searches depend on
 * the server session: a search with reset starts a new series, each later search adds a position,
 * and result_ReEdit picks the position that result then lists. A roster saved with hmc_save gives
 * the hmselid, and the columns, sort order and saved results are keyed by it.
 */
package com.lantaria.ldbz.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Leadership staffing queries: saved conditions (BK_LDBZ_CX_S_C), a series searched in turn and its roster layout. */
public class LdbzActionTest {

	@Before
	public void persons() throws Exception {
		cleanUp();
		// Two persons in unit OT65U: T6男 with A0104 '1' and T6女 with A0104 '2'.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER, A0104) VALUES ('OT651', 'T6男', 'OT65U', 1, 1, '1'),"
				+ "('OT652', 'T6女', 'OT65U', 1, 2, '2')");
	}

	@After
	public void cleanUp() throws Exception {
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT65%'");
		WebTestHelper.exec("DELETE FROM BK_LDBZ_CX_S_C WHERE CXSELID LIKE 'OT6%'");
	}

	/**
	 * Each call passes the method name first, then name/value pairs.
	 */
	private static String ldbz(String... params) throws Exception {
		return WebTestHelper.postMethod("/LdbzAction.do", params);
	}

	@Test
	public void savedConditionIsListedOpenedAndDeleted() throws Exception {
		String r = ldbz("cxhm_save", "cxselid", "OT6CX", "cxname", "T6 班子", "maincode", "RS_A01", "cxtype", "FZ", "and_or", "and",
				"sql", "RS_A01.NID='OT65U'", "sqltext", "单位", "formula", "", "setting_store", "[]");
		// The reply is a JavaScript literal with unquoted keys, not strict JSON, so prefixes are
		// compared as text.
		assertTrue(r, r.startsWith("{success:true,cxselid:'OT6CX'"));
		assertTrue(ldbz("jdhm_list", "mainCode", "RS_A01", "cxtype", "FZ").contains("id:\"OT6CX\""));
		assertEquals("RS_A01.NID='OT65U'", JSONObject.fromObject(ldbz("cxhm_open", "cxselid", "OT6CX")).getString("sql"));
		// An unknown id gives an empty sql and not an error.
		assertEquals("", JSONObject.fromObject(ldbz("cxhm_open", "cxselid", "OT6NONE")).getString("sql"));
		assertEquals("{success:true}", ldbz("cxhm_delete", "cxselid", "OT6CX"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_LDBZ_CX_S_C where CXSELID = 'OT6CX'"));
	}

	@Test
	public void rosterOfTheSearchedSeries() throws Exception {
		// reset starts a new series, so this search is position 1.
		assertTrue(ldbz("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='OT65U'", "sqltext", "单位", "reset", "reset")
				.contains("pos:1"));
		// Without reset the search is added to the same series as position 2.
		assertTrue(ldbz("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.A0104='1'", "sqltext", "男").contains("pos:2"));
		// The columns of selectindex and the JSON sort list are stored under the new roster id.
		String saved = ldbz("hmc_save", "maincode", "RS_A01", "hmName", "T6 花名册", "selectindex", "RS_A01.A0101,RS_A01.NID", "sortindex",
				"[{\"FIELDNAME\":\"RS_A01.A0101\",\"SORTTYPE\":\"desc\"}]", "NFL", "");
		String hmselid = saved.replaceAll(".*hmselid:'([^']*)'.*", "$1");
		try {
			assertEquals(2, WebTestHelper.count("select count(*) from BK_LDBZ_CX_HM_COLS where HMSELID = ?", hmselid));
			assertTrue(ldbz("hmc_list", "mainCode", "RS_A01").contains("id:\"" + hmselid + "\""));
			// the second condition applies within the first: only the man is left
			ldbz("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "1");
			assertTrue(ldbz("result", "maincode", "RS_A01", "start", "0", "limit", "20").startsWith("{totalPorperty:1,"));
			ldbz("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			assertTrue(ldbz("result", "maincode", "RS_A01", "start", "0", "limit", "20").startsWith("{totalPorperty:2,"));
		} finally {
			ldbz("hmc_delete", "hmselid", hmselid);
		}
		// Deleting the roster removes its config row too.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_LDBZ_CX_HM_CONFIG where HMSELID = ?", hmselid));
	}

	@Test
	public void layoutsColumnsSortAndSavedResultsAreReadBack() throws Exception {
		ldbz("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='OT65U'", "sqltext", "单位", "reset", "reset");
		String hmselid = ldbz("hmc_save", "maincode", "RS_A01", "hmName", "T6 花名册", "selectindex", "RS_A01.NID,RS_A01.A0101", "sortindex",
				"[{\"FIELDNAME\":\"RS_A01.A0101\",\"SORTTYPE\":\"desc\"}]", "NFL", "").replaceAll(".*hmselid:'([^']*)'.*", "$1");
		try {
			String cols = ldbz("getHmcIndexSelected", "hmselid", hmselid);
			// The columns come back in the order given, NID before A0101; indexOf > 0 also
			// requires that NID appears at all.
			assertTrue(cols, cols.indexOf("RS_A01.NID") > 0 && cols.indexOf("RS_A01.NID") < cols.indexOf("RS_A01.A0101"));
			// The first sort entry is stored with SORDER 0 and keeps its direction.
			assertTrue(ldbz("getHmcSortIndex", "hmselid", hmselid).contains("\"FIELDNAME\":\"RS_A01.A0101\",\"SORDER\":\"0\",\"SORTTYPE\":\"desc\""));
			ldbz("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
			String saved = ldbz("result_Save", "maincode", "RS_A01", "hmselid", hmselid, "hmr_name", "T6 结果", "result", "");
			String id = saved.replaceAll(".*hmresultid:'([^']*)'.*", "$1");
			String ids = WebTestHelper.value("select IDRESULT from BK_LDBZ_CX_HM_RESULT where HMRESULTID = ?", id);
			// IDRESULT holds both person ids and one character between them: 5 + 1 + 5 = 11.
			assertTrue(ids, ids.length() == 11 && ids.contains("OT651") && ids.contains("OT652"));
			JSONObject node = JSONArray.fromObject(ldbz("result_LoadList", "hmselid", hmselid)).getJSONObject(0);
			assertEquals(id, node.getString("id"));
			assertEquals("T6 结果", node.getString("text"));
		} finally {
			ldbz("hmc_delete", "hmselid", hmselid);
		}
		// hmc_delete removes the saved results of the roster as well.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_LDBZ_CX_HM_RESULT where HMSELID = ?", hmselid));
	}

	@Test
	public void aSavedResultSheetIsOpenedAgainWithItsContent() throws Exception {
		ldbz("cxhm_search", "maincode", "RS_A01", "cxtype", "FZ", "sql", "RS_A01.NID='OT65U'", "sqltext", "单位", "reset", "reset");
		String hmselid = ldbz("hmc_save", "maincode", "RS_A01", "hmName", "T17 花名册", "selectindex", "RS_A01.A0101", "sortindex", "[]",
				"NFL", "").replaceAll(".*hmselid:'([^']*)'.*", "$1");
		// Position 0 has to be chosen before result_Save, since the saved result is taken from the
		// session's series.
		ldbz("result_ReEdit", "maincode", "RS_A01", "hmSelID", hmselid, "pos", "0");
		String sheet = "<table><tr><td>T6男</td></tr></table>";
		String id = ldbz("result_Save", "hmselid", hmselid, "hmr_name", "T17 结果", "maincode", "RS_A01", "result", sheet)
				.replaceAll(".*hmresultid:'([^']*)'.*", "$1");
		try {
			ldbz("result_Open", "hmresultid", id);
			assertEquals(200, WebTestHelper.admin().status);
			// With hisdata the result is read back from the saved sheet and not searched again.
			JSONObject row = JSONObject.fromObject(ldbz("result", "maincode", "RS_A01", "hisdata", "true", "hmresultid", id))
					.getJSONArray("data").getJSONObject(0);
			assertEquals(sheet, row.getString("CONTENT"));
			// ROWSIZE is expected to be 2, the two persons found at position 0.
			assertEquals(2, row.getInt("ROWSIZE"));
		} finally {
			ldbz("result_Delete", "hmresultid", id);
			ldbz("hmc_delete", "hmselid", hmselid);
		}
	}
}
