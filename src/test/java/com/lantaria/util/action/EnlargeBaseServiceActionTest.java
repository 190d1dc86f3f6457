/*
 * Drives EnlargeBaseServiceAction on training tables. It releases a plan notice and links it to
 * its unit, sends a notice to a comma-separated list of units, and computes the expense total of
 * chosen rows. It also lists the units linked to a notice. Each method takes the keys of the rows
 * to change as a JSON array in keyvalue. The @After method undoes every change so that the fixed
 * rows N0001, N0002, E0001 and E0002 stay as the tests expect them.
 */
package com.lantaria.util.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Training expenses (TB_TRM_EXPENSE), the units of a notice (TB_TRM_NOTICE_UNMK) and of a released plan notice. */
public class EnlargeBaseServiceActionTest {

	@After
	public void clean() throws Exception {
		// Clears the total of every expense row, because the expense test checks that an unchosen
		// row stays null.
		WebTestHelper.exec("update TB_TRM_EXPENSE set C_BEXPENDITURE = null");
		WebTestHelper.exec("delete from TB_TRM_NOTICE_UNMK where NOYTICE_ID = 'N0002'");
		// Puts N0002 back to state 0, the state the notice test expects to change to 1.
		WebTestHelper.exec("update TB_TRM_NOTICE set C_STATE = '0' where C_OID_NOTICE = 'N0002'");
		WebTestHelper.exec("delete from TB_TRM_NOTICEPLAN_UNMK where NOTICEPLAN_ID = 'OT17P'");
		WebTestHelper.exec("delete from TB_TRM_NOTICEPLAN where C_OID_NOTICEPLAN = 'OT17P'");
	}

	@Test
	public void aReleasedPlanNoticeIsMarkedAndLinkedToItsUnit() throws Exception {
		// The plan notice carries its own unit 001001, which the release is expected to copy into
		// the link table.
		WebTestHelper.exec("insert into TB_TRM_NOTICEPLAN (C_OID_NOTICEPLAN, C_UNITID) values ('OT17P', '001001')");
		String r = WebTestHelper.post("/EnlargeBaseServiceAction.do", "method", "moreEditReleaseService", "tabCode", "TB_TRM_NOTICEPLAN",
				"C_STATE", "1", "keyvalue", "[{\"C_OID_NOTICEPLAN\":\"OT17P\"}]");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("1", WebTestHelper.value("select C_STATE from TB_TRM_NOTICEPLAN where C_OID_NOTICEPLAN = 'OT17P'"));
		// Strips all whitespace before comparing, so the layout of the JSON does not matter.
		assertEquals("{data:[{\"UNIT_ID\":\"001001\"}]}", WebTestHelper.get("/EnlargeBaseServiceAction.do", "method", "getReleaseUnmk",
				"C_OID_NOTICEPLAN", "OT17P").replaceAll("\\s", ""));
	}

	@Test
	public void aNoticeSentToUnitsIsUpdatedAndLinkedToEachUnit() throws Exception {
		// UNITID lists two units separated by a comma, and each one is expected to become its own
		// link row for N0002.
		String r = WebTestHelper.post("/EnlargeBaseServiceAction.do", "method", "moreEditService", "tabCode", "TB_TRM_NOTICE", "UNITID",
				"001,001001", "C_STATE", "1", "keyvalue", "[{\"C_OID_NOTICE\":\"N0002\"}]");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("1", WebTestHelper.value("select C_STATE from TB_TRM_NOTICE where C_OID_NOTICE='N0002'"));
		// The two links of N0001 are untouched, because only the notice named in keyvalue is
		// relinked.
		assertEquals(2, WebTestHelper.count("select count(*) from TB_TRM_NOTICE_UNMK where NOYTICE_ID='N0001'"));
		assertEquals(2, WebTestHelper.count("select count(*) from TB_TRM_NOTICE_UNMK where NOYTICE_ID='N0002' and UNIT_ID in ('001', '001001')"));
		String units = WebTestHelper.get("/EnlargeBaseServiceAction.do", "method", "getSelectedUnmk", "C_OID_NOTICE", "N0002");
		assertTrue(units, units.contains("{\"UNIT_ID\":\"001001\"}"));
	}

	@Test
	public void theTotalIsStandardTimesPersonsTimesDaysOfTheChosenRowsOnly() throws Exception {
		String r = WebTestHelper.post("/EnlargeBaseServiceAction.do", "method", "bExpenditure", "tabCode", "TB_TRM_EXPENSE", "keyvalue",
				"[{\"C_OID_EXPENSE\":\"E0001\"}]");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("4500.00", WebTestHelper.value("select C_BEXPENDITURE from TB_TRM_EXPENSE where C_OID_EXPENSE='E0001'"));
		// E0002 is not in keyvalue, so its total stays null.
		assertEquals(null, WebTestHelper.value("select C_BEXPENDITURE from TB_TRM_EXPENSE where C_OID_EXPENSE='E0002'"));
	}

	@Test
	public void theUnitsOfANoticeAreListed() throws Exception {
		String r = WebTestHelper.get("/EnlargeBaseServiceAction.do", "method", "getSelectedUnmk", "C_OID_NOTICE", "N0001");
		assertTrue(r, r.contains("{\"UNIT_ID\":\"001\"}") && r.contains("{\"UNIT_ID\":\"001001\"}"));
		// A notice with no links still yields an empty data array.
		assertEquals("{data:[]}", WebTestHelper.get("/EnlargeBaseServiceAction.do", "method", "getSelectedUnmk", "C_OID_NOTICE", "N9")
				.replaceAll("\\s", ""));
	}
}
