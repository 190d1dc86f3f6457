/*
 * Runs one RS_G01 row through create, load, edit, cell edit and grid delete, each by an HTTP post
 * to the metadata form action, and reloads the row after each step to see the change. Every load
 * check passes the loaded text as the assertion message, so a failure shows the whole response.
 */
package com.altedor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdario.test.WebTestHelper;

import org.junit.Test;

/**
 * The generic form services on a table described by the database's own metadata (RS_G01: key ID,
 * column SID), through /BaseServiceActionByMetaData.do.
 */
public class BaseServiceActionByMetaDataTest {
	private static final String P = "/BaseServiceActionByMetaData.do";
	private static final String OK = "{success:true,tips:'Msg.common.success'}";

	/**
	 * Loads the row whose key column ID equals id; the reply text is checked with contains, not
	 * parsed.
	 */
	private static String load(String id) throws Exception {
		return WebTestHelper.post(P, "method", "FormLoadServiceByMetaData", "tabCode", "RS_G01", "ID", id);
	}

	@Test
	public void aRowIsSavedLoadedEditedCellEditedAndDeleted() throws Exception {
		// The nanoTime suffix gives each run a fresh key, so a row left by an aborted run cannot
		// block the create.
		String id = "FWT" + System.nanoTime();
		assertEquals(OK, WebTestHelper.post(P, "method", "SaveServiceByMetaData", "tabCode", "RS_G01",
				"new_or_edit", "create", "ID", id, "SID", "S1").trim());
		// Expects ID and then SID, next to each other, in the loaded JSON, so their order in the
		// reply matters.
		assertTrue(load(id), load(id).contains("{\"ID\":\"" + id + "\",\"SID\":\"S1\""));

		assertEquals(OK, WebTestHelper.post(P, "method", "SaveServiceByMetaData", "tabCode", "RS_G01",
				"new_or_edit", "edit", "ID", id, "SID", "S2").trim());
		assertTrue(load(id), load(id).contains("\"SID\":\"S2\""));

		assertEquals(OK, WebTestHelper.post(P, "method", "CellSaveServiceByMetaData", "tabCode", "RS_G01",
				"ID", id, "cellname", "SID", "cellvalue", "S3").trim());
		assertTrue(load(id), load(id).contains("\"SID\":\"S3\""));

		// The rows to delete go as a JSON array of key maps; here it holds only this row.
		assertEquals(OK, WebTestHelper.post(P, "method", "GridDeleteServiceByMetaData", "tabCode", "RS_G01",
				"keyvalue", "[{\"ID\":\"" + id + "\"}]").trim());
		// After the delete, the load still answers, but with an empty rows list.
		assertTrue(load(id), load(id).contains("'rows': []"));
	}
}
