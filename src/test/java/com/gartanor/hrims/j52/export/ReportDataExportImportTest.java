package com.gartanor.hrims.j52.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdario.test.WebTestHelper;
import com.gartanor.hrims.j52.import_1.DefaultDataImport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * A report's data exported to an encrypted file (ExpImpBakAction DataExportFlow) and loaded back
 * (HisImportAction impHisData), on a report of one table the test sets up for unit 001, 2025.
 */
public class ReportDataExportImportTest {

	private static String sql(String statement) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("src/main/resources/jdbc.properties"));
		Connection con = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password"));
		try {
			Statement st = con.createStatement();
			if (!st.execute(statement)) {
				return null;
			}
			StringBuilder rows = new StringBuilder();
			for (ResultSet rs = st.getResultSet(); rs.next();) {
				rows.append(rs.getString(1)).append(':').append(rs.getString(2)).append(';');
			}
			return rows.toString();
		} finally {
			con.close();
		}
	}

	private static final String ROWS = "select ROWSID, J2 from HRIMS_T01 where UNITID='001' and DATADATE='2025' order by ROWSID";

	@Test
	public void theExportedFileLoadsTheDataBack() throws Exception {
		sql("create table if not exists HRIMS_T01 (ROWSID VARCHAR(20), UNITID VARCHAR(64), DATADATE VARCHAR(16), J1 VARCHAR(50), J2 VARCHAR(50))");
		sql("delete from HRIMS_T01");
		sql("delete from BK_TB_CONFIG where RPTID='HRIMS_T'");
		sql("insert into BK_TB_CONFIG (TABLEID, RPTID, TABLENAME, DATATABLENAME, VT) values ('HRIMS_T01','HRIMS_T','t','HRIMS_T01','')");
		sql("insert into HRIMS_T01 values ('1','001','2025','4','7 & <8>'),('2','001','2025','5',null),('1','001','2024','6','9')");
		try {
			WebTestHelper.get("/ExpImpBakAction.do", "method", "ExportValidateFlow", "rptID", "HRIMS_T", "year", "2025", "unit_id", "001");
			String name = "hrims" + System.nanoTime();
			WebTestHelper.get("/ExpImpBakAction.do", "method", "DataExportFlow", "fileName", name);
			File file = new File("src/main/webapp/export_data/" + name + ".zip");
			assertTrue(file.isFile());
			byte[] content = Files.readAllBytes(file.toPath());
			file.delete();

			DefaultDataImport check = new DefaultDataImport();
			check.setImportFile(new ByteArrayInputStream(content));
			check.setRptID("HRIMS_T");
			check.setDate(2025);
			check.setCollectUnitID("001");
			assertEquals(DefaultDataImport.VALID, check.validate());

			sql("update HRIMS_T01 set J2='0' where UNITID='001' and DATADATE='2025'");
			String answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2025&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("green"));
			assertEquals("1:7 & <8>;2:null;", sql(ROWS));
			assertEquals("1:9;", sql("select ROWSID, J2 from HRIMS_T01 where DATADATE='2024'"));

			// a file of another year is refused and nothing is written
			sql("update HRIMS_T01 set J2='0' where UNITID='001' and DATADATE='2025'");
			answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2024&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("red"));
			assertEquals("1:0;2:0;", sql(ROWS));

			// rows the table cannot take: the whole load is rolled back, the unit's rows stay
			sql("alter table HRIMS_T01 drop column J1");
			answer = WebTestHelper.admin().upload(
					"/HisImportAction.do?method=impHisData&TABLEYEAR=2025&RPTID=HRIMS_T&UNITID=001", "uploadfile", name + ".zip", content);
			assertTrue(answer, answer.contains("red"));
			assertEquals("1:0;2:0;", sql(ROWS));
		} finally {
			sql("delete from BK_TB_CONFIG where RPTID='HRIMS_T'");
			sql("drop table HRIMS_T01");
		}
	}
}
