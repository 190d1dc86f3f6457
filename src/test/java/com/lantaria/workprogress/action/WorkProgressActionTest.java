/*
 * Tests the monthly work-report endpoint of WorkProgressAction against a live database. It covers
 * setting who reports to whom, checking the checker's waiting list and bonus, and saving a report
 * one part at a time. It also covers submitting a report for its total and coefficient, and
 * syncing a month's scores into RS_A90. The wp helper posts a method name followed by name and
 * value pairs. The save helper adds the fixed parameters of a non-submitting save by ADMIN for the
 * running month. The @After method deletes every row the tests write, including the ADMIN report
 * and the RS_A90 rows of units whose IDs start with 001.
 */
package com.lantaria.workprogress.action;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Monthly work reports: who reports to whom, a report's parts saved, its total score and coefficient on submission. */
public class WorkProgressActionTest {

	/**
	 * The year and month of the run, so the report ADMIN saves is always that month's.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

	@After
	public void cleanUp() throws Exception {
		WebTestHelper.exec("DELETE FROM BK_WP_STAFF WHERE USER_ID = 'ADMIN'");
		WebTestHelper.exec("DELETE FROM BK_WP_RELATION WHERE FSTAFFID = 'OT6W1'");
		WebTestHelper.exec("DELETE FROM BK_WP_USERTABLE WHERE USERID = 'OT6W1'");
		WebTestHelper.exec("DELETE FROM BK_WP_STAFF WHERE USER_ID = 'OT6W2'");
		WebTestHelper.exec("DELETE FROM BK_WP_RELATION WHERE FSTAFFID = 'OT6W2'");
		WebTestHelper.exec("DELETE FROM RS_AJS05 WHERE SID = 'OT6W2'");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID = 'OT6W2'");
		// Removes the RS_A90 rows that synDataA writes for every person in a unit whose ID starts
		// with 001.
		WebTestHelper.exec("DELETE FROM RS_A90 WHERE SID IN (SELECT ID FROM RS_A01 WHERE NID LIKE '001%')");
		WebTestHelper.exec("DELETE FROM RS_AJS05 WHERE ID = 'OT6J4'");
		WebTestHelper.exec("DELETE FROM BK_WP_STAFF WHERE USER_ID IN ('OT6W3', 'OT6W4')");
		WebTestHelper.exec("DELETE FROM BK_WP_USERTABLE WHERE USERID IN ('OT6W3', 'OT6W4')");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID IN ('OT6W3', 'OT6W4')");
	}

	@Test
	public void checkerSeesTheReportsWaitingAndTheBonusIsComputedByRank() throws Exception {
		// A0186 'T6' is the value that queryWp later filters on through defPersontt.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, A0186, A0167) VALUES ('OT6W2', 'T6丁', 'OT6U', 1, 'T6', '1')");
		WebTestHelper.exec("INSERT INTO BK_WP_STAFF (WP_DATE, USER_ID, USER_NAME, STAFF_STATE, MGR_STATE, STAFF_SCROE, STAFF_SCORE_TEAM_AWARENESS) VALUES "
				+ "('202611', 'OT6W2', 'T6丁', '1', '1', 95, 30)");
		WebTestHelper.exec("INSERT INTO RS_AJS05 (ID, SID, AJS0502, AJS0507, AJS0508) VALUES ('OT6J1', 'OT6W2', 1000, '2026', '11')");
		// Step S3 makes ADMIN the checker of OT6W2's staff report, so the report shows up in
		// otherWp.
		WebTestHelper.exec("INSERT INTO BK_WP_RELATION (FSTAFFID, TSTAFFID, STEPID, TABLEID) VALUES ('OT6W2', 'ADMIN', 'S3', 'STAFF')");

		JSONObject waiting = JSONObject.fromObject(wp("otherWp", "start", "0", "limit", "10", "sort", "WPDATE", "dir", "ASC"));
		assertEquals(1, waiting.getInt("totalPorperty"));
		// The score shown, 30, is the stored STAFF_SCORE_TEAM_AWARENESS, not the 95 in
		// STAFF_SCROE.
		assertEquals("OT6W2/SPEC_STATE/30", waiting.getJSONArray("data").getJSONObject(0).getString("staffid") + "/"
				+ waiting.getJSONArray("data").getJSONObject(0).getString("statecol") + "/" + waiting.getJSONArray("data").getJSONObject(0).getString("score"));

		// coefficient 1.2 for rank 1 at 95 points, rank factor 1.5, base 1000
		JSONObject r = JSONObject.fromObject(wp("queryWp", "start", "0", "limit", "10", "sort", "WPDATE", "dir", "ASC", "defPersontt", "T6"))
				.getJSONArray("data").getJSONObject(0);
		// The bonus is 1000 × 1.5 × 1.20 = 1800.00.
		assertEquals("1.20/1800.00/中层", r.getString("ZB_KHXS") + "/" + r.getString("ZB_JIXIAOJIANGJIN") + "/" + r.getString("ZWJIBIE"));
	}

	/**
	 * The first argument is the method name and the rest alternate between parameter names and
	 * values.
	 */
	private static String wp(String... params) throws Exception {
		return WebTestHelper.postMethod("/WorkProgressAction.do", params);
	}

	private static String save(String div, String... cols) throws Exception {
		// 13 is the length of fixed below, so the caller's columns fill the tail of the array.
		String[] p = new String[cols.length + 13];
		String[] fixed = { "saveWp", "WP_DATE", MONTH, "USER_ID", "ADMIN", "saveDiv", div, "saveTable", "BK_WP_STAFF", "opentable",
				"BK_WP_STAFF", "saveOrSumbit", "false" };
		System.arraycopy(fixed, 0, p, 0, fixed.length);
		System.arraycopy(cols, 0, p, fixed.length, cols.length);
		return wp(p);
	}

	@Test
	public void reportersAreSetUnderTheirChecker() throws Exception {
		// Assigns OT6W1 to the STAFF report table.
		assertEquals("{success:true}", wp("setTable", "USERID", "OT6W1", "TABLEID", "STAFF"));
		assertEquals("{success:true}", wp("setRelation", "STEPID", "S2", "TUSERID", "ADMIN", "USERS", "[{\"ID\":\"OT6W1\",\"TABLEID\":\"STAFF\"}]"));
		// a manager's step does not apply to a staff report
		wp("setRelation", "STEPID", "M1", "TUSERID", "ADMIN", "USERS", "[{\"ID\":\"OT6W1\",\"TABLEID\":\"STAFF\"}]");
		assertEquals("STAFF", WebTestHelper.value("select TABLEID from BK_WP_USERTABLE where USERID = 'OT6W1'"));
		// Only the S2 relation is stored; the M1 request leaves no second row.
		assertEquals(1, WebTestHelper.count("select count(*) from BK_WP_RELATION where FSTAFFID = 'OT6W1'"));
		assertEquals("{hasNext:true}", wp("hasNext"));
	}

	@Test
	public void submittedReportGetsItsScoreAndCoefficient() throws Exception {
		assertEquals("{f:true}", save("staff-staff", "STAFF_EVALUATION", "本月完成", "STAFF_STATE", "1", "STAFF_SCORE_TEAM_AWARENESS", "20",
				"STAFF_SCORE_JOB_QUALIFICATION", "20", "STAFF_SCORE_JOB_ATTITUDE", "20", "STAFF_SCORE_WORK_RESULTS", "25",
				"MGR_SIGN", "not of this part"));
		assertEquals("{f:true}", save("staff-atte", "CHECKING_IN_SCORE", "5", "CHECKING_IN_MGR_STATE", "1"));
		assertEquals("{f:true}", save("staff-pmgr", "MGR_SCORE_TEAM_AWARENESS", "1", "MGR_SCORE_JOB_QUALIFICATION", "1",
				"MGR_SCORE_JOB_ATTITUDE", "1", "MGR_SCORE_WORK_RESULTS", "1", "MGR_STATE", "1"));
		// A save that carries no columns answers with an empty body.
		assertEquals("", save("staff-staff"));

		JSONObject row = JSONArray.fromObject(wp("loadData", "wpdate", MONTH, "wpucode", "ADMIN", "wptable", "BK_WP_STAFF")).getJSONObject(0);
		assertEquals("本月完成", row.getString("STAFF_EVALUATION"));
		assertEquals("null", row.getString("MGR_SIGN"));
		// loadData refuses a table that is not a report table, answering with an empty body.
		assertEquals("", wp("loadData", "wpdate", MONTH, "wpucode", "ADMIN", "wptable", "RS_A01"));

		assertEquals("{success:true}", wp("submitTable", "STAFFID", "ADMIN", "WPDATE", MONTH, "FROMTABLE", "BK_WP_STAFF", "COLNAME", "SPEC_STATE"));
		// 94 is the staff scores 20 + 20 + 20 + 25 = 85, plus the attendance 5, plus the four
		// manager scores of 1.
		assertEquals("94", WebTestHelper.value("select STAFF_SCROE from BK_WP_STAFF where USER_ID = 'ADMIN' and WP_DATE = ?", MONTH));
		assertEquals("1.2", WebTestHelper.value("select STAFF_ASSESSMENT_COEFFICIENT from BK_WP_STAFF where USER_ID = 'ADMIN' and WP_DATE = ?", MONTH));
	}

	@Test
	public void anotherUsersReportIsSavedOnlyByItsChecker() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_WP_STAFF (WP_DATE, USER_ID, MGR_SCORE_TEAM_AWARENESS) VALUES (?, 'OT6W2', 0)", MONTH);
		String[] p = { "saveWp", "WP_DATE", MONTH, "USER_ID", "OT6W2", "saveDiv", "staff-pmgr", "saveTable", "BK_WP_STAFF", "opentable",
				"BK_WP_STAFF", "saveOrSumbit", "false", "MGR_SCORE_TEAM_AWARENESS", "7" };
		// Before any relation exists, ADMIN may not save OT6W2's report, and the stored 0 stays.
		assertEquals("", wp(p));
		assertEquals("0", WebTestHelper.value("select MGR_SCORE_TEAM_AWARENESS from BK_WP_STAFF where USER_ID = 'OT6W2'"));
		WebTestHelper.exec("INSERT INTO BK_WP_RELATION (FSTAFFID, TSTAFFID, STEPID, TABLEID) VALUES ('OT6W2', 'ADMIN', 'S2', 'STAFF')");
		// Once an S2 relation makes ADMIN the checker of OT6W2, the same request saves 7.
		assertEquals("{f:true}", wp(p));
		assertEquals("7", WebTestHelper.value("select MGR_SCORE_TEAM_AWARENESS from BK_WP_STAFF where USER_ID = 'OT6W2'"));
	}

	@Test
	public void monthsScoresBecomeGradesCoefficientsAndTheStaffListsBonus() throws Exception {
		// OT6W3 has no C0101 or A0167, while OT6W4 has C0101 '2' and A0167 '1'. The expected
		// coefficients differ with these values even though both persons get the same grade.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, C0101, A0167) VALUES ('OT6W3', 'T6甲', '001', 1, NULL, NULL), ('OT6W4', 'T6乙', '001', 1, '2', '1')");
		WebTestHelper.exec("INSERT INTO BK_WP_USERTABLE (USERID, TABLEID) VALUES ('OT6W3', 'STAFF'), ('OT6W4', 'STAFF')");
		// For OT6W3, 20 × 4 + 2 × 4 + 2 + 2 = 92. For OT6W4 the only score, 95, is the total.
		WebTestHelper.exec("INSERT INTO BK_WP_STAFF (WP_DATE, USER_ID, STAFF_SCORE_TEAM_AWARENESS, STAFF_SCORE_JOB_QUALIFICATION, STAFF_SCORE_JOB_ATTITUDE, "
				+ "STAFF_SCORE_WORK_RESULTS, MGR_SCORE_TEAM_AWARENESS, MGR_SCORE_JOB_QUALIFICATION, MGR_SCORE_JOB_ATTITUDE, MGR_SCORE_WORK_RESULTS, "
				+ "CHECKING_IN_SCORE, SPE_SCORE) VALUES ('200001', 'OT6W3', 20, 20, 20, 20, 2, 2, 2, 2, 2, 2), "
				+ "('200001', 'OT6W4', 95, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		// Only OT6W4 has a base of 1000 for the month, so only OT6W4 gets a bonus; OT6W3's stays
		// null.
		WebTestHelper.exec("INSERT INTO RS_AJS05 (ID, SID, AJS0502, AJS0507, AJS0508) VALUES ('OT6J4', 'OT6W4', 1000, '2000', '01')");
		assertEquals("{success:true}", wp("synDataA", "ym", "200001"));
		assertEquals("{success:true}", wp("synDataB", "ym", "200001"));
		assertEquals("{success:true}", wp("synDataA", "ym", "200001"));
		assertEquals("92.00 优秀 1.05 null|95.00 优秀 1.20 1800.00", WebTestHelper.value("select group_concat(concat_ws(' ', A9003, A9004, A9005, "
				+ "ifnull(A9007, 'null')) order by SID separator '|') from RS_A90 where SID in ('OT6W3', 'OT6W4')"));
		// A four-digit ym is refused.
		assertEquals("{success:false}", wp("synDataA", "ym", "2000"));
	}
}
