/*
 * Uploads formula XML files to the formula action for year 2016 and checks the rows stored for
 * them. It then runs the data checks that use those formulas on TB9's J1601001 data. After each
 * test, formulas are deleted by report id or by their exact script, so the seeded J1601 formulas
 * stay.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** Formulas taken in from an XML file, their report and table ids moved to the year chosen. */
public class TableFormulaActionTest {
	/**
	 * Report J0899 with table J0899001: one formula under a row element, with &gt; for >,
	 * comparing row 2 to row 1 for columns 1 and 2.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rpts><rpt ID=\"J0899\"><rptTable ID=\"J0899001\">"
			+ "<row><formula><script>J0899001_2_@&gt;=J0899001_1_@</script><scriptText>机关不大于合计</scriptText>"
			+ "<range>1,2</range></formula></row></rptTable></rpt></rpts>";

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_TB_TABLELOGICRELATION where RPTID='J1699'");
		WebTestHelper.exec("delete from BK_TB_TABLELOGICRELATION where RPTTABLE='J1601001' and SCRIPT='J1601001_2_@>=J1601001_1_@'");
		WebTestHelper.exec("delete from BK_TB_TABLESLOGICRELATION where RPTID='J1601' and SCRIPT='J1601001_1_1<=J1601001_1_2'");
		WebTestHelper.exec("delete from BK_TB_TABLESPROOFREAD where UNITID like 'TB9%'");
		TbDb.clean();
	}

	@Test
	public void theFormulasOfTheFileAreStoredForTheYearChosenOnce() throws Exception {
		String path = "/TableFormulaAction.do?method=tableFormula_inner&nowYear=2016";
		String r = WebTestHelper.admin().upload(path, "filePath", "f.xml", XML.getBytes("UTF-8"));
		assertTrue(r, r.startsWith("{success:true"));
		// The two digits after J become the last two of the year, so with nowYear 2016 J0899 is
		// stored as J1699, also inside the script.
		assertEquals("J1699001_2_@>=J1699001_1_@", WebTestHelper.value("select SCRIPT from BK_TB_TABLELOGICRELATION where RPTID='J1699'"));
		// A formula given under a row element is stored with FTYPE col.
		assertEquals("col", WebTestHelper.value("select FTYPE from BK_TB_TABLELOGICRELATION where RPTTABLE='J1699001'"));
		// the same formula again is not stored twice
		WebTestHelper.admin().upload(path, "filePath", "f.xml", XML.getBytes("UTF-8"));
		assertEquals("1", WebTestHelper.value("select count(*) from BK_TB_TABLELOGICRELATION where RPTID='J1699'"));
		// The same file sent under the field uploadfile instead of filePath is refused.
		String refused = WebTestHelper.admin().upload(path, "uploadfile", "f.xml", XML.getBytes("UTF-8"));
		assertTrue(refused, refused.contains("success:false"));
	}

	@Test
	public void theImportedFormulasAreTheOnesTheChecksRun() throws Exception {
		TbDb.units(new double[] { 5, 1, 2, 3 });
		// J0801 becomes J1601 for 2016, so the formula lands on the seeded report that
		// validSaveService checks.
		String inner = XML.replace("J0899", "J0801");
		WebTestHelper.admin().upload("/TableFormulaAction.do?method=tableFormula_inner&nowYear=2016", "filePath", "f.xml", inner.getBytes("UTF-8"));
		// column 2 >= column 1 fails in row 1 (1 >= 5): the cells of the failing column are marked
		String r = WebTestHelper.postMethod("/TBDataServiceAction.do", "validSaveService", "RPTID", "J1601", "TABLEID", "J1601001",
				"TABLEYEAR", "2025", "UNITID", "TB9");
		assertTrue(r, r.startsWith("{'totalPorperty':'2'"));
		// A cross-table formula, row 1 column 1 <= row 1 column 2, sent through tableFormula_out.
		String out = "<rpts><rpt ID=\"J0801\"><rptTable ID=\"J0801001\"><formula><script>J0801001_1_1&lt;=J0801001_1_2</script>"
				+ "</formula></rptTable></rpt></rpts>";
		WebTestHelper.admin().upload("/TableFormulaAction.do?method=tableFormula_out&nowYear=2016", "filePath", "o.xml", out.getBytes("UTF-8"));
		WebTestHelper.postMethod("/TBDataServiceAction.do", "validSavesService", "RPTID", "J1601", "TABLEID", "J1601001", "TABLEYEAR",
				"2025", "UNITID", "TB9");
		String msg = WebTestHelper.value("select MSGTEXT from BK_TB_TABLESPROOFREAD where UNITID='TB9' and MTYPE='M'");
		// TB9's row 1 holds 5 and 1, so the stored message ends with 5<=1.
		assertTrue(msg, msg.endsWith("5<=1"));
	}
}
