/*
 * Drives the person-query service endpoint over HTTP through WebTestHelper, against the view
 * VIEW_Q_RS and its two seeded persons P0001 and P0002. Each test posts one action (subset delete,
 * photo delete, photo zip, condition text, name search, register) and then checks the reply,
 * either as an exact string or as parsed JSON, together with the database rows or files it should
 * have changed. Tests that add rows or files remove them in finally blocks, so the seed data stays
 * as the other tests expect it.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The persons a query finds (VIEW_Q_RS, condition on the name): their subset rows deleted, found by pinyin, their register. */
public class PersonQuerySeriveceActionTest {

	/**
	 * Sends the condition "name like 李", which matches P0002 only, with the subset tables to clear
	 * in ZJCODE; the reply is trimmed so the exact-string comparisons ignore surrounding
	 * whitespace.
	 */
	private static String deleteRows(String subsets) throws Exception {
		return WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "deleteQueryZJ", "queryCode", "VIEW_Q_RS", "queryUuid", "q1",
				"ZJCODE", subsets, "sqltext", URLEncoder.encode("RS_A01.A0101 like '%李%'", "UTF-8")).trim();
	}

	@Test
	public void deletesTheSubsetRowsOfTheFoundPersonsOnly() throws Exception {
		// Counted before the insert, so the last assertion can show that rows of persons outside
		// the condition were left alone.
		int others = WebTestHelper.count("select count(*) from RS_A17 where SID<>'P0002'");
		// Gives P0002 one RS_A17 row through the ordinary save, so the delete has something of the
		// found person to remove.
		WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A17", "new_or_edit", "create", "SID",
				"P0002", "A1915", "县政府");
		assertEquals(1, WebTestHelper.count("select count(*) from RS_A17 where SID='P0002'"));
		assertEquals("{ \"success\":true, \"msg\":\"\" }", deleteRows("RS_A17"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_A17 where SID='P0002'"));
		assertEquals(others, WebTestHelper.count("select count(*) from RS_A17 where SID<>'P0002'"));
	}

	@Test
	public void deletingAPersonsPhotosRemovesTheirRowAndTheirFolder() throws Exception {
		// The person key T18P is the folder name under a T18 parent; the finally block deletes
		// that parent, which removes both levels whatever the action left.
		File dir = new File("src/main/webapp/images/userPhoto/T18/T18P");
		dir.mkdirs();
		new File(dir, "x.jpg").createNewFile();
		// b.jpg has no row of its own, so the folder can only vanish if the whole folder is
		// removed, not just the recorded x.jpg.
		new File(dir, "b.jpg").createNewFile();
		WebTestHelper.exec("insert into RS_A01_USERPIC (SID, USERSID, PICPATH, SYS001) values ('T18P', 'T18P', 'images/userPhoto/T18/T18P/x.jpg', '1')");
		try {
			assertEquals("{ \"success\":true, \"msg\":\"\" }",
					WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "deletePic", "hisValue", "T18P").trim());
			assertEquals(0, WebTestHelper.count("select count(*) from RS_A01_USERPIC where SID='T18P'"));
			assertFalse(dir.exists());
		} finally {
			org.apache.commons.io.FileUtils.deleteQuietly(dir.getParentFile());
			WebTestHelper.exec("delete from RS_A01_USERPIC where SID='T18P'");
		}
	}

	@Test
	public void aSubsetThatIsNoTableNameIsRefused() throws Exception {
		// A subset name carrying extra SQL gets the rolled-back failure reply instead of being run
		// as a table name.
		assertEquals("{ \"success\":false, \"msg\":\"数据库操作异常，事务已回滚！\" }", deleteRows("RS_A17 where 1=1 or SID"));
	}

	@Test
	public void photosOfTheAdvancedQuerysPersonsAreCountedAndReported() throws Exception {
		// The condition picks both persons by ID and picmodule asks for the photo pass; the reply
		// is an HTML page, so it is searched for fragments.
		String r = WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "downLoadQueryImgsZip", "queryCode", "VIEW_Q_RS", "queryUuid",
				"q1", "picmodule", "true", "sqltext", URLEncoder.encode("RS_A01.ID in ('P0001','P0002')", "UTF-8"));
		// both found, neither has a photo
		assertTrue(r, r.contains("共查询总数&nbsp;2&nbsp;人") && r.contains("张三 无照片!") && r.contains("李四 无照片!") && r.contains("压缩照片失败!"));
	}

	@Test
	public void theQuerysConditionIsGivenAsAWhereTerm() throws Exception {
		// The condition comes back wrapped in brackets after a space, and the reply's keys are
		// unquoted, so it is compared as text and not parsed.
		assertEquals("{success:true,querysql:\" (RS_A01.A0101 like '%李%')\"}", WebTestHelper.post("/PersonQuerySeriveceAction.do", "method",
				"getQuerySql", "queryCode", "VIEW_Q_RS", "queryUuid", "q1", "sqltext", URLEncoder.encode("RS_A01.A0101 like '%李%'", "UTF-8")).trim());
		// no condition: a term that holds for everyone
		assertEquals("{success:true,querysql:\" 1=1\"}", WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "getQuerySql",
				"queryCode", "VIEW_Q_RS", "queryUuid", "q1").trim());
	}

	@Test
	public void aSavedPersonIsFoundByThePinyinOfTheName() throws Exception {
		WebTestHelper.post("/FormTemplateAction.do", "method", "toPinyin4j");
		String r = WebTestHelper.post("/PersonServiceAction.do", "method", "savePersonService", "tabCode", "RS_A01", "new_or_edit", "create",
				"A0101", "王小五", "NID", "001", "STATE", "1");
		// The save reply is not parsed whole: the JSON between "newrow:" (7 characters, hence the
		// +7) and ",errormsg" is cut out, and its ID is the new person's key.
		String id = JSONObject.fromObject(r.substring(r.indexOf("newrow:") + 7, r.indexOf(",errormsg")).trim()).getString("ID");
		try {
			// FP holds the full pinyin in capitals and SP the initials, so 王小五 gives WANGXIAOWU
			// and WXW.
			assertEquals("WANGXIAOWU/WXW", WebTestHelper.value("select concat(FP, '/', SP) from RS_A01 where ID=?", id));
			// "wxw" matches the initials, and "xiaowu" lies inside WANGXIAOWU rather than at its
			// start, so the search has to match within the pinyin and not only as a prefix.
			for (String typed : new String[] { "wxw", "xiaowu" }) {
				JSONArray found = JSONObject.fromObject(WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "query", "queryCode",
						"VIEW_Q_RS", "A0101", typed).trim()).getJSONArray("data");
				assertEquals(typed, 1, found.size());
				assertEquals(id, found.getJSONObject(0).getString("ID"));
			}
		} finally {
			WebTestHelper.exec("delete from RS_A01 where ID=?", id);
		}
	}

	@Test
	public void theRegisterOfAStoredQueryShowsEducationWorkStartAndNativePlace() throws Exception {
		// Two education rows with codes 21 and 14, so the register has to choose between them.
		WebTestHelper.exec("insert into RS_A08 (ID, SID, A0801B) values ('T17E1', 'P0001', '21'), ('T17E2', 'P0001', '14')");
		// The start date 2001-07-15 should appear in the register as 2001.07, year and month only.
		WebTestHelper.exec("update RS_A01 set A0134 = '2001-07-15', A0111A = '北京' where ID = 'P0001'");
		try {
			// Stores the query result under uuid T17IMG, which imgRegisterQuery then reads back
			// through PersonQueryUuid, so this call has to come first.
			WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T17IMG");
			JSONArray rows = JSONObject.fromObject(WebTestHelper.post("/PersonQuerySeriveceAction.do", "method", "imgRegisterQuery",
					"PersonQueryUuid", "T17IMG").trim()).getJSONArray("data");
			JSONObject p1 = null;
			// Rows are searched by ID because the test does not rely on their order.
			for (int i = 0; i < rows.size(); i++)
				if ("P0001".equals(rows.getJSONObject(i).getString("ID")))
					p1 = rows.getJSONObject(i);
			// the highest education: the lowest code
			assertEquals("硕士研究生毕业", p1.getString("A0801"));
			assertEquals("2001.07", p1.getString("A0134"));
			assertEquals("北京", p1.getString("A0111"));
		} finally {
			WebTestHelper.exec("delete from RS_A08 where ID like 'T17E%'");
			// Puts P0001's two fields back to null as the seed has them.
			WebTestHelper.exec("update RS_A01 set A0134 = null, A0111A = null where ID = 'P0001'");
		}
	}
}
