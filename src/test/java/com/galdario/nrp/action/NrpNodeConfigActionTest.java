/*
 * Calls NrpNodeConfigAction.do against seeded data and parses the JSON answers with json-lib. The
 * checks cover the report list, the next free table code for a report, the three field lists of a
 * table and the answer for a blank table name. Only one test writes to the database, and it
 * deletes its row in a finally block.
 */
package com.galdario.nrp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The report tree (BK_NRP_NAVI: RP01) and the field lists of a table (RS_A01: ID, A0101, NID, STATE, ...). */
public class NrpNodeConfigActionTest {
	private static final String P = "/NrpNodeConfigAction.do";

	/**
	 * Fetches one field list of RS_A01, chosen by the method name, and keeps each entry's value in
	 * the order the server returns them.
	 */
	private static List<String> values(String method) throws Exception {
		JSONArray a = JSONArray.fromObject(WebTestHelper.get(P, "method", method, "node", "RS_A01").trim());
		List<String> v = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) {
			v.add(a.getJSONObject(i).getString("value"));
		}
		return v;
	}

	@Test
	public void getNrpsListsTheReports() throws Exception {
		JSONArray a = JSONArray.fromObject(WebTestHelper.get(P, "method", "getNrps").trim());
		assertEquals(1, a.size());
		assertEquals("RP01", a.getJSONObject(0).getString("id"));
		assertEquals("RP01人员统计", a.getJSONObject(0).getString("text"));
	}

	@Test
	public void getMaxNrpConfigsProposesTheNextTableCode() throws Exception {
		// With no table under RPX yet, the proposed code is the report code followed by 001.
		assertEquals("{success:true,rpcode:'RPX001'}", WebTestHelper.get(P, "method", "getMaxNrpConfigs", "node", "RPX").trim());
	}

	@Test
	public void getMaxNrpConfigsStepsPastACodeLeftByADeletedTable() throws Exception {
		// RPX001 was deleted, RPX002 stays: one table, but its next code is taken
		WebTestHelper.exec("insert into BK_NRP_CONFIG (RPTABLEID, RPCODE, TABLENAME) values ('RPX002', 'RPX', 't')");
		try {
			// One existing table would suggest RPX002, but that code is taken, so the expected
			// proposal is RPX003.
			assertEquals("{success:true,rpcode:'RPX003'}", WebTestHelper.get(P, "method", "getMaxNrpConfigs", "node", "RPX").trim());
		} finally {
			WebTestHelper.exec("delete from BK_NRP_CONFIG where RPTABLEID='RPX002'");
		}
	}

	@Test
	public void theFieldListsOfATableKeepTheirKind() throws Exception {
		List<String> all = values("getTargetMentIndex");
		// The full list begins with the table's columns written as TABLE.COLUMN, in the order ID,
		// A0101, NID, STATE.
		assertEquals("[RS_A01.ID, RS_A01.A0101, RS_A01.NID, RS_A01.STATE]", all.subList(0, 4).toString());
		List<String> cal = values("getTargetMentCalIndex");
		// Of these three fields, the calculable list holds only STATE, and the dictionary list on
		// the next check holds only NID.
		assertTrue(cal.toString(), cal.contains("RS_A01.STATE") && !cal.contains("RS_A01.A0101") && !cal.contains("RS_A01.NID"));
		List<String> dic = values("getTargetMentDicIndex");
		assertTrue(dic.toString(), dic.contains("RS_A01.NID") && !dic.contains("RS_A01.A0101") && !dic.contains("RS_A01.STATE"));
		JSONArray a = JSONArray.fromObject(WebTestHelper.get(P, "method", "getTargetMentIndex", "node", "RS_A01").trim());
		assertEquals("姓名", a.getJSONObject(1).getString("text"));
		assertEquals("index_abc_cls", a.getJSONObject(1).getString("iconCls"));
	}

	@Test
	public void aBlankTableIsRefused() throws Exception {
		// The reply body is ignored; the status that follows must be 500.
		WebTestHelper.get(P, "method", "getTargetMentIndex", "node", "");
		assertEquals(500, WebTestHelper.admin().status);
		// getNrpConfigs without a node answers with an empty array.
		assertEquals("[]", WebTestHelper.get(P, "method", "getNrpConfigs").trim());
	}
}
