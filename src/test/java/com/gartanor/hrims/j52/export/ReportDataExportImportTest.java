/*
 * Round-trips one report's data: the export action writes a zip for unit 001 and year 2025,
 * DefaultDataImport validates its bytes in the test JVM, and the upload action loads them back.
 * The test creates its own table HRIMS_T01 and BK_TB_CONFIG row and removes them in finally. A
 * 2024 row beside the 2025 rows checks that an import touches only its year.
 */
package com.gartanor.hrims.j52.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdario.test.WebTestHelper;
import com.gartanor.hrims.j52.import_1.DefaultDataImport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A report's data exported to an encrypted file (ExpImpBakAction DataExportFlow) and loaded back
 * (HisImportAction impHisData), on a report of one table the test sets up for unit 001, 2025.
 */
public class ReportDataExportImportTest {

	/** The rows of a query of two columns as "a:b;a:b;". */
	private static String sql(String query) throws Exception {
		// Only the first two columns are read, so every query must select at least two; a null
		// column is appended as the text null.
		StringBuilder rows = new StringBuilder();
		for (String[] row : WebTestHelper.rows(query)) {
			rows.append(row[0]).append(':').append(row[1]).append(';');
		}
		return rows.toString();
	}

	/**
	 * Only unit 001 and year 2025, in ROWSID order, the order sql() writes them.
	 */
	private static final String ROWS = "select ROWSID, J2 from HRIMS_T01 where UNITID='001' and DATADATE='2025' order by ROWSID";

	@Test
	public void theExportedFileLoadsTheDataBack() throws Exception {
		WebTestHelper.exec("create table if not exists HRIMS_T01 (ROWSID VARCHAR(20), UNITID VARCHAR(64), DATADATE VARCHAR(16), J1 VARCHAR(50), J2 VARCHAR(50))");
		WebTestHelper.exec("delete from HRIMS_T01");
		WebTestHelper.exec("delete from BK_TB_CONFIG where RPTID='HRIMS_T'");
		WebTestHelper.exec("insert into BK_TB_CONFIG (TABLEID, RPTID, TABLENAME, DATATABLENAME, VT) values ('HRIMS_T01','HRIMS_T','t','HRIMS_T01','')");
		// Row 1 holds an ampersand and angle brackets and row 2 a null J2, so the round trip must
		// keep both; the 2024 row must not change.
		WebTestHelper.exec("insert into HRIMS_T01 values ('1','001','2025','4','7 & <8>'),('2','001','2025','5',null),('1','001','2024','6','9')");
		try {
			// DataExportFlow gets only the file name and runs after ExportValidateFlow in the same
			// administrator session.
			WebTestHelper.get("/ExpImpBakAction.do", "method", "ExportValidateFlow", "rptID", "HRIMS_T", "year", "2025", "unit_id", "001");
			// nanoTime keeps the file name distinct between runs.
			String name = "hrims" + System.nanoTime();
			WebTestHelper.get("/ExpImpBakAction.do", "method", "DataExportFlow", "fileName", name);
			File file = new File("src/main/webapp/export_data/" + name + ".zip");
			assertTrue(file.isFile());
			byte[] content = Files.readAllBytes(file.toPath());
			// The file is removed from the webapp folder once read; its bytes serve the check and
			// the uploads.
			file.delete();

			DefaultDataImport check = new DefaultDataImport();
			check.setImportFile(new ByteArrayInputStream(content));
			check.setRptID("HRIMS_T");
			check.setDate(2025);
			check.setCollectUnitID("001");
			// setDate takes the year as the number 2025, not as text.
			assertEquals(DefaultDataImport.VALID, check.validate());

			// J2 is overwritten with 0 so the import must put back 7 & <8> and null.
			WebTestHelper.exec("update HRIMS_T01 set J2='0' where UNITID='001' and DATADATE='2025'");
			String answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2025&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("green"));
			assertEquals("1:7 & <8>;2:null;", sql(ROWS));
			assertEquals("1:9;", sql("select ROWSID, J2 from HRIMS_T01 where DATADATE='2024'"));

			// a file of another year is refused and nothing is written
			WebTestHelper.exec("update HRIMS_T01 set J2='0' where UNITID='001' and DATADATE='2025'");
			// TABLEYEAR 2024 differs from the file's 2025, so the answer shows red and both rows
			// stay 0.
			answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2024&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("red"));
			assertEquals("1:0;2:0;", sql(ROWS));

			// rows the table cannot take: the whole load is rolled back, the unit's rows stay
			WebTestHelper.exec("alter table HRIMS_T01 drop column J1");
			answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2025&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("red"));
			assertEquals("1:0;2:0;", sql(ROWS));
		} finally {
			// Runs even when an assertion fails, so the next run can create the table afresh.
			WebTestHelper.exec("delete from BK_TB_CONFIG where RPTID='HRIMS_T'");
			WebTestHelper.exec("drop table HRIMS_T01");
		}
	}
}
