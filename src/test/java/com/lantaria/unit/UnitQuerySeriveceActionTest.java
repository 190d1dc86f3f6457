/*
 * Calls the query method of UnitQuerySeriveceAction.do and PositionSeriveceAction.do with a query
 * code, a vision flag and a parent SID. It checks which IDs come back in data and the count in
 * totalPorperty. The helper query puts the method and queryCode pairs in front of the caller's
 * pairs, so each call names only its filters.
 */
package com.lantaria.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Units by their parent (view SEARCH_RS_UNIT): "vision" chooses the parent itself or the whole branch. */
public class UnitQuerySeriveceActionTest {

	private static JSONObject query(String path, String code, String... params) throws Exception {
		// Four slots hold the two fixed pairs, and the caller's pairs are copied in from index 4.
		// With "vision","yes","SID","001", the array holds 8 entries.
		String[] all = new String[params.length + 4];
		all[0] = "method";
		all[1] = "query";
		all[2] = "queryCode";
		all[3] = code;
		System.arraycopy(params, 0, all, 4, params.length);
		return JSONObject.fromObject(WebTestHelper.post(path, all).trim());
	}

	@Test
	public void visionYesTakesTheBranchAndNoTheParentOnly() throws Exception {
		JSONObject branch = query("/UnitQuerySeriveceAction.do", "SEARCH_RS_UNIT", "vision", "yes", "SID", "001");
		JSONObject children = query("/UnitQuerySeriveceAction.do", "SEARCH_RS_UNIT", "vision", "no", "SID", "0");
		assertTrue(branch.toString(), branch.getJSONArray("data").toString().contains("\"ID\":\"001001\""));
		assertTrue(children.getJSONArray("data").toString().contains("\"ID\":\"001\""));
		assertTrue(!children.getJSONArray("data").toString().contains("\"ID\":\"001001\""));
		// "no" for a parent's own id: 0__ matches no SID literally
		assertEquals("0", query("/UnitQuerySeriveceAction.do", "SEARCH_RS_UNIT", "vision", "no", "SID", "0__").getString("totalPorperty"));
		// With yes and SID 0, the branch takes in at least 001 and 001001, hence 2 or more.
		assertTrue(Integer.parseInt(query("/UnitQuerySeriveceAction.do", "SEARCH_RS_UNIT", "vision", "yes", "SID", "0").getString(
				"totalPorperty")) >= 2);
	}

	@Test
	public void thePositionQueryFiltersByUnitTheSameWay() throws Exception {
		// The position query gives 0 rows for the parent 0979.
		assertEquals("0", query("/PositionSeriveceAction.do", "SEARCH_RS_POST", "vision", "no", "SID", "0979").getString("totalPorperty"));
		WebTestHelper.post("/PositionSeriveceAction.do", "method", "query");
		// The 500 is read through WebTestHelper.admin() after the call above, which has no
		// queryCode.
		assertEquals(500, WebTestHelper.admin().status);
	}
}
