/*
 * Asks the row-column action for the choices a formula may range over, and checks them against the
 * seeded J1601 report and its two tables.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The ranges a formula runs over: a table's rows or columns, and the tables of a report. */
public class RowColServiceActionTest {
	private static final String P = "/RowColServiceAction.do";

	/**
	 * "row" returns J1601001's rows and "col" its columns, each entry with an id and a text.
	 */
	private static JSONArray range(String ftype) throws Exception {
		return JSONArray.fromObject(WebTestHelper.post(P, "method", "RowColRange", "rptid", "J1601", "rpttable", "J1601001",
				"ftype", ftype).trim());
	}

	@Test
	public void aRowFormulaRunsOverTheRowsAnyOtherOverTheColumns() throws Exception {
		assertEquals("合计", range("row").getJSONObject(0).getString("text"));
		assertEquals("2", range("row").getJSONObject(1).getString("id"));
		assertEquals("年初人数", range("col").getJSONObject(0).getString("text"));
		// Both rows and both columns of J1601001 come back as comma-joined ids.
		assertEquals("{\"rows\":\"1,2\",\"cols\":\"1,2\"}",
				WebTestHelper.post(P, "method", "TableRowColRange", "rpttable", "J1601001").trim());
		// The report's tables come back in order, J1601002 second.
		JSONArray tables = JSONArray.fromObject(WebTestHelper.post(P, "method", "TablesRange", "rptid", "J1601").trim());
		assertEquals(2, tables.size());
		assertEquals("J1601002", tables.getJSONObject(1).getString("id"));
	}
}
