/*
 * Drives the login action at WebTestHelper.LOGIN_PATH with separate Client objects, each carrying
 * its own session, and checks replies, HTTP status codes and user rows. Whether a client is logged
 * in is judged by a plain GET: a 302 means no session, any other answer must be the layout page.
 * Tests that change user rows restore them in finally blocks, since other tests log in as P0001's
 * user with its login name as password and expect it under unit 001.
 */
package com.galdario.passport.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;
import com.galdario.test.WebTestHelper.Client;

/** The jobs of UserLoginAction: log in and out, change the password, who is online, unit codes, scheduled work. */
public class UserLoginActionTest {

	private static final String P = WebTestHelper.LOGIN_PATH;

	/**
	 * Logs a fresh client in by the given method and fails unless the reply reports success; the
	 * returned client keeps the session.
	 */
	private static Client login(String method, String user, String pwd) throws Exception {
		Client c = new Client();
		String r = c.post(P, "method", method, "userId", user, "password", pwd);
		assertTrue(r, r.contains("success:true"));
		return c;
	}

	/** Without "method" the action forwards a logged-in session to its layout, else redirects to the login page. */
	private static boolean loggedIn(Client c) throws Exception {
		// status holds the last response's code, so the redirect is seen here as 302 rather than
		// followed.
		String page = c.get(P);
		if (c.status == 302) {
			return false;
		}
		// forwarded to the layout page
		assertTrue(page, page.contains("<h3>"));
		return true;
	}

	@Test
	public void loginNoSecOpensASessionAndRefusesWrongPasswordsAndUnknownUsers() throws Exception {
		// A wrong password and an unknown user get different tips.
		assertTrue(loggedIn(login("LoginNoSec", "admin", "admin")));
		Client c = new Client();
		assertEquals("{success:false,tips:'pwd error'}", c.post(P, "method", "LoginNoSec", "userId", "admin", "password", "wrong").trim());
		assertEquals("{success:false,tips:'no user'}", c.post(P, "method", "LoginNoSec", "userId", "nobody", "password", "admin").trim());
		// Failed attempts leave the client without a session.
		assertFalse(loggedIn(c));
	}

	@Test
	public void loginSecAndEssLoginSecRefuseAWrongSecurityCode() throws Exception {
		// The two security-code logins answer a wrong code with a redirect instead of a JSON
		// reply, and no session is opened.
		for (String method : new String[] { "LoginSec", "EssLoginSec" }) {
			Client c = new Client();
			c.post(P, "method", method, "userId", "admin", "password", "admin", "chknumber", "0000");
			assertEquals(302, c.status);
			assertFalse(loggedIn(c));
		}
	}

	@Test
	public void essLoginNoSecNeedsThePersonRecordOfTheUser() throws Exception {
		// The person-side login works for a user who has an RS_A01 record.
		assertTrue(loggedIn(login("EssLoginNoSec", "zhangsan", "zhangsan")));
		Client c = new Client();
		assertEquals("{success:false,tips:'pwd error'}", c.post(P, "method", "EssLoginNoSec", "userId", "zhangsan", "password", "x").trim());
		// the administrator has no RS_A01 row
		assertEquals("{success:false,tips:'no emp'}", c.post(P, "method", "EssLoginNoSec", "userId", "admin", "password", "admin").trim());
		assertFalse(loggedIn(c));
	}

	@Test
	public void entryLoginSecGivesTheLoginTypeBackAsText() throws Exception {
		// The logintype comes back with < and > escaped as HTML entities.
		assertEquals("{success:true,needsec:false,logintype:'&lt;b&gt;'}", WebTestHelper.post(P, "method", "entry_LoginSec", "logintype", "<b>").trim());
	}

	@Test
	public void logoutsEndTheSession() throws Exception {
		// Each case holds the logout method, the login method that opens the session, and a user
		// whose login name is also the password.
		String[][] cases = { { "LoginOut", "LoginNoSec", "admin" }, { "EssLoginOut", "EssLoginNoSec", "zhangsan" }, { "LoginKwk", "LoginNoSec", "admin" } };
		for (String[] k : cases) {
			Client c = login(k[1], k[2], k[2]);
			// Each logout answers with a redirect and leaves the session logged out.
			c.get(P, "method", k[0]);
			assertEquals(302, c.status);
			assertFalse(k[0], loggedIn(c));
		}
	}

	@Test
	public void modifyPwdChecksTheOldPasswordAndStoresTheNewOne() throws Exception {
		Client c = login("LoginNoSec", "zhangsan", "zhangsan");
		try {
			// A wrong old password is refused with the pwd error tip.
			assertTrue(c.post(P, "method", "ModifyPwd", "userCode", "zhangsan", "password", "x", "newpassword", "new").contains("tips:'pwd error'"));
			assertTrue(c.post(P, "method", "ModifyPwd", "userCode", "zhangsan", "password", "zhangsan", "newpassword", "new").contains("success:true,tips:'ok'"));
			// The new password is found in UPWD of the row with code P0001, just as it was sent.
			assertEquals("new", WebTestHelper.value("select UPWD from BK_UP_U where UCODE=?", "P0001"));
			// A login with the new password must succeed, else login() fails the test.
			login("LoginNoSec", "zhangsan", "new");
			// another user's login name is refused
			assertTrue(c.post(P, "method", "ModifyPwd", "userCode", "admin", "password", "new", "newpassword", "x").contains("tips:'echo upcode'"));
		} finally {
			// Restores the password and login name for the other tests, whatever the steps above
			// changed.
			WebTestHelper.exec("update BK_UP_U set UPWD='zhangsan', UPCODE='zhangsan' where UCODE='P0001'");
		}
	}

	@Test
	public void onlineQueriesListTheLoggedInUsers() throws Exception {
		// A second session, besides the admin's, must show in the online list.
		login("LoginNoSec", "zhangsan", "zhangsan");
		Client admin = WebTestHelper.admin();
		JSONObject page = JSONObject.fromObject(admin.get(P, "method", "onlinequery", "start", "0", "limit", "50"));
		JSONArray rows = page.getJSONArray("data");
		// All online users fit in the page of 50, so the total equals the number of rows.
		assertEquals(page.getInt("totalPorperty"), rows.size());
		assertTrue(rows.toString(), rows.toString().contains("\"UCODE\":\"ADMIN\"") && rows.toString().contains("\"A0101\":\"张三\""));

		// The tree starts with ADMIN and holds P0001 among its nodes.
		JSONArray all = JSONArray.fromObject(admin.get(P, "method", "onLineTreeQuery").trim());
		assertEquals("ADMIN", all.getJSONObject(0).getString("id"));
		assertEquals("系统管理员", all.getJSONObject(0).getString("text"));
		assertTrue(ids(all).contains("P0001"));
		// letters filter by the first letters of the name (系统管理员: XTGLY), other text by a part of the name
		assertEquals(list("ADMIN"), ids(JSONArray.fromObject(admin.get(P, "method", "onLineTreeQuery", "RegExp", "xt").trim())));
		assertEquals(list("P0001"), ids(JSONArray.fromObject(admin.get(P, "method", "onLineTreeQuery", "RegExp", "三").trim())));
	}

	/**
	 * Collects the "id" of each node in order, so lists of ids can be compared with equals.
	 */
	private static List<String> ids(JSONArray nodes) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < nodes.size(); i++) {
			ids.add(((JSONObject) nodes.get(i)).getString("id"));
		}
		return ids;
	}

	private static List<String> list(String... s) {
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}

	@Test
	public void xzqudmServicesSetTheRootUnit() throws Exception {
		Client admin = WebTestHelper.admin();
		// Sets the root unit to 001.
		assertEquals("{success:true,tips:'Msg.common.success'}", admin.post(P, "method", "xzqudmChangedService", "rootunitid", "001").trim());
		// once configured, the first-time selection saves nothing
		assertEquals("{success:false,tips:'Msg.common.failure'}", admin.post(P, "method", "xzqudmSelService", "rootunitid", "002").trim());
		try {
			// Resets one user's unit to 001001; an unknown user code gives "user error" as the
			// value of success.
			assertEquals("{success:true}", admin.post(P, "method", "xzqudmResetService", "UCODE", "P0001", "rootunitid", "001001").trim());
			assertEquals("001001", WebTestHelper.value("select UNITID from BK_UP_U where UCODE=?", "P0001"));
			assertEquals("{success:'user error'}", admin.post(P, "method", "xzqudmResetService", "UCODE", "NOBODY", "rootunitid", "001").trim());
		} finally {
			// Puts P0001 back under unit 001 for the other tests.
			WebTestHelper.exec("update BK_UP_U set UNITID='001' where UCODE='P0001'");
		}
	}

	@Test
	public void doQuartzJobCommonCalRunsTheConfiguredTasks() throws Exception {
		// Only the reply of the configured tasks is checked.
		assertEquals("{success:true}", WebTestHelper.get(P, "method", "doQuartzJobCommonCal").trim());
	}

	@Test
	public void doQuartzTimeSysUmpOrderJobNumbersTheUnitsFromTheRootDown() throws Exception {
		// Clearing SYSUMPORDER first makes sure that the values checked below were written by the
		// job.
		WebTestHelper.exec("update RS_UNMK set SYSUMPORDER=null");
		assertEquals("{success:true}", WebTestHelper.get(P, "method", "doQuartzTimeSysUmpOrderJob").trim());
		// Unit 001 gets 2 and its child 001001 gets 3.
		assertEquals("2", WebTestHelper.value("select SYSUMPORDER from RS_UNMK where ID=?", "001"));
		assertEquals("3", WebTestHelper.value("select SYSUMPORDER from RS_UNMK where ID=?", "001001"));
	}

	@Test
	public void doQuartzSubsetJobsRenumberTheSubsetsOfEachPerson() throws Exception {
		// A temporary subset table registered in TARGET_MANAGE under RS_A01, so the job has rows
		// to renumber.
		WebTestHelper.exec("create table RS_T08 (ID varchar(64) primary key, SID varchar(64), SYS002 int)");
		try {
			WebTestHelper.exec("insert into TARGET_MANAGE (CODE, NAME, TYPE, ORDERID, FCODE, ISVALI) values ('RS_T08', 't', 1, 99, 'RS_A01', 'true')");
			// One person with SYS002 7 and 3; renumbering in the old order gives b 1 and a 2.
			WebTestHelper.exec("insert into RS_T08 values ('a', 'P0001', 7), ('b', 'P0001', 3)");
			assertEquals("{success:true}", WebTestHelper.get(P, "method", "doQuartzJobSubWork").trim());
			assertEquals("2", WebTestHelper.value("select SYS002 from RS_T08 where ID=?", "a"));
			assertEquals("1", WebTestHelper.value("select SYS002 from RS_T08 where ID=?", "b"));
			// Scaling by ten (20 and 10) shows whether a later call renumbers the rows.
			WebTestHelper.exec("update RS_T08 set SYS002=SYS002*10");
			// only the subsets named in JSONDATA
			WebTestHelper.post(P, "method", "doQuartzJobOrder", "JSONDATA", "[{\"CODE\":\"RS_X\"}]");
			// RS_T08 is not in the list, so a keeps 20.
			assertEquals("20", WebTestHelper.value("select SYS002 from RS_T08 where ID=?", "a"));
			// Naming RS_T08 renumbers its rows back to 1 and 2.
			assertEquals("{success:true}", WebTestHelper.post(P, "method", "doQuartzJobOrder", "JSONDATA", "[{\"CODE\":\"RS_T08\"}]").trim());
			assertEquals("2", WebTestHelper.value("select SYS002 from RS_T08 where ID=?", "a"));
		} finally {
			// The registration is removed before its table is dropped.
			WebTestHelper.exec("delete from TARGET_MANAGE where CODE='RS_T08'");
			WebTestHelper.exec("drop table RS_T08");
		}
	}
}
