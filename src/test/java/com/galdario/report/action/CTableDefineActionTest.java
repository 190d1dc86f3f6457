/*
 * Uses CTableDefineAction.do to add header nodes to custom report tables, place them on sheet S1,
 * compute the cells and render the table. Headers made through add are recorded in added and
 * deleted with delNode after each test; the @After also clears CT_T02's row and column nodes,
 * which some tests insert by SQL. Expected cell values are counted straight from RS_A01 inside the
 * same test, so they follow whatever persons the database holds.
 */
package com.galdario.report.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * A custom report table's headers are added and placed on a sheet; its cells are summed over the persons
 * (rows: gender conditions, column: count of persons), a table without a summed column is refused.
 */
public class CTableDefineActionTest {
	private static final String A = "/CTableDefineAction.do";
	/**
	 * Pairs of node table and node id waiting for cleanup; JUnit creates a new instance for each
	 * test method, so each test starts with an empty list.
	 */
	private final List<String[]> added = new ArrayList<String[]>();

	/**
	 * Creates a header with addNode, parsing its answer as JSON once line breaks are removed, then
	 * places it on S1 at the given axes with editNode. The id is recorded before editNode runs, so
	 * a header is cleaned up even if its placement fails.
	 */
	private String add(String tab, String table, String type, String name, String formula, String x, String y) throws Exception {
		String r = WebTestHelper.post(A, "method", "addNode", "tabCode", tab, "new_or_edit", "create", "FNODEID", table,
				"TABLEID", table, "NODETYPE", type, "SORDER", "1", "NODENAME", name, "FILTERFORMULA", formula).replace("\n", "");
		assertTrue(r, r.startsWith("{success:true"));
		String id = JSONObject.fromObject(r).getString("nodeId");
		added.add(new String[] { tab, id });
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(A, "method", "editNode", "tabCode", tab,
				"new_or_edit", "edit", "NODEID", id, "CURSHEET", "S1", "XAXIS", x, "YAXIS", y).trim());
		return id;
	}

	@After
	public void removeNodes() throws Exception {
		// The answers of these deletes are not checked.
		for (String[] n : added)
			WebTestHelper.post(A, "method", "delNode", "tabCode", n[0], "nodeId", n[1]);
		WebTestHelper.exec("delete from CT_ROWNODE where TABLEID='CT_T02'");
		WebTestHelper.exec("delete from CT_COLNODE where TABLEID='CT_T02'");
	}

	@Test
	public void theCellsOfATableAreSummedOverThePersons() throws Exception {
		// Two row headers with gender filters at y 2 and y 3, and one column header at x 2 that
		// counts persons, so each cell is a row crossing that column.
		add("CT_ROWNODE", "CT_T01", "2", "男", "@RS_A01.A0104='1'", "[1]", "[2]");
		add("CT_ROWNODE", "CT_T01", "2", "女", "@RS_A01.A0104='2'", "[1]", "[3]");
		add("CT_COLNODE", "CT_T01", "1", "人数", "count(@RS_A01.ID)", "[2]", "[1]");
		// the admin's root unit is 001: its persons are counted
		int men = WebTestHelper.count("select count(*) from RS_A01 where NID like '001%' and A0104='1'");
		int women = WebTestHelper.count("select count(*) from RS_A01 where NID like '001%' and A0104='2'");
		JSONArray cells = JSONArray.fromObject(WebTestHelper.get(A, "method", "getTableDataForCell", "TABLEID", "CT_T01",
				"CURSHEET", "S1").trim());
		// Two rows times one column give two cells.
		assertEquals(2, cells.size());
		for (int i = 0; i < 2; i++) {
			JSONObject c = cells.getJSONObject(i);
			assertEquals("2", c.getString("x"));
			assertEquals("S1", c.getString("cursheet"));
			// The cell at y 2 is the men's row, and the other cell is the women's.
			assertEquals(String.valueOf("2".equals(c.getString("y")) ? men : women), c.getString("value"));
		}
	}

	@Test
	public void aTableIsShownWithItsHeaderCells() throws Exception {
		add("CT_ROWNODE", "CT_T01", "2", "男", "@RS_A01.A0104='1'", "[1]", "[2]");
		// This column header becomes the parent of a second-level header that is added by a raw
		// addNode below and never placed.
		String parent = add("CT_COLNODE", "CT_T01", "1", "人数", "count(@RS_A01.ID)", "[2]", "[1]");
		String r = WebTestHelper.post(A, "method", "addNode", "tabCode", "CT_COLNODE", "new_or_edit", "create", "FNODEID", parent,
				"TABLEID", "CT_T01", "NODETYPE", "2", "SORDER", "1", "NODENAME", "在职", "FILTERFORMULA", "@RS_A01.STATE=1");
		added.add(new String[] { "CT_COLNODE", JSONObject.fromObject(r.replace("\n", "")).getString("nodeId") });
		// Runs of whitespace are collapsed to single spaces so the expected HTML can be written on
		// one line.
		String html = WebTestHelper.get(A, "method", "showTable", "tableId", "CT_T01").replaceAll("\\s+", " ");
		// The men's cell counts only persons with STATE 1, so the nested header's filter is
		// combined with the row filter.
		int men = WebTestHelper.count("select count(*) from RS_A01 where NID like '001%' and A0104='1' and STATE=1");
		assertTrue(html, html.contains("<td width='80' rowspan='1' colspan='1'>人数</td></tr>"
				+ "<tr align='center' class='ctableMenu'><td width='80' rowspan='1' colspan='1'>在职</td></tr>"
				+ "<tr align='center' class='ctableMenu'><td width='120' rowspan='1' colspan='1'>男</td><td class='ctableData'>" + men + "</td>"));
	}

	@Test
	public void aHeaderNamedWithAnApostropheIsAnsweredWithItsName() throws Exception {
		// A name containing an apostrophe must come back unchanged as nodeName.
		String r = WebTestHelper.post(A, "method", "addNode", "tabCode", "CT_COLNODE", "new_or_edit", "create", "FNODEID", "CT_T01",
				"TABLEID", "CT_T01", "NODETYPE", "1", "SORDER", "1", "NODENAME", "O'Neil 人数", "FILTERFORMULA", "count(@RS_A01.ID)");
		JSONObject node = JSONObject.fromObject(r.replace("\n", ""));
		added.add(new String[] { "CT_COLNODE", node.getString("nodeId") });
		assertEquals("O'Neil 人数", node.getString("nodeName"));
	}

	@Test
	public void aTablesSheetDesignAndTemplateAreSaved() throws Exception {
		try {
			assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(A, "method", "editSheetDesign", "tabCode",
					"CT_DEFINE", "TABLEID", "CT_T02", "TABLETITLE", "单位人数", "ROWCELLWIDTH", "100", "COLCELLWIDTH", "60").trim());
			assertEquals("单位人数 100 60", WebTestHelper.value("select concat_ws(' ',TABLETITLE,ROWCELLWIDTH,COLCELLWIDTH) from CT_DEFINE where TABLEID='CT_T02'"));
			// The save's answer is not checked; the template read back must match it.
			WebTestHelper.post(A, "method", "saveTableTemplate", "TABLEID", "CT_T02", "CURSHEET", "S1", "TEMPLATE", "<sheet id='S1'/>");
			assertEquals("<sheet id='S1'/>", WebTestHelper.get(A, "method", "getTemplateForCell", "tableId", "CT_T02").trim());
		} finally {
			// Writes CT_T02's title, widths and template back to fixed values whatever happened in
			// the test.
			WebTestHelper.exec("update CT_DEFINE set TABLETITLE='单位人数统计', ROWCELLWIDTH=120, COLCELLWIDTH=80, TEMPLATE=null where TABLEID='CT_T02'");
		}
	}

	@Test
	public void aHeaderIsRemovedFromItsTable() throws Exception {
		String id = add("CT_COLNODE", "CT_T01", "1", "人数", "count(@RS_A01.ID)", "[2]", "[1]");
		// delNode answers with the same success text as editNode.
		assertEquals("{success:true,tips:'Msg.common.success'}",
				WebTestHelper.post(A, "method", "delNode", "tabCode", "CT_COLNODE", "nodeId", id).trim());
		assertEquals(0, WebTestHelper.count("select count(*) from CT_COLNODE where NODEID=?", id));
	}

	@Test
	public void aTableWithoutSummedColumnIsRefused() throws Exception {
		// Clears CT_T02's nodes first, because the node ids inserted next are fixed and must not
		// already exist.
		removeNodes();
		// A row node for men at x 1, y 2; the doubled quotes are SQL escapes that store '1'.
		WebTestHelper.exec("insert into CT_ROWNODE (NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA, CURSHEET, XAXIS, YAXIS)"
				+ " values ('CTR_T02', '男', 'CT_T02', 'CT_T02', '2', 1, '@RS_A01.A0104=''1''', 'S1', '[1]', '[2]')");
		// The only column node is of NODETYPE 2 and holds a filter but no count, unlike the type 1
		// count columns in the other tests.
		WebTestHelper.exec("insert into CT_COLNODE (NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA, CURSHEET, XAXIS, YAXIS)"
				+ " values ('CTC_T02', '条件', 'CT_T02', 'CT_T02', '2', 1, '@RS_A01.STATE=1', 'S1', '[2]', '[1]')");
		// the refusal goes to the "false" page (report/error.jsp) instead of the cells
		String r = WebTestHelper.get(A, "method", "getTableDataForCell", "TABLEID", "CT_T02", "CURSHEET", "S1");
		// The refusal is recognised by the error paragraph being present and by the absence of any
		// cell value field.
		assertTrue(r, r.contains("<p class=\"error\">") && !r.contains("value:"));
	}
}
