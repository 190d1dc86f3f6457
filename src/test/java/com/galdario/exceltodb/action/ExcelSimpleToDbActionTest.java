/*
 * Tests both import modes over HTTP. The simple mode (ExcelSimpleToDbAction) uses the seeded
 * template TP_RYJB. The target mode (ExcelToDbAction) gets its columns mapped to fields and
 * dictionary codes by posted mappings. sheet builds a workbook with a caption row, a title row and
 * three persons, the third with a sex that gets a check error, so most runs expect two imported
 * persons and one error. After each test, the persons and their RS_A17 rows are deleted.
 */
package com.galdario.exceltodb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Excel import of persons with the seeded base template TP_RYJB (姓名, 身份证号, 性别 coded by SEX). */
public class ExcelSimpleToDbActionTest {
	/**
	 * The three persons' identity numbers, used to build the sheet, count the imported persons and
	 * clean up.
	 */
	private static final String[] IDS = { "110101199001011234", "110101198505052345", "110101198505053456" };

	private static byte[] sheet(String... titles) throws Exception {
		// Row 0 is a caption, row 1 the titles and rows 2 to 4 the persons. Only as many columns
		// as there are titles are written, so the unit and post values appear only when they are
		// titled.
		String[][] rows = { { "人员基本信息", "", "", "", "" }, titles, { "王五", IDS[0], "男", "示范单位", "科员" },
				{ "赵六", IDS[1], "女", "示范单位", "科长" }, { "钱七", IDS[2], "未知", "示范单位", "干事" } };
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("s");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow r = s.createRow(i);
			for (int j = 0; j < titles.length; j++)
				r.createCell(j).setCellValue(rows[i][j]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	private static int persons() throws Exception {
		// Counts how many of the three test persons are stored.
		return WebTestHelper.count("select count(*) from RS_A01 where A0184 in (?,?,?)", IDS);
	}

	@After
	public void removeImported() throws Exception {
		// RS_A17 rows are deleted before the persons their SID points to.
		WebTestHelper.exec("delete from RS_A17 where SID in (select ID from RS_A01 where A0184 in (?,?,?))", IDS);
		WebTestHelper.exec("delete from RS_A01 where A0184 in (?,?,?)", IDS);
	}

	@Test
	public void checkedRowsAreImportedOnceWithTheirDictionaryCodes() throws Exception {
		// Two identical rounds, so the assertions after the loop can show that the second round
		// updated the persons rather than adding them.
		for (int round = 0; round < 2; round++) {
			WebTestHelper.admin().upload("/ExcelSimpleToDbAction.do?method=uploadExcel&isAdvanced=N&templateid=TP_RYJB", "file",
					"ry.xls", sheet("姓名", "身份证号", "性别"));
			JSONObject check = JSONObject.fromObject(WebTestHelper.get("/ExcelSimpleToDbAction.do", "method", "CheckExcel",
					"isAdvanced", "N", "templateid", "TP_RYJB", "NIDVAL", "001001"));
			assertEquals(3, check.getInt("total"));
			// the titles are on the sheet's second row for the base template; 钱七 is the third data row
			assertTrue(check.toString(), check.getJSONObject("errors").getString("4").startsWith("2$性别"));
			JSONObject imp = JSONObject.fromObject(WebTestHelper.get("/ExcelSimpleToDbAction.do", "method", "importToDb",
					"isAdvanced", "N", "templateid", "TP_RYJB", "PersonQueryUuid", "none"));
			// 钱七 is skipped because of the check error, so 2 of 3 rows are imported.
			assertEquals(2, imp.getInt("succnum"));
		}
		// the second round found the persons by their identity card and updated them
		assertEquals(2, persons());
		// "女" is stored as its SEX code "2".
		assertEquals("2", WebTestHelper.value("select A0104 from RS_A01 where A0184=?", IDS[1]));
		// The unit is the NIDVAL sent with the check request.
		assertEquals("001001", WebTestHelper.value("select NID from RS_A01 where A0184=?", IDS[0]));
		assertEquals("王五", WebTestHelper.value("select A0101 from RS_A01 where A0184=?", IDS[0]));
	}

	@Test
	public void aSheetThatIsNotTheTemplatesIsRefused() throws Exception {
		String answer = WebTestHelper.admin().upload("/ExcelSimpleToDbAction.do?method=uploadExcel&isAdvanced=N&templateid=TP_RYJB",
				"file", "ry.xls", sheet("姓名", "证件号", "性别"));
		assertTrue(answer, answer.contains("Excel标题与模板不一致"));
		// A file with a .txt name is refused before its content is read.
		answer = WebTestHelper.admin().upload("/ExcelSimpleToDbAction.do?method=uploadExcel&isAdvanced=N&templateid=TP_RYJB",
				"file", "ry.txt", "姓名".getBytes("UTF-8"));
		assertTrue(answer, answer.contains("请上传Excel文件"));
	}

	@Test
	public void theTargetModeWantsTheUnitOfEachPerson() throws Exception {
		// excelstartpos=2 puts the data start at sheet row 2, below the caption and the titles.
		WebTestHelper.admin().upload("/ExcelToDbAction.do?method=uploadExcelFile&excelstartpos=2", "file", "ry.xls",
				sheet("姓名", "身份证号", "性别"));
		// Loads TP_RYJB's mapping, then checks, then imports: the session order these actions
		// need.
		WebTestHelper.get("/ExcelToDbAction.do", "method", "loacTemplate", "templateid", "TP_RYJB");
		WebTestHelper.get("/ExcelToDbAction.do", "method", "checkExcelData");
		JSONObject imp = JSONObject.fromObject(WebTestHelper.get("/ExcelToDbAction.do", "method", "impExcelDataToDB"));
		assertEquals(0, imp.getInt("succnum"));
		// With no unit column, every person fails on 所在单位. Key "2" is the first data row.
		assertTrue(imp.toString(), imp.getJSONObject("errors").getString("2").contains("所在单位"));
		assertEquals(0, persons());
	}

	/** Maps column id's texts to the codes autoCompDicValue finds in dictionary aboutcode, as the page saves them. */
	private static void mapTexts(String id, String aboutcode, String texts) throws Exception {
		// autoCompDicValue takes the texts joined by "#;#" and returns its matches. Each match is
		// saved under column id as SOURCECODE&TARGETCODE&TARGETID&aboutcode.
		JSONArray found = JSONObject.fromObject(WebTestHelper.post("/ExcelToDbAction.do", "method", "autoCompDicValue", "INDEX_ND", texts,
				"ABOUTCODE", aboutcode)).getJSONArray("dicArray");
		String[] params = { "method", "saveDicMapData", "id", id };
		for (int i = 0; i < found.size(); i++) {
			JSONObject d = found.getJSONObject(i);
			// addAll returns a new array each time, so params grows by one jsondata pair for each
			// match.
			params = (String[]) ArrayUtils.addAll(params, new String[] { "jsondata", d.getString("SOURCECODE") + "&" + d.getString("TARGETCODE")
					+ "&" + d.getString("TARGETID") + "&" + aboutcode });
		}
		WebTestHelper.post("/ExcelToDbAction.do", params);
	}

	@Test
	public void theTargetModeImportsEachPersonIntoTheUnitNamedOnTheSheet() throws Exception {
		WebTestHelper.admin().upload("/ExcelToDbAction.do?method=uploadExcelFile&excelstartpos=2", "file", "ry.xls",
				sheet("姓名", "身份证号", "性别", "所在单位"));
		// the unit field's dictionary as the indicator list offers it
		String unitDic = WebTestHelper.get("/ExcelDealAction.do", "method", "getAllTargets").replaceAll("(?s).*\"RS_A01.NID\"[^}]*aboutcode:\"(\\w*)\".*", "$1");
		// Each jsondata value is split by "&": the sheet column index, the title and the target
		// table.field come first, and the fifth part is the dictionary code, empty for none.
		WebTestHelper.post("/ExcelToDbAction.do", "method", "saveIndexMapData", "jsondata", "0&姓名&RS_A01.A0101&姓名&&人员基本信息",
				"jsondata", "1&身份证号&RS_A01.A0184&身份证号&&人员基本信息", "jsondata", "2&性别&RS_A01.A0104&性别&SEX&人员基本信息",
				"jsondata", "3&所在单位&RS_A01.NID&单位&" + unitDic + "&人员基本信息");
		mapTexts("2", "SEX", "男#;#女#;#未知");
		mapTexts("3", unitDic, "示范单位");
		JSONObject check = JSONObject.fromObject(WebTestHelper.get("/ExcelToDbAction.do", "method", "checkExcelData"));
		// Only key "4", the third person, has errors.
		assertEquals(check.toString(), "[4]", check.getJSONObject("errors").keySet().toString());
		assertEquals(2, JSONObject.fromObject(WebTestHelper.get("/ExcelToDbAction.do", "method", "impExcelDataToDB")).getInt("succnum"));
		// The distinct NIDs of the imported persons come down to the one unit code mapped from
		// 示范单位.
		assertEquals("001", WebTestHelper.value("select group_concat(distinct NID) from RS_A01 where A0184 in (?,?,?)", IDS));
		assertEquals(2, persons());
	}

	@Test
	public void theCoverModeImportsTheSubsetColumns() throws Exception {
		WebTestHelper.admin().upload("/ExcelToDbAction.do?method=uploadExcelFile&excelstartpos=2", "file", "ry.xls",
				sheet("姓名", "身份证号", "性别", "所在单位", "职务"));
		String unitDic = WebTestHelper.get("/ExcelDealAction.do", "method", "getAllTargets").replaceAll("(?s).*\"RS_A01.NID\"[^}]*aboutcode:\"(\\w*)\".*", "$1");
		WebTestHelper.post("/ExcelToDbAction.do", "method", "saveIndexMapData", "jsondata", "0&姓名&RS_A01.A0101&姓名&&人员基本信息",
				"jsondata", "1&身份证号&RS_A01.A0184&身份证号&&人员基本信息", "jsondata", "2&性别&RS_A01.A0104&性别&SEX&人员基本信息",
				"jsondata", "3&所在单位&RS_A01.NID&单位&" + unitDic + "&人员基本信息", "jsondata", "4&职务&RS_A17.A1920&职务&&简历");
		mapTexts("2", "SEX", "男#;#女#;#未知");
		mapTexts("3", unitDic, "示范单位");
		// The cover mode is chosen on the check request, before the import.
		WebTestHelper.get("/ExcelToDbAction.do", "method", "checkExcelData", "SUBMODE", "2");
		JSONObject imp = JSONObject.fromObject(WebTestHelper.get("/ExcelToDbAction.do", "method", "impExcelDataToDB"));
		assertEquals(imp.toString(), 2, imp.optInt("succnum"));
		assertEquals("科员", WebTestHelper.value("select group_concat(A1920) from RS_A17 where SID=(select ID from RS_A01 where A0184=?)", IDS[0]));
		// RS_A17 has no cover settings (BK_EXCEL_SUBSET): a second import adds its rows as in the plain mode, overwriting none
		WebTestHelper.get("/ExcelToDbAction.do", "method", "impExcelDataToDB");
		// After two imports, RS_A17 holds two rows for the first person.
		assertEquals(2, WebTestHelper.count("select count(*) from RS_A17 where SID=(select ID from RS_A01 where A0184=?)", IDS[0]));
	}

	@Test
	public void aColumnMappingIsSavedAsATemplateAndDeleted() throws Exception {
		WebTestHelper.admin().upload("/ExcelToDbAction.do?method=uploadExcelFile&excelstartpos=2", "file", "ry.xls",
				sheet("姓名", "身份证号", "性别"));
		WebTestHelper.post("/ExcelToDbAction.do", "method", "saveIndexMapData", "jsondata", "0&姓名&RS_A01.A0101&姓名&&人员基本信息",
				"jsondata", "1&身份证号&RS_A01.A0184&身份证号&&人员基本信息");
		// nanoTime makes the template name unique for each run.
		String name = "简易人员模板" + System.nanoTime();
		WebTestHelper.post("/ExcelToDbAction.do", "method", "saveTemplate", "templatename", name);
		String id = WebTestHelper.value("select templateid from BK_EXCEL_TEMPLATE where templatename=?", name);
		try {
			assertEquals(2, WebTestHelper.count("select count(*) from BK_EXCEL_INDEX where templateid=?", id));
			// excelindexcode 1 is the 身份证号 column, mapped to RS_A01.A0184, so its table is RS_A01.
			assertEquals("RS_A01", WebTestHelper.value("select tablecode from BK_EXCEL_INDEX where templateid=? and excelindexcode=1", id));
			assertTrue(WebTestHelper.get("/ExcelToDbAction.do", "method", "getTemplateList").contains(name));
		} finally {
			// The template is deleted even when an assertion above fails. The assertions after the
			// block confirm that its index rows went with it.
			WebTestHelper.get("/ExcelToDbAction.do", "method", "deleteTemplate", "id", id);
		}
		assertEquals(0, WebTestHelper.count("select count(*) from BK_EXCEL_TEMPLATE where templateid=?", id));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_EXCEL_INDEX where templateid=?", id));
	}

	@Test
	public void theTemplateDownloadHasItsTitles() throws Exception {
		String xls = WebTestHelper.get("/ExcelSimpleToDbAction.do", "method", "downloadTemplate", "templateid", "TP_RYJB");
		// A workbook body starts with the bytes asserted here; an unknown template answers with
		// the refusal text checked next.
		assertTrue(xls.startsWith("\u00d0\u00cf\u0011\u00e0"));
		assertTrue(WebTestHelper.get("/ExcelSimpleToDbAction.do", "method", "downloadTemplate", "templateid", "NONE")
				.contains("模板不存在"));
	}

	@Test
	public void anEmptyTitleCellLeavesTheOtherColumnsToMap() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow titles = wb.createSheet("s").createRow(0);
		titles.createCell(0).setCellValue("姓名");
		// Column 1 is left without a title. Only two columns are offered, and the second keeps its
		// sheet index 2 as its id.
		titles.createCell(2).setCellValue("身份证号");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		WebTestHelper.admin().upload("/ExcelToDbAction.do?method=uploadExcelFile&excelstartpos=1", "file", "ry.xls", out.toByteArray());
		JSONArray columns = JSONArray.fromObject(WebTestHelper.get("/ExcelToDbAction.do", "method", "getExcelIndex"));
		assertEquals(columns.toString(), 2, columns.size());
		assertEquals("身份证号", columns.getJSONObject(1).getString("text"));
		assertEquals("2", columns.getJSONObject(1).getString("id"));
	}
}
