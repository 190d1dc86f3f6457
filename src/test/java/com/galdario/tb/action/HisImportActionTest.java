/*
 * Uploads report data through the import actions and checks the stored J columns. Excel workbooks
 * built in memory by xls fill J1601001 and J1601002 for unit TB9001. A sheet is also read back as
 * JSON, and a zip written by the data export is taken in again. Units come from TbDb and are
 * removed after each test.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/**
 * A report's data taken in: from an Excel sheet a table (cells where the table's template puts them:
 * J1601001 from column B, row 3), and from the file the data export wrote.
 */
public class HisImportActionTest {
	@After
	public void clean() throws Exception {
		TbDb.clean();
	}

	/** One sheet a table of J1601, rows 3-4 and columns B-C holding {{a, b}, {c, d}}. */
	static byte[] xls(double... v) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// Two sheets, named J1601001 and J1601002, take four of the values each, in order.
		for (int t = 0; t < 2; t++) {
			HSSFSheet s = wb.createSheet("J160100" + (t + 1));
			for (int j = 0; j < 2; j++) {
				// POI counts from 0, so row 2 and column 1 are sheet row 3 and column B; v[4t + 2j
				// + i] puts the second sheet's row 4, column C at v[7].
				HSSFRow r = s.createRow(2 + j);
				for (int i = 0; i < 2; i++)
					r.createCell(1 + i).setCellValue(v[4 * t + 2 * j + i]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	private static String cell(String table, String unit, String row, String col) throws Exception {
		return WebTestHelper.value("select J" + col + " from " + table + " where UNITID=? and DATADATE='2025' and ROWSID=?", unit, row);
	}

	@Test
	public void anExcelFileFillsEachTableFromItsSheet() throws Exception {
		TbDb.units();
		// The values give J1601001 rows {12, 4} and {7, 2} and J1601002 rows {1, 2} and {2, 3}, so
		// J1601001 row 1 J2 is 4, its row 2 J1 is 7, and J1601002 row 2 J2 is 3.
		String r = WebTestHelper.admin().upload("/HisImportAction.do?method=impExcelData&TABLEYEAR=2025&RPTID=J1601&UNITID=TB9001",
				"uploadfile", "j1601.xls", xls(12, 4, 7, 2, 1, 2, 2, 3));
		assertTrue(r, r.contains("success:true"));
		assertEquals("4.0", cell("J1601001", "TB9001", "1", "2"));
		assertEquals("7.0", cell("J1601001", "TB9001", "2", "1"));
		assertEquals("3.0", cell("J1601002", "TB9001", "2", "2"));
		// A plain text file under a .txt name is answered with success false.
		String refused = WebTestHelper.admin().upload("/HisImportAction.do?method=impExcelData&TABLEYEAR=2025&RPTID=J1601&UNITID=TB9001",
				"uploadfile", "j1601.txt", "x".getBytes());
		assertTrue(refused, refused.contains("success:false"));
	}

	@Test
	public void theSheetIsReadAtTheTemplatesPositionsWithoutWriting() throws Exception {
		// Only the table id is passed, with no unit or year; J1601001's cells come back as JSON
		// rows with ROWSID and J columns.
		String r = WebTestHelper.admin().upload("/ExportExcelDlgAction.do?method=loadExeclData&TABLEID=J1601001", "uploadfile",
				"j1601.xls", xls(12, 4, 7, 2, 0, 0, 0, 0));
		JSONArray data = JSONObject.fromObject(r.trim()).getJSONArray("data");
		assertEquals("12.0", data.getJSONObject(0).getString("J1"));
		assertEquals("2", data.getJSONObject(1).getString("ROWSID"));
		assertEquals("2.0", data.getJSONObject(1).getString("J2"));
	}

	@Test
	public void theFileTheDataExportWroteIsTakenBackForTheSameReportYearAndUnit() throws Exception {
		TbDb.units(new double[] { 9, 2, 1, 1 });
		// The first call picks the report, unit and year; the second writes the export under the
		// given name, which appears as a zip in the web app's export_data folder.
		WebTestHelper.post("/ExpImpBakAction.do", "method", "ExportValidateFlow", "rptID", "J1601", "unit_id", "TB9", "year", "2025");
		WebTestHelper.post("/ExpImpBakAction.do", "method", "DataExportFlow", "fileName", "tb9_test");
		File f = new File("src/main/webapp/export_data/tb9_test.zip");
		try {
			assertTrue(f.exists());
			// TB9's rows are removed, so the 9 read after the import can only have come from the
			// file.
			WebTestHelper.exec("delete from J1601001 where UNITID='TB9'");
			// The file was exported for 2025, so taking it in as 2024 is refused.
			String wrongYear = WebTestHelper.admin().upload("/HisImportAction.do?method=impHisData&TABLEYEAR=2024&RPTID=J1601&UNITID=TB9",
					"uploadfile", "tb9_test.zip", FileUtils.readFileToByteArray(f));
			assertTrue(wrongYear, wrongYear.contains("success:false"));
			String r = WebTestHelper.admin().upload("/HisImportAction.do?method=impHisData&TABLEYEAR=2025&RPTID=J1601&UNITID=TB9",
					"uploadfile", "tb9_test.zip", FileUtils.readFileToByteArray(f));
			assertTrue(r, r.contains("success:true"));
			assertEquals(9.0, Double.parseDouble(cell("J1601001", "TB9", "1", "1")), 0);
		} finally {
			// The zip is written into the source tree, so it is removed even when an assertion
			// fails.
			f.delete();
		}
	}

	@Test
	public void aNegativeFigureIsTakenInAsItIs() throws Exception {
		TbDb.units();
		WebTestHelper.admin().upload("/HisImportAction.do?method=impExcelData&TABLEYEAR=2025&RPTID=J1601&UNITID=TB9001",
				"uploadfile", "j1601.xls", xls(12, -4, 7, 2, 1, 2, 2, 3));
		// The -4 is kept with its sign.
		assertEquals("-4.0", cell("J1601001", "TB9001", "1", "2"));
	}
}
