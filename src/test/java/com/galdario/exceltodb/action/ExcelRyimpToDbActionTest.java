/*
 * Tests the appointment-form import end to end against the running web application. Each test
 * downloads the blank form, writes values beside their labels, uploads and imports it, and then
 * reads the stored rows back with SQL. After each test, removeImported deletes the person with the
 * test identity number and that person's rows in three subset tables, so every test starts from
 * the same data.
 */
package com.galdario.exceltodb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Appointment forms filled into the downloaded blank form (values right of their labels), uploaded and imported. */
public class ExcelRyimpToDbActionTest {
	/**
	 * The identity number every test uses, and the one the cleanup searches for.
	 */
	private static final String ID = "110101198005051111";
	private static final String U = "/ExcelRyimpToDbAction.do";

	/**
	 * Writes value into column 1 of the first row whose column 0 equals label, and does nothing
	 * when no row matches. Every row up to the last must exist and have a text cell in column 0.
	 */
	private static void fill(HSSFSheet s, String label, String value) {
		for (int r = 0; r <= s.getLastRowNum(); r++)
			if (label.equals(s.getRow(r).getCell(0).getStringCellValue())) {
				s.getRow(r).createCell(1).setCellValue(value);
				return;
			}
	}

	/** Uploads the filled form and imports it: one person is imported. */
	private static void importsOne(HSSFWorkbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The import works on what this upload left in the server session, so the two requests
		// must run in this order.
		WebTestHelper.admin().upload(U + "?method=uploadExcel", "file", "rmb.xls", out.toByteArray());
		assertEquals(1, JSONObject.fromObject(WebTestHelper.get(U, "method", "importToDb")).getInt("succnum"));
	}

	@After
	public void removeImported() throws Exception {
		// Subset rows are deleted before the person their SID points to.
		for (String t : new String[] { "RS_A79", "RS_A04", "RS_A10" })
			WebTestHelper.exec("delete from " + t + " where SID in (select ID from RS_A01 where A0177 = ?)", ID);
		WebTestHelper.exec("delete from RS_A01 where A0177 = ?", ID);
	}

	@Test
	public void formsAreReadByTheirLabelsAndImportedFormsWithoutIdCardAreRefused() throws Exception {
		String blank = WebTestHelper.get(U, "method", "downloadTemplate");
		// The body arrives as text, and ISO-8859-1 maps each character back to exactly one byte,
		// which restores the workbook's bytes.
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(blank.getBytes("ISO-8859-1")));
		HSSFSheet s = wb.getSheetAt(0);
		fill(s, "姓名", "测试甲");
		fill(s, "身份证号", ID);
		fill(s, "出生年月", "1980.05");
		// The family member row is appended below the form's last row, one value per column.
		HSSFRow row = s.createRow(s.getLastRowNum() + 1);
		String[] member = { "妻子", "测试乙", "1982.03", "群众", "某小学教师" };
		for (int i = 0; i < member.length; i++)
			row.createCell(i).setCellValue(member[i]);
		// The cloned second sheet has its identity number cleared. Of the two forms, one fails the
		// upload's check (errornum 1) and one imports (succnum 1).
		wb.cloneSheet(0);
		fill(wb.getSheetAt(1), "身份证号", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);

		String up = WebTestHelper.admin().upload(U + "?method=uploadExcel", "file", "rmb.xls", out.toByteArray());
		assertTrue(up, up.contains("\"errornum\":1"));
		JSONObject done = JSONObject.fromObject(WebTestHelper.get(U, "method", "importToDb"));
		assertEquals(done.toString(), 1, done.getInt("succnum"));
		// The month "1980.05" is stored as the first day of that month.
		assertEquals("1980-05-01", WebTestHelper.value("select A0111 from RS_A01 where A0177 = ? and A0101 = '测试甲'", ID));
		assertEquals("测试乙|妻子|1982-03-01|群众|某小学教师", WebTestHelper.value(
				"select concat_ws('|', A7905, A7910, A7915, A7925, A7920) from RS_A79 where SID in (select ID from RS_A01 where A0177 = ?)", ID));
		String check = WebTestHelper.get(U, "method", "CheckExcel");
		assertTrue(check, check.contains("rmb.xls/" + s.getSheetName() + ">导入成功") && check.contains("身份证号为空"));
	}

	@Test
	public void fullTimeAndInServiceEducationOfTheSameKindAreBothKept() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(WebTestHelper.get(U, "method", "downloadTemplate").getBytes("ISO-8859-1")));
		HSSFSheet s = wb.getSheetAt(0);
		fill(s, "姓名", "测试甲");
		fill(s, "身份证号", ID);
		fill(s, "全日制学历", "大学");
		fill(s, "全日制毕业院校系及专业", "某大学数学系");
		fill(s, "在职学历", "大学");
		fill(s, "在职毕业院校系及专业", "某党校经济管理");
		importsOne(wb);
		// Both education rows of kind 大学 are kept, told apart by A0449: 1 for the full-time row
		// and 2 for the in-service row.
		assertEquals("1:某大学数学系|2:某党校经济管理", WebTestHelper.value("select group_concat(concat(A0449, ':', A0435) order by A0449 separator '|')"
				+ " from RS_A04 where SID in (select ID from RS_A01 where A0177 = ?)", ID));
	}

	@Test
	public void twoMembersWithTheSameTitleKeepTheirOwnRowsWhenImportedAgain() throws Exception {
		// The same person is imported twice with two sons who share a title. Only the older son's
		// school changes between rounds. The check expects one row per son, each with the second
		// round's values, so neither row is merged into the other or added twice.
		for (String school : new String[] { "某中学学生", "某大学学生" }) {
			HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(WebTestHelper.get(U, "method", "downloadTemplate").getBytes("ISO-8859-1")));
			HSSFSheet s = wb.getSheetAt(0);
			fill(s, "姓名", "测试甲");
			fill(s, "身份证号", ID);
			String[][] members = { { "儿子", "测试丙", "2005.01", "群众", school }, { "儿子", "测试丁", "2008.09", "群众", "某小学学生" } };
			for (String[] member : members) {
				HSSFRow row = s.createRow(s.getLastRowNum() + 1);
				for (int i = 0; i < member.length; i++)
					row.createCell(i).setCellValue(member[i]);
			}
			importsOne(wb);
		}
		assertEquals("测试丙:某大学学生|测试丁:某小学学生", WebTestHelper.value("select group_concat(concat(A7905, ':', A7920) order by A7915 separator '|')"
				+ " from RS_A79 where SID in (select ID from RS_A01 where A0177 = ?)", ID));
	}
}
