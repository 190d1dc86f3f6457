package com.lantaria.post.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Post choice: the unit tree with its root named from RS_UN_UM, the department, position and post trees, and the position a post stands under. */
public class PostQuerySeriveceActionTest {
	private static final String PATH = "/PostQuerySeriveceAction.do";

	/**
	 * Every row the tests add has an id beginning 0979, so one prefix clears both tables.
	 */
	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from RS_UNMK where ID like '0979%'");
		WebTestHelper.exec("delete from RS_UNMKG where ID like '0979%'");
	}

	@Test
	public void theChoiceTreesHangPositionsAndPostsInTheUnitsAndDepartments() throws Exception {
		// A position 0979K and a post 0979G, both under department 00200101.
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, STATE, ICONCLS) values ('0979K', '00200101', 'position', '@K', 1, 'rs_zw_Cls')");
		WebTestHelper.exec("insert into RS_UNMKG (ID, SID, NAME, TYPE, STATE, ICONCLS) values ('0979G', '00200101', 'post', 'MG', 1, 'rs_gw_Cls')");
		// under the seeded unit 002001 its department 00200101, checkable where the tree chooses departments
		JSONObject department = tree("UM").getJSONObject(0);
		assertEquals("00200101", department.getString("id"));
		assertTrue(department.getBoolean("check"));
		// Each type lists and makes checkable only what it chooses: @K and RS the position, MG the
		// post. UNUM shows both, post first, neither checkable.
		assertEquals("0979K:true,", children("@K"));
		assertEquals("0979K:true,", children("RS"));
		assertEquals("0979G:true,", children("MG"));
		assertEquals("0979G:false,0979K:false,", children("UNUM"));
	}

	private static JSONArray tree(String type) throws Exception {
		// With SUBNODE TRUE, each department comes with its nodes under "children".
		return JSONArray.fromObject(WebTestHelper.get(PATH, "method", "postShowList", "TYPE", type, "SUBNODE", "TRUE", "node", "002001").trim());
	}

	/** id:check of each node under the department 00200101, the tree's only node. */
	private static String children(String type) throws Exception {
		JSONArray list = JSONArray.fromObject(tree(type).getJSONObject(0).getString("children"));
		String ids = "";
		for (int i = 0; i < list.size(); i++) {
			ids += list.getJSONObject(i).getString("id") + ":" + list.getJSONObject(i).getBoolean("check") + ",";
		}
		return ids;
	}

	@Test
	public void theUnitTreeHangsTheUnitsUnderTheNamedRoot() throws Exception {
		// node 0 asks for the unit root itself.
		JSONObject root = JSONArray.fromObject(WebTestHelper.get(PATH, "method", "postShowList", "TYPE", "UN", "node", "0").trim())
				.getJSONObject(0);
		assertEquals("0", root.getString("id"));
		// 单位根节点, the unit's name in RS_UN_UM
		assertEquals(5, root.getString("text").length());
		assertEquals(root.getString("text") + "@UN", root.getString("qtip"));
		assertEquals(false, root.getBoolean("leaf"));
		JSONObject unit = root.getJSONArray("children").getJSONObject(0);
		assertEquals("001", unit.getString("id"));
		assertEquals("0", unit.getString("fid"));
		// its departments (UM) are no units
		assertTrue(!unit.toString().contains("001001"));
	}

	@Test
	public void aPostGivesThePositionAboveIt() throws Exception {
		// 0979 is a position under root 0, and 0979001 is typed UM beneath it.
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE) values ('0979', '0', 'position', '@K'), ('0979001', '0979', 'post', 'UM')");
		// The parent's id comes back as plain text.
		assertEquals("0979", WebTestHelper.get(PATH, "method", "getPositionKey", "SID", "0979001").trim());
		// a unit is no post of a position
		assertEquals("{success:false,tips:'Msg.common.failure'}", WebTestHelper.get(PATH, "method", "getPositionKey", "SID", "0979").trim());
	}
}
