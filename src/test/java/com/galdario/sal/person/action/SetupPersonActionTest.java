/*
 * Checks the person selection of a salary report through SalDb.call: getLeftDatas gives the
 * persons still to choose under a unit, getRightDatas those saved for the report, and
 * saveRightsDatas stores a choice in JS_SAL_CHANGE, keyed by the report id in SIGN. left and right
 * both ask for unit 001, report T7R and state 1.
 */
package com.galdario.sal.person.action;

import static com.galdario.sal.SalDb.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.sal.SalDb;
import com.galdario.test.WebTestHelper;

/** Persons in payroll: the persons chosen for a report move from the left list (to choose) to the right one. */
public class SetupPersonActionTest {

	@Before
	@After
	public void clean() throws Exception {
		SalDb.clean();
	}

	private static String left() throws Exception {
		// MID and KID are sent empty.
		return call("SetupPersonAction", "getLeftDatas", "NID", "001", "MID", "", "KID", "", "reportid", "T7R", "STATE", "1");
	}

	private static String right() throws Exception {
		return call("SetupPersonAction", "getRightDatas", "NID", "001", "reportid", "T7R", "STATE", "1");
	}

	@Test
	public void chosenPersonsMoveToTheRightListAndASecondSaveReplacesThem() throws Exception {
		assertTrue(left(), left().contains("{\"CODE\":\"P0002\",\"NAME\":\"李四\"}"));
		assertTrue(right(), right().contains("[]"));

		// The exact answer text, tips included, is compared below.
		String r = call("SetupPersonAction", "saveRightsDatas", "itemselector", "P0002", "nodeid", "001", "reportid", "T7R");
		assertEquals("{success:true,tips:'保存成功'}", r);
		assertTrue(right(), right().contains("[{\"CODE\":\"P0002\",\"NAME\":\"李四\"}]"));
		// A chosen person leaves the left list while the others stay in it.
		assertFalse(left(), left().contains("P0002"));
		assertTrue(left(), left().contains("P0001"));

		// The second save holds P0001, an empty entry and P0002, yet two rows remain: the earlier
		// choice is replaced and the empty entry stores no row.
		call("SetupPersonAction", "saveRightsDatas", "itemselector", "P0001,,P0002", "nodeid", "001", "reportid", "T7R");
		assertEquals(2, WebTestHelper.count("select count(*) from JS_SAL_CHANGE where SIGN = 'T7R'"));
		// ORD follows the position in itemselector: P0002 is third in 'P0001,,P0002', so its ORD
		// is 3 although only two rows exist.
		assertEquals("3", WebTestHelper.value("select ORD from JS_SAL_CHANGE where SIGN = 'T7R' and ID = 'P0002'"));
		// another report's selection is its own
		assertTrue(call("SetupPersonAction", "getRightDatas", "NID", "001", "reportid", "T7X", "STATE", "1").contains("[]"));
	}

	@Test
	public void savingTheChoiceOfADepartmentKeepsTheChoiceMadeAtItsUnit() throws Exception {
		call("SetupPersonAction", "saveRightsDatas", "itemselector", "P0001", "nodeid", "001", "reportid", "T7R");
		// Saving at department 001001 after unit 001 keeps the unit's P0001, and the unit's right
		// list shows both persons.
		call("SetupPersonAction", "saveRightsDatas", "itemselector", "P0002", "nodeid", "001001", "reportid", "T7R");
		assertTrue(right(), right().contains("{\"CODE\":\"P0001\",\"NAME\":\"张三\"}") && right().contains("P0002"));
	}
}
