package com.galdario.target.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The query service over the seeded view VIEW_Q_RS (RS_A01: 张三 and 李四 of unit 001). */
public class QuerySeriveceActionTest {

	private static JSONObject query(String... params) throws Exception {
		String[] all = new String[params.length + 4];
		all[0] = "method";
		all[1] = "query";
		all[2] = "queryCode";
		all[3] = "VIEW_Q_RS";
		System.arraycopy(params, 0, all, 4, params.length);
		return JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", all).trim());
	}

	@Test
	public void queryGivesTheViewsColumnsOfEveryRowAndTheCount() throws Exception {
		JSONObject r = query();
		assertEquals("2", r.getString("totalPorperty"));
		JSONArray data = r.getJSONArray("data");
		assertEquals(2, data.size());
		assertEquals("张三", data.getJSONObject(0).getString("A0101"));
		assertEquals("001", data.getJSONObject(0).getString("NID"));
		assertEquals("李四", data.getJSONObject(1).getString("A0101"));
	}

	@Test
	public void theViewsConditionsFilterByTheirOperator() throws Exception {
		// A0101 is a "like" condition, NID an "in" condition
		JSONObject r = query("A0101", "李");
		assertEquals("1", r.getString("totalPorperty"));
		assertEquals("P0002", r.getJSONArray("data").getJSONObject(0).getString("ID"));
		assertEquals("0", query("NID", "002,003").getString("totalPorperty"));
		assertEquals("2", query("NID", "001,002").getString("totalPorperty"));
	}

	@Test
	public void sortAndPageKeepTheTotal() throws Exception {
		JSONObject r = query("sort", "A0101", "dir", "DESC", "start", "0", "limit", "1");
		assertEquals("2", r.getString("totalPorperty"));
		assertEquals(1, r.getJSONArray("data").size());
		assertEquals("李四", r.getJSONArray("data").getJSONObject(0).getString("A0101"));
	}

	private static String enc(String s) throws Exception {
		// the page encodes these parameters once more, the action decodes them itself
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void anAdvancedConditionIsSavedForTheUserAndQueried() throws Exception {
		String sql = "RS_A01.A0101 like '%李%'";
		assertTrue(WebTestHelper.post("/QuerySeriveceAction.do", "method", "saveAdvanceTarget", "queryCode", "VIEW_Q_RS",
				"sqldefine", enc("(1)"), "sqlshowtext", enc("姓名 包含 李"), "sqltext", enc(sql), "store",
				enc("[{fieldname:'RS_A01.A0101',operator:'like',value:'李'}]")).startsWith("{success:true"));
		JSONObject saved = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method",
				"loadSqlConfigInfo", "queryCode", "VIEW_Q_RS").trim());
		assertEquals(sql, saved.getString("sqltext"));
		assertEquals("姓名 包含 李", saved.getString("sqlshowtext"));

		JSONObject r = query("sqltext", enc(saved.getString("sqltext")));
		assertEquals("1", r.getString("totalPorperty"));
		assertEquals("李四", r.getJSONArray("data").getJSONObject(0).getString("A0101"));
	}

	@Test
	public void anUnknownOrMissingViewIsRefused() throws Exception {
		WebTestHelper.post("/QuerySeriveceAction.do", "method", "query", "queryCode", "NO_SUCH_VIEW");
		assertEquals(500, WebTestHelper.admin().status);
		String page = WebTestHelper.post("/QuerySeriveceAction.do", "method", "query");
		assertEquals(500, WebTestHelper.admin().status);
		assertTrue(page, page.contains("RuntimeException"));
	}
}
