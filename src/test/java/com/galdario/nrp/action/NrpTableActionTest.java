/*
 * Builds an NRP table that is held in the server session through NrpTableAction.do. newNrpConfig
 * starts the table, later posts add rows, columns and settings, and SaveTable writes it to the
 * BK_NRP_* tables, so the requests depend on their order. The first test takes a table through
 * building, saving, listing, reopening and removal. The second tracks a header cell's end column
 * as columns are inserted and deleted under it. The third opens an unknown id.
 */
package com.galdario.nrp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** An NRP table is built in the session (rows, columns, cell settings), saved under report RP01, opened and removed. */
public class NrpTableActionTest {
	private static final String P = "/NrpTableAction.do";

	/**
	 * Every post goes to the table action, and the answer is trimmed so it can be compared
	 * exactly.
	 */
	private static String post(String... params) throws Exception {
		return WebTestHelper.post(P, params).trim();
	}

	/**
	 * Adds a child of BK_ROOT of the given type. The answer is not plain JSON, so the object from
	 * after ',nd:' up to the last character is cut out, parsed and its nodeid returned.
	 */
	private static String addNode(String type) throws Exception {
		String r = post("method", "SetConfigNode", "sub", "true", "nodeid", "BK_ROOT", "type", type);
		return JSONObject.fromObject(r.substring(r.indexOf(",nd:") + 4, r.length() - 1)).getString("nodeid");
	}

	@Test
	public void aTableIsBuiltSavedListedOpenedAndRemoved() throws Exception {
		// nanoTime gives each run its own table id, so rows left by an earlier run do not clash
		// with it.
		String id = "RP01T" + System.nanoTime();
		assertEquals("{success:true}", post("method", "newNrpConfig"));
		assertEquals("{success:true}", post("method", "saveNrpConfigData", "subttcolslenth", "0", "tablename", "人数表",
				"dbrange", "", "tabletitle", "人数统计", "subtabletitle", "", "cal_type", "0"));
		String row = addNode("ROW");
		String col = addNode("COL");
		// Edits the new column's settings, and the answer echoes the node under its new name.
		String r = post("method", "saveConfigData", "nodeid", col, "nodename", "合计", "nodetext", "合计", "cal_type", "2",
				"cal_decimalnum", "0", "filtertype", "RS_A01");
		assertTrue(r, r.contains("\"nodename\":\"合计\""));
		// An unknown node id answers success:false.
		assertEquals("{success:false}", post("method", "saveConfigData", "nodeid", "NO_SUCH_NODE", "cal_decimalnum", "0"));

		// Saves the session's table under this id and report RP01 with its HTML template; the
		// queries below find its title, column node and row node under that id.
		assertEquals("{success:true}", post("method", "SaveTable", "rptableid", id, "rptcode", "RP01", "tablename", "人数表",
				"TEMPLATE", "<table><tr><td>人数</td></tr></table>"));
		assertEquals("人数统计", WebTestHelper.value("select TABLETITLE from BK_NRP_CONFIG where RPTABLEID=? and RPCODE='RP01'", id));
		assertEquals("合计", WebTestHelper.value("select NODENAME from BK_NRP_COL_NODE where RPTABLEID=? and NODEID=?", id, col));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_NRP_ROW_NODE where RPTABLEID=? and NODEID=?", id, row));
		// The node-config action lists the tables of RP01, so the saved table must show up in
		// another action's list.
		String tables = WebTestHelper.get("/NrpNodeConfigAction.do", "method", "getNrpConfigs", "node", "RP01");
		assertTrue(tables, tables.contains("\"id\":\"" + id + "\""));

		assertEquals("{success:true}", post("method", "NRpClose"));
		// After NRpClose, OpenTable loads the saved table by id, and get2Dim shows that its name
		// and column node came back.
		assertEquals("{success:true}", post("method", "OpenTable", "rptableid", id));
		r = post("method", "get2Dim");
		assertTrue(r, r.contains("\"tablename\":\"人数表\"") && r.contains("\"nodename\":\"合计\""));
		// an edit of the reopened table's template is reset to the template as saved
		post("method", "saveTempData", "TEMPLATE", "<table></table>");
		// The expected answer holds the template as saved, with each slash escaped as \/ inside
		// the JSON string.
		assertEquals("{success:true,TEMPLATE:\"<table><tr><td>人数<\\/td><\\/tr><\\/table>\"}", post("method", "resetTempData"));

		// RemoveTable deletes both the config row and the table's column nodes.
		assertEquals("{success:true}", post("method", "RemoveTable", "rptableid", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_NRP_CONFIG where RPTABLEID=?", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_NRP_COL_NODE where RPTABLEID=?", id));
	}

	/**
	 * Reads the node at cell (1,1) and returns end_xaxis, the last column it covers, cut from the
	 * answer in the same way as addNode.
	 */
	private static int endX() throws Exception {
		String r = post("method", "getNodePro", "x", "1", "y", "1");
		return JSONObject.fromObject(r.substring(r.indexOf(",nd:") + 4, r.length() - 1)).getInt("end_xaxis");
	}

	@Test
	public void aHeaderOverSeveralColumnsGrowsAndShrinksWithTheColumnsInsertedAndDeletedUnderIt() throws Exception {
		assertEquals("{success:true}", post("method", "newNrpConfig"));
		// A header in row 1 that spans columns 1 to 3.
		post("method", "SetConfigCol", "x", "1", "y", "1", "ex", "3", "ey", "1", "text", "合计");
		// two columns inserted at its last column 3: it covers 1..5
		assertEquals("{success:true}", post("method", "insertCol", "x", "3", "count", "2"));
		// The insert falls inside the span, so the end grows by the count: 3 + 2 = 5.
		assertEquals(5, endX());
		// columns 2..4 deleted: 1 and 5 (now 2) are left
		assertEquals("{success:true}", post("method", "deleteCol", "x", "2", "count", "3"));
		// Three of the span's columns are deleted, so the end drops by three: 5 - 3 = 2.
		assertEquals(2, endX());
		post("method", "NRpClose");
	}

	@Test
	public void anUnknownTableCannotBeOpened() throws Exception {
		// The reply is ignored; only the status read afterwards is checked.
		post("method", "OpenTable", "rptableid", "NO_SUCH_TABLE");
		assertEquals(500, WebTestHelper.admin().status);
	}
}
