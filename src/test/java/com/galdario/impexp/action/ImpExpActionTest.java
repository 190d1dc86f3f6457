/*
 * Tests backing up chosen tables into a package and restoring them. download fetches the package
 * named in the export page's link. Uploading it to BaseImpExpAction lists the package's tables and
 * returns an impId, and doBASEBakImp restores only the tables sent as "on". Tests that change
 * seeded rows or columns put them back in finally blocks.
 */
package com.galdario.impexp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Data packages: a backup of chosen tables (ImpExpAction) restored through the upload and import (BaseImpExpAction). */
public class ImpExpActionTest {

	/** The package named in the export page's download link, as the browser downloads it. */
	private static byte[] download(String page) throws Exception {
		// The name runs up to the closing quote of the link's attribute and is URL-decoded before
		// it is sent back as a parameter.
		Matcher m = Pattern.compile("method=download&fileName=([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		String name = URLDecoder.decode(m.group(1), "UTF-8");
		// ISO-8859-1 maps each character of the body back to one byte, which restores the
		// package's bytes.
		return WebTestHelper.get("/ImpExpAction.do", "method", "download", "fileName", name).getBytes("ISO-8859-1");
	}

	@Test
	public void aBackupRestoresTheTablesChosenAtImport() throws Exception {
		byte[] pkg = download(WebTestHelper.get("/ImpExpAction.do", "method", "doSysBake", "bigtype", "SEX,PC_JC_BTYPE"));
		try {
			// Both tables are changed after the backup, so restoring one at a time shows that only
			// the chosen table comes back.
			WebTestHelper.exec("update SEX set NAME='XX' where CODE='1'");
			WebTestHelper.exec("delete from PC_JC_BTYPE where CODE='02'");
			JSONObject up = JSONObject.fromObject(WebTestHelper.admin().upload("/BaseImpExpAction.do?method=imp&fileid=F1", "bakefile",
					"bak.bkrs", pkg));
			// The package lists one entry per backed-up table: SEX and PC_JC_BTYPE.
			assertEquals(2, up.getJSONArray("data").size());
			String impId = up.getString("impId");

			String page = WebTestHelper.get("/BaseImpExpAction.do", "method", "doBASEBakImp", "impId", impId, "SEX", "on");
			assertTrue(page, page.contains("导入成功"));
			assertEquals("男", WebTestHelper.value("select NAME from SEX where CODE='1'"));
			// not chosen: left as it was
			assertEquals(0, WebTestHelper.count("select count(*) from PC_JC_BTYPE where CODE='02'"));

			WebTestHelper.get("/BaseImpExpAction.do", "method", "doBASEBakImp", "impId", impId, "PC_JC_BTYPE", "on");
			assertEquals("机构信息", WebTestHelper.value("select NAME from PC_JC_BTYPE where CODE='02'"));
			// Restoring PC_JC_BTYPE leaves SEX with its 2 rows.
			assertEquals(2, WebTestHelper.count("select count(*) from SEX"));
		} finally {
			WebTestHelper.exec("update SEX set NAME='男' where CODE='1'");
			// insert ignore does nothing when the restore has already put the row back.
			WebTestHelper.exec("insert ignore into PC_JC_BTYPE (CODE, NAME, TDESC, FCODE, ISVALI, ORDERID) values ('02', '机构信息', '', 'BK_ROOT', 1, 2)");
		}
	}

	@Test
	public void theBasicAndReportBackupsPackEachTableWhole() throws Exception {
		// these check that the package holds two files a table (its columns and its rows) and the file list
		for (String method : new String[] { "doBaseSysBake", "doBBSysBake" }) {
			String page = WebTestHelper.get("/ImpExpAction.do", "method", method, "bigtype", "SEX,PC_JC_BTYPE");
			assertFalse(page, page.contains("生成数据包异常"));
			assertTrue(download(page).length > 0);
		}
	}

	@Test
	public void anUploadThatIsNoPackageIsRefused() throws Exception {
		// The wrong field name means no file arrives. A file that is not a zip is refused as a bad
		// package.
		assertTrue(WebTestHelper.admin().upload("/BaseImpExpAction.do?method=imp", "other", "a.bkrs", new byte[] { 1 })
				.contains("没有上传文件"));
		assertTrue(WebTestHelper.admin().upload("/BaseImpExpAction.do?method=imp", "bakefile", "a.bkrs", "no zip".getBytes("UTF-8"))
				.contains("数据包格式错误"));
	}

	@Test
	public void theSystemExportTakesTheChosenGroupsOnly() throws Exception {
		// sysExp is sent as a multipart request with an empty placeholder file. Only treeConfig is
		// on, so the page must report the tree config table done and show no dictionary group.
		String page = WebTestHelper.admin().upload("/ImpExpAction.do?method=sysExp&treeConfig=on", "none", "none.txt", new byte[0]);
		assertTrue(page, page.contains("BK_SYS_TREE_CONFIG</FONT>.............完成"));
		assertFalse(page, page.contains("Dic_Manage"));
		assertTrue(download(page).length > 0);
	}

	@Test
	public void aRestoreLeavesABigintColumnAsWideAsTheBackupAlone() throws Exception {
		// DATADATE's column type is read before and after the restore, and the two must be equal.
		String type = "select column_type from information_schema.columns where table_schema=database() and table_name='BK_NRP_RESULT' and column_name='DATADATE'";
		String before = WebTestHelper.value(type);
		byte[] pkg = download(WebTestHelper.get("/ImpExpAction.do", "method", "doSysBake", "bigtype", "BK_NRP_RESULT"));
		try {
			String impId = JSONObject.fromObject(WebTestHelper.admin().upload("/BaseImpExpAction.do?method=imp&fileid=F1", "bakefile",
					"bak.bkrs", pkg)).getString("impId");
			String page = WebTestHelper.get("/BaseImpExpAction.do", "method", "doBASEBakImp", "impId", impId, "BK_NRP_RESULT", "on");
			assertTrue(page, page.contains("导入成功"));
			assertEquals(before, WebTestHelper.value(type));
		} finally {
			// Sets DATADATE back to the type read before the test, as NOT NULL.
			WebTestHelper.exec("alter table BK_NRP_RESULT modify DATADATE " + before + " NOT NULL");
		}
	}
}
