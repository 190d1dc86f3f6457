/*
 * Tests the person form-template service: loaddataService returns cells with X, Y and val for a
 * template and person, and savedataService writes posted cells into a report table for one unit
 * and year. cells parses the reply's data array, and at finds the value at a given position.
 */
package com.lantaria.person.config.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The person form template T_PERSON filled for a person: one-value cells, then rows of the subset numbered down from the cell. */
public class PersonFormDataServiceActionTest {

	private static JSONArray cells(String tcode, String perId) throws Exception {
		String r = WebTestHelper.post("/PersonFormDataServiceAction.do", "method", "loaddataService", "TCODE", tcode, "PERID", perId);
		return JSONObject.fromObject(r.trim()).getJSONArray("data");
	}

	/**
	 * Scans every cell and returns null when none lies at (x,y), so a missing cell fails the
	 * assertEquals it is used in.
	 */
	private static String at(JSONArray cells, int x, int y) {
		for (int i = 0; i < cells.size(); i++) {
			JSONObject c = cells.getJSONObject(i);
			if (c.getInt("X") == x && c.getInt("Y") == y)
				return c.getString("val");
		}
		return null;
	}

	@Test
	public void fillsTheTemplateWithThePersonsValues() throws Exception {
		JSONArray cells = cells("T_PERSON", "P0001");
		// Six cells for P0001: one-value cells, plus two subset rows at y 4 and 5 filling columns
		// 1 and 2.
		assertEquals(6, cells.size());
		assertEquals("张三", at(cells, 1, 1));
		assertEquals("第一中学", at(cells, 1, 4));
		assertEquals("教育局", at(cells, 1, 5));
		assertEquals("教师", at(cells, 2, 4));
		assertEquals("科员", at(cells, 2, 5));
	}

	@Test
	public void aPersonWithoutSubsetRowsGetsOnlyTheOneValueCells() throws Exception {
		JSONArray cells = cells("T_PERSON", "P0002");
		assertEquals(2, cells.size());
		// the unit field shows the name its dictionary gives
		assertEquals("示范单位", at(cells, 3, 1));
		// An unknown template gives an empty data array and not an error.
		assertEquals(0, cells("NO_SUCH_TEMPLATE", "P0001").size());
	}

	@Test
	public void cellsAreSavedToTheUnitYearAndTableTheRequestNames() throws Exception {
		// Cleared first so the save is a fresh insert even after an aborted run.
		WebTestHelper.exec("DELETE FROM J1601002 WHERE UNITID = 'PF9001'");
		String r = WebTestHelper.post("/PersonFormDataServiceAction.do", "method", "savedataService", "TABLEYEAR", "2025", "TABLEID",
				"J1601002", "UNITID", "PF9001", "cells", "1_1_5@1_2_7");
		assertEquals("{success:true,tips:'Msg.common.success'}", r.trim());
		assertEquals("5/7", WebTestHelper.value("select concat(J1, '/', J2) from J1601002 where UNITID = 'PF9001' and DATADATE = '2025' and ROWSID = '1'"));
		WebTestHelper.exec("DELETE FROM J1601002 WHERE UNITID = 'PF9001'");
	}
}
