/*
 * Saves and loads cover templates through two actions: a unit's printed cover for the report
 * chosen in the session, a report's cover template in TB_RPT_CV, and a table's own template in
 * BK_TB_CONFIG. After each test the rows are removed, and the seeded J1601002 config row has its
 * template set back to null.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Covers: a unit's printed cover kept for the report chosen, and the report's cover template; a table's own template. */
public class RptCoverActionTest {
	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from XSSTATISTICRPTCOVER where UNITID='TB9'");
		WebTestHelper.exec("delete from TB_RPT_CV where RPTID='J1606'");
		WebTestHelper.exec("update BK_TB_CONFIG set TEMPLATE=null where TABLEID='J1601002'");
	}

	@Test
	public void theUnitsCoverIsKeptForTheReportChosenBefore() throws Exception {
		// choosing the report and unit (the page itself is a JSP) keeps them in the session
		WebTestHelper.post("/RptCoverAction.do", "method", "PrintRptFileCoverHandler", "rptID", "J1601", "unit_id", "TB9");
		// No report or unit is posted here; the save takes J1601 and TB9 from the session set by
		// the call above.
		WebTestHelper.post("/RptCoverAction.do", "method", "SaveRptFileCoverHandler", "celltemplate", "<cover>TB9</cover>");
		assertEquals("<cover>TB9</cover>", WebTestHelper.value("select TEMPLATE from XSSTATISTICRPTCOVER where RPTID='J1601' and UNITID='TB9'"));
		WebTestHelper.post("/RptCoverAction.do", "method", "SaveRptFileCoverHandler", "celltemplate", "<cover>2</cover>");
		// Saving a second time keeps a single row for TB9 rather than adding one.
		assertEquals("1", WebTestHelper.value("select count(*) from XSSTATISTICRPTCOVER where UNITID='TB9'"));
	}

	@Test
	public void aReportsCoverTemplateAndATablesTemplateAreSavedAndLoaded() throws Exception {
		String p = "/TBCellTemlateServiceAction.do";
		// Before anything is saved, the report's template loads as an empty JSON object.
		assertEquals("{}", WebTestHelper.post(p, "method", "LoadFMTemlateService", "RPTID", "J1606").trim());
		WebTestHelper.post(p, "method", "SaveFMTemlateService", "RPTID", "J1606", "TEMPLATE", "fm1");
		WebTestHelper.post(p, "method", "SaveFMTemlateService", "RPTID", "J1606", "TEMPLATE", "fm2");
		assertEquals("{\"RPTID\":\"J1606\",\"TEMPLATE\":\"fm2\"}",
				WebTestHelper.post(p, "method", "LoadFMTemlateService", "RPTID", "J1606").trim());
		WebTestHelper.post(p, "method", "SaveTemlateService", "TABLEID", "J1601002", "TEMPLATE", "tpl");
		String t = WebTestHelper.post(p, "method", "CellTemlateLoadService", "TABLEID", "J1601002", "catched", "false");
		// The load also gives cell positions, the first at x 2, y 3.
		assertTrue(t, t.contains("\"TEMPLATE\":\"tpl\"") && t.contains(",xy:[[{\"x\":2,\"y\":3}"));
	}
}
