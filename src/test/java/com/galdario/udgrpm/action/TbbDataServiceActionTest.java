/*
 * Runs one report-table lifecycle under menu T11M through the table and query actions as the
 * administrator: saves two tables, lists them, deletes one. The menu's rows are deleted first so
 * the next-order number starts from 1.
 */
package com.galdario.udgrpm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Report tables under a menu (BK_UP_TBB): saved, numbered, listed (view SEARCH_TBB), deleted. */
public class TbbDataServiceActionTest {

	@Test
	public void reportTablesOfAMenuAreSavedNumberedListedAndDeleted() throws Exception {
		WebTestHelper.exec("delete from BK_UP_TBB where MENUCODE = 'T11M'");
		// With no table under T11M the next order number is 1; after orders 1 and 2 are saved it
		// is 3.
		assertEquals("{nextorder:1}", WebTestHelper.get("/TbbDataServiceAction.do", "method", "getNextOrderNum", "MENUCODE", "T11M").trim());
		String r = WebTestHelper.post("/TbbDataServiceAction.do", "method", "SaveTbbService", "tabCode", "BK_UP_TBB", "ID", "T11T1",
				"MENUCODE", "T11M", "NAME", "表一", "ORDERNUM", "1");
		assertTrue(r, r.contains("success:true"));
		WebTestHelper.post("/TbbDataServiceAction.do", "method", "SaveTbbService", "tabCode", "BK_UP_TBB", "ID", "T11T2",
				"MENUCODE", "T11M", "NAME", "表二", "ORDERNUM", "2");
		assertEquals("表一", WebTestHelper.value("select NAME from BK_UP_TBB where ID = 'T11T1'"));
		assertEquals("{nextorder:3}", WebTestHelper.get("/TbbDataServiceAction.do", "method", "getNextOrderNum", "MENUCODE", "T11M").trim());

		JSONObject list = JSONObject.fromObject(WebTestHelper.post("/TbbQueryServiceAction.do", "method", "query", "queryCode",
				"SEARCH_TBB", "MENUCODE", "T11M").trim());
		// totalPorperty is read as the string 2.
		assertEquals("2", list.getString("totalPorperty"));

		// tabCode is lower case here, and lines is a JSON array of objects naming the IDs to
		// delete; only T11T1 goes and T11T2 stays.
		WebTestHelper.post("/TbbDataServiceAction.do", "method", "deleteMutiTbb", "tabCode", "bk_up_tbb", "lines",
				"[{\"ID\":\"T11T1\"}]");
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_TBB where ID = 'T11T1'"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_UP_TBB where MENUCODE = 'T11M'"));
	}
}
