package com.galdario.nrp.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Ids under a unit (RS_UNMK: unit 001 with department 001001; RS_UNMKG: G001 under 001, G002 under 001001). */
public class UNMKGServiceActionTest {

	private static String ids(String method, String... units) throws Exception {
		String[] p = units.length == 0 ? new String[] { "method", method }
				: new String[] { "method", method, "units", units[0] };
		return WebTestHelper.get("/UNMKGServiceAction.do", p).trim();
	}

	@Test
	public void theDepartmentsAndGroupsOfAUnitAreFound() throws Exception {
		assertEquals("{success:true,ids:\"'001001'\"}", ids("getDeptsOfUnit", "001"));
		assertEquals("{success:true,ids:\"'G001','G002'\"}", ids("getGidsOfUnit", "001"));
		assertEquals("{success:true,ids:\"'G002'\"}", ids("getGidsOfUnit", "001001"));
		assertEquals("{success:true,ids:\"''\"}", ids("getUnitsOfUnit", "001"));
		assertEquals("{success:true,ids:\"''\"}", ids("getKidsOfUnit", "001,NONE"));
	}

	@Test
	public void withoutUnitsTheUsersRootUnitIsTaken() throws Exception {
		assertEquals(ids("getDeptsOfUnit", "001"), ids("getDeptsOfUnit"));
	}
}
