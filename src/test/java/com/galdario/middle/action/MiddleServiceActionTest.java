/*
 * Drives the middle-table action over HTTP through WebTestHelper for report MN01 and checks the
 * rows it writes with direct SQL on tables M_N01 to M_N05. A save posts one JSON of sheets: P_0
 * holds the unit's own cells keyed RC_row_col, and each sheet P_n holds rows R_k of cells C_k next
 * to a PSTART_n entry. MTP is sent as Y for unit 001 and N for the test unit, and it comes back as
 * the row's TP. Every test leaves rows behind, and the method run after each test deletes them for
 * both units.
 */
package com.galdario.middle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * A unit's middle tables of report MN01 (subject N) are filled, read back, a sheet cleared; the ages at the period's end
 * are computed on saving; a value longer than its field refuses the whole save.
 */
public class MiddleServiceActionTest {
	/**
	 * Every request goes to this one path; the "method" parameter picks the handler.
	 */
	private static final String A = "/MiddleServiceAction.do";
	/**
	 * Unit of the save, load and clear tests; the export, import and convert tests work on unit
	 * 001.
	 */
	private static final String UNIT = "MST01";

	/**
	 * Runs after each test, also after a failed assertion, so no test starts with rows another one
	 * left; all five tables are cleared because one save can write to several of them.
	 */
	@After
	public void clear() throws Exception {
		for (String t : new String[] { "M_N01", "M_N02", "M_N03", "M_N04", "M_N05" })
			WebTestHelper.exec("delete from " + t + " where UNID=? or UNID='001'", UNIT);
	}

	/**
	 * Saves one person in sheet 2 of unit 001 with the given identity number, exports the report
	 * as a workbook, then removes the saved row so that an import starts from an empty M_N02.
	 */
	private static byte[] export(String id) throws Exception {
		// The birth date is sent with dots (1980.05.01) and comes back from the table as
		// 1980-05-01.
		WebTestHelper.post(A, "method", "saveData", "RPT", "2025", "UNID", "001", "MTP", "Y", "RPTID", "MN01", "defaultLine", "0",
				"values", "{\"P_0\":{\"RC_1_2\":\"示范事业单位\"},\"PSTART_2\":0,\"P_2\":{\"R_1\":{\"C_1\":\"赵六\",\"C_2\":\"" + id
						+ "\",\"C_3\":\"1980.05.01\"}}}");
		// the workbook comes without a charset: its bytes are read back one to one
		byte[] xls = WebTestHelper.get(A, "method", "expExcelData", "rptid", "MN01", "year", "2025", "unids", "001",
				"onlyexptemplate", "false").getBytes("ISO-8859-1");
		// Without this delete, the later count of zero after a refused import would still find the
		// exported row.
		WebTestHelper.exec("delete from M_N02 where UNID='001'");
		return xls;
	}

	/**
	 * Uploads the bytes as the admin client in the multipart field "uploadfile"; the reply is
	 * trimmed because the tests compare it whole.
	 */
	private static String importXls(String name, byte[] xls) throws Exception {
		return WebTestHelper.admin().upload(A + "?method=impExcelData&RPT=2025&UNID=001&MTP=Y&RPTID=MN01", "uploadfile", name, xls).trim();
	}

	@Test
	public void aUnitsExportedSheetIsImportedBackOnlyWhenItsRowsAreValid() throws Exception {
		// A valid identity number round-trips, and the age N0206_1 is derived at the end of 2025:
		// born 1980-05-01, so 2025 - 1980 = 45.
		assertEquals("{success:true,msg:\"导入成功!\"}", importXls("n.xls", export("110101198005010018")));
		assertEquals("赵六 1980-05-01 45", WebTestHelper.value("select concat_ws(' ',N0201,N0206,N0206_1) from M_N02 where UNID='001'"));
		// an identity card number with a wrong check digit
		String bad = importXls("n.xls", export("110101198005010011"));
		// One bad row refuses the whole import: the reply counts one error and M_N02 stays empty
		// for unit 001.
		assertTrue(bad, bad.startsWith("{success:false,msg:\"数据格式不符合要求,共发现错误  1 处!\""));
		assertEquals(0, WebTestHelper.count("select count(*) from M_N02 where UNID='001'"));
		// A .txt name holding a single byte is answered with the file format error rather than a
		// count of row errors.
		assertEquals("{success:false,msg:'<font color=\"red\">上传文件格式 错误!</font>'}", importXls("n.txt", new byte[] { 1 }));
	}

	/**
	 * Saves for the test unit with MTP N; replies use unquoted keys, so the tests compare them as
	 * text instead of parsing them.
	 */
	private static String save(String values) throws Exception {
		return WebTestHelper.post(A, "method", "saveData", "RPT", "2025", "UNID", UNIT, "MTP", "N", "RPTID", "MN01",
				"defaultLine", "0", "values", values).trim();
	}

	@Test
	public void aUnitsTablesAreSavedReadBackAndASheetCleared() throws Exception {
		// Three sheets in one save; sheet 2 writes its two birth dates in two forms, dotted and
		// plain yyyyMMdd. The save accepts the identity number that the import refuses.
		String r = save("{\"P_0\":{\"RC_1_2\":\"示范事业单位\",\"RC_2_2\":\"王五\"},\"PSTART_1\":0,\"P_1\":{\"R_1\":{\"C_1\":\"示范事业单位\",\"C_2\":\"公益一类\"}},"
				+ "\"PSTART_2\":0,\"P_2\":{\"R_1\":{\"C_1\":\"赵六\",\"C_2\":\"110101198005010011\",\"C_3\":\"1980.05.01\"},"
				+ "\"R_2\":{\"C_1\":\"钱七\",\"C_2\":\"110101197001010022\",\"C_3\":\"19700101\"}}}");
		// Only the start of the reply is fixed; more fields may follow the message.
		assertTrue(r, r.startsWith("{success:true,msg:\"保存成功!\""));
		// TP keeps the MTP value N that was sent.
		assertEquals("示范事业单位 王五 N", WebTestHelper.value("select concat_ws(' ',N0101,N0102,TP) from M_N01 where UNID=? and RPT='2025'", UNIT));
		// ages at the end of 2025
		assertEquals("1 赵六 45,2 钱七 55", WebTestHelper.value("select group_concat(concat_ws(' ',RNUM,N0201,N0206_1) order by RNUM) from M_N02 where UNID=?", UNIT));

		// Reading back gives the cells as saved, the plain date unchanged as 19700101, and PSIZE_2
		// as sheet 2's row count, 2; the second person's age, 55, is 2025 - 1970.
		String data = WebTestHelper.get(A, "method", "loadData", "RPT", "2025", "UNID", UNIT, "MTP", "N", "RPTID", "MN01");
		assertTrue(data, data.startsWith("{success:true") && data.contains("\"RC_1_2\":\"示范事业单位\"")
				&& data.contains("\"C_1\":\"钱七\",\"C_2\":\"110101197001010022\",\"C_3\":\"19700101\"") && data.contains("\"PSIZE_2\":2"));

		// After clearing sheet 1, M_N04 has no row for the unit, while M_N02 keeps sheet 2's two
		// rows.
		assertTrue(WebTestHelper.get(A, "method", "clearData", "RPT", "2025", "UNID", UNIT, "MTP", "N", "RPTID", "MN01", "sheet", "1")
				.startsWith("{success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from M_N04 where UNID=?", UNIT));
		assertEquals(2, WebTestHelper.count("select count(*) from M_N02 where UNID=?", UNIT));
	}

	@Test
	public void chosenPersonsAreConvertedIntoTheLeadersTableOnce() throws Exception {
		// On success convData answers with an empty message.
		String conv = "{success:true,msg:\"\"}";
		// Converts P0001 and P0002 into M_N02 of unit 001, then P0001 again; the check below wants
		// each person once, so the second call must not add a row.
		assertEquals(conv, WebTestHelper.get(A, "method", "convData", "RPT", "2025", "UNID", "001", "MTP", "Y", "RPTID", "MN01",
				"updattb", "M_N02", "QTP", "3", "IDS", "P0001,P0002").trim());
		assertEquals(conv, WebTestHelper.get(A, "method", "convData", "RPT", "2025", "UNID", "001", "MTP", "Y", "RPTID", "MN01",
				"updattb", "M_N02", "QTP", "3", "IDS", "P0001").trim());
		// OUUID of the unit's M_N01 row links its M_N02 rows to it.
		String unit = WebTestHelper.value("select OUUID from M_N01 where UNID='001' and RPT='2025' and TP='Y'");
		// Rows ordered by RNUM; P0002 has no N0202, and concat_ws skips the null, so no trailing
		// space follows the name.
		assertEquals("P0001 张三 11010519491231002X,P0002 李四", WebTestHelper.value("select group_concat(concat_ws(' ',SID,N0201,N0202) order by RNUM)"
				+ " from M_N02 where OUUID=?", unit));
		// Without UNID and MTP the action answers with its empty-parameter error.
		assertEquals("{success:false,msg:\"参数为空!\"}", WebTestHelper.get(A, "method", "convData", "RPT", "2025", "RPTID", "MN01",
				"updattb", "M_N02", "QTP", "3", "IDS", "P0001").trim());
	}

	@Test
	public void aSaveWithoutTheUnitsSheetKeepsTheUnitsRow() throws Exception {
		// The first save makes the unit's M_N01 row from P_0 alone.
		save("{\"P_0\":{\"RC_1_2\":\"示范事业单位\"}}");
		// The second save has no P_0; it must reuse the unit's row, so M_N01 keeps one row and the
		// person joins it by OUUID.
		String r = save("{\"PSTART_2\":0,\"P_2\":{\"R_1\":{\"C_1\":\"赵六\",\"C_2\":\"110101198005010011\"}}}");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals(1, WebTestHelper.count("select count(*) from M_N01 where UNID=?", UNIT));
		assertEquals(1, WebTestHelper.count("select count(*) from M_N02 s join M_N01 m on m.OUUID=s.OUUID where s.UNID=?", UNIT));
	}

	@Test
	public void aYearWithoutDataAndATooLongValue() throws Exception {
		// A year with no unit row answers hasNoOuuid instead of empty data.
		String none = WebTestHelper.get(A, "method", "loadData", "RPT", "2024", "UNID", UNIT, "MTP", "N", "RPTID", "MN01");
		assertTrue(none, none.startsWith("{success:false,hasNoOuuid:true"));
		// The identity value has 22 characters, too long for its field.
		String r = save("{\"P_0\":{\"RC_1_2\":\"单位二\"},\"PSTART_2\":0,\"P_2\":{\"R_1\":{\"C_1\":\"孙八\",\"C_2\":\"1101011980050100112233\"}}}");
		// The reply names the field and the refused value, with an empty uuiddatas.
		assertEquals("{success:false,msg:\"N0202,1101011980050100112233\",uuiddatas:{}}", r);
		// The unit row from P_0 is refused too: a field that is too long stops the whole save, not
		// only its row.
		assertEquals(0, WebTestHelper.count("select count(*) from M_N01 where UNID=?", UNIT));
	}

	@Test
	public void theReportsOfAYearAndTheirTables() throws Exception {
		// The tree of a year's reports shows MN01 as a leaf whose mdcfg is N.
		assertTrue(WebTestHelper.get(A, "method", "TbListService", "year", "2025").contains("{text:\"事业单位领导人员信息录入\",leaf:true,qtip:\"MN01\",id:\"MN01\",mdcfg:\"N\"}"));
		// IndexList lists a report's middle tables; J1601 has none and gives an empty array.
		String tables = WebTestHelper.get(A, "method", "IndexList", "rpcode", "MN01");
		assertTrue(tables, tables.contains("{\"fid\":\"N\",\"text\":\"领导人员情况\",\"id\":\"M_N02\",\"tp\":\"CS\",\"leaf\":true}"));
		assertEquals("[]", WebTestHelper.get(A, "method", "IndexList", "rpcode", "J1601").trim());
	}

	@Test
	public void theSettingOfAReportWithoutMiddleTablesIsEmpty() throws Exception {
		// A report without middle tables still answers success, with an empty data object.
		assertEquals("{success:true,data:{}}", WebTestHelper.get(A, "method", "getCfg", "rptid", "J1601").trim());
	}
}
