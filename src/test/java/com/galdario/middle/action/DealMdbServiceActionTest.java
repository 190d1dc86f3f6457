package com.galdario.middle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The statistics units with the counts of their rows in report MN01's middle tables, and a unit's rows cleared. */
public class DealMdbServiceActionTest {
	private static final String A = "/DealMdbServiceAction.do";

	/**
	 * The unit's rows in both middle tables go after each test, whether its assertions passed or
	 * not.
	 */
	@After
	public void clear() throws Exception {
		for (String t : new String[] { "M_N01", "M_N02" })
			WebTestHelper.exec("delete from " + t + " where UNID='001'");
	}

	@Test
	public void aUnitsRowsAreCountedAndCleared() throws Exception {
		// Converting P0001 and P0002 gives unit 001 one row in M_N01 and two in M_N02, the counts
		// asserted below.
		WebTestHelper.get("/MiddleServiceAction.do", "method", "convData", "RPT", "2025", "UNID", "001", "MTP", "Y", "RPTID", "MN01",
				"updattb", "M_N02", "QTP", "3", "IDS", "P0001,P0002");
		String counts = WebTestHelper.get(A, "method", "query", "TBID", "MN01", "rpyear", "2025", "UNID", "001");
		assertTrue(counts, counts.contains("{\"ID\":\"001\",\"UNITNAME\":\"示范单位\",\"M_N01\":\"1\",\"M_N04\":\"0\",\"M_N02\":\"2\""));
		// no collection set for the unit (TB_SET_UNIT): it is listed among those not set
		assertTrue(WebTestHelper.get(A, "method", "query", "TBID", "MN01", "rpyear", "2025", "UNID", "001", "ISSET", "true")
				.contains("\"MN01\":\"N\""));

		// a year without any collection set: the units are still listed with their counts
		counts = WebTestHelper.get(A, "method", "query", "TBID", "MN01", "rpyear", "2024", "UNID", "001");
		// M_N01 counts 0 for 2024, so the counts are taken per year and the 2025 rows are not
		// included.
		assertTrue(counts, counts.contains("{\"ID\":\"001\",\"UNITNAME\":\"示范单位\",\"M_N01\":\"0\""));

		// Deleting for MN01 clears the unit's rows in M_N01 as well as in M_N02.
		assertEquals("{'success':true}", WebTestHelper.get(A, "method", "delete", "TBID", "MN01", "UNID", "001").trim());
		assertEquals(0, WebTestHelper.count("select count(*) from M_N02 where UNID='001'"));
		assertEquals(0, WebTestHelper.count("select count(*) from M_N01 where UNID='001'"));
	}
}
