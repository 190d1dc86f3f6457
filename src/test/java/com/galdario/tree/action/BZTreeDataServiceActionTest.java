/*
 * Asks BZTreeDataServiceAction for tree nodes by GET as the administrator and checks the JSON
 * array each method answers. tree() puts the method name first and passes the other name/value
 * pairs unchanged; treeconfig picks the settings, node the parent id and bzType the type of that
 * parent. The tests only read seeded rows and write nothing, so they depend on no test order.
 */
package com.galdario.tree.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * The unit/person trees over RS_UNMK and RS_A01 (settings in BK_SYS_TREE_CONFIG): unit 001 holds
 * department 001001 and person P0001; P0002 is in 001001.
 */
public class BZTreeDataServiceActionTest {

	/**
	 * Settings key of the tree that mixes units and persons, used with TreeDataService and
	 * PersonTreeDataService.
	 */
	private static final String PERSON_TREE = "RS_UN_PERSON_Treeconfig";
	/**
	 * Settings key of the unit-only tree used with TreeUnmkgDataService.
	 */
	private static final String UNIT_TREE = "RS_UNMKG_Treeconfig";

	/**
	 * params must come in name/value pairs: WebTestHelper's encoder drops an unpaired last entry.
	 */
	private static JSONArray tree(String method, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(params, 0, all, 2, params.length);
		return JSONArray.fromObject(WebTestHelper.get("/BZTreeDataServiceAction.do", all).trim());
	}

	/**
	 * Checks the three fields the tests rely on: id, the bzType code and whether the node is a
	 * leaf.
	 */
	private static void assertNode(JSONObject node, String id, String bzType, boolean leaf) {
		assertEquals(id, node.getString("id"));
		assertEquals(bzType, node.getString("bzType"));
		assertEquals(leaf, node.getBoolean("leaf"));
	}

	@Test
	public void treeDataServiceGivesUnitsThenPersonsOfAUnit() throws Exception {
		// Parent 001 as 8UN: the department 001001 comes first, typed 6UM and not a leaf, then
		// person P0001 typed 0P as a leaf whose fid points back to 001.
		JSONArray nodes = tree("TreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node", "001",
				"bzType", "8UN", "personType", "1");
		assertEquals(2, nodes.size());
		assertNode(nodes.getJSONObject(0), "001001", "6UM", false);
		assertNode(nodes.getJSONObject(1), "P0001", "0P", true);
		assertEquals("001", nodes.getJSONObject(1).getString("fid"));
	}

	@Test
	public void personTreeDataServiceGivesPlainNodesOfADepartment() throws Exception {
		// Department 001001 gives only P0002, and with no nodechecked sent the node has no checked
		// key at all.
		JSONArray nodes = tree("PersonTreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node",
				"001001", "bzType", "6UM", "personType", "1");
		assertEquals(1, nodes.size());
		assertNode(nodes.getJSONObject(0), "P0002", "0P", true);
		assertFalse(nodes.getJSONObject(0).has("checked"));
	}

	@Test
	public void treeUnmkgDataServiceGivesTheUnitTree() throws Exception {
		// Node 0 asks for the top level: two nodes, the first 001 typed 4UN.
		JSONArray root = tree("TreeUnmkgDataService", "treeconfig", UNIT_TREE, "Sync", "true", "node", "0");
		assertEquals(2, root.size());
		assertNode(root.getJSONObject(0), "001", "4UN", false);
		// In this tree the children of 001 are typed 3UM, and 001001 is a leaf here although it is
		// not one in the person tree.
		JSONArray sub = tree("TreeUnmkgDataService", "treeconfig", UNIT_TREE, "Sync", "true", "node", "001",
				"bzType", "4UN", "nodechecked", "true");
		assertEquals(1, sub.size());
		assertNode(sub.getJSONObject(0), "001001", "3UM", true);
		// the single-structure tree always starts unchecked
		assertEquals(false, sub.getJSONObject(0).getBoolean("checked"));
		// a node id ending in a backslash stays inside its SQL literal: no such unit, no children
		assertEquals(0, tree("TreeUnmkgDataService", "treeconfig", UNIT_TREE, "Sync", "true", "node", "001\\",
				"bzType", "4UN").size());
	}

	@Test
	public void checkboxesGoOnPersonsOnlyAndFollowNodecheckedAndBoxshow() throws Exception {
		// With nodechecked true only the person P0001 gets checked true; the department node gets
		// no checked key.
		JSONArray checked = tree("TreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node", "001",
				"bzType", "8UN", "personType", "1", "nodechecked", "true");
		assertFalse(checked.getJSONObject(0).has("checked"));
		assertEquals(true, checked.getJSONObject(1).getBoolean("checked"));
		// BOXSHOW false drops the checked key even with nodechecked true, while the node itself
		// still comes back.
		JSONArray hidden = tree("TreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node", "001",
				"bzType", "8UN", "personType", "1", "nodechecked", "true", "BOXSHOW", "false");
		assertNode(hidden.getJSONObject(1), "P0001", "0P", true);
		assertFalse(hidden.getJSONObject(1).has("checked"));
	}

	@Test
	public void anUndefinedTypeStartsAtTheUnitLevelAndPersonTypeFilters() throws Exception {
		// The literal text undefined for bzType with node 0 is expected to give the two top units,
		// typed 8UN as in the person tree.
		JSONArray root = tree("TreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node", "0",
				"bzType", "undefined", "personType", "1");
		assertEquals(2, root.size());
		assertNode(root.getJSONObject(0), "001", "8UN", false);
		// personType 9 matches no person of 001001, so the department that gave P0002 with
		// personType 1 gives nothing.
		JSONArray none = tree("TreeDataService", "treeconfig", PERSON_TREE, "Sync", "true", "node", "001001",
				"bzType", "6UM", "personType", "9");
		assertEquals(0, none.size());
	}

	@Test
	public void withoutSyncTheWholeTreeOfTheSettingsComesNested() throws Exception {
		// no settings row: the default tree over BK_SYS_MENU; tm=menu takes the loader without settings
		for (String tm : new String[] { "tree", "menu" }) {
			// Without Sync the answer is nested, each node carrying its children array; both tm
			// values must give the same structure.
			JSONArray nodes = tree("TreeDataService", "treeconfig", "DefaultTreeConfig", "tm", tm, "node", "BK_ROOT");
			assertEquals(1, nodes.size());
			JSONObject menu = nodes.getJSONObject(0);
			assertEquals("menu_xtgl", menu.getString("id"));
			// menu_xtgl must be a branch holding yhgl then mmxg, the second a leaf.
			assertFalse(menu.getBoolean("leaf"));
			JSONArray children = menu.getJSONArray("children");
			assertEquals("menu_xtgl_yhgl", children.getJSONObject(0).getString("id"));
			assertEquals("menu_xtgl_mmxg", children.getJSONObject(1).getString("id"));
			assertTrue(children.getJSONObject(1).getBoolean("leaf"));
		}
	}
}
