/*
 * Calls the department and user-query actions as the administrator and checks the database
 * afterwards. Test rows use codes starting with T11 and are deleted at the start of each test, not
 * after it, so leftovers of a failed run are cleared by the next. save() creates a BK_UP_D
 * department with empty spelling fields, which the action is expected to fill from the name.
 */
package com.galdario.udgrpm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Departments of the user management (BK_UP_D), the users in them (BK_UP_U_D), and the user
 * query by department (view SEARCH_USER).
 */
public class OrgDataServiceActionTest {

	/**
	 * new_or_edit create makes the save an insert; FDCODE is the parent code, BK_ROOT for a top
	 * department.
	 */
	private static String save(String dcode, String name, String parent) throws Exception {
		return WebTestHelper.post("/OrgDataServiceAction.do", "method", "SaveOrgService", "tabCode", "BK_UP_D",
				"new_or_edit", "create", "DCODE", dcode, "DNAME", name, "FDCODE", parent, "FULLSPELL", "", "FIRSTSPELL", "",
				"FIRSTGBALPHA", "");
	}

	@Test
	public void departmentIsSavedWithTheSpellingsOfItsName() throws Exception {
		// The like pattern also removes the child T11A01 this test adds.
		WebTestHelper.exec("delete from BK_UP_D where DCODE like 'T11%'");
		assertTrue(save("T11A", "人事处", "BK_ROOT").contains("success:true"));
		// The name 人事处 is expected to give the full pinyin renshichu, the initials rsc and the
		// upper-case first letter R.
		assertEquals("renshichu", WebTestHelper.value("select FULLSPELL from BK_UP_D where DCODE = 'T11A'"));
		assertEquals("rsc", WebTestHelper.value("select FIRSTSPELL from BK_UP_D where DCODE = 'T11A'"));
		assertEquals("R", WebTestHelper.value("select FIRSTGBALPHA from BK_UP_D where DCODE = 'T11A'"));
		save("T11A01", "招聘科", "T11A");
		// checkDcode answers false for a code already taken and true for a free one.
		assertEquals("{result:false}", WebTestHelper.get("/OrgDataServiceAction.do", "method", "checkDcode", "DCODE", "T11A").trim());
		assertEquals("{result:true}", WebTestHelper.get("/OrgDataServiceAction.do", "method", "checkDcode", "DCODE", "T11Z").trim());
		// With one child T11A01 saved under T11A, the next code expected is 1.
		assertEquals("{result:1}", WebTestHelper.get("/OrgDataServiceAction.do", "method", "getNextDcode", "FDCODE", "T11A").trim());
	}

	@Test
	public void deletingADepartmentDeletesItsUsersAndTheirGrants() throws Exception {
		// Removes the user and its department link from an earlier run before they are inserted
		// again.
		WebTestHelper.exec("delete from BK_UP_U where UCODE = 'T11U'");
		WebTestHelper.exec("delete from BK_UP_U_D where UCODE = 'T11U'");
		save("T11D", "待删", "BK_ROOT");
		WebTestHelper.exec("insert into BK_UP_U (UCODE, UPCODE, UNAME) values ('T11U', 't11u', 't11u')");
		WebTestHelper.exec("insert into BK_UP_U_D (UCODE, DCODE) values ('T11U', 'T11D')");

		// the user query finds the user under its department, with or without the sub-departments
		String users = WebTestHelper.post("/UserQueryServiceAction.do", "method", "query", "queryCode", "SEARCH_USER", "cn", "1",
				"DCODE", "T11");
		// cn 1 with the prefix T11 finds the user in the sub-department T11D; the raw answer is
		// the assertion message.
		assertTrue(users, users.contains("\"UCODE\":\"T11U\""));
		// With cn 0 the exact code T11D still finds the user, while T11 alone gives a total of 0.
		assertTrue(WebTestHelper.post("/UserQueryServiceAction.do", "method", "query", "queryCode", "SEARCH_USER", "cn", "0",
				"DCODE", "T11D").contains("\"UCODE\":\"T11U\""));
		assertTrue(WebTestHelper.post("/UserQueryServiceAction.do", "method", "query", "queryCode", "SEARCH_USER", "cn", "0",
				"DCODE", "T11").contains("'totalPorperty':'0'"));

		// Deleting T11D must also remove its user links in BK_UP_U_D and the user T11U itself in
		// BK_UP_U.
		String r = WebTestHelper.post("/OrgDataServiceAction.do", "method", "deleteOrgNodeService", "tabCode", "BK_UP_D",
				"nodeId", "T11D");
		assertTrue(r, r.contains("success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_D where DCODE = 'T11D'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_U_D where DCODE = 'T11D'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_UP_U where UCODE = 'T11U'"));
	}
}
