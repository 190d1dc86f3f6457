/*
 * Posts to the distill action to store, list, read back and delete a named set of units of type
 * TB9, to render the report's structure page and to browse one unit's data. Stored sets are
 * checked in BK_TB_CU, and the named set and the TB9 rows are removed after each test.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.sf.json.JSONArray;

import org.junit.After;
import org.junit.Test;

import com.galdario.tb.TbDb;
import com.galdario.test.WebTestHelper;

/** Distilling data: a user's set of units kept under a name, listed, read back and deleted; a unit's data browsed. */
public class DistilldataActionTest {
	private static final String P = "/DistilldataAction.do";

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_TB_CU where NAME='TB9组合'");
		TbDb.clean();
	}

	@Test
	public void aSetOfUnitsIsKeptListedReadBackAndDeleted() throws Exception {
		assertEquals("{success:true}", WebTestHelper.post(P, "method", "saveOrUpdateChoiceUnits", "NAME", "TB9组合", "RPTID",
				"J1601", "RPTTABLE", "J1601001", "TYPE", "TB9", "CHOICEUNITS", "TB9001,TB9002").trim());
		JSONArray sets = JSONArray.fromObject(WebTestHelper.post(P, "method", "loadChoiceUnitsService", "TYPE", "TB9").trim());
		assertEquals(1, sets.size());
		assertEquals("TB9组合", sets.getJSONObject(0).getString("text"));
		String id = sets.getJSONObject(0).getString("id");
		// The set is stored under the code of the user who posted it, ADMIN here.
		assertEquals("ADMIN", WebTestHelper.value("select UCODE from BK_TB_CU where ID=?", id));
		assertEquals("{success:true,CHOICEUNITS:\"TB9001,TB9002\"}",
				WebTestHelper.post(P, "method", "getUseChoiceUnits", "ID", id).trim());
		WebTestHelper.post(P, "method", "deleteChoiceUnits", "id", id);
		assertNull(WebTestHelper.value("select ID from BK_TB_CU where ID=?", id));
		// Once the set is deleted, reading it by its id answers success false rather than an empty
		// list.
		assertEquals("{success:false}", WebTestHelper.post(P, "method", "getUseChoiceUnits", "ID", id).trim());
	}

	@Test
	public void theStructurePageListsEachTableWithItsRowsAndColumns() throws Exception {
		// Runs of whitespace are collapsed to one space, so the expected markup need not match the
		// page's line breaks and indentation.
		String page = WebTestHelper.post(P, "method", "StructuresPageHandler", "rptID", "J1601").replaceAll("\\s+", " ");
		assertEquals(page, true, page.contains("J1601001 人员总表</h4> <ul> <li class=\"row\">1 合计</li> <li class=\"row\">2 机关</li></ul> "
				+ "<ul> <li class=\"col\">1 年初人数</li> <li class=\"col\">2 增加人数</li></ul>") && page.contains("J1601002 人员变动表"));
	}

	@Test
	public void aUnitsDataIsGivenAtTheSheetPositionsOfItsTables() throws Exception {
		TbDb.units(new double[] { 9, 2, 1, 1 });
		String r = WebTestHelper.post(P, "method", "BrowseDataByUnit", "rptID", "J1601", "unit_id", "TB9", "unitName", "x",
				"year", "2025");
		// [x, y, table, value]: J1601001 starts at column B (x 2), row 3 (y 3)
		assertEquals(r, true, r.contains("[2,3,0,9.0]") && r.contains("[3,4,0,1.0]"));
	}
}
