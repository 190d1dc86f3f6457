/*
 * Drives the training action through jypx and checks its tables with direct SQL. plans runs before
 * each test: it calls cleanUp first, then inserts two plans of unit OT6U for 2026 and two classes
 * of plan OT6P1. cleanUp also runs after each test and removes the rows these tests create,
 * matched by OT6 ids or by unit OT6U. The state column A1100B drives most tests: the action moves
 * it between values such as 0, 1, 2 and 3, and filing or approving a row also copies it into a
 * year list.
 */
package com.lantaria.jypx.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Training: plans filed into the year's plans, their classes held or not, a saved training statistic. */
public class JypxActionTest {

	@Before
	public void plans() throws Exception {
		cleanUp();
		// Both plans start in state 1; A1167 is 12 for OT6P1 and 8 for OT6P2, and the filed copy
		// is checked against that value.
		WebTestHelper.exec("INSERT INTO BK_RS_JY_PXJH (ID, NID, A1101A, A1100A, A1100B, A1112, A1167, STATE) VALUES "
				+ "('OT6P1', 'OT6U', 'T6 新任培训', '2026', '1', '40', '12', '1'), ('OT6P2', 'OT6U', 'T6 骨干培训', '2026', '1', '24', '8', '1')");
		WebTestHelper.exec("INSERT INTO BK_RS_JY_TRAINCLASS (ID, SID, A1131, A1170) VALUES ('OT6C1', 'OT6P1', 'T6 一期', '0'), ('OT6C2', 'OT6P1', 'T6 二期', '0')");
	}

	@After
	public void cleanUp() throws Exception {
		// Copies filed or enrolled elsewhere are deleted through the column that points back to
		// them, SID or A3735A.
		WebTestHelper.exec("DELETE FROM BK_RS_JYPXNDJH WHERE SID LIKE 'OT6P%'");
		WebTestHelper.exec("DELETE FROM BK_RS_JGNDJH WHERE SID LIKE 'OT6P%'");
		WebTestHelper.exec("DELETE FROM BK_RS_PXDJ WHERE SID LIKE 'OT6C%'");
		WebTestHelper.exec("DELETE FROM RS_A37 WHERE A3735A LIKE 'OT6C%'");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT6E%'");
		WebTestHelper.exec("DELETE FROM RS_A07 WHERE ID LIKE 'OT6G%'");
		WebTestHelper.exec("DELETE FROM BK_RS_JY_TRAINCLASS WHERE ID LIKE 'OT6C%'");
		WebTestHelper.exec("DELETE FROM BK_RS_JY_PXJH WHERE ID LIKE 'OT6P%'");
		WebTestHelper.exec("DELETE FROM BK_RS_PXJHSKY WHERE NID = 'OT6U'");
		WebTestHelper.exec("DELETE FROM BK_RS_PXXQSKY WHERE NID = 'OT6U'");
		WebTestHelper.exec("DELETE FROM BK_RS_JYPXZZXX WHERE NID = 'OT6U'");
		WebTestHelper.exec("DELETE FROM BK_RS_JY_XXPXJH WHERE NID = 'OT6U'");
		WebTestHelper.exec("DELETE FROM BK_JYPX_TJFX_T WHERE TJFXSELID = 'OT6T'");
		WebTestHelper.exec("DELETE FROM BK_JYPX_TJFX_TSUBS WHERE TJFXSELID = 'OT6T'");
	}

	@Test
	public void filedSpecialPlanGoesIntoTheYearsSpecialList() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_RS_JY_XXPXJH (ID, NID, A1104, A1166, A1161, A1100A, A1100B) VALUES ('OT6Z1', 'OT6U', 'T6 保密', '01', '2', '2026', '1')");
		// Filing special plan OT6Z1 sets its state to 3 and copies its name, the two codes and the
		// year into BK_RS_JYPXZZXX, with SID pointing back at the plan. setZZBbstate then sends it
		// back to 2.
		assertEquals("{success:true}", jypx("setZZBbstatey", "queryIds", "OT6Z1"));
		assertEquals("3", WebTestHelper.value("select A1100B from BK_RS_JY_XXPXJH where ID = 'OT6Z1'"));
		assertEquals("T6 保密/01/2/2026", WebTestHelper.value("select concat(A1104, '/', A1166, '/', A1161, '/', A1100A) from BK_RS_JYPXZZXX where SID = 'OT6Z1'"));
		assertEquals("{success:true}", jypx("setZZBbstate", "queryIds", "OT6Z1"));
		assertEquals("2", WebTestHelper.value("select A1100B from BK_RS_JY_XXPXJH where ID = 'OT6Z1'"));
	}

	@Test
	public void approvedNeedGoesIntoNextYearsPlanARefusedOneDoesNot() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_RS_PXXQSKY (ID, NID, A1101, A1102, A1113A, A1167, A1100B) VALUES "
				+ "('OT6X1', 'OT6U', 'T6 公文写作', '16', '2026-11-02', '20', '0'), ('OT6X2', 'OT6U', 'T6 档案', '8', '2026-11-03', '5', '0')");
		// setPxxqsp approves OT6X1 (state 1) and setPxxqNoagree refuses OT6X2 (state 2); only the
		// approved need is copied into BK_RS_PXJHSKY.
		assertEquals("{success:true}", jypx("setPxxqsp", "table", "BK_RS_PXXQSKY", "queryIds", "OT6X1"));
		assertEquals("{success:true}", jypx("setPxxqNoagree", "table", "BK_RS_PXXQSKY", "queryIds", "OT6X2"));
		assertEquals("1", WebTestHelper.value("select A1100B from BK_RS_PXXQSKY where ID = 'OT6X1'"));
		assertEquals("2", WebTestHelper.value("select A1100B from BK_RS_PXXQSKY where ID = 'OT6X2'"));
		// The copy takes the year after the current one, with state 0; in 2025 the expected A1100A
		// would be 2026.
		int next = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
		assertEquals("T6 公文写作/16/2026-11-02/" + next + "/0",
				WebTestHelper.value("select concat(A1101, '/', A1102, '/', A1113A, '/', A1100A, '/', A1100B) from BK_RS_PXJHSKY where NID = 'OT6U'"));
		// Without the table parameter, setPxxqsp fails.
		assertEquals("{success:false}", jypx("setPxxqsp", "queryIds", "OT6X2"));
	}

	/**
	 * Passes the pairs to postMethod for this action; each call gives the method name first.
	 */
	private static String jypx(String... params) throws Exception {
		return WebTestHelper.postMethod("/JypxAction.do", params);
	}

	@Test
	public void filedPlansGoIntoTheYearsPlanOfTheirKind() throws Exception {
		// States 0 files OT6P1 into BK_RS_JYPXNDJH and sets its state to 3.
		assertEquals("{success:true}", jypx("setBbstatey", "queryIds", "OT6P1", "states", "0"));
		assertEquals("3", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P1'"));
		assertEquals("T6 新任培训", WebTestHelper.value("select A1101A from BK_RS_JYPXNDJH where SID = 'OT6P1'"));
		// States 1 files OT6P2 into BK_RS_JGNDJH instead, carrying A1167 8, and puts nothing into
		// BK_RS_JYPXNDJH.
		assertEquals("{success:true}", jypx("setBbstatey", "queryIds", "OT6P2", "states", "1"));
		assertEquals("8", WebTestHelper.value("select A1167 from BK_RS_JGNDJH where SID = 'OT6P2'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_RS_JYPXNDJH where SID = 'OT6P2'"));

		// Once sent back, OT6P1 is in state 2; filing it again without states fails.
		assertEquals("{success:true}", jypx("setBbstate", "queryIds", "OT6P1"));
		assertEquals("2", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P1'"));
		assertEquals("{success:false}", jypx("setBbstatey", "queryIds", "OT6P1"));
	}

	@Test
	public void onlyPlansInTheRightStateAreSubmittedOrSentBack() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_RS_JY_PXJH (ID, NID, A1101A, A1100A, A1100B) VALUES ('OT6P3', 'OT6U', 'T6 已并入', '2026', '3'),"
				+ "('OT6P4', 'OT6U', 'T6 退回', '2026', '2')");
		// Submitting to state 1 moves OT6P4 from 2 to 1 but leaves OT6P3, already in state 3, as
		// it is. The reply still reports success for the whole batch.
		assertEquals("{success:true,tips:'Msg.common.success'}", jypx("SubmitExamineDataService", "A1100B", "1", "keyvalues",
				"[{\"ID\":\"OT6P3\"},{\"ID\":\"OT6P4\"}]"));
		assertEquals("3", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P3'"));
		assertEquals("1", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P4'"));
		// Sending back to state 2 likewise moves only OT6P4, whatever order the ids come in.
		jypx("BackExamineDataService", "A1100B", "2", "keyvalues", "[{\"ID\":\"OT6P4\"},{\"ID\":\"OT6P3\"}]");
		assertEquals("2", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P4'"));
		assertEquals("3", WebTestHelper.value("select A1100B from BK_RS_JY_PXJH where ID = 'OT6P3'"));
	}

	@Test
	public void specialPlansAndNeedsAreSubmittedFromTheirOpenStatesOnly() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_RS_JY_XXPXJH (ID, NID, A1104, A1100B) VALUES ('OT6Z1', 'OT6U', 'T6 保密', '2'), ('OT6Z2', 'OT6U', 'T6 已并入', '3')");
		WebTestHelper.exec("INSERT INTO BK_RS_PXXQSKY (ID, NID, A1101, A1100B) VALUES ('OT6X1', 'OT6U', 'T6 公文写作', '0')");
		// OT6Z1 moves from 2 to 1 while OT6Z2 stays at 3; ordering by ID makes the joined states
		// read 1/3.
		assertEquals("{success:true,tips:'Msg.common.success'}", jypx("ZZSubmitExamineDataService", "A1100B", "1", "keyvalues",
				"[{\"ID\":\"OT6Z1\"},{\"ID\":\"OT6Z2\"}]"));
		assertEquals("1/3", WebTestHelper.value("select group_concat(A1100B order by ID separator '/') from BK_RS_JY_XXPXJH where NID = 'OT6U'"));
		// Need OT6X1, in state 0, is approved to 1.
		assertEquals("{success:true,tips:'Msg.common.success'}", jypx("AgreeOrNotAgreeDataService", "A1100B", "1", "keyvalues", "[{\"ID\":\"OT6X1\"}]"));
		assertEquals("1", WebTestHelper.value("select A1100B from BK_RS_PXXQSKY where ID = 'OT6X1'"));
	}

	@Test
	public void heldClassesLeaveThePlansOpenClasses() throws Exception {
		// An open class is listed for its plan. After moreEditService marks OT6C1 as held it
		// leaves the list, and only OT6C2 remains with its node fields.
		assertTrue(jypx("loadClassDataByPlanId", "SID", "OT6P1").contains("\"id\":\"OT6C1\""));
		assertEquals("{success:true}", jypx("moreEditService", "queryIds", "OT6C1"));
		assertEquals("[{\"text\":\"T6 二期\",\"qtip\":\"T6 二期\",\"leaf\":true,\"cls\":\"\",\"id\":\"OT6C2\"}]",
				jypx("loadClassDataByPlanId", "SID", "OT6P1"));
		// moreEditnozxService sets A1170 of OT6C1 back to 0.
		jypx("moreEditnozxService", "queryIds", "OT6C1");
		assertEquals("0", WebTestHelper.value("select A1170 from BK_RS_JY_TRAINCLASS where ID = 'OT6C1'"));
		// Without a SID the list is empty.
		assertEquals("[]", jypx("loadClassDataByPlanId"));
	}

	@Test
	public void enrolledPersonsGetTheClassInTheirTrainingRecordAndLeaveOnlyThatClass() throws Exception {
		// Gives both classes a plan name, dates, 40 hours and A1102, which the training record
		// copies.
		WebTestHelper.exec("UPDATE BK_RS_JY_TRAINCLASS SET A1101 = 'T6 新任培训', A1107 = '2026-03-01', A1111 = '2026-03-05', A1112 = '40', A1102 = '4' "
				+ "WHERE ID LIKE 'OT6C%'");
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, A0163) VALUES ('OT6E1', 'T6甲', 'OT6U', 1, '1'), ('OT6E2', 'T6乙', 'OT6U', 1, '1')");
		// Enrols two persons in OT6C1 and, in the next call, one of them in OT6C2; the success tip
		// is part of the reply.
		assertEquals("{success:true,tips:'选择人员成功！'}", jypx("saveCustomView", "SID", "OT6C1", "itemselector", "OT6E1,OT6E2", "NID", "OT6U", "STATE", "1"));
		jypx("saveCustomView", "SID", "OT6C2", "itemselector", "OT6E1", "NID", "OT6U", "STATE", "1");
		// The RS_A37 record of OT6E2 holds the class name, start and end dates, hours shown as
		// 40.00, and the plan name.
		assertEquals("T6 一期/2026-03-01/2026-03-05/40.00/T6 新任培训",
				WebTestHelper.value("select concat(A3735, '/', A3715, '/', A3720, '/', C3701, '/', H3701) from RS_A37 where SID = 'OT6E2'"));
		// queryItemInfo lists the unit's persons who are not in the class; with both enrolled it
		// is empty.
		assertEquals("{\"data\":\n[]\n}", jypx("queryItemInfo", "SID", "OT6C1", "NID", "OT6U", "STATE", "1"));

		// OT6E1 leaves the first class only
		jypx("saveCustomView", "SID", "OT6C1", "itemselector", "OT6E2", "NID", "OT6U", "STATE", "1");
		// The new selection for OT6C1 replaces its enrolment, so OT6E1 keeps only OT6C2, in both
		// BK_RS_PXDJ and RS_A37.
		assertEquals("OT6C2", WebTestHelper.value("select group_concat(SID) from BK_RS_PXDJ where ID = 'OT6E1'"));
		assertEquals("OT6C2", WebTestHelper.value("select group_concat(A3735A) from RS_A37 where SID = 'OT6E1'"));
		// OT6E1 is offered again for OT6C1.
		assertEquals("{\"data\":\n[{\"CODE\":\"OT6E1\",\"NAME\":\"T6甲\"}]\n}", jypx("queryItemInfo", "SID", "OT6C1", "NID", "OT6U", "STATE", "1"));
	}

	@Test
	public void aFailedEnrolmentLeavesNoTrainingRecord() throws Exception {
		WebTestHelper.exec("UPDATE BK_RS_JY_TRAINCLASS SET A1101 = 'T6 新任培训', A1107 = '2026-03-01', A1111 = '2026-03-05', A1112 = '40', A1102 = '4' "
				+ "WHERE ID = 'OT6C1'");
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, A0163) VALUES ('OT6E1', 'T6甲', 'OT6U', 1, '1')");
		// OT6E1 is already enrolled in OT6C1 before the call.
		WebTestHelper.exec("INSERT INTO BK_RS_PXDJ (SID, ID) VALUES ('OT6C1', 'OT6E1')");
		// chosen again from another unit's list: the person is in the class already
		assertEquals("{success:false,tips:'选择人员失败！'}", jypx("saveCustomView", "SID", "OT6C1", "itemselector", "OT6E1", "NID", "OT6V", "STATE", "1"));
		// The failed enrolment writes no RS_A37 record.
		assertEquals(0, WebTestHelper.count("select count(*) from RS_A37 where SID = 'OT6E1'"));
	}

	@Test
	public void savedStatisticIsListedAndDeleted() throws Exception {
		String r = jypx("jdtj_save", "mainCode", "RS_A01", "setting_store", "[]", "jdtjName", "T6 按性别", "ptvalue",
				"[{\"sql\":\"RS_A01.A0104='1'\",\"sqltext\":\"男\",\"name\":\"男\"},{\"sql\":\"RS_A01.A0104='2'\",\"sqltext\":\"女\",\"name\":\"女\"}]");
		// Cuts the generated id out of jdtjselid:'…' in the reply.
		String id = r.replaceAll(".*jdtjselid:'([^']*)'.*", "$1");
		// The two conditions of ptvalue become two items.
		assertEquals(2, WebTestHelper.count("select count(*) from BK_JYPX_TJFX_TSUBS where TJFXSELID = ?", id));
		assertTrue(jypx("jdtj_list", "mainCode", "RS_A01").contains("id:\"" + id + "\""));
		// Deleting removes both the statistic and its items.
		assertEquals("{success:true}", jypx("jdtj_delete", "jdtjSelID", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_JYPX_TJFX_T where TJFXSELID = ?", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_JYPX_TJFX_TSUBS where TJFXSELID = ?", id));
	}

	@Test
	public void anItemMovedToTheTopIsSavedFirst() throws Exception {
		jypx("tytj_updatesave", "mainCode", "RS_A01", "tjSelID", "OT6T", "tjsubSelID", "OT6T1", "tjName", "男", "sql", "RS_A01.A0104='1'");
		jypx("tytj_updatesave", "mainCode", "RS_A01", "tjSelID", "OT6T", "tjsubSelID", "OT6T2", "tjName", "女", "sql", "RS_A01.A0104='2'");
		// Moving OT6T2 to index 0 puts 女 ahead of 男; the save then writes that order into SORDER,
		// starting at 0.
		assertEquals("{success:true}", jypx("tytj_subMove", "tjSelID", "OT6T", "tjsubSelID", "OT6T2", "index", "0"));
		assertTrue(jypx("tytj_save", "tjSelID", "OT6T", "tjName", "T6 按性别", "setting_store", "[]").startsWith("{success:true"));
		List<String[]> subs = WebTestHelper.rows("select SUBNAME, SORDER from BK_JYPX_TJFX_TSUBS where TJFXSELID = 'OT6T' order by SORDER");
		assertEquals("女 0, 男 1", subs.get(0)[0] + " " + subs.get(0)[1] + ", " + subs.get(1)[0] + " " + subs.get(1)[1]);
	}

	@Test
	public void analysisSplitsTheCurrentPostHoldersByTheirYearsHours() throws Exception {
		// level BK10 needs 90 hours, BK05 110
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER) VALUES ('OT6E1', 'T6甲', 'OT6U', 1, 1), ('OT6E2', 'T6乙', 'OT6U', 1, 2)");
		// OT6E1 holds level BK10 and OT6E2 holds BK05, and each has one training record in 2026,
		// of 95 and 100 hours.
		WebTestHelper.exec("INSERT INTO RS_A07 (ID, SID, A0727, SYS001) VALUES ('OT6G1', 'OT6E1', 'BK10', 1), ('OT6G2', 'OT6E2', 'BK05', 1)");
		WebTestHelper.exec("INSERT INTO RS_A37 (ID, SID, A3735A, A3715, A3725) VALUES ('OT6S1', 'OT6E1', 'OT6C1', '2026-03-01', 95), "
				+ "('OT6S2', 'OT6E2', 'OT6C1', '2026-04-01', 100)");
		// selectType 1 lists those whose hours reach their level's need: OT6E1, with 95 against
		// 90. Hours come formatted as 95.00.
		String met = jypx("getDbfxdition", "NID", "OT6U", "selectYear", "2026", "selectType", "1");
		assertTrue(met, met.startsWith("{'totalPorperty':1,") && met.contains("\"ID\":\"OT6E1\"") && met.contains("\"XUESHI\":\"95.00\""));
		// selectType 2 lists those short of it: OT6E2, with 100 against 110.
		String notMet = jypx("getDbfxdition", "NID", "OT6U", "selectYear", "2026", "selectType", "2");
		assertTrue(notMet, notMet.startsWith("{'totalPorperty':1,") && notMet.contains("\"ID\":\"OT6E2\""));
		// A unit with no persons gives a total of 0.
		assertTrue(jypx("getDbfxdition", "NID", "OT6NONE", "selectYear", "2026").startsWith("{'totalPorperty':0,"));
	}

	@Test
	public void aPostHolderWithoutTrainingHasNotMetTheHours() throws Exception {
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER) VALUES ('OT6E3', 'T6丙', 'OT6W', 1, 1)");
		WebTestHelper.exec("INSERT INTO RS_A07 (ID, SID, A0727, SYS001) VALUES ('OT6G3', 'OT6E3', 'BK05', 1)");
		// A person with no training records counts as short, with or without checktype 1.
		assertTrue(jypx("getDbfxdition", "NID", "OT6W", "selectYear", "2026", "selectType", "2").contains("\"ID\":\"OT6E3\""));
		assertTrue(jypx("getDbfxdition", "NID", "OT6W", "selectYear", "2026", "selectType", "2", "checktype", "1").contains("\"ID\":\"OT6E3\""));
	}
}
