/*
 * Drives ApproveAction.do through WebTestHelper against a live database, then reads the tables
 * back to see what each method stored. The tests cover four areas: deleting leave kinds, the
 * approver picker and its limit of one approver per level, the candidate list for a state, and the
 * yearly days off. All test rows use the unit OT6U or codes starting with OT6 so that cleanUp can
 * remove them after every test. The assertions compare exact reply texts, including their quoting
 * and line breaks.
 */
package com.lantaria.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** A unit's days off in a year (BK_RS_APPROVE_SABBATICAL_DATE): saved, replaced, cleared and taken from the week and the schemes. */
public class ApproveActionTest {

	/**
	 * Every call passes the action method first, then pairs of parameter name and value.
	 */
	private static String approve(String... params) throws Exception {
		return WebTestHelper.postMethod("/ApproveAction.do", params);
	}

	@After
	public void cleanUp() throws Exception {
		// Runs after every test, failed ones included, so each test starts without the rows an
		// earlier one inserted.
		WebTestHelper.exec("DELETE FROM BK_RS_APPROVE_SABBATICAL_DATE WHERE SID = 'OT6U'");
		WebTestHelper.exec("DELETE FROM BK_RS_APPROVE_RANGE WHERE XZQHCODE = 'OT6U'");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT6R%'");
		WebTestHelper.exec("DELETE FROM RS_AOTH01 WHERE ID LIKE 'OT6%'");
		WebTestHelper.exec("DELETE FROM DIC_LEAVE_SYS_LEAVETYPE WHERE CODE LIKE 'OT6%'");
	}

	@Test
	public void aKindOfLeaveInUseIsKeptAnUnusedOneDeleted() throws Exception {
		WebTestHelper.exec("INSERT INTO DIC_LEAVE_SYS_LEAVETYPE (CODE, NAME, ORDERID) VALUES ('OT6L1', 'T6 探亲假', 90), ('OT6L2', 'T6 婚假', 91)");
		WebTestHelper.exec("INSERT INTO RS_AOTH01 (ID, SID, LEAVETYPE) VALUES ('OT6A1', 'P0001', 'OT6L1'), ('OT6A2', 'P0002', 'OT6L1')");
		// OT6L2 is used by no RS_AOTH01 row and must show in the leave-kind tree before it is
		// deleted.
		assertTrue(approve("TreeDataService", "node", "root").contains("\"id\":\"OT6L2\""));
		// OT6L1 is used by two RS_AOTH01 rows, so the delete answers 2 instead of true and keeps
		// the row.
		assertEquals("2", approve("delApproveCategory", "CID", "OT6L1"));
		assertEquals("true", approve("delApproveCategory", "CID", "OT6L2"));
		assertEquals("OT6L1", WebTestHelper.value("select group_concat(CODE) from DIC_LEAVE_SYS_LEAVETYPE where CODE like 'OT6%'"));
	}

	@Test
	public void theChosenApproverMovesFromTheCandidatesToTheApprovers() throws Exception {
		// Both persons are in unit OT6U with state 1, so both start out as candidates for level 1.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, A0184) VALUES ('OT6R1', 'T6甲', 'OT6U', 1, '110105194912310021'),"
				+ "('OT6R2', 'T6乙', 'OT6U', 1, '110105194912310048')");
		String left = approve("getLeftDatas", "NID", "OT6U", "appLevel", "1", "rootunitid", "OT6U");
		assertTrue(left, left.contains("OT6R1") && left.contains("OT6R2"));
		// Saving OT6R1 as the level 1 approver stores the person's name in APPNAME.
		assertEquals("{success:true,tips:'保存成功'}", approve("saveRightsDatas", "itemselector", "OT6R1", "appLevel", "1", "rootunitid", "OT6U"));
		assertEquals("T6甲", WebTestHelper.value("select APPNAME from BK_RS_APPROVE_RANGE where XZQHCODE = 'OT6U'"));
		assertEquals("{\"data\":\n[{\"CODE\":\"OT6R1\",\"NAME\":\"T6甲\"}]\n}", approve("getRightDatas", "appLevel", "1", "rootunitid", "OT6U"));
		// Once saved, the approver leaves the candidate list and only OT6R2 remains.
		assertEquals("{\"data\":\n[{\"CODE\":\"OT6R2\",\"NAME\":\"T6乙\"}]\n}",
				approve("getLeftDatas", "NID", "OT6U", "appLevel", "1", "rootunitid", "OT6U"));
		// one approver a level
		assertEquals("{success:false,tips:'保存失败'}", approve("saveRightsDatas", "itemselector", "OT6R1,OT6R2", "appLevel", "1", "rootunitid", "OT6U"));
		// The refused save of two approvers leaves the one earlier row untouched.
		assertEquals(1, WebTestHelper.count("select count(*) from BK_RS_APPROVE_RANGE where XZQHCODE = 'OT6U'"));
	}

	@Test
	public void noPersonsInTheStateLeaveNoCandidates() throws Exception {
		// With no person in state 9, the reply is still well formed: a total of zero and an empty
		// data array.
		assertEquals("{'totalPorperty':'0', 'data':[]}", approve("getLeftList", "STATE", "9", "OPERCODE", "RS_AOTH01", "APPLEVEL", "1"));
	}

	@Test
	public void everyApproverOfTheLevelIsListedAndNoneOfThemIsACandidate() throws Exception {
		// 'OT6N''2' stores the text OT6N'2, with a quote in it. The ranges' APPRANGE values equal
		// the A0184 of OT6R1 and OT6R2, so those two are approvers and only OT6R3 stays a
		// candidate.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, A0184) VALUES ('OT6R1', 'T6甲', 'OT6U', 1, 'OT6N1'),"
				+ "('OT6R2', 'T6乙', 'OT6U', 1, 'OT6N''2'), ('OT6R3', 'T6丙', 'OT6U', 1, 'OT6N3')");
		WebTestHelper.exec("INSERT INTO BK_RS_APPROVE_RANGE (ID, APPRANGE, APPLEVEL, XZQHCODE) VALUES ('OT6G1', 'OT6N1', '1', 'OT6U'), ('OT6G2', 'OT6N''2', '1', 'OT6U')");
		String right = approve("getRightDatas", "appLevel", "1", "rootunitid", "OT6U");
		assertTrue(right, right.contains("OT6R1") && right.contains("OT6R2"));
		assertEquals("{\"data\":\n[{\"CODE\":\"OT6R3\",\"NAME\":\"T6丙\"}]\n}",
				approve("getLeftDatas", "NID", "OT6U", "appLevel", "1", "rootunitid", "OT6U"));
	}

	@Test
	public void savedDaysAreReplacedByTheNextSaveAndCleared() throws Exception {
		// DATEDATA is a JSON array of objects, each holding one DATE.
		assertEquals("{success:true}", approve("saveSabbaticalDateData", "SID", "OT6U", "YEAR", "2026", "DATEDATA",
				"[{\"DATE\":\"2026-05-01\"},{\"DATE\":\"2026-05-02\"}]"));
		// The load reply joins the valid days of the year with @.
		assertEquals("{ \"success\":true,\"data\":\"2026-05-01@2026-05-02\" }", approve("loadSabbaticalDateData", "SID", "OT6U", "YEAR", "2026"));
		// a day left out is kept but taken back (VALID false), a new one added
		approve("saveSabbaticalDateData", "SID", "OT6U", "YEAR", "2026", "DATEDATA", "[{\"DATE\":\"2026-05-02\"},{\"DATE\":\"2026-05-03\"}]");
		assertEquals("{ \"success\":true,\"data\":\"2026-05-02@2026-05-03\" }", approve("loadSabbaticalDateData", "SID", "OT6U", "YEAR", "2026"));
		// VALID is stored as the text false, not as a boolean column value.
		assertEquals("false", WebTestHelper.value("select VALID from BK_RS_APPROVE_SABBATICAL_DATE where SID = 'OT6U' and TIME = '2026-05-01'"));

		assertEquals("{success:true}", approve("clearSabbaticalDateData", "SID", "OT6U", "YEAR", "2026"));
		// After clearing, the load reply still succeeds but carries no data key.
		assertEquals("{ \"success\":true }", approve("loadSabbaticalDateData", "SID", "OT6U", "YEAR", "2026"));
		// Leaving YEAR out makes the server answer with status 500.
		assertEquals(500, statusOf("loadSabbaticalDateData", "SID", "OT6U"));
	}

	@Test
	public void synchronisingTakesTheWeekendsAndTheHolidaySchemesDays() throws Exception {
		// A weekday saved beforehand is not in the list after synchronising, since it is neither a
		// weekend day nor a scheme day.
		approve("saveSabbaticalDateData", "SID", "OT6U", "YEAR", "2026", "DATEDATA", "[{\"DATE\":\"2026-05-06\"}]");
		assertEquals("{ \"success\":true }", approve("synchronSabbaticalDateData", "SID", "OT6U", "YEAR", "2026"));
		String days = approve("loadSabbaticalDateData", "SID", "OT6U", "YEAR", "2026");
		// 104 Saturdays and Sundays, and the weekdays 1-2 and 5-7 October of the days-off scheme (SIGN 0)
		assertEquals(109, WebTestHelper.count("select count(*) from BK_RS_APPROVE_SABBATICAL_DATE where SID = 'OT6U' and VALID = 'true'"));
		assertTrue(days.contains("2026-01-03@2026-01-04@2026-01-10"));
		assertTrue(days.contains("2026-10-01@2026-10-02@2026-10-03@2026-10-04@2026-10-05@2026-10-06@2026-10-07@2026-10-10"));
		assertFalse(days.contains("2026-05-06"));
		// selData for SAB01 depends on the year: true for the year synchronised here and false for
		// the year before.
		assertEquals("true", approve("selData", "ID", "SAB01", "_year", "2026"));
		assertEquals("false", approve("selData", "ID", "SAB01", "_year", "2025"));
	}

	/**
	 * Returns the HTTP status the helper's admin session recorded for this call. It is only
	 * meaningful straight after the call it follows.
	 */
	private static int statusOf(String... params) throws Exception {
		approve(params);
		return WebTestHelper.admin().status;
	}
}
