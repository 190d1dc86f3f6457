package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Formulas taken in from an XML file, their report and table ids moved to the year chosen. */
public class TableFormulaActionTest {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rpts><rpt ID=\"J0899\"><rptTable ID=\"J0899001\">"
			+ "<row><formula><script>J0899001_2_@&gt;=J0899001_1_@</script><scriptText>机关不大于合计</scriptText>"
			+ "<range>1,2</range></formula></row></rptTable></rpt></rpts>";

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_TB_TABLELOGICRELATION where RPTID='J1699'");
	}

	@Test
	public void theFormulasOfTheFileAreStoredForTheYearChosenOnce() throws Exception {
		String path = "/TableFormulaAction.do?method=tableFormula_inner&nowYear=2016";
		String r = WebTestHelper.admin().upload(path, "filePath", "f.xml", XML.getBytes("UTF-8"));
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals("J1699001_2_@>=J1699001_1_@", WebTestHelper.value("select SCRIPT from BK_TB_TABLELOGICRELATION where RPTID='J1699'"));
		assertEquals("col", WebTestHelper.value("select FTYPE from BK_TB_TABLELOGICRELATION where RPTTABLE='J1699001'"));
		// the same formula again is not stored twice
		WebTestHelper.admin().upload(path, "filePath", "f.xml", XML.getBytes("UTF-8"));
		assertEquals("1", WebTestHelper.value("select count(*) from BK_TB_TABLELOGICRELATION where RPTID='J1699'"));
		String refused = WebTestHelper.admin().upload(path, "uploadfile", "f.xml", XML.getBytes("UTF-8"));
		assertTrue(refused, refused.contains("success:false"));
	}
}
