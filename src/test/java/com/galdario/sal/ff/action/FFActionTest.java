/*
 * Runs the payroll issue actions for systems built the way CyServiceActionTest.newSystem builds
 * them and checks the rows written into the system's data table and RS_ABK03. newOffer opens an
 * issue for a system code and a month; offerDelete, queryTargetInfo and doFFConfirm get no system
 * or month, so they act on the issue opened last in the session, as the offerDelete check shows.
 * clean closes that issue with offerClose before SalDb.clean removes rows and tables.
 */
package com.galdario.sal.ff.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.sal.cy.action.CyServiceActionTest;
import com.galdario.test.WebTestHelper;

/**
 * Payroll issues: an issue of a system for a month takes in the system's persons, imported items computed by their
 * formula (BeanShell, com.galdario.bsh).
 */
public class FFActionTest {

	@Before
	@After
	public void clean() throws Exception {
		// Closes the issue held by the session before its rows and tables are removed.
		call("FFAction", "offerClose");
		SalDb.clean();
	}

	@Test
	public void issueTakesInThePersonsWithTheirItemsAndIsDeleted() throws Exception {
		String cat = CyServiceActionTest.newSystem();
		String item = WebTestHelper.value("select CY_ITEM_CODE from BK_SAL_CY_ITEMS where CAT_CODE = ? and CODE = 'STATE'", cat);
		String col = "CY_" + WebTestHelper.value("select COL_NAME from BK_SAL_CY_ITEMS where CY_ITEM_CODE = ?", item);
		// STATE's formula is STATE*10+5, so the 15 expected for P0002 below is 1*10+5 for STATE 1.
		call("CyServiceAction", "cy_item_f_save", "cat_code", cat, "cy_item_code", item, "cy_item_type", "IMP", "formula",
				"RS_A01.STATE*10+5");
		String table = "BK_SAL_CY_" + WebTestHelper.value("select TBNAME from BK_SAL_CY where CAT_CODE = ?", cat);

		// The id is the month followed by the issue number: 202505 with s_n 1 gives 2025051.
		assertEquals("{success:true,s_n:1,is_sure:\"0\",id:\"2025051\"}", call("FFAction", "newOffer", "cat_code", cat, "s_ym", "202505"));
		assertEquals("15", WebTestHelper.value("select " + col + " from " + table + " where CY_ID = 'P0002' and CY_S_YM = 202505", new String[0]));
		assertEquals("办公室", WebTestHelper.value("select CY_S_UM_NAME from " + table + " where CY_ID = 'P0002'", new String[0]));
		// One row for each person under unit 001 with A0163 '1'.
		assertEquals(WebTestHelper.count("select count(*) from RS_A01 where NID like '001%' and A0163 = '1'"),
				WebTestHelper.count("select count(*) from " + table, new String[0]));
		// a second issue of the month is number 2
		assertTrue(call("FFAction", "newOffer", "cat_code", cat, "s_ym", "202505").startsWith("{success:true,s_n:2,"));
		// The second issue of the month shows in the year tree as 2025052.
		assertTrue(call("FFAction", "getYearsAndOffers", "cat_code", cat, "node", "BK_ROOT").contains("\"id\":\"2025052\""));

		// No parameters: it removes the issue opened last, number 2, while issue 1 and its
		// BK_SAL_OFFER row stay.
		assertEquals("{success:true}", call("FFAction", "offerDelete"));
		assertEquals(0, WebTestHelper.count("select count(*) from " + table + " where CY_S_N = 2", new String[0]));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_SAL_OFFER where CAT_CODE = ?", cat));

		// no month: no issue
		assertEquals("{success:false}", call("FFAction", "newOffer", "cat_code", cat, "s_ym", ""));
	}

	@Test
	public void aConfirmedIssueIsWrittenIntoThePersonsSalarySubsetOnce() throws Exception {
		// A system over the salary subset RS_ABK03 with items ABK0310 and ABK0311, saved in the
		// same three steps as newSystem.
		String cat = SalDb.field(call("CyServiceAction", "cy_save", "cat_scope", "1", "cy_code", "CNY", "cat_name", "T7 月工资"), "cat_code");
		call("CyServiceAction", "cy_items_save", "cat_code", cat, "selectindex", "RS_ABK03.ABK0310,RS_ABK03.ABK0311");
		call("CyServiceAction", "cy_save", "cat_code", cat, "cat_scope", "1", "cy_code", "CNY", "cat_name", "T7 月工资");
		String item = WebTestHelper.value("select CY_ITEM_CODE from BK_SAL_CY_ITEMS where CAT_CODE = ? and CODE = 'ABK0310'", cat);
		// ABK0310 is STATE*1000+500, so P0002 gets 1*1000+500 = 1500, stored as 1500.00.
		call("CyServiceAction", "cy_item_f_save", "cat_code", cat, "cy_item_code", item, "cy_item_type", "IMP", "formula",
				"RS_A01.STATE*1000+500");
		call("FFAction", "newOffer", "cat_code", cat, "s_ym", "202507");
		// The issue's pending change names RS_ABK03 with ADD, the same entry sent to doFFConfirm
		// below.
		assertTrue(call("FFAction", "queryTargetInfo").contains("{FCODE:\"RS_ABK03\",OPERATOR:\"ADD\"}"));

		String changes = "[{\"FCODE\":\"RS_ABK03\",\"OPERATOR\":\"ADD\"}]";
		// Confirming writes the issue into RS_ABK03 and sets IS_SURE to 1.
		assertEquals("{success:true,is_sure:\"1\"}", call("FFAction", "doFFConfirm", "changcode", changes));
		// The row is dated the first day of the issue month: 202507 gives 2025-07-01.
		assertEquals("1500.00", WebTestHelper.value("select ABK0310 from RS_ABK03 where SID = 'P0002' and ABK0301 = '2025-07-01' and ABK0400 = 1"));
		assertEquals("1", WebTestHelper.value("select IS_SURE from BK_SAL_OFFER where CAT_CODE = ? and S_YM = '202507'", cat));
		// a confirmed issue is not taken over again
		call("FFAction", "doFFConfirm", "changcode", changes);
		// Still one RS_ABK03 row for P0002 after the second confirm.
		assertEquals(1, WebTestHelper.count("select count(*) from RS_ABK03 where SID = 'P0002'"));
	}
}
