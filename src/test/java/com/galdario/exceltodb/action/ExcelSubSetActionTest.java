/*
 * Checks the Excel import's subset endpoints against BK_EXCEL_SUBSET rows. The shipped defaults
 * (ISDEFAULT 'Y') and the user's own settings (ISDEFAULT 'N') are listed, a user's setting is
 * replaced by a second save, and the indicator list of person fields is read. Expected sizes come
 * from counts of the same table, so the asserts follow whatever rows are seeded.
 */
package com.galdario.exceltodb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The Excel import's subset fields (BK_EXCEL_SUBSET) and indicator list. */
public class ExcelSubSetActionTest {

	@Test
	public void theShippedSubsetFieldsComeWithTheirNames() throws Exception {
		JSONArray data = JSONObject.fromObject(WebTestHelper.get("/ExcelSubSetAction.do", "method", "getSubSetList",
				"isdefault", "Y")).getJSONArray("data");
		assertEquals(WebTestHelper.count("select count(*) from BK_EXCEL_SUBSET where ISDEFAULT='Y'"), data.size());
		assertEquals("姓名", data.getJSONObject(0).getString("METANAME"));
		assertEquals("人员基本信息", data.getJSONObject(0).getString("SUBTABLE"));
		// without isdefault: the user's own settings
		assertEquals(WebTestHelper.count("select count(*) from BK_EXCEL_SUBSET where ISDEFAULT='N'"), JSONObject.fromObject(WebTestHelper.get("/ExcelSubSetAction.do", "method", "getSubSetList"))
				.getJSONArray("data").size());
	}

	@Test
	public void aUsersSubsetSettingReplacesTheFormerOne() throws Exception {
		try {
			// Both saves use the same subid; the second drops NID and adds A0184, so only A0101
			// and A0184 should remain.
			WebTestHelper.get("/ExcelSubSetAction.do", "method", "saveSubSet", "subid", "RS_A01", "arrs", "RS_A01.A0101,RS_A01.NID");
			WebTestHelper.get("/ExcelSubSetAction.do", "method", "saveSubSet", "subid", "RS_A01", "arrs", "RS_A01.A0101,RS_A01.A0184");
			JSONObject cfg = JSONObject.fromObject(WebTestHelper.get("/ExcelSubSetAction.do", "method", "getMetaCfgJson", "subid", "RS_A01"));
			assertTrue(cfg.getBoolean("hasdata"));
			// The order of the saved fields in meta is not fixed, so they are sorted before
			// comparing.
			String[] meta = cfg.getJSONArray("data").getJSONObject(0).getString("meta").split(",");
			java.util.Arrays.sort(meta);
			assertEquals("[RS_A01.A0101, RS_A01.A0184]", java.util.Arrays.toString(meta));
			// Two user rows for the two fields saved, not four, show that the first save's rows
			// were replaced.
			assertEquals(2, JSONObject.fromObject(WebTestHelper.get("/ExcelSubSetAction.do", "method", "getSubSetList"))
					.getJSONArray("data").size());
			// the shipped defaults stay
			assertEquals(1, WebTestHelper.count("select count(*) from BK_EXCEL_SUBSET where ISDEFAULT='Y' and ID='SUB2'"));
		} finally {
			// All user rows go, so the listing without isdefault is left with only what is seeded.
			WebTestHelper.exec("delete from BK_EXCEL_SUBSET where ISDEFAULT='N'");
		}
	}

	@Test
	public void theIndicatorListHoldsTheFieldsOfThePersonTables() throws Exception {
		String json = WebTestHelper.get("/ExcelDealAction.do", "method", "getAllTargets");
		// The answer has unquoted keys, so it is matched as text instead of being parsed as JSON.
		assertTrue(json, json.contains("id:\"RS_A01.A0101\""));
		assertTrue(json, json.contains("aboutcode:\"DIC_UMK\""));
		assertFalse(json, json.contains("DIC_MANAGE."));
	}
}
