/*
 * Drives the export and import action over HTTP and checks both the database and the package files
 * it writes. Each export test takes a start time cut to whole seconds and calls an export method.
 * It then finds the package under src/main/webapp/bak through newest. Import tests upload that
 * file's bytes, read the impId from the reply and pass it to a second call that applies the
 * import. Apart from the rows each test inserts and removes in finally blocks, the tests rely on
 * report J1601 and unit 001 being present already.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** Export of the report definitions and of a unit's report data into the encrypted package under bak/, and import back. */
public class ExpImpActionTest {
	private static final String P = "/ExpImpAction.do";

	/**
	 * Returns the first file, in the order listFiles yields them, whose name starts with prefix,
	 * ends in .bkrs and was last modified at or after since. It returns null when none matches.
	 * The prefix 数据上报 also matches names that start with 数据上报_.
	 */
	private static File newest(String prefix, long since) {
		File[] files = new File("src/main/webapp/bak").listFiles();
		for (File f : files)
			if (f.getName().startsWith(prefix) && f.getName().endsWith(".bkrs") && f.lastModified() >= since)
				return f;
		return null;
	}

	@Test
	public void theReportsOfEachYearAreOfferedWithTheirTables() throws Exception {
		JSONArray years = JSONArray.fromObject(WebTestHelper.post(P, "method", "TbRenwuList").trim());
		JSONArray rpts = years.getJSONObject(0).getJSONArray("children");
		assertEquals("J1601", rpts.getJSONObject(0).getString("id"));
		assertEquals("J1601__J1601002", rpts.getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("id"));
	}

	@Test
	public void theReportDefinitionsPackedAreTakenBackIn() throws Exception {
		// Cutting to whole seconds, e.g. 1700000000789 to 1700000000000, lets a package still
		// count as written after this point when the file system keeps its modification time only
		// to the second.
		long since = System.currentTimeMillis() / 1000 * 1000;
		WebTestHelper.exec("insert into BK_TB_NAVI (RPTID, RPTNAME, RPTYEAR, NATURE, ORDERID, FLAG) values ('TB9R', '测试报表', '2099', '1', 9, '0')");
		try {
			WebTestHelper.post(P, "method", "TbRenwuExportFlow", "RPTIDS", "TB9R", "binclude_nrp", "false", "binclude_other",
					"false", "binclude_zjk", "false");
			// The name is changed after the export, so reading back 测试报表 below shows that the
			// import overwrote the row from the package.
			File defs = newest("统计任务", since);
			WebTestHelper.exec("update BK_TB_NAVI set RPTNAME='改过' where RPTID='TB9R'");
			// The upload goes as the admin user under the form field bakefile. The reply is JSON
			// holding success and an impId, which dorwImp needs to apply the import.
			String r = WebTestHelper.admin().upload(P + "?method=rwimp", "bakefile", defs.getName(), FileUtils.readFileToByteArray(defs));
			defs.delete();
			assertTrue(r, r.contains("success:true"));
			String impId = JSONObject.fromObject(r.trim()).getString("impId");
			assertTrue(WebTestHelper.post(P, "method", "dorwImp", "impId", impId).contains("导入成功"));
			assertEquals("测试报表", WebTestHelper.value("select RPTNAME from BK_TB_NAVI where RPTID='TB9R'"));
			// Bytes that are not a package are refused at the upload step, before any impId
			// exists.
			String bad = WebTestHelper.admin().upload(P + "?method=rwimp", "bakefile", "x.bkrs", "no package".getBytes());
			assertTrue(bad, bad.contains("success:false"));
		} finally {
			WebTestHelper.exec("delete from BK_TB_NAVI where RPTID='TB9R'");
		}
	}

	@Test
	public void aUnitsReportDataPackedIsTakenBackForTheUnit() throws Exception {
		long since = System.currentTimeMillis() / 1000 * 1000;
		// The assertions below expect this to leave unit TB9 with two rows in J1601001, row 1
		// having J1 equal to 9.
		TbDb.units(new double[] { 9, 2, 1, 1 });
		try {
			String r = WebTestHelper.post(P, "method", "MultiDataExportFlow", "DATADATE", "2025", "RPTIDS", "J1601", "UNITID",
					"TB9", "hassub", "false", "tp", "0");
			assertTrue(r, r.contains("ImpExpAction.do?method=download&fileName="));
			File pkg = newest("数据上报_", since);
			// Zeroing J1 makes the restored value of 9 show that the import wrote the row.
			WebTestHelper.exec("update J1601001 set J1='0' where UNITID='TB9'");
			r = WebTestHelper.admin().upload(P + "?method=imp", "bakefile", pkg.getName(), FileUtils.readFileToByteArray(pkg));
			pkg.delete();
			JSONObject head = JSONObject.fromObject(r.trim());
			// The upload reply lists the reports in the package; the first element of the first
			// entry is the report id.
			assertEquals("J1601", head.getJSONArray("rptsinfo").getJSONArray(0).getString(0));
			// the package carries the unit under a random code; the import puts it back under the unit chosen
			r = WebTestHelper.post(P, "method", "doImp", "impId", head.getString("impId"), "UCODE", "TB9");
			assertTrue(r, r.contains("数据导入成功"));
			assertEquals(9.0, Double.parseDouble(WebTestHelper.value("select J1 from J1601001 where UNITID='TB9' and ROWSID='1'")), 0);
			assertEquals("2", WebTestHelper.value("select count(*) from J1601001 where UNITID='TB9'"));
			// An impId that names no upload, sent with no UCODE, gets the 尚未匹配 reply instead of an
			// import.
			assertTrue(WebTestHelper.post(P, "method", "doImp", "impId", "x").contains("尚未匹配"));
		} finally {
			TbDb.clean();
		}
	}

	@Test
	public void theDataOfAUnitWhoseCodeHasAnApostropheArePacked() throws Exception {
		long since = System.currentTimeMillis() / 1000 * 1000;
		TbDb.clean();
		// The doubled quote inside the SQL literal stores the code TB9'B with a single apostrophe.
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, STATE, UORDER) values ('TB9''B', 'TB9ROOT', '测试单位', 'UN', 1, 1)");
		WebTestHelper.exec("insert into J1601001 (ROWSID, UNITID, DATADATE, J1, J2) values ('1', 'TB9''B', '2025', '7', '1')");
		try {
			// The plain MultiDataExport method is used here; its reply carries the per-table
			// progress line and the download link.
			String r = WebTestHelper.post(P, "method", "MultiDataExport", "DATADATE", "2025", "RPTIDS", "J1601", "UNITID", "TB9'B",
					"hassub", "false", "tp", "0");
			assertTrue(r, r.contains("人员变动表</FONT>.............完成") && r.contains("ImpExpAction.do?method=download&fileName="));
			File pkg = newest("数据上报_", since);
			assertTrue(pkg != null && pkg.length() > 0);
			pkg.delete();
		} finally {
			TbDb.clean();
		}
	}

	@Test
	public void theReportDefinitionsAndAUnitsDataArePackedForDownload() throws Exception {
		long since = System.currentTimeMillis() / 1000 * 1000;
		// With the three include flags false, the reply names BK_TB_CONFIG_CELL among the tables
		// it wrote.
		String r = WebTestHelper.post(P, "method", "TbRenwuExportFlow", "RPTIDS", "J1601", "binclude_nrp", "false",
				"binclude_other", "false", "binclude_zjk", "false");
		assertTrue(r, r.contains("BK_TB_CONFIG_CELL") && r.contains("ImpExpAction.do?method=download&fileName="));
		File defs = newest("统计任务", since);
		assertTrue(defs != null && defs.length() > 0);
		// DataExportFlow packs one report of one unit, here J1601 of unit 001 for 2025.
		r = WebTestHelper.post(P, "method", "DataExportFlow", "RPTID", "J1601", "UNITID", "001", "DATADATE", "2025",
				"includesub", "false");
		assertTrue(r, r.contains("人员变动表</FONT>.............完成"));
		File data = newest("数据上报", since);
		assertTrue(data != null && data.length() > 0);
		defs.delete();
		data.delete();
	}
}
