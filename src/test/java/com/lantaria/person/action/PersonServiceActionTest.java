package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.target.TestDb;
import com.galdario.test.WebTestHelper;

/** Saving a person's record and its subset rows through the metadata of TARGETMENT_MANAGE. */
public class PersonServiceActionTest {

	@Test
	public void savesANewSubsetRowThenEditsIt() throws Exception {
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "create",
				"SID", "P0002", "A1905", "2018-01-01", "A1915", "县政府", "A1920", "科长");
		assertTrue(r, r.contains("success:true"));
		String id = JSONObject.fromObject(r.substring(r.indexOf("newrow:") + 7, r.indexOf(",errormsg")).trim()).getString("ID");
		try {
			assertEquals("县政府", TestDb.value("select A1915 from RS_A17 where ID=? and SID='P0002'", id));
			assertEquals("2018-01-01", TestDb.value("select A1905 from RS_A17 where ID=?", id));
			r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "edit",
					"ID", id, "SID", "P0002", "A1905", "2018-01-01", "A1915", "市政府", "A1920", "处长");
			assertTrue(r, r.contains("success:true"));
			assertEquals("市政府", TestDb.value("select A1915 from RS_A17 where ID=?", id));
			assertEquals(1, TestDb.count("select count(*) from RS_A17 where SID='P0002'"));
		} finally {
			WebTestHelper.post("/PersonServiceAction.do", "method", "RemoveNodeService", "tabCode", "RS_A17", "nodeId", id);
		}
	}

	@Test
	public void aNewPersonWithAWrongIdentityCardIsRefused() throws Exception {
		int before = TestDb.count("select count(*) from RS_A01");
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A01", "new_or_edit", "create",
				"A0101", "赵六", "NID", "001", "STATE", "1", "A0184", "110105194912310029");
		assertTrue(r, r.contains("success:false"));
		assertTrue(r, r.contains("身份证错误"));
		assertEquals(before, TestDb.count("select count(*) from RS_A01"));
	}

	@Test
	public void theTabsAreTheSubsetsOfTheTable() throws Exception {
		assertEquals("{items:[{\"code\":\"RS_A17\",\"codeName\":\"工作经历\",\"isreport\":\"0\"}]}",
				WebTestHelper.post("/PersonServiceAction.do", "method", "GetBottomTabsService", "tabCode", "RS_A01").trim());
	}
}
