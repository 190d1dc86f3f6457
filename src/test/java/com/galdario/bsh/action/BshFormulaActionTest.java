/*
 * Reads the two formula trees of BshFormulaAction as JSON and checks folders and functions from
 * the seeded BK_FORMULA_F. It also saves, loads, lists and removes a common condition. The tree
 * tests find top-level folders with folder(). The condition test checks both the replies and the
 * BK_CX_COMMON_CON table.
 */
package com.galdario.bsh.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The formula library trees over the seeded BK_FORMULA_F, and the common conditions of the formula editor. */
public class BshFormulaActionTest {

	/**
	 * Linear search of the top-level nodes only, by their id; returns null when no node has it.
	 */
	private static JSONObject folder(JSONArray tree, String id) {
		for (int i = 0; i < tree.size(); i++)
			if (id.equals(tree.getJSONObject(i).getString("id")))
				return tree.getJSONObject(i);
		return null;
	}

	@Test
	public void calculationTreeHoldsTheFunctionsUnderTheirFolders() throws Exception {
		// The reply is a JSON array of folders, each with children.
		JSONArray tree = JSONArray.fromObject(WebTestHelper.get("/BshFormulaAction.do", "method", "getCALFormula").trim());
		JSONObject date = folder(tree, "F_DATE");
		assertEquals("日期函数", date.getString("text"));
		// BkIToday must be the first child of the date folder.
		assertEquals("BkIToday", date.getJSONArray("children").getJSONObject(0).getString("id"));
		// The qtip is the call text: the id prefixed with @ and followed by parentheses.
		assertEquals("@BkIToday()", date.getJSONArray("children").getJSONObject(0).getString("qtip"));
	}

	@Test
	public void conditionTreeLeavesOutTheImmediateFunctionsAndEmptyFolders() throws Exception {
		String json = WebTestHelper.get("/BshFormulaAction.do", "method", "getCONFormula").trim();
		JSONArray tree = JSONArray.fromObject(json);
		// Searched in the raw text, so BkIToday may appear at no level of the tree.
		assertFalse(json, json.contains("BkIToday"));
		// In the condition tree, BkLeft is the first child of the SQL folder.
		assertEquals("BkLeft", folder(tree, "F_SQL").getJSONArray("children").getJSONObject(0).getString("id"));
		// the check folder holds only a calculation function: no condition function, so it is left out
		assertEquals(null, folder(tree, "F_CHECK"));
		// Every folder left in the tree has at least one function.
		for (int i = 0; i < tree.size(); i++)
			assertTrue(tree.getJSONObject(i).getJSONArray("children").size() > 0);
	}

	@Test
	public void commonConditionIsSavedLoadedAndRemoved() throws Exception {
		// conSelID is the key of the condition, and filter_formula the SQL condition stored with
		// it.
		String r = WebTestHelper.post("/BshFormulaAction.do", "method", "saveCommonConData", "conSelID", "T11C1",
				"conName", "男性", "filter_formula", "RS_A01.A0104='1'", "filter_show", "性别=男", "filter_store", "[]",
				"filtersave", "s");
		assertEquals("{success:true}", r.trim());
		// The saved row is filed under the unit code SYSTEM.
		assertEquals("SYSTEM", WebTestHelper.value("select UNITCODE from BK_CX_COMMON_CON where CONID = 'T11C1'"));
		String con = WebTestHelper.post("/BshFormulaAction.do", "method", "loadCommonConData", "conSelID", "T11C1");
		// The load reply writes FILTERFORMULA as an unquoted key.
		assertTrue(con, con.contains("FILTERFORMULA:\"RS_A01.A0104='1'\""));
		// The list reply holds the new id.
		assertTrue(WebTestHelper.get("/BshFormulaAction.do", "method", "loadCommonConList").contains("\"id\":\"T11C1\""));
		// The reply of the remove is not checked; the count below proves the row is gone.
		WebTestHelper.post("/BshFormulaAction.do", "method", "removeCommonConData", "conSelID", "T11C1");
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CX_COMMON_CON where CONID = 'T11C1'"));
		// Loading a removed condition reports failure.
		assertEquals("{success:false}", WebTestHelper.post("/BshFormulaAction.do", "method", "loadCommonConData",
				"conSelID", "T11C1").trim());
	}
}
