package com.galdario.tree.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The target-indicator trees over TARGET_MANAGE (seeded: the valid data table RS_A01 under BK_ROOT). */
public class TreeDataServiceActionTest {

	/**
	 * Same request shape as the other tree tests: "method", the method name, then name/value
	 * pairs.
	 */
	private static JSONArray tree(String method, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(params, 0, all, 2, params.length);
		return JSONArray.fromObject(WebTestHelper.get("/TreeDataServiceAction.do", all).trim());
	}

	private static void assertPersonTable(JSONArray nodes) {
		// RS_A01 first, then only its subsets (part "person" seeds RS_A17 under it)
		for (int i = 1; i < nodes.size(); i++)
			assertEquals("RS_A01", nodes.getJSONObject(i).getString("fid"));
		JSONObject node = nodes.getJSONObject(0);
		assertEquals("RS_A01", node.getString("id"));
		assertEquals("BK_ROOT", node.getString("fid"));
		assertEquals("RS_A01@1", node.getString("qtip"));
		assertEquals("taget_leaf_notdel", node.getString("iconCls"));
		assertEquals(true, node.getBoolean("leaf"));
	}

	@Test
	public void getTargetIndexGivesTheValidTablesOfANode() throws Exception {
		assertPersonTable(tree("getTargetIndex", "node", "RS_A01"));
	}

	@Test
	public void getTargetForNrpGivesThePersonTableTree() throws Exception {
		assertPersonTable(tree("getTargetForNrp"));
	}

	@Test
	public void getTargetIndexForExcelToDbKeepsTheTablesTheUserMayUse() throws Exception {
		// another cache key than RS_A01, same query branch (codes compare ignoring case)
		assertPersonTable(tree("getTargetIndexForExcelToDb", "node", "rs_a01"));
		// the admin holds no grant on the system tables: the plain tree shows them, this one does not
		assertTrue(tree("getTargetIndex", "node", "SYS").size() > 0);
		// Lower-case "sys" gives the same empty result as "SYS" below.
		assertEquals(0, tree("getTargetIndexForExcelToDb", "node", "sys").size());
		// the plain tree cached for the same code is not served here
		assertEquals(0, tree("getTargetIndexForExcelToDb", "node", "SYS").size());
	}

	@Test
	public void aBlankNodeIsRefused() throws Exception {
		// A node of a single space is refused like a missing node. The status is read from
		// WebTestHelper.admin() after each call.
		WebTestHelper.get("/TreeDataServiceAction.do", "method", "getTargetIndex", "node", " ");
		assertEquals(500, WebTestHelper.admin().status);
		WebTestHelper.get("/TreeDataServiceAction.do", "method", "getTargetIndexForExcelToDb");
		assertEquals(500, WebTestHelper.admin().status);
	}
}
