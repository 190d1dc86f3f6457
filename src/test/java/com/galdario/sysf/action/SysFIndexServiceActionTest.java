package com.galdario.sysf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The template index BK_SYS_F_CONFIG: a template saved through its field descriptions and loaded back. */
public class SysFIndexServiceActionTest {

	@Test
	public void aTemplateEntryIsSavedAndLoaded() throws Exception {
		try {
			String answer = WebTestHelper.post("/SysFIndexServiceAction.do", "method", "SaveService", "tabCode", "BK_SYS_F_CONFIG",
					"FC", "F_TEST", "FN", "测试模板", "BZTYPE", "02", "ITTYPE", "Q", "ISVALID", "true");
			assertTrue(answer, answer.contains("success:true"));
			JSONObject row = JSONObject.fromObject(WebTestHelper.get("/SysFIndexServiceAction.do", "method", "FCLoadService", "FC", "F_TEST"));
			assertEquals("测试模板", row.getString("FN"));
			assertEquals("Q", row.getString("ITTYPE"));
			// the query templates of type 02 now list it
			assertTrue(WebTestHelper.get("/NaviTreeServiceAction.do", "method", "QNaviService").contains("机构信息"));
			assertEquals("", WebTestHelper.get("/SysFIndexServiceAction.do", "method", "FCLoadService", "FC", "NONE").trim());
		} finally {
			WebTestHelper.exec("delete from BK_SYS_F_CONFIG where FC='F_TEST'");
		}
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SYS_F_CONFIG where FC='F_TEST'"));
	}
}
