/*
 * Exercises the NRP table and calculation actions over HTTP: NrpTableAction builds a table
 * configuration step by step in the server session, and NrpCalcAction calculates it, keeps results
 * by date and serves drill pages and record lists for a cell. Each test works out its expected
 * numbers with direct SQL on RS_A01 and compares them with the cells the action returns. Every
 * build follows one order: newNrpConfig and saveNrpConfigData, nodes added and set, then get2Dim
 * before a calculation. Table ids carry System.nanoTime so that tables and results saved by
 * different runs stay apart.
 */
package com.galdario.nrp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * An NRP table over RS_A01 (row: unit 001; columns: count of persons, sum of STATE) is calculated in the
 * session, saved, calculated from the database, its result kept and its cells drilled into.
 */
public class NrpCalcActionTest {
	/**
	 * T configures tables and C calculates them; both keep state in the session held by
	 * WebTestHelper.
	 */
	private static final String T = "/NrpTableAction.do";
	private static final String C = "/NrpCalcAction.do";

	/**
	 * Adds a child node of the given type (ROW or COL) under BK_ROOT and returns its new id. The
	 * reply is not strict JSON, so the object after ",nd:" is cut out, up to the reply's last
	 * character, the closing brace, which is left off, and parsed.
	 */
	private static String node(String type) throws Exception {
		String r = WebTestHelper.post(T, "method", "SetConfigNode", "sub", "true", "nodeid", "BK_ROOT", "type", type).trim();
		return JSONObject.fromObject(r.substring(r.indexOf(",nd:") + 4, r.length() - 1)).getString("nodeid");
	}

	/**
	 * Saves one node: eight fixed strings (four name/value pairs: the method, the node id, zero
	 * decimals and RS_A01 as filter type) go first, and the caller's name/value pairs follow them.
	 */
	private static void set(String nodeid, String... params) throws Exception {
		// The caller's params must come in pairs; the array is eight longer to hold the fixed
		// strings in front.
		String[] all = new String[params.length + 8];
		String[] fixed = { "method", "saveConfigData", "nodeid", nodeid, "cal_decimalnum", "0", "filtertype", "RS_A01" };
		System.arraycopy(fixed, 0, all, 0, 8);
		System.arraycopy(params, 0, all, 8, params.length);
		WebTestHelper.post(T, all);
	}

	/**
	 * Takes the first row of cells from a calculation reply, fails the test on any cell flagged as
	 * an error, and returns the values in column order.
	 */
	private static JSONArray values(String r) {
		JSONArray cells = JSONObject.fromObject(r.trim()).getJSONArray("cells").getJSONArray(0);
		JSONArray v = new JSONArray();
		for (int i = 0; i < cells.size(); i++) {
			assertEquals(r, false, cells.getJSONObject(i).getBoolean("error"));
			v.add(cells.getJSONObject(i).get("value"));
		}
		return v;
	}

	/**
	 * Builds the session table: one row for unit 001 and two columns, the first counting RS_A01.ID
	 * and the second summing STATE, in that order.
	 */
	private static void build() throws Exception {
		WebTestHelper.post(T, "method", "newNrpConfig");
		WebTestHelper.post(T, "method", "saveNrpConfigData", "subttcolslenth", "0", "tablename", "人数表", "tabletitle",
				"人数统计", "cal_type", "COL");
		// Node ids are made by the server; they are kept to set each node below.
		String row = node("ROW");
		String count = node("COL");
		String sum = node("COL");
		set(row, "nodename", "示范单位", "filter_formula", "RS_A01.NID='001'", "filtersave", "RS_A01.NID='001'");
		set(count, "nodename", "人数", "cal_type", "2", "cal_formula", "RS_A01.ID");
		set(sum, "nodename", "状态和", "cal_type", "1", "cal_formula", "RS_A01.STATE");
		// Comes after every node is set, as in each calculation in this class.
		WebTestHelper.post(T, "method", "get2Dim");
	}

	@Test
	public void aTableIsCalculatedSavedRecalculatedAndItsResultKept() throws Exception {
		String id = "RPC" + System.nanoTime();
		// the persons of unit 001 in state '1' (the state asked for by default)
		String where = " from RS_A01 where NID='001' and A0163='1'";
		// Expected cells over the same rows in column order; for example, three persons with STATE
		// 1, 1 and 2 give "[3,4]".
		int count = WebTestHelper.count("select count(*)" + where);
		int sum = WebTestHelper.count("select sum(STATE)" + where);
		String cells = "[" + count + "," + sum + "]";
		build();
		// "cal" works on the table held in the session, before it is saved.
		assertEquals(cells, values(WebTestHelper.post(C, "method", "cal", "rptableid", id)).toString());
		// SaveTable stores the session table under the id, and CalM then calculates it from the
		// stored configuration.
		WebTestHelper.post(T, "method", "SaveTable", "rptableid", id, "rptcode", "RP01", "tablename", "人数表", "TEMPLATE", "");

		String r = WebTestHelper.post(C, "method", "CalM", "rptableid", id);
		assertEquals(cells, values(r).toString());
		// The result is kept under the date key 20260101, and the reply counts one kept result.
		assertEquals("{success:true,nrp_result_size:1}", WebTestHelper.post(C, "method", "ResultSave", "rptableid", id,
				"conSelID", "20260101", "conName", "一月").trim());
		// the drill page of the kept result quotes the SQL kept with its first cell
		JSONObject cell = JSONObject.fromObject(r.trim()).getJSONArray("cells").getJSONArray(0).getJSONObject(0);
		// The cell's x and y pick its column and its row for the drill.
		String drill = WebTestHelper.post(C, "method", "goHisDrill", "rptableid", id, "conSelID", "20260101", "col1",
				cell.getString("x"), "row1", cell.getString("y"));
		// The kept SQL of the counting column is found through its node name; the drill page must
		// quote it as a JSON string.
		String sql = WebTestHelper.value("select NLSQL from BK_NRP_RESULT_LIST l join BK_NRP_COL_NODE c on c.RPTABLEID=l.RPTABLEID"
				+ " and c.NODEID=l.CNODEID where l.RPTABLEID=? and c.NODENAME='人数'", id);
		assertTrue(sql, sql.startsWith("select "));
		assertTrue(drill, drill.contains("{sql: " + JSONUtils.quote(sql) + ","));
		// Kept results are stored as doubles, so 3 and 4 come back as "[[3.0,4.0]]".
		String saved = "[[" + (double) count + "," + (double) sum + "]]";
		assertEquals(saved, WebTestHelper.value("select RESULT from BK_NRP_RESULT where RPTABLEID=? and DATADATE=20260101", id));
		assertTrue(WebTestHelper.post(C, "method", "ResultLoadList", "RPTABLEID", id).contains("\"id\":\"20260101\""));
		assertEquals("{success:true,result:" + saved + "}",
				WebTestHelper.post(C, "method", "ResultOpen", "rptableid", id, "conSelID", "20260101").trim());
		// A date with no kept result answers success false with a null result.
		assertEquals("{success:false,result:null}",
				WebTestHelper.post(C, "method", "ResultOpen", "rptableid", id, "conSelID", "19990101").trim());
	}

	@Test
	public void aColumnWithoutItsOwnScanTableCountsOverItsParentsTable() throws Exception {
		// The expected count uses the same rows as the first test: unit 001 and A0163 '1'.
		int count = WebTestHelper.count("select count(*) from RS_A01 where NID='001' and A0163='1'");
		WebTestHelper.post(T, "method", "newNrpConfig");
		WebTestHelper.post(T, "method", "saveNrpConfigData", "subttcolslenth", "0", "tablename", "人数表", "tabletitle",
				"人数统计", "cal_type", "COL");
		String row = node("ROW");
		String group = node("COL");
		// This node goes under the group column, not under the root, so it becomes a sub column.
		String r = WebTestHelper.post(T, "method", "SetConfigNode", "sub", "true", "nodeid", group, "type", "COL").trim();
		String persons = JSONObject.fromObject(r.substring(r.indexOf(",nd:") + 4, r.length() - 1)).getString("nodeid");
		set(row, "nodename", "示范单位", "filter_formula", "RS_A01.NID='001'", "filtersave", "RS_A01.NID='001'");
		set(group, "nodename", "人员");
		// Saved directly with an empty filter type, the child has no scan table of its own; its
		// count must still come out over RS_A01, which its parent was given through set().
		WebTestHelper.post(T, "method", "saveConfigData", "nodeid", persons, "cal_decimalnum", "0", "filtertype", "",
				"nodename", "人数", "cal_type", "2", "cal_formula", "RS_A01.ID");
		WebTestHelper.post(T, "method", "get2Dim");
		// Only the leaf column gives a cell, so one value is expected.
		assertEquals("[" + count + "]", values(WebTestHelper.post(C, "method", "cal", "rptableid", "RPC" + System.nanoTime())).toString());
	}

	@Test
	public void aCellsRecordsArePagedSortedAndExportedByTheCellAlone() throws Exception {
		String id = "RPC" + System.nanoTime();
		build();
		WebTestHelper.post(T, "method", "SaveTable", "rptableid", id, "rptcode", "RP01", "tablename", "人数表", "TEMPLATE", "");
		String r = WebTestHelper.post(C, "method", "CalM", "rptableid", id);
		JSONObject cell = JSONObject.fromObject(r.trim()).getJSONArray("cells").getJSONArray(0).getJSONObject(0);
		String x = cell.getString("x"), y = cell.getString("y");
		// the SQL that the drill page (goDrill) shows for the cell; its records are asked for by the cell alone
		String page = WebTestHelper.post(C, "method", "goDrill", "rptableid", id, "col1", x, "row1", y);
		// The SQL is cut from the page between "{sql: " and ", zjsub:" and parsed as a one-element
		// JSON array, which removes its quoting.
		String sql = JSONArray.fromObject("[" + page.substring(page.indexOf("{sql: ") + 6, page.indexOf(", zjsub:")) + "]").getString(0);
		// The count and the descending order run over the SQL as a derived table named ct; they
		// give the expected total and the record the first page must hold.
		String size = WebTestHelper.value("select count(*) from (" + sql + ") ct");
		String last = WebTestHelper.value("select ID_RS_A01 from (" + sql + ") ct order by ID_RS_A01 desc");
		// At least two records are needed for a one-row page with a descending sort to prove
		// anything.
		assertTrue(size, Integer.parseInt(size) > 1);
		// Only col1 and row1 name the cell; no SQL is sent with the request.
		JSONObject d = JSONObject.fromObject(WebTestHelper.post(C, "method", "goDrillResult", "rptableid", id, "col1", x, "row1", y,
				"start", "0", "limit", "1", "sort", "ID_RS_A01", "dir", "DESC").trim());
		assertEquals(size, d.getString("totalPorperty"));
		assertEquals(1, d.getJSONArray("data").size());
		assertEquals(last, d.getJSONArray("data").getJSONObject(0).getString("ID_RS_A01"));
		// The xml export gives its row count in ROWSIZE of its first data entry.
		String xml = JSONObject.fromObject(WebTestHelper.post(C, "method", "goDrillExcelResult", "rptableid", id, "col1", x, "row1", y,
				"PS_type", "xml").trim()).getJSONArray("data").getJSONObject(0).getString("ROWSIZE");
		assertEquals(size, xml);
		// the drill of a kept result reads the SQL kept with the cell, also after a result of another table of that date
		String other = "RPC" + System.nanoTime();
		// A second table, built the same way, gets a result on the same date.
		build();
		WebTestHelper.post(T, "method", "SaveTable", "rptableid", other, "rptcode", "RP01", "tablename", "人数表", "TEMPLATE", "");
		WebTestHelper.post(C, "method", "CalM", "rptableid", other);
		// Results of both tables are kept on 20260301, the other table first.
		for (String t : new String[] { other, id }) {
			WebTestHelper.post(C, "method", "ResultSave", "rptableid", t, "conSelID", "20260301", "conName", "三月");
		}
		// The two tables are built alike, so each kept result must show the same SQL for this
		// cell.
		for (String t : new String[] { other, id }) {
			assertTrue(WebTestHelper.post(C, "method", "goHisDrill", "rptableid", t, "conSelID", "20260301", "col1", x, "row1", y)
					.contains("{sql: " + JSONUtils.quote(sql) + ","));
		}
		// With conSelID, goDrillResult uses the kept result and still finds every record.
		d = JSONObject.fromObject(WebTestHelper.post(C, "method", "goDrillResult", "rptableid", id, "conSelID", "20260301", "col1", x,
				"row1", y, "start", "0", "limit", "5").trim());
		assertEquals(size, d.getString("totalPorperty"));
	}

	@Test
	public void aReportCellsUnitsAreListedDirectOrAllBelow() throws Exception {
		// J1601001 row 1, column J1 of unit 001; the page (goTbUnDrill) is asked with the same cell and unit
		String value = WebTestHelper.value("select J1 from J1601001 where ROWSID='1' and UNITID='001'");
		// Both values of subsql must list exactly one unit, carrying the cell's value read above.
		for (String sub : new String[] { "zjsub", "qbsub" }) {
			JSONArray data = JSONObject.fromObject(WebTestHelper.post(C, "method", "goUnDrillResult", "rptableid", "J1601001", "col", "0",
					"row", "0", "UNITID", "001", "subsql", sub).trim()).getJSONArray("data");
			assertEquals(sub, 1, data.size());
			assertEquals(value, data.getJSONObject(0).getString("TBVAL"));
		}
		// A unit id that holds a quote gives an empty list instead of breaking the reply.
		assertEquals(0, JSONObject.fromObject(WebTestHelper.post(C, "method", "goUnDrillResult", "rptableid", "J1601001", "col", "0",
				"row", "0", "UNITID", "O'Brien").trim()).getJSONArray("data").size());
	}
}
