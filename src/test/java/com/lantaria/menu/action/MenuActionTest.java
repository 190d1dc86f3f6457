/*
 * Tests the MenuAction endpoints that read the training menu tree as JSON arrays of nodes, checked
 * as the admin user. Two endpoints filter by view permission and one does not, and the test
 * compares them on the same parent node. An unknown node gives an empty array and not an error.
 */
package com.lantaria.menu.action;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The training menu tree of BK_RS_TRAIN_MENU; the admin may view every node but menu_jypx_pxjg. */
public class MenuActionTest {

	/**
	 * Sends a single name/value parameter besides method and parses the trimmed reply as an array.
	 */
	private static JSONArray menu(String method, String name, String value) throws Exception {
		return JSONArray.fromObject(WebTestHelper.get("/MenuAction.do", "method", method, name, value).trim());
	}

	/**
	 * Keeps the order of the reply, so the lists can be compared position by position.
	 */
	private static List<String> ids(JSONArray nodes) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < nodes.size(); i++) {
			ids.add(nodes.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	@Test
	public void loadMenuDataGivesTheViewableNodesUnderTheRoot() throws Exception {
		// Only menu_jypx is viewable directly under BK_ROOT.
		JSONArray nodes = menu("loadMenuData", "root", "BK_ROOT");
		assertEquals(1, nodes.size());
		JSONObject node = nodes.getJSONObject(0);
		assertEquals("menu_jypx", node.getString("id"));
		assertEquals("BK_ROOT", node.getString("fid"));
		assertEquals("menu_folder", node.getString("iconCls"));
	}

	@Test
	public void loadSyncSubNodesHidesNodesWithoutViewPermissionAndOpensParents() throws Exception {
		// Of the two children only menu_jypx_pxjh is viewable; it has a child node, so it is no
		// leaf.
		JSONArray nodes = menu("loadSyncSubNodes", "node", "menu_jypx");
		assertEquals(1, nodes.size());
		assertEquals("menu_jypx_pxjh", nodes.getJSONObject(0).getString("id"));
		assertEquals(false, nodes.getJSONObject(0).getBoolean("leaf"));
	}

	@Test
	public void loadSyncSubNodesNoPermissionGivesEveryChildInOrder() throws Exception {
		JSONArray nodes = menu("loadSyncSubNodesNoPermission", "node", "menu_jypx");
		// Without the permission filter both children come back in their stored order, and the
		// leaf carries its handler.
		assertEquals(java.util.Arrays.asList("menu_jypx_pxjh", "menu_jypx_pxjg"), ids(nodes));
		assertEquals(false, nodes.getJSONObject(0).getBoolean("leaf"));
		assertEquals(true, nodes.getJSONObject(1).getBoolean("leaf"));
		assertEquals("openJypxPxjg", nodes.getJSONObject(1).getString("handler"));
	}

	@Test
	public void getNodeInfoByIdGivesTheNodesUnderIt() throws Exception {
		// getNodeInfoById gives the children of the node together with their handler and the extra
		// parameters the handler receives.
		JSONArray nodes = menu("getNodeInfoById", "node", "menu_jypx_pxjh");
		assertEquals(1, nodes.size());
		JSONObject node = nodes.getJSONObject(0);
		assertEquals("menu_jypx_pxjh_edit", node.getString("id"));
		assertEquals("openJypxPxjh", node.getString("handler"));
		assertEquals("type=edit", node.getString("appendparams"));
		assertEquals(true, node.getBoolean("leaf"));
	}

	@Test
	public void anUnknownNodeGivesAnEmptyList() throws Exception {
		assertEquals(0, menu("loadSyncSubNodes", "node", "no_such_menu").size());
		assertEquals(0, menu("loadMenuData", "root", "no_such_menu").size());
	}
}
