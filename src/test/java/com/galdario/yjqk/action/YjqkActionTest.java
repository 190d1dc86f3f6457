package com.galdario.yjqk.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.target.TestDb;
import com.galdario.test.WebTestHelper;

/** Row counts of a unit's person tables (RS_A01 and its subsets), before the unit is cleared. */
public class YjqkActionTest {

	@Test
	public void tableNumCountsTheRowsOfTheUnitsPersons() throws Exception {
		JSONArray r = JSONArray.fromObject(WebTestHelper.get("/YjqkAction.do", "method", "getTableNum", "NID", "001").trim());
		assertEquals("人员基本信息", r.getJSONObject(0).getString("TNAME"));
		assertEquals(TestDb.value("select count(*) from RS_A01 where NID = '001'"), r.getJSONObject(0).getString("WNUM"));
		assertEquals(TestDb.count("select count(*) from TARGET_MANAGE where (CODE = 'RS_A01' or FCODE = 'RS_A01') and TYPE = 1 and ISVALI = 'true'"),
				r.size());
		JSONArray none = JSONArray.fromObject(WebTestHelper.get("/YjqkAction.do", "method", "getTableNum", "NID", "T11NONE").trim());
		for (int i = 0; i < none.size(); i++)
			assertEquals("0", none.getJSONObject(i).getString("WNUM"));
	}
}
