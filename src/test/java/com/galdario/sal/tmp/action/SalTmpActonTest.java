/*
 * Exercises the salary template actions, which keep one template open in the server session:
 * salTmpNew opens it, setTmpIndex and the cell calls change its sheet, salTmpSave writes it and
 * its data table BK_SAL_CHANG_x, and salTmpClose releases it. clean closes any open template
 * before and after each test, then SalDb.clean drops the tables. index places one indicator on a
 * single cell of sheet 0, row 1, and returns the uuid the answer gives it.
 */
package com.galdario.sal.tmp.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.sf.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.test.WebTestHelper;

/** Salary templates: indicators placed on the sheet become the columns of the template's data table; the years of a salary subset. */
public class SalTmpActonTest {

	@Before
	@After
	public void clean() throws Exception {
		call("SalTmpActon", "salTmpClose");
		SalDb.clean();
	}

	public static String index(int x, String code, String name, String type, String io) throws Exception {
		// Start and end are the same cell, x on row 1.
		String r = call("SalTmpActon", "setTmpIndex", "p", "0", "x", "" + x, "y", "1", "endx", "" + x, "endy", "1", "f_index_code",
				"RS_A01", "index_code", code, "index_name", name, "indextype", type, "index_io", io);
		assertTrue(r, r.startsWith("{success:true,index:"));
		return r.replaceAll(".*\"uuid\":\"([^\"]*)\".*", "$1");
	}

	@Test
	public void theYearsOfTheEnterpriseSalarySubsetAreListedForItsReports() throws Exception {
		WebTestHelper.exec("delete from RS_AJS01 where ID like 'T17J%'");
		// Three rows for P0001 in RS_AJS01: one in 2024, two in 2025, the last with AJS0200 2.
		WebTestHelper.exec("insert into RS_AJS01 (ID, SID, AJS0101, AJS0200) values ('T17J1', 'P0001', '2024-03-01', 1), "
				+ "('T17J2', 'P0001', '2025-01-01', 1), ('T17J3', 'P0001', '2025-02-01', 2)");
		String years = call("SalTmpActon", "getYears", "reportid", "gzjs01");
		// The rows are deleted before the asserts, so a failing check leaves none behind.
		WebTestHelper.exec("delete from RS_AJS01 where ID like 'T17J%'");
		// Three rows in two years give two entries, 2024 and 2025.
		assertEquals(2, JSONArray.fromObject(years).size());
		assertTrue(years, years.contains("\"id\":\"2024\"") && years.contains("\"id\":\"2025\""));
	}

	@Test
	public void templateIsMadeWithItsDataTableExtendedAndRemovedOnceClosed() throws Exception {
		String r = call("SalTmpActon", "salTmpNew", "type_id", "01", "tmp_name", "T7 调资模板");
		String tmpid = SalDb.field(r, "tmpid");
		// A tree node id is the type id, two underscores and the template id.
		assertTrue(call("SalTmpActon", "getTypeAndTmps", "node", "BK_ROOT").contains("\"id\":\"01__" + tmpid + "\""));

		index(1, "RS_A01.A0101", "姓名", "VARCHAR2", "0");
		index(2, "RS_A01.STATE", "状态", "NUMBER", "0");
		assertEquals("{success:true}", call("SalTmpActon", "salTmpSave", "TEMPLATE", "<cells/>"));
		String table = "BK_SAL_CHANG_" + WebTestHelper.value("select TBNAME from BK_SAL_TMP where TMPID = ?", tmpid);
		// Columns follow EMPID, CHANGID and EMPVARS in order: indicators at x 1 and 2 give SAL1
		// and SAL2, and BK_SAL_TMP_INDEX records STATE under COL_NAME 2.
		assertEquals(Arrays.asList("EMPID", "CHANGID", "EMPVARS", "SAL1", "SAL2"), SalDb.columns(table));
		assertEquals("RS_A01.STATE", WebTestHelper.value("select INDEX_CODE from BK_SAL_TMP_INDEX where TMPID = ? and COL_NAME = '2'", tmpid));
		// Each new column is registered as an indicator of the data table in TARGETMENT_MANAGE,
		// which SalDb.clean removes through the BK_SAL_ codes.
		assertEquals(1, WebTestHelper.count("select count(*) from TARGETMENT_MANAGE where FCODE = ? and CODE = 'SAL2'", table));

		// a further indicator on a saved template adds its column (MySQL ALTER)
		index(3, "RS_A01.STATE", "状态", "NUMBER", "IO_A");
		// Saving again after the indicator at x 3 adds SAL3 to the table made by the first save.
		call("SalTmpActon", "salTmpSave", "TEMPLATE", "<cells/>");
		assertEquals(Arrays.asList("EMPID", "CHANGID", "EMPVARS", "SAL1", "SAL2", "SAL3"), SalDb.columns(table));

		// an open template is not removed
		assertTrue(call("SalTmpActon", "salTmpRemove", "tmpid", tmpid).startsWith("{success:false,ucode:'ADMIN'"));
		// The remove refused above succeeds only after closing, and takes the template's index
		// rows with it.
		call("SalTmpActon", "salTmpClose");
		assertEquals("{success:true}", call("SalTmpActon", "salTmpRemove", "tmpid", tmpid));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_TMP_INDEX where TMPID = ?", tmpid));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_TMP where TMPID = ?", tmpid));
	}

	@Test
	public void anIndexOverSeveralColumnsKeepsItsSpanWhenColumnsAreInsertedAndDeletedInIt() throws Exception {
		call("SalTmpActon", "salTmpNew", "type_id", "01", "tmp_name", "T7 调资模板");
		// One indicator spanning x 1 to 3 on row 1.
		call("SalTmpActon", "setTmpIndex", "p", "0", "x", "1", "y", "1", "endx", "3", "endy", "1", "f_index_code", "RS_A01",
				"index_code", "RS_A01.A0101", "index_name", "姓名", "indextype", "VARCHAR2", "index_io", "0");
		// a column inserted at the last column of the span widens it
		call("SalTmpActon", "cellInsertCol", "p", "0", "x", "3", "count", "1");
		String r = call("SalTmpActon", "getTmpIndex", "p", "0", "x", "1", "y", "1");
		// One column inserted at x 3, the span's last column, moves endx from 3 to 4.
		assertTrue(r, r.contains("\"endx\":4"));
		// two columns deleted from inside, ending before the last column, narrow it by two
		call("SalTmpActon", "cellDeleteCol", "p", "0", "x", "2", "count", "2");
		r = call("SalTmpActon", "getTmpIndex", "p", "0", "x", "1", "y", "1");
		// Deleting two columns from x 2 takes x 2 and 3 out of the span 1 to 4, so endx goes from
		// 4 to 2.
		assertTrue(r, r.contains("\"endx\":2"));
	}
}
