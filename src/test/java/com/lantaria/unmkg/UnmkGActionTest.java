/*
 * Tests the department-post action: the next post key, creating a post under a department together
 * with its RS_G01 row naming the unit and department above, the post list and query, cancelling,
 * deleting, refused requests and connection use. Each test starts from the unit OT0101 and
 * department OT010101 inserted before it, and cleanUp, run both before and after, removes
 * everything with the OT01 prefix plus the post made under the seeded department.
 */
package com.lantaria.unmkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Posts of a department (RS_UNMKG, with the RS_G01 row naming its nearest unit and department): the next key,
 * creating one, the refused requests, the post choice tree, cancelling and deleting.
 */
public class UnmkGActionTest {

	@Before
	public void units() throws Exception {
		// Clearing first keeps leftovers of an aborted run from breaking the inserts below.
		cleanUp();
		// ids in two-digit levels below six characters, as the key rules read them
		WebTestHelper.exec("INSERT INTO RS_UNMK (ID, SID, NAME, TYPE, STATE, SYSUMPORDER, ICONCLS) VALUES "
				+ "('OT0101', 'OTROOT', 'T6 单位', 'UN', 1, 1, 'rs_dw_Cls'), ('OT010101', 'OT0101', 'T6 处', 'UM', 1, 1, 'rs_bm_Cls')");
	}

	@After
	public void cleanUp() throws Exception {
		// Rows that point to posts and units go first, then posts, then units.
		WebTestHelper.exec("DELETE FROM RS_G01 WHERE SID LIKE 'OT01%'");
		WebTestHelper.exec("DELETE FROM RS_UNMKG WHERE ID LIKE 'OT01%'");
		WebTestHelper.exec("DELETE FROM RS_UNMK WHERE ID LIKE 'OT01%'");
		// The post made in aPostIsCreatedUnderTheSeededDepartment lies outside the OT01 prefix, so
		// it is removed by its own key.
		WebTestHelper.exec("DELETE FROM RS_G01 WHERE SID = '00200101901'");
		WebTestHelper.exec("DELETE FROM RS_UNMKG WHERE ID = '00200101901'");
	}

	private static String unmkg(String... params) throws Exception {
		return WebTestHelper.postMethod("/UnmkGAction.do", params);
	}

	@Test
	public void postIsCreatedUnderItsDepartmentAndUnitThenCancelledAndDeleted() throws Exception {
		// The next key is the department id followed by a three-digit number, starting at 001 when
		// the department has no post.
		assertEquals("{ID:\"OT010101001\"}", unmkg("createPrimaryKey", "SID", "OT010101"));
		assertEquals("{success:true,tips:\"add\"}",
				unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "001", "NAME", "T6 科员岗", "UORDER", "2"));
		assertEquals("MG", WebTestHelper.value("select TYPE from RS_UNMKG where ID = 'OT010101001'"));
		// NID is the nearest unit, OT0101 of type UN, and MID the department, OT010101 of type UM.
		assertEquals("OT0101", WebTestHelper.value("select NID from RS_G01 where SID = 'OT010101001'"));
		assertEquals("OT010101", WebTestHelper.value("select MID from RS_G01 where SID = 'OT010101001'"));
		// With 001 now taken, the next key moves on to 002.
		assertEquals("{ID:\"OT010101002\"}", unmkg("createPrimaryKey", "SID", "OT010101"));
		assertTrue(WebTestHelper.post("/GangWQuerySeriveceAction.do", "method", "postShowList", "node", "OT010101", "TYPE", "MG")
				.contains("\"id\":\"OT010101001\""));
		// the post query: vision yes matches the unit by its leading digits, no by the whole code
		assertTrue(WebTestHelper.post("/GangWQuerySeriveceAction.do", "method", "query", "queryCode", "SEARCH_RS_GANGW", "vision", "yes",
				"NID", "OT01").contains("\"ID\":\"OT010101001\""));
		// With vision no, OT01 must equal a whole unit code, and none does, so the total is 0.
		assertTrue(WebTestHelper.post("/GangWQuerySeriveceAction.do", "method", "query", "queryCode", "SEARCH_RS_GANGW", "vision", "no",
				"NID", "OT01").startsWith("{'totalPorperty':'0'"));

		assertEquals("{success:true,msg:\"已成功撤销该岗位！\"}", unmkg("cancelNodeService", "nodeId", "OT010101001", "TYPE", "MG"));
		// Cancelling keeps the row and sets STATE to 0.
		assertEquals("0", WebTestHelper.value("select STATE from RS_UNMKG where ID = 'OT010101001'"));
		// Deleting is done only after the cancel; as the refusal text for OTNONE shows, a post not
		// in the cancelled state is not deleted, and both the post and its RS_G01 row go.
		unmkg("deleteNodeService", "nodeId", "OT010101001", "nodeText", "x");
		assertEquals(0, WebTestHelper.count("select count(*) from RS_UNMKG where ID = 'OT010101001'"));
		assertEquals(0, WebTestHelper.count("select count(*) from RS_G01 where SID = 'OT010101001'"));
	}

	@Test
	public void aPostIsCreatedUnderTheSeededDepartment() throws Exception {
		assertEquals("{success:true,tips:\"add\"}",
				unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "00200101", "EID", "901", "NAME", "T17 岗"));
		// Under the seeded department 00200101 the unit above is 002001.
		assertEquals("002001/00200101", WebTestHelper.value("select concat(NID, '/', MID) from RS_G01 where SID = '00200101901'"));
	}

	@Test
	public void badRequestsAreRefusedAndWriteNothing() throws Exception {
		// The first create succeeds, so the identical second one is the duplicate.
		unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "001", "NAME", "T6 岗");
		assertEquals("{success:false,tips:\"不能重复插入！</br>\"}",
				unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "001", "NAME", "T6 岗"));
		assertEquals("{success:false,tips:\"下级代码错误！非法操作！</br>\"}",
				unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "x1", "NAME", "T6 岗"));
		assertTrue(unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "002", "NAME", "")
				.contains("【岗位名称】 为空"));
		// Only the first create was written; the refused ones left no rows.
		assertEquals(1, WebTestHelper.count("select count(*) from RS_UNMKG where ID like 'OT01%'"));
		// -2 is the reply for a department that does not exist.
		assertEquals("{ID:\"-2\"}", unmkg("createPrimaryKey", "SID", "OTNONE"));
		// The node text is HTML-escaped in the reply: <b> comes back as &lt;b&gt;.
		assertTrue(unmkg("deleteNodeService", "nodeId", "OTNONE", "nodeText", "<b>").contains("&lt;b&gt;</font>】&nbsp;未处于撤销状态，或不存在"));
		// the replies that name the code range or the node in red still read as JSON
		assertTrue(JSONObject.fromObject(unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT010101", "EID", "1000", "NAME", "T6 岗"))
				.getString("tips").contains("001~999"));
		assertTrue(JSONObject.fromObject(unmkg("deleteNodeService", "nodeId", "OTNONE", "nodeText", "T6 岗")).getString("msg").contains("T6 岗"));
	}

	@Test
	public void aPostWithoutAUnitAboveLeavesNoConnectionOpen() throws Exception {
		// Counts the server connections open on the current database, so the failed saves can be
		// checked for leaking one.
		String open = "select count(*) from information_schema.processlist where db = database()";
		int before = WebTestHelper.count(open);
		for (int i = 0; i < 5; i++) {
			// BID OT01 has no unit above it, so each save fails with the database error reply.
			assertEquals("{success:false,tips:\"数据库操作异常！</br>\"}",
					unmkg("saveOrUpdateNode", "new_or_edit", "create", "BID", "OT01", "EID", "1", "NAME", "T6 岗"));
		}
		int after = WebTestHelper.count(open);
		assertTrue(before + " open before, " + after + " after", after <= before);
	}
}
