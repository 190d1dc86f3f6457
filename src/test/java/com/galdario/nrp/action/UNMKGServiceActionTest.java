/*
 * Asks UNMKGServiceAction.do for the ids of departments, groups and other units under a unit, and
 * compares the answers as text in which each id is wrapped in single quotes.
 */
package com.galdario.nrp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Ids under a unit (RS_UNMK: unit 001 with department 001001; RS_UNMKG: G001 under 001, G002 under 001001). */
public class UNMKGServiceActionTest {

	/**
	 * Sends only the first unit given; with none, the units parameter is left out entirely, which
	 * the second test uses to reach the user's root unit.
	 */
	private static String ids(String method, String... units) throws Exception {
		String[] p = units.length == 0 ? new String[] { "method", method }
				: new String[] { "method", method, "units", units[0] };
		return WebTestHelper.get("/UNMKGServiceAction.do", p).trim();
	}

	@Test
	public void theDepartmentsAndGroupsOfAUnitAreFound() throws Exception {
		assertTrue(ids("getDeptsOfUnit", "001").contains("'001001'"));
		String gids = ids("getGidsOfUnit", "001");
		// G001 directly under the unit, G002 under its department
		assertTrue(gids, gids.contains("'G001'") && gids.contains("'G002'"));
		gids = ids("getGidsOfUnit", "001001");
		assertTrue(gids, gids.contains("'G002'") && !gids.contains("'G001'"));
		// An unknown unit gives one empty quoted id, '', rather than an empty answer.
		assertEquals("{success:true,ids:\"''\"}", ids("getKidsOfUnit", "NONE"));
		assertEquals("{success:true,ids:\"''\"}", ids("getUnitsOfUnit", "NONE"));
		// An unknown unit in a comma list adds nothing: the answer equals the one for 001 alone.
		assertEquals(ids("getDeptsOfUnit", "001"), ids("getDeptsOfUnit", "001,NONE"));
	}

	@Test
	public void withoutUnitsTheUsersRootUnitIsTaken() throws Exception {
		assertEquals(ids("getDeptsOfUnit", "001"), ids("getDeptsOfUnit"));
	}
}
