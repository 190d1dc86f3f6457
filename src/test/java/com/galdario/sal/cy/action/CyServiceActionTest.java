/*
 * Drives the cost statistics system actions over HTTP through SalDb.call and checks what they
 * leave in the database through WebTestHelper. newSystem saves a system, adds its items, then
 * saves it again, and the payroll issue tests reuse it. The tests find the system's data table
 * through the TBNAME stored in BK_SAL_CY and read its columns with SalDb.columns. clean runs
 * SalDb.clean before and after each test, so each test starts without the rows and tables another
 * one left.
 */
package com.galdario.sal.cy.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.test.WebTestHelper;

/** Cost statistics systems: a system's items (indicators) become the columns of its data table BK_SAL_CY_x. */
public class CyServiceActionTest {

	/**
	 * Runs both before and after every test, so a test that fails halfway still has its rows and
	 * BK_SAL_CY_x table removed.
	 */
	@Before
	@After
	public void clean() throws Exception {
		SalDb.clean();
	}

	/** A system over the serving persons (state 1) with the items state and sex; gives its code. */
	public static String newSystem() throws Exception {
		// Saved without a cat_code; the answer must carry the new code, which SalDb.field pulls
		// out.
		String r = call("CyServiceAction", "cy_save", "cat_scope", "1", "cy_code", "CNY", "cat_name", "T7 在职工资");
		assertTrue(r, r.startsWith("{success:true,cat_code:"));
		String cat = SalDb.field(r, "cat_code");
		// STATE is listed twice on purpose; the test below expects the repeated indicator to be
		// stored once.
		call("CyServiceAction", "cy_items_save", "cat_code", cat, "selectindex", "RS_A01.STATE,RS_A01.A0104,RS_A01.STATE");
		// The second save names the existing system; the item columns are checked only after it,
		// so keep it after cy_items_save.
		call("CyServiceAction", "cy_save", "cat_code", cat, "cat_scope", "1", "cy_code", "CNY", "cat_name", "T7 在职工资");
		return cat;
	}

	@Test
	public void systemIsSavedWithItsItemsAndDataTableThenDeleted() throws Exception {
		String cat = newSystem();
		// The data table is BK_SAL_CY_ followed by the TBNAME stored for the system.
		String table = "BK_SAL_CY_" + WebTestHelper.value("select TBNAME from BK_SAL_CY where CAT_CODE = ?", cat);
		List<String> cols = SalDb.columns(table);
		assertTrue(cols.toString(), cols.contains("CY_A0101") && cols.contains("CY_S_YM") && cols.contains("CALVARS"));
		// the repeated indicator is added once; the items get columns 1 and 2
		assertEquals(2, WebTestHelper.count("select count(*) from BK_SAL_CY_ITEMS where CAT_CODE = ? and CY_ITEM_TYPE = 'IMP'", cat));
		// An item's column in the data table is CY_ plus the COL_NAME stored for that item.
		String col = WebTestHelper.value("select COL_NAME from BK_SAL_CY_ITEMS where CAT_CODE = ? and CODE = 'A0104'", cat);
		assertTrue(cols.toString(), cols.contains("CY_" + col));

		String r = call("CyServiceAction", "cy_open", "cat_code", cat);
		// cy_name is not sent by the test; it comes back for cy_code CNY.
		assertTrue(r, r.contains("cat_name:\"T7 在职工资\",cat_scope:\"1\",cy_code:\"CNY\",cy_name:\"人民币\""));

		// The exact answer text is compared, and the checks below expect the item rows gone along
		// with the system row.
		assertEquals("{success:true,tips:'ReMove Successful'}", call("CyServiceAction", "deleteCyService", "nodeId", cat));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_CY_ITEMS where CAT_CODE = ?", cat));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_CY where CAT_CODE = ?", cat));
	}

	/** The items grid of a system, first loaded without a sort column. */
	@Test
	public void theItemsOfASystemAreListedWithoutASortColumn() throws Exception {
		WebTestHelper.exec("insert into BK_SAL_CY_ITEMS (CY_ITEM_CODE, CAT_CODE, FCODE, CODE, CY_ITEM_NAME) values ('T7I', 'T7C', 'RS_A01', 'STATE', '状态')");
		// No sort parameter is sent; the one row inserted for system T7C must still come back
		// first in data.
		String r = WebTestHelper.post("/UnitStateServiceAction.do", "method", "UnitStateService", "start", "0", "limit", "10",
				"SqlGenerateConfig", "com.galdario.sal.cy.model.CYItemsSqlGenerate", "tabCode", "BK_SAL_CY_ITEMS", "CAT_CODE", "T7C");
		assertEquals("T7I", JSONObject.fromObject(r.trim()).getJSONArray("data").getJSONObject(0).getString("CY_ITEM_CODE"));
	}
}
