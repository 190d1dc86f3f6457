/*
 * Tests the statistics chart and tree endpoints of JfreeTjfxAction, JfreeTjfxLinkAction and
 * JfreeTjfxQueryAction through HTTP calls made with WebTestHelper. The chart tests turn each
 * response body back into an image and check its size of 600 by 450. The tree and list tests parse
 * JSON and check dictionary codes and names. The drill-down test must run its steps in order: save
 * a statistics setting, run a person query under an id, compute the statistics against that query,
 * then read single cells, and it deletes the setting afterwards.
 */
package com.lantaria.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Charts of the persons of unit 001 by gender (A0104: 张三 1, 李四 2, others of other parts' tests unset). */
public class JfreeTjfxActionTest {

	/**
	 * Encoding with ISO-8859-1 maps each char back to exactly one byte, so the response text gives
	 * back the PNG or JPEG bytes; if they are no image, ImageIO.read returns null and the caller's
	 * getWidth throws.
	 */
	private static BufferedImage image(String body) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(body.getBytes("ISO-8859-1")));
	}

	@Test
	public void thePieAndBarChartsAreImages() throws Exception {
		// Both chart types must render at the same fixed size for the same gender field of unit
		// 001.
		for (String type : new String[] { "pie", "bar" }) {
			BufferedImage chart = image(WebTestHelper.get("/JfreeTjfxAction.do", "method", "getTjfxImage", "type", "SEX", "field",
					"A0104", "unit", "001", "name", "gender", "imagetype", type));
			assertEquals(600, chart.getWidth());
			assertEquals(450, chart.getHeight());
		}
	}

	@Test
	public void theTreeCountsEachValueUnderItsDictionaryName() throws Exception {
		// The tree lists one node per value of field A0104 in unit 001, with the value as id and
		// the SEX dictionary name as text.
		String tree = WebTestHelper.get("/JfreeTjfxAction.do", "method", "TjfxTreeService", "type", "SEX", "field", "A0104", "unit",
				"001", "node", "RS_A01");
		JSONArray nodes = JSONArray.fromObject(tree.trim());
		assertEquals("1", nodes.getJSONObject(0).getString("id"));
		assertEquals("2", nodes.getJSONObject(1).getString("id"));
		// the dictionary's name, not the code
		assertEquals(1, nodes.getJSONObject(0).getString("text").length());
		// A text of length one that differs from the code shows that the dictionary name was used
		// and not the raw value.
		assertTrue(!"1".equals(nodes.getJSONObject(0).getString("text")));
		// a field name that is no column name is not put into the SQL
		assertEquals("{[]}", WebTestHelper.get("/JfreeTjfxAction.do", "method", "TjfxTreeService", "type", "SEX", "field",
				"A0104 or 1=1", "unit", "001", "node", "RS_A01").trim());
	}

	@Test
	public void theSubListHoldsEachEntryOfTheDictionary() throws Exception {
		String list = WebTestHelper.get("/JfreeTjfxAction.do", "method", "getTjfxSubJson", "type", "SEX").trim();
		// The response wraps the JSON array in one extra character at each end, so substring(1,
		// length - 1) strips them before parsing.
		JSONArray entries = JSONArray.fromObject(list.substring(1, list.length() - 1));
		assertEquals("2", entries.getJSONObject(1).getString("id"));
	}

	@Test
	public void theLinkedChartIsSavedForTheSessionWithAClickableMap() throws Exception {
		// imgMap is then split on the javascript:Go2Urls href pattern, so two links with text
		// after the last one give three pieces, and length - 1 is 2.
		JSONObject shown = JSONObject.fromObject(WebTestHelper.get("/JfreeTjfxLinkAction.do", "method", "getJsonStore", "field",
				"A0104", "unit", "001", "name", "gender", "imgtype", "bar").trim()).getJSONArray("imgshow").getJSONObject(0);
		// each bar links to its own value
		assertEquals(shown.getString("imgMap"), 2, shown.getString("imgMap").split("href=\"javascript:Go2Urls\\('[^']+'\\);\"").length - 1);
		// The chart's data is keyed by the raw code, here "1".
		assertTrue(shown.getString("jsonData").contains("{\"key\":\"1\",\"name\":"));
		// imgsrc is a URL to the chart image kept for this session, fetched here with a second
		// request.
		BufferedImage chart = image(WebTestHelper.get(shown.getString("imgsrc")));
		assertEquals(600, chart.getWidth());
	}

	@Test
	public void theQueryChartNeedsItsView() throws Exception {
		String tree = WebTestHelper.get("/JfreeTjfxQueryAction.do", "method", "TjfxTreeService", "queryCode", "VIEW_Q_RS", "tabCode",
				"RS_A01", "field", "A0104");
		// With queryCode VIEW_Q_RS the tree holds at least a leaf node for code 1.
		assertTrue(tree, tree.startsWith("[{\"text\":") && tree.contains(",\"leaf\":true,\"id\":\"1\"}"));
		// The same request without queryCode is expected to fail, and the 500 status is read from
		// WebTestHelper.admin() after it.
		WebTestHelper.get("/JfreeTjfxQueryAction.do", "method", "TjfxTreeService", "tabCode", "RS_A01", "field", "A0104");
		assertEquals(500, WebTestHelper.admin().status);
	}

	@Test
	public void theQueryListGivesTheNamesOfTheCodes() throws Exception {
		String list = WebTestHelper.get("/JfreeTjfxQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "tabCode", "RS_A01",
				"field", "A0104", "A0104", "1");
		// The query result shows the unit code 001 together with its name under NID_KEY.
		assertTrue(list, list.contains("\"NID\":\"001\",\"NID_KEY\":\"示范单位\""));
	}

	@Test
	public void theDrillDownListsThePersonsOfAStatisticsCell() throws Exception {
		// ptvalue defines two columns: column 0 holds the persons of unit 001 and column 1 holds
		// the persons whose A0101 starts with 张.
		String saved = WebTestHelper.post("/TjfxCalcAction.do", "method", "jdtj_save", "jdtjName", "T5 drill", "mainCode", "RS_A01",
				"setting_store", "[]", "NFL", "02", "ptvalue", "[{\"sql\":\"RS_A01.NID='001'\",\"sqltext\":\"u\",\"name\":\"u\"},"
						+ "{\"sql\":\"RS_A01.A0101 like '张%'\",\"sqltext\":\"z\",\"name\":\"z\"}]");
		// (?s) lets the match span line breaks; if jdtjselid is missing, replaceAll returns the
		// whole response unchanged.
		String id = saved.replaceAll("(?s).*jdtjselid:'([^']*)'.*", "$1");
		try {
			WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T5Q");
			// tjfx_cal computes the cells over the person query saved just before under the id
			// T5Q, so the two posts must stay in this order.
			WebTestHelper.post("/TjfxCalcAction.do", "method", "tjfx_cal", "outparams", "T5Q", "jdtjSelID", id);
			// the second column's persons: only names starting with 张
			JSONArray zhang = JSONObject.fromObject(WebTestHelper.post("/JfreeTjfxAction.do", "method", "goDrillResult", "attributename", id,
					"ri", "0", "ci", "1", "field", "RS_A01.A0101", "start", "0", "limit", "20").trim()).getJSONArray("data");
			assertTrue(zhang.size() > 0);
			for (int i = 0; i < zhang.size(); i++)
				assertTrue(zhang.getJSONObject(i).getString("A0101").startsWith("张"));
			// Cell 0 of row 0 is the unit column, so it holds 李四 as well.
			assertTrue(WebTestHelper.post("/JfreeTjfxAction.do", "method", "goDrillResult", "attributename", id, "ri", "0", "ci", "0",
					"field", "RS_A01.A0101", "start", "0", "limit", "20").contains("\"A0101\":\"李四\""));
		} finally {
			// The saved statistics setting is deleted even when an assertion fails, so reruns do
			// not pile up copies named T5 drill.
			WebTestHelper.post("/TjfxCalcAction.do", "method", "jdtj_delete", "jdtjSelID", id);
		}
	}
}
