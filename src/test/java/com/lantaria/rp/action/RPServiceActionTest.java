package com.lantaria.rp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The report tree (BK_RP_REPORT: folder RP01 of 2024/2025 with report RP0101 of 2025) and a .raq report uploaded into it. */
public class RPServiceActionTest {
	private static final String PATH = "/RPServiceAction.do";

	@After
	public void clean() throws Exception {
		// Keeps the seeded RP0101 and removes any report the tests added under RP01.
		WebTestHelper.exec("delete from BK_RP_REPORT where FREPORTID='RP01' and REPORTID<>'RP0101'");
		new File("src/main/webapp/reportFiles/test-report.raq").delete();
		// File.delete removes the folder only when it is empty, so other report files stay.
		new File("src/main/webapp/reportFiles").delete();
	}

	private static String create(String fileName, String years) throws Exception {
		// Uploads fileName as a new leaf report under RP01. The tests find it again by REPORTNAME
		// wages.
		return WebTestHelper.admin().upload(PATH + "?method=saveRpForm&op=create&bbmc=wages&fjjd=RP01&tjpx=2&isleaf=true&ssnd=" + years,
				"file", fileName, "<report/>".getBytes("UTF-8"));
	}

	@Test
	public void anUploadedReportIsRecordedUnderItsFolderForItsYears() throws Exception {
		// refurbish:true marks the saved report. A name without .raq gets refurbish:false.
		assertTrue(create("test-report.raq", "2023").contains("refurbish:true"));
		String id = WebTestHelper.value("select REPORTID from BK_RP_REPORT where REPORTNAME='wages'");
		assertEquals("test-report.raq", WebTestHelper.value("select REPORTPATH from BK_RP_REPORT where REPORTID=?", id));
		assertTrue(new File("src/main/webapp/reportFiles/test-report.raq").isFile());
		// Once a report serves 2023, that year is offered in the year list.
		assertTrue(WebTestHelper.get(PATH, "method", "loadYearSelect").contains("{id:2023,year:2023}"));
		// opened folder: its reports in order, a report of the year shown at the top when its folder is not of that year
		String sub = WebTestHelper.get(PATH, "method", "YearTreeDataService", "node", "RP01", "znode", "true");
		assertTrue(sub, sub.indexOf("\"id\":\"RP0101\"") < sub.indexOf("\"id\":\"" + id + "\""));
		String year = WebTestHelper.get(PATH, "method", "TreeDataService", "node", "2023");
		// Under year 2023 the new report hangs from BK_ROOT, because its folder RP01 is not of
		// 2023.
		assertTrue(year, year.contains("\"id\":\"" + id + "\"") && year.contains("\"fid\":\"BK_ROOT\""));

		// edited without a new file: name, order and years change, the file stays
		WebTestHelper.admin().upload(PATH + "?method=saveRpForm&op=edit&id=" + id + "&bbmc=salaries&fjjd=RP01&tjpx=5&isleaf=true&ssnd=2022",
				"x", "none.txt", new byte[0]);
		assertEquals("salaries", WebTestHelper.value("select REPORTNAME from BK_RP_REPORT where REPORTID=?", id));
		assertEquals("2022", WebTestHelper.value("select TABLEYEAR from BK_RP_REPORT where REPORTID=?", id));
		assertEquals("test-report.raq", WebTestHelper.value("select REPORTPATH from BK_RP_REPORT where REPORTID=?", id));
	}

	@Test
	public void aFileThatIsNotRaqIsRefused() throws Exception {
		assertTrue(create("test-report.txt", "2023").contains("refurbish:false"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_RP_REPORT where REPORTNAME='wages'"));
	}

	@Test
	public void theFolderOfAYearHasItsChildrenBelowIt() throws Exception {
		String tree = WebTestHelper.get(PATH, "method", "TreeDataService", "node", "2024");
		// A year lists RP01 as an unopened folder, and RP0101 shows only once it is opened.
		assertTrue(tree, tree.contains("\"id\":\"RP01\"") && tree.contains("\"leaf\":false") && !tree.contains("RP0101"));
		// a year no report serves: no node
		assertEquals("[]", WebTestHelper.get(PATH, "method", "TreeDataService", "node", "1999").trim());
	}
}
