/*
 * Checks the staffing tree and unit saving through the UnmkServiceAction HTTP endpoint against a
 * live database. Before each test, one unit OT0201 under OTROOT2 is inserted with one department
 * OT020101 and three persons. After each test, every row whose ID starts with OT02 or OT20 is
 * deleted. The tests compare the counts and children the tree returns with those rows.
 */
package com.lantaria.unmk;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The staffing tree: units and departments with their serving persons counted, the unit's own persons hung in. */
public class UnmkServiceActionTest {

	@Before
	public void unitsAndPersons() throws Exception {
		// Removes leftovers of an aborted run first, so the inserts below do not meet rows with
		// the same IDs.
		cleanUp();
		WebTestHelper.exec("INSERT INTO RS_UNMK (ID, SID, NAME, TYPE, STATE, UORDER, ICONCLS) VALUES "
				+ "('OT0201', 'OTROOT2', 'T6 单位', 'UN', 1, 1, 'rs_dw_Cls'), ('OT020101', 'OT0201', 'T6 处', 'UM', 1, 1, 'rs_bm_Cls')");
		// All three persons belong to unit OT0201. OT202 also sits in department OT020101, and
		// OT203 has STATE 0, so the tree is expected to leave OT203 out of every count.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, NID, MID, STATE, AORDER) VALUES ('OT201', 'T6甲', 'OT0201', NULL, 1, 1),"
				+ "('OT202', 'T6乙', 'OT0201', 'OT020101', 1, 2), ('OT203', 'T6丙', 'OT0201', NULL, 0, 3)");
	}

	@After
	public void cleanUp() throws Exception {
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID LIKE 'OT20%'");
		WebTestHelper.exec("DELETE FROM RS_UNMK WHERE ID LIKE 'OT02%'");
	}

	@Test
	public void departmentIsSavedThenRenamedAndATablelessSaveRefused() throws Exception {
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post("/UnmkServiceAction.do", "method", "SaveService",
				"tabCode", "RS_UNMK", "new_or_edit", "create", "ID", "OT020102", "SID", "OT0201", "NAME", "T6 新处", "TYPE", "UM").trim());
		WebTestHelper.post("/UnmkServiceAction.do", "method", "SaveService", "tabCode", "RS_UNMK", "new_or_edit", "edit", "ID", "OT020102",
				"SID", "OT0201", "NAME", "T6 改名", "TYPE", "UM");
		assertEquals("T6 改名", WebTestHelper.value("select NAME from RS_UNMK where ID = 'OT020102'"));
		// Without tabCode the endpoint answers with the failure tips, and the table never sees the
		// row.
		assertEquals("{success:false,tips:'Msg.common.failure'}",
				WebTestHelper.post("/UnmkServiceAction.do", "method", "SaveService", "new_or_edit", "create", "ID", "OT020103").trim());
	}

	@Test
	public void aSavedUnitIsInUseInTheStaffingAndUnitTrees() throws Exception {
		WebTestHelper.post("/UnmkServiceAction.do", "method", "SaveService", "tabCode", "RS_UNMK", "new_or_edit", "create", "ID", "OT0202",
				"SID", "OTROOT2", "NAME", "T6 新单位", "TYPE", "UN", "STATE", "1", "UORDER", "2", "SYSUMPORDER", "2");
		// Concatenates STATE, UORDER and SYSUMPORDER to show that all three are stored as posted,
		// giving 1/2/2.
		assertEquals("1/2/2", WebTestHelper.value("select concat(STATE, '/', UORDER, '/', SYSUMPORDER) from RS_UNMK where ID = 'OT0202'"));
		JSONArray staffing = JSONArray.fromObject(WebTestHelper.post("/UnmkServiceAction.do", "method", "DBZETreeDataService", "node", "OTROOT2").trim());
		// The new unit is second because OT0201 from the setup has UORDER 1 and the new one UORDER
		// 2.
		assertEquals("OT0202", staffing.getJSONObject(1).getString("id"));
		JSONArray units = JSONArray.fromObject(WebTestHelper.post("/PostQuerySeriveceAction.do", "method", "postShowList", "TYPE", "UM", "node", "OTROOT2").trim());
		assertEquals("OT0202", units.getJSONObject(1).getString("id"));
	}

	@Test
	public void treeCountsServingPersonsAndHangsTheUnitsOwn() throws Exception {
		JSONArray top = JSONArray.fromObject(WebTestHelper.post("/UnmkServiceAction.do", "method", "DBZETreeDataService", "node", "OTROOT2").trim());
		assertEquals(1, top.size());
		// att1 is 2 for OT201 and OT202, which both have STATE 1; OT203 is not counted. qtip joins
		// name, type and state with @.
		assertEquals("2", top.getJSONObject(0).getString("att1"));
		assertEquals("T6 单位@UN@1", top.getJSONObject(0).getString("qtip"));

		JSONArray sub = JSONArray.fromObject(WebTestHelper.post("/UnmkServiceAction.do", "method", "DBZETreeDataService", "node", "OT0201",
				"type", "DW").trim());
		// Two children are expected. The first is OT201, the unit's own active person with no
		// department. The second is department OT020101, whose att1 of 1 counts OT202.
		assertEquals(2, sub.size());
		JSONObject person = sub.getJSONObject(0);
		assertEquals("OT201", person.getString("id"));
		assertEquals("rs_emp_Cls", person.getString("iconCls"));
		assertEquals("1", sub.getJSONObject(1).getString("att1"));
	}
}
