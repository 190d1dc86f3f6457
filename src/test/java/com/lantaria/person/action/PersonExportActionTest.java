/*
 * Tests PersonExportAction: the admin's saved export columns and sort order, listing an advanced
 * query in that sort order, and exporting it as a zip of Excel files. index_save replaces the
 * user's settings in BK_P_EXP_COLS and BK_P_EXP_ORDERS, and the query listing reads them. The
 * tests that change the sort order reset it in finally, because every later query of the same user
 * would use it.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The user's export columns and sort order, and the person export as a zip of Excel files. */
public class PersonExportActionTest {

	@Test
	public void savedColumnsAndOrderAreReadBackInTheirOrder() throws Exception {
		// NID is given twice, and the sort is in single-quoted JSON.
		String r = WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.NID,RS_A01.A0101,RS_A01.NID",
				"sortindex", "[{FIELDNAME:'RS_A01.A0101',SORTTYPE:'DESC'}]", "nmtype", "x");
		assertEquals("{success:true,nmtype:\"x\"}", r.trim());
		// the repeated column is kept once, at its first place
		assertEquals(2, WebTestHelper.count("select count(*) from BK_P_EXP_COLS where UCODE='ADMIN'"));
		// NID keeps position 0, where it first appears.
		assertEquals("0", WebTestHelper.value("select SORDER from BK_P_EXP_COLS where UCODE='ADMIN' and CODE='NID'"));
		String cols = WebTestHelper.post("/PersonExportAction.do", "method", "getIndexSelected");
		assertTrue(cols, cols.indexOf("RS_A01.NID") < cols.indexOf("RS_A01.A0101"));
		String order = WebTestHelper.post("/PersonExportAction.do", "method", "getSortIndex");
		// The sort entry comes back with SORDER 0 and its direction as given.
		assertTrue(order, order.contains("\"FIELDNAME\":\"RS_A01.A0101\",\"SORDER\":\"0\",\"SORTTYPE\":\"DESC\""));

		// saving again replaces the user's settings
		WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.A0101", "sortindex", "[]");
		assertEquals(1, WebTestHelper.count("select count(*) from BK_P_EXP_COLS where UCODE='ADMIN'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_P_EXP_ORDERS where UCODE='ADMIN'"));
	}

	@Test
	public void listingOfAnAdvancedQueryIsSortedByTheSavedSort() throws Exception {
		// Sorting by A0184 ascending puts 李四 before 张三.
		WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.A0101", "sortindex",
				"[{FIELDNAME:'RS_A01.A0184',SORTTYPE:'ASC'}]");
		try {
			// 李四 has no identity card number: first in ascending order
			String r = WebTestHelper.post("/PersonExportAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "q1", "sqltext",
					URLEncoder.encode("RS_A01.ID in ('P0001','P0002')", "UTF-8"));
			// The total must be 2 for the two person ids given, and 李四 must appear before 张三.
			assertTrue(r, r.startsWith("{'totalPorperty':'2'") && r.indexOf("李四") > 0 && r.indexOf("李四") < r.indexOf("张三"));
		} finally {
			WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.A0101", "sortindex", "[]");
		}
	}

	@Test
	public void exportAsZipHoldsTheExcelFile() throws Exception {
		// With PS_export and zip the reply is a zip file and not JSON.
		String body = WebTestHelper.post("/PersonExportAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "q1",
				"PS_export", "true", "PS_type", "xls", "PS_tabCode", "VIEW_Q_RS", "zip", "true");
		// ISO-8859-1 turns each char of the body back into its byte, so the zip bytes are read
		// intact.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.getBytes("ISO-8859-1")));
		ZipEntry e = zip.getNextEntry();
		// The entry is named after the table code, with suffix _1.
		assertEquals("VIEW_Q_RS_1.xls", e.getName());
		// The zip stream now stands at the start of the first entry, so the workbook reads just
		// that file.
		HSSFWorkbook book = new HSSFWorkbook(zip);
		// getLastRowNum is zero-based, so >= 2 means at least three rows.
		assertTrue(book.getSheetAt(0).getLastRowNum() >= 2);
	}

	@Test
	public void listingLeavesOutSavedSortFieldsOfOtherViews() throws Exception {
		// The saved sort field is in RS_A17, a table of another view.
		WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.A0101", "sortindex",
				"[{FIELDNAME:'RS_A17.A1905',SORTTYPE:'ASC'}]");
		try {
			String r = WebTestHelper.post("/PersonExportAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "q1", "sqltext",
					URLEncoder.encode("RS_A01.ID in ('P0001','P0002')", "UTF-8"));
			// The listing still returns both persons, so that sort field is left out of the query.
			assertTrue(r, r.startsWith("{'totalPorperty':'2'") && r.indexOf("李四") > 0 && r.indexOf("张三") > 0);
		} finally {
			WebTestHelper.post("/PersonExportAction.do", "method", "index_save", "selectindex", "RS_A01.A0101", "sortindex", "[]");
		}
	}
}
