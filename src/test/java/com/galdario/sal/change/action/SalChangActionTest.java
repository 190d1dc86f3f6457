/*
 * Tests the salary change action through SalDb.call, with SalDb.field reading one value from a
 * reply. Before each test a new template is built with columns for name, state and an adjusted
 * state (IO_A), saved, closed and given a formula row tied to the adjusted column's id; its data
 * table is BK_SAL_CHANG_ followed by the template's TBNAME. A test then opens a change with
 * changNew, adds persons with adChangEMP, which reads their indicators into the SAL columns
 * numbered like the template's indexes (SAL1 name, SAL3 adjusted), and calEMP writes the formula's
 * value. After each test the open change is closed and SalDb.clean runs.
 */
package com.galdario.sal.change.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.sal.tmp.action.SalTmpActonTest;
import com.galdario.test.WebTestHelper;

/**
 * Salary changes: a change made with a template takes in persons, their indicators are read into the template's data
 * table and the adjusted indicator is calculated by the template's formula (BeanShell, com.galdario.bsh).
 */
public class SalChangActionTest {
	/**
	 * Set anew for each test by the method run before it.
	 */
	private String tmpid;
	private String table;

	@Before
	public void template() throws Exception {
		// Closes any template left open, then cleans, before the new one is made.
		call("SalTmpActon", "salTmpClose");
		SalDb.clean();
		tmpid = SalDb.field(call("SalTmpActon", "salTmpNew", "type_id", "01", "tmp_name", "T7 调资"), "tmpid");
		SalTmpActonTest.index(1, "RS_A01.A0101", "姓名", "VARCHAR2", "0");
		SalTmpActonTest.index(2, "RS_A01.STATE", "状态", "NUMBER", "0");
		// The third column reads STATE again but as IO_A; the id it returns becomes the formula
		// row's UUID.
		String adjusted = SalTmpActonTest.index(3, "RS_A01.STATE", "状态", "NUMBER", "IO_A");
		call("SalTmpActon", "salTmpSave", "TEMPLATE", "<cells/>");
		call("SalTmpActon", "salTmpClose");
		// Each template's data table is named by its TBNAME.
		table = "BK_SAL_CHANG_" + WebTestHelper.value("select TBNAME from BK_SAL_TMP where TMPID = ?", tmpid);
		// the formula row of the adjusted indicator (its UUID is the indicator's), saved as a grid row; its text is set
		// through the formula editor below
		String r = call("SalChangAction", "SaveService", "tabCode", "BK_SAL_TMP_F", "new_or_edit", "create", "F_CODE", "T7F", "TMPID",
				tmpid, "UUID", adjusted, "F_NAME", "拟状态1", "F_VALID", "1", "F_SORDER", "1");
		// formula() finds this row by TMPID and F_CODE T7F, so every test depends on it.
		assertTrue(r, r.startsWith("{success:true"));
	}

	@After
	public void clean() throws Exception {
		// Closes the change the test left open before the shared cleanup.
		call("SalChangAction", "salChgClose");
		SalDb.clean();
	}

	/**
	 * Sets both the stored and the shown text of formula T7F to f.
	 */
	private static String formula(String tmpid, String f) throws Exception {
		return call("SalTmpActon", "salTmp_f_fm_save", "TMPID", tmpid, "F_CODE", "T7F", "F_FORMULA", f, "F_F_SHOW", f);
	}

	/** The template's formula set to f, a change holding the person calculated: the person's value (SAL3). */
	private String calculated(String f, String empid) throws Exception {
		formula(tmpid, f);
		String changid = SalDb.field(call("SalChangAction", "changNew", "tmpid", tmpid, "text", "T7"), "changid");
		call("SalChangAction", "adChangEMP", "userselect", empid);
		// A formula that the engine refuses would answer success false here.
		assertEquals("{success:true}", call("SalChangAction", "calEMP", "empid", empid));
		return WebTestHelper.value("select SAL3 from " + table + " where CHANGID = ? and EMPID = ?", changid, empid);
	}

	@Test
	public void personsAreTakenInAndTheAdjustedValueIsCalculatedByTheFormula() throws Exception {
		// With state 1 for P0002, 状态*2+3 gives 1 * 2 + 3 = 5.
		assertEquals("{success:true}", formula(tmpid, "状态*2+3"));
		String r = call("SalChangAction", "changNew", "tmpid", tmpid, "text", "T7 调资");
		// A new change answers with status "0" and no empty variables.
		assertTrue(r, r.startsWith("{success:true,hasEmptyVars:false,status:\"0\""));
		String changid = SalDb.field(r, "changid");
		// The title is the given text, an underscore and a suffix.
		assertTrue(WebTestHelper.value("select TITLE from BK_SAL_CHANG where CHANGID = ?", changid).startsWith("T7 调资_"));

		assertEquals("{success:true}", call("SalChangAction", "adChangEMP", "userselect", "P0001,P0002"));
		// Adding persons copies their unit's name into the change's person rows.
		assertEquals("办公室", WebTestHelper.value("select UM_NAME from BK_SAL_CHANG_EMP where CHANGID = ? and EMPID = 'P0002'", changid));
		assertEquals("李四", WebTestHelper.value("select SAL1 from " + table + " where CHANGID = ? and EMPID = 'P0002'", changid));
		// Before calEMP the adjusted column is still null.
		assertEquals(null, WebTestHelper.value("select SAL3 from " + table + " where CHANGID = ? and EMPID = 'P0002'", changid));

		assertEquals("{success:true}", call("SalChangAction", "calEMP", "empid", "P0001,P0002"));
		assertEquals("5", WebTestHelper.value("select SAL3 from " + table + " where CHANGID = ? and EMPID = 'P0002'", changid));
		// IS_CAL marks a calculated person with 1.
		assertEquals("1", WebTestHelper.value("select IS_CAL from BK_SAL_CHANG_EMP where CHANGID = ? and EMPID = 'P0001'", changid));
		// The new change is listed under BK_ROOT.
		assertTrue(call("SalChangAction", "getSalChangs", "node", "BK_ROOT").contains("\"id\":\"" + changid + "\""));

		// a value to save names no person: nothing is saved
		assertEquals("{success:false}", call("SalChangAction", "salSave"));
	}

	@Test
	public void aFormulaTheEngineRefusesIsReportedAndNothingIsCalculated() throws Exception {
		// A formula that ends in an operator.
		formula(tmpid, "状态*");
		String changid = SalDb.field(call("SalChangAction", "changNew", "tmpid", tmpid, "text", "T7"), "changid");
		call("SalChangAction", "adChangEMP", "userselect", "P0001");
		String r = call("SalChangAction", "calEMP", "empid", "P0001");
		// The reply quotes the formula, and IS_CAL stays 0.
		assertTrue(r, r.startsWith("{success:false,fomula:\"状态*"));
		assertEquals("0", WebTestHelper.value("select IS_CAL from BK_SAL_CHANG_EMP where CHANGID = ? and EMPID = 'P0001'", changid));
	}

	@Test
	public void aGradeInTheDictionaryPassesTheAppraisalCheckWhateverItsPlace() throws Exception {
		// 李四 is the dictionary's second entry: in it, so the empty post (A15Z101) does not matter
		assertEquals("1", calculated("@BkINDKHJGZS(null,姓名,#2020#,null,#张三,李四#)?1:0", "P0002"));
	}

	@Test
	public void withoutAPostLevelTheSalaryIsOutOfRange() throws Exception {
		// P0001 has no post level, so the check is false and the formula gives 0.
		assertEquals("0", calculated("@BkInRange(null,状态)?1:0", "P0001"));
	}

	@Test
	public void anIndicatorOfTheFirstRecordReadsTheOldestRowOfTheSubset() throws Exception {
		// the subset is read newest first (SYS001, SYS002 descending): FIRST_REC 1 is the last row read, 一
		WebTestHelper.exec("insert into RS_A17 (ID, SID, A1920, SYS001, SYS002) values ('T7J1', 'P0002', '一', 0, 1), "
				+ "('T7J2', 'P0002', '二', 0, 2), ('T7J3', 'P0002', '三', 1, 3)");
		// The rows are removed in finally, so later tests read the subset without them.
		try {
			String tmp = SalDb.field(call("SalTmpActon", "salTmpNew", "type_id", "01", "tmp_name", "T7 履历"), "tmpid");
			// Newest first (SYS001, then SYS002, descending) the rows come as T7J3 (1,3), T7J2
			// (0,2), T7J1 (0,1).
			call("SalTmpActon", "setTmpIndex", "p", "0", "x", "1", "y", "1", "endx", "1", "endy", "1", "f_index_code", "RS_A17",
					"index_code", "RS_A17.A1920", "index_name", "最早职务", "indextype", "VARCHAR2", "index_io", "0",
					"his_rec_ctr", "MORE", "ctr_style", "FIRST_REC", "ctr_num", "1");
			// LAST_REC with the number left blank (0) reads no row
			call("SalTmpActon", "setTmpIndex", "p", "0", "x", "2", "y", "1", "endx", "2", "endy", "1", "f_index_code", "RS_A17",
					"index_code", "RS_A17.A1920", "index_name", "最近职务", "indextype", "VARCHAR2", "index_io", "0",
					"his_rec_ctr", "MORE", "ctr_style", "LAST_REC", "ctr_num", "");
			// Saved and closed before a change may use it, as in the template built before each
			// test.
			call("SalTmpActon", "salTmpSave", "TEMPLATE", "<cells/>");
			call("SalTmpActon", "salTmpClose");
			String t = "BK_SAL_CHANG_" + WebTestHelper.value("select TBNAME from BK_SAL_TMP where TMPID = ?", tmp);
			String changid = SalDb.field(call("SalChangAction", "changNew", "tmpid", tmp, "text", "T7"), "changid");
			assertEquals("{success:true}", call("SalChangAction", "adChangEMP", "userselect", "P0002"));
			// SAL1 holds the oldest row's value.
			assertEquals("一", WebTestHelper.value("select SAL1 from " + t + " where CHANGID = ? and EMPID = 'P0002'", changid));
			// SAL2, the LAST_REC column with no number, stays null.
			assertEquals(null, WebTestHelper.value("select SAL2 from " + t + " where CHANGID = ? and EMPID = 'P0002'", changid));
		} finally {
			WebTestHelper.exec("delete from RS_A17 where ID like 'T7J%'");
		}
	}

	@Test
	public void aTemplatesStandardGivesTheAdjustedValueByThePersonsCode() throws Exception {
		// A standard whose STATE value depends on the code in A0104, here codes 1 and 2.
		String std = SalDb.field(call("stdServiceAction", "std_save", "std_name", "T7 标准", "tab_v", "RS_A01", "index_v", "RS_A01.STATE",
				"v_tab_v", "RS_A01", "v_index_v", "RS_A01.A0104", "v_codes_v", "1,2"), "uuid");
		// Its two cells hold 7 and 8, which the persons get below through their codes.
		call("stdServiceAction", "std_save_commit", "std_name", "T7 标准", "cells", "0_0_7@1_0_8");
		String tmp = SalDb.field(call("SalTmpActon", "salTmpNew", "type_id", "01", "tmp_name", "T7 套标准"), "tmpid");
		SalTmpActonTest.index(1, "RS_A01.A0104", "性别", "VARCHAR2", "0");
		SalTmpActonTest.index(2, "RS_A01.STATE", "状态", "NUMBER", "IO_A");
		// The template takes its adjusted value from the standard (if_use_std 1); it has no
		// formula row.
		call("SalTmpActon", "salTmpStdSave", "tmp_std", std, "if_use_std", "1");
		call("SalTmpActon", "salTmpSave", "TEMPLATE", "<cells/>");
		call("SalTmpActon", "salTmpClose");
		String t = "BK_SAL_CHANG_" + WebTestHelper.value("select TBNAME from BK_SAL_TMP where TMPID = ?", tmp);

		String changid = SalDb.field(call("SalChangAction", "changNew", "tmpid", tmp, "text", "T7"), "changid");
		call("SalChangAction", "adChangEMP", "userselect", "P0001,P0002");
		// The adjusted column of the standard's template is SAL2, filled for each person from the
		// standard.
		call("SalChangAction", "calEMP", "empid", "P0001,P0002");
		assertEquals("7", WebTestHelper.value("select SAL2 from " + t + " where CHANGID = ? and EMPID = 'P0001'", changid));
		assertEquals("8", WebTestHelper.value("select SAL2 from " + t + " where CHANGID = ? and EMPID = 'P0002'", changid));
	}
}
