/*
 * Reads navigation tree answers with GET and inspects single nodes of them, relying on the loaded
 * dictionaries and template index. array parses a body that is itself a JSON array, data takes the
 * data array of a body that is an object, and node looks a node up by id within one level.
 */
package com.galdario.sysf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Navigation trees over the loaded dictionaries, the template index BK_SYS_F_CONFIG and PC_JC_ADDV_X. */
public class NaviTreeServiceActionTest {
	private static final String PATH = "/NaviTreeServiceAction.do";

	private static JSONArray array(String... params) throws Exception {
		return JSONArray.fromObject(WebTestHelper.get(PATH, params).trim());
	}

	private static JSONArray data(String method) throws Exception {
		return JSONObject.fromObject(WebTestHelper.get(PATH, "method", method)).getJSONArray("data");
	}

	private static JSONObject node(JSONArray nodes, String id) {
		// Only the given level is searched; children are not walked, and no match gives null.
		for (int i = 0; i < nodes.size(); i++)
			if (id.equals(nodes.getJSONObject(i).getString("id")))
				return nodes.getJSONObject(i);
		return null;
	}

	@Test
	public void aDictionaryTreeOpensLevelByLevel() throws Exception {
		JSONArray top = array("method", "NormalTreeService", "key", "PC_JC_ADDV", "node", "BK_ROOT");
		// 110000 has nodes below it and 120000 has none.
		assertFalse(node(top, "110000").getBoolean("leaf"));
		assertEquals(true, node(top, "120000").getBoolean("leaf"));
		// 110100 is a level further down, so the top level does not hold it.
		assertEquals(null, node(top, "110100"));
		JSONArray below = array("method", "NormalTreeService", "key", "PC_JC_ADDV", "node", "110000");
		assertEquals("北京市市辖区", below.getJSONObject(0).getString("text"));
		// Without a key the root gives no nodes.
		assertEquals(0, array("method", "NormalTreeService", "node", "BK_ROOT").size());
	}

	@Test
	public void theTemplateTreesListTheTypesWithValidTemplatesOfTheirKind() throws Exception {
		JSONArray t = data("TNaviService");
		// The first node is the all-types root, ahead of the type nodes.
		assertEquals("全部分类", t.getJSONObject(0).getString("text"));
		assertEquals("人员信息", node(t, "01").getString("text"));
		assertEquals("机构信息", node(t, "02").getString("text"));
		// the only dynamic template (P) of type 02 is not valid
		assertEquals(null, node(data("PNaviService"), "02"));
		// The report tree lists type 01 as well.
		assertEquals("人员信息", node(data("ReportNaviService"), "01").getString("text"));
	}

	@Test
	public void aTypeNodeCarriesItsTemplates() throws Exception {
		// Type nodes come with their templates already attached as children.
		JSONArray types = array("method", "SpecialNodeTreeService", "key", "PC_JC_BTYPE", "node", "BK_ROOT", "bytype", "bztype");
		JSONObject people = node(types, "01");
		assertFalse(people.getBoolean("leaf"));
		// A template's qtip is its code and name joined by @.
		assertTrue(people.getJSONArray("children").toString().contains("\"qtip\":\"F_RYCX@人员查询\""));
	}

	@Test
	public void theRegionTreeBelowACountyStartsFromItsTownships() throws Exception {
		// a county code is padded to 12 digits at level 6
		JSONArray towns = array("method", "CountryTreeService", "addvcd", "110101", "level", "6");
		// At level 6 the county code 110101 is padded to 12 digits and its two townships come
		// back, the first being 110101002000.
		assertEquals(2, towns.size());
		assertEquals("110101002000", towns.getJSONObject(0).getString("id"));
		// A township code at level 8 lists its villages.
		JSONArray villages = array("method", "CountryTreeService", "addvcd", "110101001000", "level", "8");
		assertEquals("多福巷社区", villages.getJSONObject(0).getString("text"));
		// No addvcd gives no nodes.
		assertEquals(0, array("method", "CountryTreeService", "level", "6").size());
	}
}
