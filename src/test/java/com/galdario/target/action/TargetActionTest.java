/*
 * Tests the target action, which manages target tables in TARGET_MANAGE and their fields in
 * TARGETMENT_MANAGE. AddTag registers a table under SYS and creates it together with its ID and
 * SID fields, and AddTagMent adds a column and its field row. Import reads an XML file by name
 * from the savenews folder, and Export produces that same format. Each test gives its table a code
 * ending in System.nanoTime(), so runs do not clash and nothing is cleaned up beforehand.
 */
package com.galdario.target.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Target tables (TARGET_MANAGE) and their fields (TARGETMENT_MANAGE), under the seeded folder SYS. */
public class TargetActionTest {
	/**
	 * Every call goes to this path.
	 */
	private static final String P = "/TargetAction.do";
	/**
	 * The exact reply that several actions give on success.
	 */
	private static final String OK = "{success:true,tips:'Msg.common.success'}";
	/** the folder of the target files, where Import reads them */
	private static final File SAVENEWS = new File("src/main/webapp/savenews");

	/**
	 * The mode is "create" or "edit", and the other values are fixed: folder SYS, type 1, order 9,
	 * importance 0.
	 */
	private static String addTag(String code, String mode) throws Exception {
		return WebTestHelper.post(P, "method", "AddTag", "tabCode", "TARGET_MANAGE", "new_or_edit", mode, "CODE", code,
				"NAME", "测试表", "TYPE", "1", "FCODE", "SYS", "ISVALI", "true", "ORDERID", "9", "IMPORTANCE", "0");
	}

	/** A file in the folder Import reads, holding these bytes. */
	private static File saved(byte[] content) throws Exception {
		// The folder is created first so that createTempFile can place the file in it.
		SAVENEWS.mkdirs();
		File f = File.createTempFile("target", ".xml", SAVENEWS);
		// The file is removed when the JVM exits.
		f.deleteOnExit();
		FileUtils.writeByteArrayToFile(f, content);
		return f;
	}

	/** An import file of the table code under SYS, with these field elements. */
	private static File tableFile(String code, String ments) throws Exception {
		// The table is a zhibiao element with main_* attributes, and each field is a Ment_<code>
		// child with child_* attributes.
		return saved(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n<zhibiao main_code=\"" + code
				+ "\" main_name=\"导入表\" main_tdesc=\"\" main_type=\"1\" main_orderid=\"8\" main_importance=\"0\""
				+ " main_fcode=\"SYS\" main_isvali=\"true\">\n" + ments + "</zhibiao>\n</root>").getBytes("UTF-8"));
	}

	private static int fields(String table, String code) throws Exception {
		return WebTestHelper.count("select count(*) from TARGETMENT_MANAGE where FCODE=? and CODE=?", table, code);
	}

	@Test
	public void addTagCreatesTheTableAndRegistersItsColumns() throws Exception {
		String code = "T_TAG" + System.nanoTime();
		String r = addTag(code, "create");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("SYS", WebTestHelper.value("select FCODE from TARGET_MANAGE where CODE=?", code));
		// Counting rows succeeds only if the table exists, and it starts empty.
		assertEquals(0, WebTestHelper.count("select count(*) from " + code));
		assertEquals(1, fields(code, "ID"));
		assertEquals(1, fields(code, "SID"));

		r = addTag(code, "create");
		// A second create with the same code is refused.
		assertTrue(r, r.startsWith("{success:false"));
		r = WebTestHelper.post(P, "method", "AddTag", "tabCode", "TARGET_MANAGE", "new_or_edit", "edit", "CODE", code,
				"NAME", "改名", "TYPE", "1");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("改名", WebTestHelper.value("select NAME from TARGET_MANAGE where CODE=?", code));
	}

	@Test
	public void addTagWithACodeThatNamesNoTableSavesNothing() throws Exception {
		// With a space in the code, no TARGET_MANAGE row is written.
		String code = "T BAD" + System.nanoTime();
		addTag(code, "create");
		assertEquals(0, WebTestHelper.count("select count(*) from TARGET_MANAGE where CODE=?", code));
	}

	@Test
	public void addTagMentAddsTheColumnAndItsFieldOnce() throws Exception {
		String code = "T_MENT" + System.nanoTime();
		addTag(code, "create");
		// Index 11 of this array is the NAME value, which the second post changes.
		String[] field = { "method", "AddTagMent", "tabCode", "TARGETMENT_MANAGE", "new_or_edit", "create", "CODE",
				"C_NAME", "FCODE", code, "NAME", "名称", "TYPE", "VARCHAR2", "TAGLENGTH", "50", "ISVALI", "true" };
		WebTestHelper.post(P, field);
		assertEquals(1, fields(code, "C_NAME"));
		assertEquals("50", WebTestHelper.value("select TAGLENGTH from TARGETMENT_MANAGE where FCODE=? and CODE='C_NAME'", code));
		// count(C_NAME) succeeds only if the column was added to the table.
		assertEquals(0, WebTestHelper.count("select count(C_NAME) from " + code));
		// the second time the field exists: nothing more is written
		field[11] = "其它";
		WebTestHelper.post(P, field);
		assertEquals("名称", WebTestHelper.value("select NAME from TARGETMENT_MANAGE where FCODE=? and CODE='C_NAME'", code));

		// The key is a JSON list of CODE and FCODE pairs, and TargetGroupAcc receives it wrapped
		// in one more array.
		String key = "[{\"CODE\":\"C_NAME\",\"FCODE\":\"" + code + "\"}]";
		assertEquals(OK, WebTestHelper.post(P, "method", "TargetGroupAcc", "TEMPLATE_G_CODE", "targetment_manage",
				"keyvalue", "[" + key + "]", "SELECT_GROUP", "[{\"GROUPID\":\"G1\"}]").trim());
		assertEquals("G1", WebTestHelper.value("select GROUPID from TARGETMENT_MANAGE where FCODE=? and CODE='C_NAME'", code));
		assertEquals(OK, WebTestHelper.post(P, "method", "TargetGroupCancle", "TEMPLATE_G_CODE", "targetment_manage",
				"keyvalue", key).trim());
		// After cancelling the group, the field reads back as an empty string.
		assertEquals("", WebTestHelper.value("select GROUPID from TARGETMENT_MANAGE where FCODE=? and CODE='C_NAME'", code));
		assertEquals(OK, WebTestHelper.post(P, "method", "TargetASearchCancle", "tabCode", "TARGETMENT_MANAGE",
				"keyvalue", key, "valid", "1").trim());
		// With valid "1", IS_SEARCH is set to "1".
		assertEquals("1", WebTestHelper.value("select IS_SEARCH from TARGETMENT_MANAGE where FCODE=? and CODE='C_NAME'", code));

		assertEquals(OK, WebTestHelper.post(P, "method", "delTagMent", "tabCode", "TARGETMENT_MANAGE", "keyvalue", key).trim());
		assertEquals(0, fields(code, "C_NAME"));
	}

	@Test
	public void editingAFieldsTypeAltersItsColumn() throws Exception {
		String code = "T_TYPE" + System.nanoTime();
		addTag(code, "create");
		WebTestHelper.post(P, "method", "AddTagMent", "tabCode", "TARGETMENT_MANAGE", "new_or_edit", "create", "CODE", "C_AGE", "FCODE",
				code, "NAME", "年龄", "TYPE", "NUMBER", "TAGPRECISION", "3", "TAGSCALE", "0", "ISVALI", "true");
		WebTestHelper.post(P, "method", "AddTagMent", "tabCode", "TARGETMENT_MANAGE", "new_or_edit", "edit", "CODE", "C_AGE", "FCODE",
				code, "NAME", "年龄", "TYPE", "VARCHAR2", "TAGLENGTH", "10", "ISVALI", "true");
		// The column type is read from MySQL's catalogue, with the table name given in lower case.
		// VARCHAR2 with length 10 shows as varchar(10).
		assertEquals("varchar(10)", WebTestHelper.value("select COLUMN_TYPE from information_schema.COLUMNS where TABLE_SCHEMA=database()"
				+ " and TABLE_NAME=lower(?) and COLUMN_NAME='C_AGE'", code));
		assertEquals("VARCHAR2", WebTestHelper.value("select TYPE from TARGETMENT_MANAGE where FCODE=? and CODE='C_AGE'", code));
	}

	@Test
	public void removeNodeServiceKeepsImportantTablesAndRemovesOthersWithTheirFields() throws Exception {
		// RS_A01 is refused with the failure reply and is still present afterwards.
		assertEquals("{success:false,tips:'Msg.common.failure'}",
				WebTestHelper.post(P, "method", "RemoveNodeService", "tabCode", "TARGET_MANAGE", "nodeId", "RS_A01").trim());
		assertEquals(1, WebTestHelper.count("select count(*) from TARGET_MANAGE where CODE='RS_A01'"));

		String code = "T_DEL" + System.nanoTime();
		addTag(code, "create");
		assertEquals(OK, WebTestHelper.post(P, "method", "RemoveNodeService", "tabCode", "TARGET_MANAGE", "nodeId", code).trim());
		assertEquals(0, WebTestHelper.count("select count(*) from TARGET_MANAGE where CODE=?", code));
		assertEquals(0, WebTestHelper.count("select count(*) from TARGETMENT_MANAGE where FCODE=?", code));
	}

	@Test
	public void importSavesTheTablesAndFieldsOfAnExportFile() throws Exception {
		String code = "T_IMP" + System.nanoTime();
		File f = tableFile(code, "<Ment_" + code + " child_code=\"C1\" child_fcode=\"" + code
				+ "\" child_name=\"列一\" child_type=\"VARCHAR2\" child_taglength=\"20\" child_orderid=\"1\""
				+ " child_isvali=\"true\" child_formtype=\"TEXT\"></Ment_" + code + ">\n");
		// the same file outside the folder is not read
		File outside = File.createTempFile("target", ".xml");
		outside.deleteOnExit();
		FileUtils.copyFile(f, outside);
		WebTestHelper.post(P, "method", "Import", "uplfile", outside.getPath());
		assertEquals(0, WebTestHelper.count("select count(*) from TARGET_MANAGE where CODE=?", code));
		// Given only its name, the file is read from savenews.
		WebTestHelper.post(P, "method", "Import", "uplfile", f.getName());
		assertEquals("导入表", WebTestHelper.value("select NAME from TARGET_MANAGE where CODE=?", code));
		assertEquals("列一", WebTestHelper.value("select NAME from TARGETMENT_MANAGE where FCODE=? and CODE='C1'", code));

		// A name with no such file leaves the imported table as it was.
		WebTestHelper.post(P, "method", "Import", "uplfile", f.getName() + ".missing");
		assertEquals(1, WebTestHelper.count("select count(*) from TARGET_MANAGE where CODE=?", code));
	}

	@Test
	public void importOfAFieldThatCannotBeSavedReportsFailure() throws Exception {
		String code = "T_IMF" + System.nanoTime();
		// two fields without a code: the second is the same key as the first and is not saved
		String ment = "<Ment_" + code + " child_fcode=\"" + code + "\" child_name=\"列\" child_type=\"VARCHAR2\""
				+ " child_taglength=\"20\" child_isvali=\"true\" child_formtype=\"TEXT\"></Ment_" + code + ">\n";
		File f = tableFile(code, ment + ment);
		String r = WebTestHelper.post(P, "method", "Import", "uplfile", f.getName());
		assertTrue(r, r.contains("{success:false}"));
	}

	@Test
	public void exportedTableIsRestoredByImport() throws Exception {
		String code = "T_EXP" + System.nanoTime();
		addTag(code, "create");
		// the download's bytes (gb2312) kept as they are
		String xml = WebTestHelper.get(P, "method", "Export");
		// In the export, a tab separates the element name from its first attribute.
		int start = xml.indexOf("<zhibiao\tmain_code=\"" + code + "\"");
		assertTrue(xml, start > 0);
		WebTestHelper.exec("update TARGET_MANAGE set NAME='x' where CODE=?", code);
		WebTestHelper.exec("delete from TARGETMENT_MANAGE where FCODE=?", code);
		// only this table's definition goes back, the others stay as they are
		File f = saved((xml.substring(0, xml.indexOf("<zhibiao")) + xml.substring(start, xml.indexOf("</zhibiao>", start))
				+ "</zhibiao></root>").getBytes("ISO-8859-1"));
		// An absolute path inside savenews is accepted.
		WebTestHelper.post(P, "method", "Import", "uplfile", f.getAbsolutePath());
		assertEquals("测试表", WebTestHelper.value("select NAME from TARGET_MANAGE where CODE=?", code));
		// After the import the table's name is restored and the ID field is read back with ISKEY
		// "NOTKEY", while SID is registered once again.
		assertEquals("NOTKEY", WebTestHelper.value("select ISKEY from TARGETMENT_MANAGE where FCODE=? and CODE='ID'", code));
		assertEquals(1, fields(code, "SID"));
	}
}
