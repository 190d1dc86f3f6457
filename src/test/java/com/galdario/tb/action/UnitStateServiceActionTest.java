/*
 * Drives the unit-state and unit-maintenance actions over HTTP as the administrator through
 * WebTestHelper, and checks the JSON or text they answer against the test database. The first two
 * tests call TbDb.units() before posting and then expect units TB9001 and TB9002 under TB9. The
 * @After hook calls TbDb.clean() after every test.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** The state of the sub-units' reports, and moving a unit within its parent. */
public class UnitStateServiceActionTest {
	/**
	 * Runs after every test, including the two that never call TbDb.units(), so each test starts
	 * from what TbDb.clean() leaves.
	 */
	@After
	public void clean() throws Exception {
		TbDb.clean();
	}

	@Test
	public void theSubUnitsAreListedWithTheStateOfTheirReport() throws Exception {
		TbDb.units();
		// Only TB9002 gets a PROOFREAD row for report J1601 and date 2025, with STATE 1; TB9001
		// gets none, which is what makes the two rows checked below differ.
		WebTestHelper.exec("insert into PROOFREAD (UNITID, RPTID, DATADATE, STATE, DESCSTATE, COLLECT) values ('TB9002', 'J1601', '2025', 1, 0, 0)");
		// SqlGenerateConfig names the class that builds the query; UNITID TB9 with TYPE 1 is
		// expected to list the sub-units of TB9, and start 0 with limit 10 keeps both on one page.
		JSONObject r = JSONObject.fromObject(WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService",
				"start", "0", "limit", "10", "SqlGenerateConfig", "com.galdario.tb.dao.UnitStateSqlGenerate", "DATADATE",
				"2025", "RPTID", "J1601", "UNITID", "TB9", "TYPE", "1").trim());
		// Two sub-units are expected: TB9001 first, with no report row so its STATE is an empty
		// string, then TB9002 with STATE 1.
		assertEquals(2, r.getInt("totalPorperty"));
		JSONArray data = r.getJSONArray("data");
		assertEquals("TB9001", data.getJSONObject(0).getString("ID"));
		assertEquals("", data.getJSONObject(0).getString("STATE"));
		assertEquals("1", data.getJSONObject(1).getString("STATE"));
	}

	@Test
	public void aUnitMovedFirstIsNumberedFirstAndTheOthersFollow() throws Exception {
		TbDb.units();
		// TB9002 moves to index 0 under the same parent TB9; code, parentcode, indexcode and
		// tablecode name the id, parent and order columns and the table RS_UNMK.
		String r = WebTestHelper.post("/UnitMaintainAction.do", "method", "MoveNodeService", "nodeId", "TB9002",
				"oldParentId", "TB9", "newParentId", "TB9", "index", "0", "code", "ID", "parentcode", "SID", "indexcode",
				"UORDER", "tablecode", "RS_UNMK");
		assertEquals("{success:true,tips:'Move Successful'}", r.trim());
		// After the move UORDER is expected to run from 1: the moved unit takes 1 and TB9001 takes
		// 2.
		assertEquals("1", WebTestHelper.value("select UORDER from RS_UNMK where ID='TB9002'"));
		assertEquals("2", WebTestHelper.value("select UORDER from RS_UNMK where ID='TB9001'"));
	}

	@Test
	public void aTablesRowsAreListedWhenTheGridSendsNoSort() throws Exception {
		// No sort or dir is sent; only tabCode picks the table.
		JSONObject r = JSONObject.fromObject(WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService",
				"start", "0", "limit", "10", "tabCode", "RS_A17").trim());
		assertEquals(WebTestHelper.count("select count(*) from RS_A17"), r.getInt("totalPorperty"));
		// data must hold as many rows as totalPorperty, which holds only while RS_A17 has no more
		// rows than the limit of 10.
		assertEquals(r.getInt("totalPorperty"), r.getJSONArray("data").size());
	}

	@Test
	public void aTablesRowsAreExportedAsTextWithTheirDates() throws Exception {
		// PS_export true with PS_type txt asks for a text export, so the answer is kept as raw
		// text and not parsed as JSON.
		String text = WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService", "tabCode", "RS_A17",
				"sort", "ID", "dir", "ASC", "PS_export", "true", "PS_type", "txt", "PS_tabCode", "RS_A17");
		// value() gives the A1905 of the lowest ID, and the whole export is the assertion message
		// so a failure shows it.
		assertTrue(text, text.contains(WebTestHelper.value("select A1905 from RS_A17 order by ID")));
	}
}
