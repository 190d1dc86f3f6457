/*
 * Checks the row counts of a unit's person tables and the clearing job that deletes a unit's
 * persons with their subset rows. The clearing test inserts its own person under unit T11N, so it
 * deletes no seeded person.
 */
package com.galdario.yjqk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Clearing a unit's persons: the row counts of its person tables (RS_A01 and its subsets), then the deletion. */
public class YjqkActionTest {

	@Test
	public void tableNumCountsTheRowsOfTheUnitsPersons() throws Exception {
		JSONArray r = JSONArray.fromObject(WebTestHelper.get("/YjqkAction.do", "method", "getTableNum", "NID", "001").trim());
		assertEquals("人员基本信息", r.getJSONObject(0).getString("TNAME"));
		// WNUM is compared as text with the database count; the number of entries must equal the
		// valid type-1 tables that are RS_A01 or have it as parent.
		assertEquals(WebTestHelper.value("select count(*) from RS_A01 where NID = '001'"), r.getJSONObject(0).getString("WNUM"));
		assertEquals(WebTestHelper.count("select count(*) from TARGET_MANAGE where (CODE = 'RS_A01' or FCODE = 'RS_A01') and TYPE = 1 and ISVALI = 'true'"),
				r.size());
		// A unit with no rows still lists the tables, each with WNUM 0.
		JSONArray none = JSONArray.fromObject(WebTestHelper.get("/YjqkAction.do", "method", "getTableNum", "NID", "T11NONE").trim());
		for (int i = 0; i < none.size(); i++)
			assertEquals("0", none.getJSONObject(i).getString("WNUM"));
	}

	@Test
	public void clearingDeletesTheUnitsPersonsWithTheirSubsetRows() throws Exception {
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE) values ('T11P', '清空', 'T11N', 1)");
		WebTestHelper.exec("insert into RS_A17 (ID, SID, A1915) values ('T11W', 'T11P', 'x')");
		String page = WebTestHelper.get("/YjqkAction.do", "method", "yjqkjob", "NID", "T11N");
		// After one person and one RS_A17 row are inserted, the page must contain (2/2); a second
		// run on the emptied unit answers 没有检测到数据.
		assertTrue(page, page.contains("(2/2)"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_A01 where ID = 'T11P'"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_A17 where SID = 'T11P'"));
		assertTrue(WebTestHelper.get("/YjqkAction.do", "method", "yjqkjob", "NID", "T11N").contains("没有检测到数据"));
	}
}
