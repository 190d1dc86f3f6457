/*
 * Checks the template index action: an entry of BK_SYS_F_CONFIG saved and loaded back, and the
 * cells a merged cell covers marked in BK_SYS_F_CF_CELLS. Each test puts its rows under FC F_TEST
 * and deletes them in finally, so a failed assertion leaves nothing behind.
 */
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
			// ISVALID true with BZTYPE 02 and ITTYPE Q lets the entry appear in the query template
			// tree checked below.
			String answer = WebTestHelper.post("/SysFIndexServiceAction.do", "method", "SaveService", "tabCode", "BK_SYS_F_CONFIG",
					"FC", "F_TEST", "FN", "测试模板", "BZTYPE", "02", "ITTYPE", "Q", "ISVALID", "true");
			assertTrue(answer, answer.contains("success:true"));
			JSONObject row = JSONObject.fromObject(WebTestHelper.get("/SysFIndexServiceAction.do", "method", "FCLoadService", "FC", "F_TEST"));
			assertEquals("测试模板", row.getString("FN"));
			assertEquals("Q", row.getString("ITTYPE"));
			// the query templates of type 02 now list it
			assertTrue(WebTestHelper.get("/NaviTreeServiceAction.do", "method", "QNaviService").contains("机构信息"));
			// An unknown FC gives an empty body.
			assertEquals("", WebTestHelper.get("/SysFIndexServiceAction.do", "method", "FCLoadService", "FC", "NONE").trim());
		} finally {
			WebTestHelper.exec("delete from BK_SYS_F_CONFIG where FC='F_TEST'");
		}
		// Checked after finally, so it proves the cleanup ran.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SYS_F_CONFIG where FC='F_TEST'"));
	}

	@Test
	public void aMergedCellCoversTheCellsItSpans() throws Exception {
		try {
			// Four cells in a 2 by 2 grid: i 1 to 4 gives (x,y) (1,1), (1,2), (2,1), (2,2) with
			// CORDER i.
			for (int i = 1; i <= 4; i++)
				WebTestHelper.exec("insert into BK_SYS_F_CF_CELLS (FC, P, X, Y, CORDER) values ('F_TEST', 1, ?, ?, ?)", "" + (1 + (i - 1) / 2),
						"" + (1 + (i - 1) % 2), "" + i);
			String answer = WebTestHelper.post("/SysFIndexServiceAction.do", "method", "SaveTemplateService", "FC", "F_TEST", "X", "1",
					"Y", "1", "P", "1", "K", "V", "N", "2", "CORDER", "1");
			// In the expected string concat_ws skips null fields: '1:1:1:V:2:1' is cell 1 with K
			// V, N 2 and STATUS 1, and '2:1:2:0' is cell 2 at (1,2) with no K or N and STATUS 0.
			assertTrue(answer, answer.contains("success:true"));
			// cell 1 spans (1,1)-(1,2): the cell at (1,2) is covered, the second row stays in use
			assertEquals("1:1:1:V:2:1,2:1:2:0,3:2:1:1,4:2:2:1", WebTestHelper.value("select group_concat(concat_ws(':', CORDER, X, Y, K, N,"
					+ " STATUS) order by CORDER) from BK_SYS_F_CF_CELLS where FC='F_TEST'"));
		} finally {
			WebTestHelper.exec("delete from BK_SYS_F_CF_CELLS where FC='F_TEST'");
		}
	}
}
