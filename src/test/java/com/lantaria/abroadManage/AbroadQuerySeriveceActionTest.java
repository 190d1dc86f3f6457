/*
 * Drives the travel-document action through abroad and checks the BK_CGSP_* tables and RS_A01 with
 * direct SQL. documents runs before each test and calls cleanUp first, so rows with OT6 ids left
 * by an earlier run are gone before two persons' documents and one open loan are inserted. cleanUp
 * runs again after each test.
 */
package com.lantaria.abroadManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Travel documents: a person's documents by kind, the trips' report state, loans given back, the document query. */
public class AbroadQuerySeriveceActionTest {

	@Before
	public void documents() throws Exception {
		cleanUp();
		// OT6P1 has values in PASSPORTS and PERMITTRAVEL, and OT6P2 in PASSPORTS and PASSTAIWAN;
		// the remaining columns stay NULL.
		WebTestHelper.exec("INSERT INTO BK_CGSP_CREDENT (ID, SID, PASSPORTS, PERMITTRAVEL, PASSTAIWAN) VALUES "
				+ "('OT6C1', 'OT6P1', 'E1111111', 'C2222222', NULL), ('OT6C2', 'OT6P2', 'E3333333', NULL, 'T4444')");
		WebTestHelper.exec("INSERT INTO BK_CGSP_LOAN (LOADID, SID, ISBACK) VALUES ('OT6L1', 'OT6P1', 0)");
	}

	@After
	public void cleanUp() throws Exception {
		WebTestHelper.exec("DELETE FROM BK_CGSP_CREDENT WHERE ID LIKE 'OT6%'");
		WebTestHelper.exec("DELETE FROM BK_CGSP_LOAN WHERE LOADID LIKE 'OT6%'");
		WebTestHelper.exec("DELETE FROM BK_CGSP_REPORT WHERE REPORTID LIKE 'OT6%'");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT6B%'");
	}

	@Test
	public void reportStateOfTheUnitsPersons() throws Exception {
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER) VALUES ('OT6B1', 'T6甲', 'OT6U', 1, 1), ('OT6B2', 'T6乙', 'OT6U01', 1, 2)");
		// Marks OT6B1 as reported; the query then shows ISREPORT 1 on that person's row.
		abroad("setBbstatey", "queryIds", "OT6B1");
		// With cn 1 the query over OT6U counts both persons, including the one in OT6U01. With cn
		// 0 it counts only the person in OT6U itself.
		String all = abroad("query", "queryCode", "SEARCH_ABROAD_BB", "cn", "1", "NID", "OT6U");
		assertTrue(all, all.startsWith("{'totalPorperty':'2'") && all.contains("\"ID\":\"OT6B1\",\"A0101\":\"T6甲\",\"NID\":\"OT6U\",\"ISREPORT\":\"1\""));
		String own = abroad("query", "queryCode", "SEARCH_ABROAD_BB", "cn", "0", "NID", "OT6U");
		assertTrue(own, own.startsWith("{'totalPorperty':'1'") && own.contains("OT6B1"));
	}

	@Test
	public void anAdvancedReportQueryListsThePersonsInTheirOrder() throws Exception {
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, STATE, AORDER) VALUES ('OT6B1', 'T6甲', 'OT6U', 1, 2), ('OT6B2', 'T6乙', 'OT6U', 1, 1)");
		String found = abroad("queryBBperson", "queryCode", "SEARCH_ABROAD_BB", "sqltext", "RS_A01.ID in ('OT6B1','OT6B2')");
		// OT6B2 has AORDER 1 and OT6B1 has AORDER 2, so OT6B2 must appear first.
		assertTrue(found, found.startsWith("{'totalPorperty':'2'") && found.indexOf("OT6B2") > 0 && found.indexOf("OT6B2") < found.indexOf("OT6B1"));
	}

	/**
	 * Passes the pairs to postMethod for this action; each call gives the method name first.
	 */
	private static String abroad(String... params) throws Exception {
		return WebTestHelper.postMethod("/AbroadQuerySeriveceAction.do", params);
	}

	@Test
	public void documentsReportsAndLoans() throws Exception {
		// Code 1 returns the PASSPORTS value and code 3 the PASSTAIWAN value. Without a code the
		// reply is {success:false}.
		assertEquals("{success:true,list:[{\"text\":\"E1111111\",\"id\":\"E1111111\",\"leaf\":true}]}",
				abroad("queryCertificate", "sid", "OT6P1", "code", "1"));
		assertEquals("{success:true,list:[{\"text\":\"T4444\",\"id\":\"T4444\",\"leaf\":true}]}",
				abroad("queryCertificate", "sid", "OT6P2", "code", "3"));
		assertEquals("{success:false}", abroad("queryCertificate", "sid", "OT6P2"));

		// OT6R1 has no report row yet. setBbstatey creates one with ISREPORT 1, and setBbstate
		// turns it to 0 without adding a second row.
		assertEquals("{success:true}", abroad("setBbstatey", "queryIds", "OT6R1"));
		assertEquals("1", WebTestHelper.value("select ISREPORT from BK_CGSP_REPORT where REPORTID = 'OT6R1'"));
		assertEquals("{success:true}", abroad("setBbstate", "queryIds", "OT6R1"));
		assertEquals("0", WebTestHelper.value("select ISREPORT from BK_CGSP_REPORT where REPORTID = 'OT6R1'"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_CGSP_REPORT where REPORTID = 'OT6R1'"));

		// Giving the loan back sets ISBACK to 1.
		abroad("documentsReturned", "queryIds", "OT6L1");
		assertEquals("1", WebTestHelper.value("select ISBACK from BK_CGSP_LOAN where LOADID = 'OT6L1'"));

		String found = abroad("zjdjquery", "queryCode", "SEARCH_ABROAD_CREDENT", "SID", "OT6P2");
		assertTrue(found, found.startsWith("{'totalPorperty':'1'") && found.contains("\"PASSPORTS\":\"E3333333\""));
	}
}
