/*
 * Tests the salary-standard action through SalDb.call, with SalDb.clean run before and after every
 * test. newStandard saves a standard whose vertical axis has the codes 1,2 and whose horizontal
 * axis has 01,02, checks the axis labels and returns the standard's uuid. The later
 * std_save_commit and chg_col_row calls pass no code, so each test relies on the standard that the
 * preceding std_save or std_open left in use. Results are then read back from the action's replies
 * and from the BK_SAL_STD tables.
 */
package com.galdario.sal.std.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.test.WebTestHelper;

/** Salary standards: a value matrix over the codes of two indicators (sex down, business kind across). */
public class stdServiceActionTest {

	/**
	 * Both annotations run the same cleanup, so a test starts on an empty store and leaves nothing
	 * for the next one.
	 */
	@Before
	@After
	public void clean() throws Exception {
		SalDb.clean();
	}

	private static String newStandard() throws Exception {
		// The vertical codes 1,2 and the horizontal codes 01,02 make a two by two matrix of
		// values.
		String r = call("stdServiceAction", "std_save", "std_name", "T7 岗位工资", "tab_v", "RS_A01", "index_v", "RS_A01.STATE",
				"v_tab_v", "RS_A01", "v_index_v", "RS_A01.A0104", "v_codes_v", "1,2", "h_tab_v", "BK_SYS_F_CONFIG",
				"h_index_v", "BK_SYS_F_CONFIG.BZTYPE", "h_codes_v", "01,02");
		// The reply labels each axis by its codes' dictionary texts, not by the codes themselves.
		assertTrue(r, r.contains("vindex:[\"男\",\"女\"]") && r.contains("hindex:[\"人员信息\",\"机构信息\"]"));
		// The uuid in the reply is the STD_CODE that the tables and later calls use.
		return SalDb.field(r, "uuid");
	}

	@Test
	public void standardIsSavedListedOpenedAndRemoved() throws Exception {
		String code = newStandard();
		// Each cell is written as row_column_value, and the cells are joined by @. For example,
		// 1_1_1800 is row 1 (code 2) and column 1 (code 02), which is the row that the query below
		// reads back.
		String r = call("stdServiceAction", "std_save_commit", "std_name", "T7 岗位工资", "cells", "0_0_1000@0_1_1200@1_0_1500@1_1_1800");
		assertTrue(r, r.startsWith("{success:true") && r.contains("stdVals:[[1000.0,1200.0],[1500.0,1800.0]]"));
		assertEquals("1800.0", WebTestHelper.value("select STD_VAL from BK_SAL_STD_VAL where STD_CODE = ? and SEL_V_CODE = '2' and SEL_H_CODE = '02'", code));
		// One selection row is kept per horizontal code, so the two codes 01 and 02 give 2.
		assertEquals(2, WebTestHelper.count("select count(*) from BK_SAL_STD_H_SEL where STD_CODE = ?", code));
		assertTrue(call("stdServiceAction", "std_list").contains("id:\"" + code + "\",text:\"T7 岗位工资\""));

		// Closing first makes std_open load the standard by its code.
		call("stdServiceAction", "std_close");
		r = call("stdServiceAction", "std_open", "std_code", code);
		assertTrue(r, r.contains("stdVals:[[1000.0,1200.0],[1500.0,1800.0]]"));

		// saving again replaces the values (they are deleted and written anew)
		call("stdServiceAction", "std_save_commit", "std_name", "T7 岗位工资", "cells", "0_0_1100@0_1_1200@1_0_1500@1_1_1800");
		// Four cells give four rows after the second save, not eight.
		assertEquals(4, WebTestHelper.count("select count(*) from BK_SAL_STD_VAL where STD_CODE = ?", code));

		// Removal drops both the standard and its values, as the two counts below check.
		assertEquals("{success:true}", call("stdServiceAction", "RemoveStd", "std_code", code));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_STD_VAL where STD_CODE = ?", code));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_STD where STD_CODE = ?", code));
	}

	@Test
	public void changingTheCodesOfAnAxisKeepsTheValuesOfTheCodesThatStay() throws Exception {
		newStandard();
		call("stdServiceAction", "std_save_commit", "std_name", "T7 岗位工资", "cells", "0_0_1000@0_1_1200@1_0_1500@1_1_1800");
		// column 01 goes, 02 stays, 03 is new
		String r = call("stdServiceAction", "chg_col_row", "col_row", "h", "codes_v", "02,03");
		assertTrue(r, r.contains("hindexsel:'02,03'") && r.contains("stdVals:[[1200.0,0.0],[1800.0,0.0]]"));
	}

	@Test
	public void anAxisOverAColumnWithoutDictionaryShowsItsCodes() throws Exception {
		// RS_A01.A0101 (the name) has no dictionary: its codes are shown as they are
		String r = call("stdServiceAction", "std_save", "std_name", "T7 姓名", "tab_v", "RS_A01", "index_v", "RS_A01.STATE",
				"v_tab_v", "RS_A01", "v_index_v", "RS_A01.A0101", "v_codes_v", "张三,李四", "h_tab_v", "BK_SYS_F_CONFIG",
				"h_index_v", "BK_SYS_F_CONFIG.BZTYPE", "h_codes_v", "01,02");
		assertTrue(r, r.startsWith("{success:true") && r.contains("vindex:[\"张三\",\"李四\"]"));
	}
}
