/*
 * Checks query view definitions: a view over RS_A01 is created, its columns switched on, a
 * computed column added, the view queried through QuerySeriveceAction and then removed. A view's
 * columns live in TARGETMENT_VIEW_MANAGE and its conditions in TARGETMENT_SERACH_MANAGE, both
 * keyed by VCODE, and rows counts a view's rows in any such table. Each test builds its view code
 * from System.nanoTime, so runs do not share rows; only the first test removes its view.
 */
package com.galdario.target.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Query views: a view over RS_A01 gets the table's fields as (disabled) columns and conditions. */
public class ViewDataServiceActionTest {
	private static final String P = "/ViewDataServiceAction.do";
	/**
	 * The answer a successful write of this action returns, compared as exact text.
	 */
	private static final String OK = "{success:true,tips:'Msg.common.success'}";

	private static int rows(String table, String vcode) throws Exception {
		return WebTestHelper.count("select count(*) from " + table + " where VCODE=?", vcode);
	}

	@Test
	public void aViewIsDefinedEnabledComputedQueriedAndRemoved() throws Exception {
		String vcode = "VIEW_Q_T" + System.nanoTime();
		assertEquals(OK, WebTestHelper.post(P, "method", "SaveViewService", "tabCode", "TARGET_VIEW", "new_or_edit",
				"create", "VCODE", vcode.toLowerCase(), "VNAME", "测试视图", "VTYPE", "1", "TABLES", "rs_a01",
				"MAINTABLE", "RS_A01").trim());
		// Creating a view with TABLES copies each RS_A01 field registered in TARGETMENT_MANAGE
		// into both the column and the condition table.
		int fields = WebTestHelper.count("select count(*) from TARGETMENT_MANAGE where FCODE='RS_A01'");
		assertEquals(fields, rows("TARGETMENT_VIEW_MANAGE", vcode));
		assertEquals(fields, rows("TARGETMENT_SERACH_MANAGE", vcode));
		// The copied columns start disabled.
		assertEquals("false", WebTestHelper.value("select ISVALI from TARGETMENT_VIEW_MANAGE where VCODE=? and CODE='A0101'", vcode));

		// keyvalue is a JSON list of VCODE, CODE and FCODE keys; valid true enables A0101 and ID
		// in one call.
		assertEquals(OK, WebTestHelper.post(P, "method", "InvalidService", "tabCode", "TARGETMENT_VIEW_MANAGE", "valid",
				"true", "keyvalue", "[{\"VCODE\":\"" + vcode + "\",\"CODE\":\"A0101\",\"FCODE\":\"RS_A01\"},{\"VCODE\":\"" + vcode
				+ "\",\"CODE\":\"ID\",\"FCODE\":\"RS_A01\"}]").trim());
		// a computed column: ISCAL 1 also makes it a search condition, CAL gives its expression
		assertEquals(OK, WebTestHelper.post(P, "method", "SaveViewIndexService", "tabCode", "TARGETMENT_VIEW_MANAGE",
				"new_or_edit", "edit", "VCODE", vcode, "CODE", "STATE", "FCODE", "RS_A01", "NAME", "状态", "SHOWNAME",
				"状态十倍", "ACODE", "STATE10", "ISVALI", "true", "ISCAL", "1").trim());
		// ISCAL 1 put STATE into the conditions under its ACODE STATE10.
		assertEquals("STATE10", WebTestHelper.value("select ACODE from TARGETMENT_SERACH_MANAGE where VCODE=? and CODE='STATE'", vcode));
		// CAL holds the expression; P0001 with STATE 1 gets 1*10 = 10 under STATE10.
		assertEquals(OK, WebTestHelper.post(P, "method", "CellSaveService", "tabCode", "TARGETMENT_VIEW_MANAGE", "VCODE",
				vcode, "CODE", "STATE", "FCODE", "RS_A01", "cellname", "CAL", "cellvalue", "RS_A01.STATE*10").trim());

		JSONObject r = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method", "query", "queryCode",
				vcode).trim());
		// totalPorperty counts all of RS_A01, as no condition is given.
		assertEquals(WebTestHelper.value("select count(*) from RS_A01"), r.getString("totalPorperty"));
		JSONObject row = null;
		// P0001 is found by ID rather than by position in data.
		for (int i = 0; i < r.getJSONArray("data").size(); i++) {
			if ("P0001".equals(r.getJSONArray("data").getJSONObject(i).getString("ID"))) {
				row = r.getJSONArray("data").getJSONObject(i);
			}
		}
		assertEquals("张三", row.getString("A0101"));
		assertEquals("10", row.getString("STATE10"));
		// NID was never enabled, so the row has no such field.
		assertTrue(row.toString(), !row.has("NID"));
		// an advanced query: the view has no sort fields
		r = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method", "query", "queryCode", vcode,
				"sqltext", "RS_A01.ID='P0001'").trim());
		// sqltext adds RS_A01.ID='P0001' as a condition, leaving one row.
		assertEquals("1", r.getString("totalPorperty"));
		assertEquals("张三", r.getJSONArray("data").getJSONObject(0).getString("A0101"));

		// Removing the TARGET_VIEW node also removes the view's column and condition rows.
		assertEquals("{success:true,tips:'ReMove Successful'}", WebTestHelper.post(P, "method", "RemoveNodeService",
				"tabCode", "TARGET_VIEW", "nodeId", vcode).trim());
		assertEquals(0, rows("TARGET_VIEW", vcode));
		assertEquals(0, rows("TARGETMENT_VIEW_MANAGE", vcode));
		assertEquals(0, rows("TARGETMENT_SERACH_MANAGE", vcode));
	}

	@Test
	public void aViewWithoutTablesIsSavedAlone() throws Exception {
		String vcode = "VIEW_Q_N" + System.nanoTime();
		// Without TABLES only the TARGET_VIEW row is made.
		assertEquals(OK, WebTestHelper.post(P, "method", "SaveViewService", "tabCode", "TARGET_VIEW", "new_or_edit",
				"create", "VCODE", vcode, "VNAME", "空视图", "MAINTABLE", "RS_A01").trim());
		assertEquals(1, rows("TARGET_VIEW", vcode));
		assertEquals(0, rows("TARGETMENT_VIEW_MANAGE", vcode));
	}

	@Test
	public void disablingAColumnByCellAlsoDisablesItsCondition() throws Exception {
		String vcode = "VIEW_Q_C" + System.nanoTime();
		WebTestHelper.post(P, "method", "SaveViewService", "tabCode", "TARGET_VIEW", "new_or_edit", "create", "VCODE",
				vcode, "VNAME", "v", "VTYPE", "1", "TABLES", "RS_A01", "MAINTABLE", "RS_A01");
		// The key pairs of the view's NID column, shared by the calls below.
		String[] key = { "tabCode", "TARGETMENT_VIEW_MANAGE", "VCODE", vcode, "CODE", "NID", "FCODE", "RS_A01" };
		// NID is enabled through the generic cell save, in the column table here and in the
		// condition table next.
		WebTestHelper.post("/BaseServiceActionByMetaData.do", "method", "CellSaveServiceByMetaData", key[0], key[1],
				key[2], key[3], key[4], key[5], key[6], key[7], "cellname", "ISVALI", "cellvalue", "true");
		WebTestHelper.post("/BaseServiceActionByMetaData.do", "method", "CellSaveServiceByMetaData", "tabCode",
				"TARGETMENT_SERACH_MANAGE", key[2], key[3], key[4], key[5], key[6], key[7], "cellname", "ISVALI",
				"cellvalue", "true");
		// Disabling through this action's CellSaveService turns the condition off as well, checked
		// below.
		assertEquals(OK, WebTestHelper.post(P, "method", "CellSaveService", key[0], key[1], key[2], key[3], key[4],
				key[5], key[6], key[7], "cellname", "ISVALI", "cellvalue", "false").trim());
		assertEquals("false", WebTestHelper.value("select ISVALI from TARGETMENT_VIEW_MANAGE where VCODE=? and CODE='NID'", vcode));
		assertEquals("false", WebTestHelper.value("select ISVALI from TARGETMENT_SERACH_MANAGE where VCODE=? and CODE='NID'", vcode));
	}
}
