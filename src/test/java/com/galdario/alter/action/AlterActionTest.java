/*
 * Sets the RS_A17 fields whose changes are to be kept, through saveAlterInfo, and clears old kept
 * changes through deleteAlterLog. The results are checked in the BK_ALTER_COMMAND and
 * BK_ALTER_HISTORY tables. The @After step deletes what the tests write, so each test starts
 * without RS_A17 commands.
 */
package com.galdario.alter.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The fields of a table whose changes are kept (set, changed, listed) and the clearing of old kept changes. */
public class AlterActionTest {
	private static final String A = "/AlterAction.do";

	@After
	public void clear() throws Exception {
		// Removes every command of RS_A17, including any the save tests wrote.
		WebTestHelper.exec("delete from BK_ALTER_COMMAND where ATCODE='RS_A17'");
		// History rows made by the tests have IDs that start with T.
		WebTestHelper.exec("delete from BK_ALTER_HISTORY where ID like 'T_%'");
	}

	/**
	 * Posts the rows as a JSON array; an empty ID marks a new row, and a filled ID changes that
	 * existing row.
	 */
	private static String save(String rows) throws Exception {
		return WebTestHelper.post(A, "method", "saveAlterInfo", "tabCode", "RS_A17", "data", rows).trim();
	}

	@Test
	public void theKeptFieldsOfATableAreSetChangedAndListed() throws Exception {
		// Flags given as empty strings are stored as 0, so the lookup at the next step finds A1915
		// with AUPDATE=0.
		assertEquals("{\"success\":true}", save("[{\"ID\":\"\",\"CODE\":\"A1915\",\"AINSERT\":\"1\",\"AUPDATE\":\"\",\"ADELETE\":\"0\",\"ASTATE\":\"1\"},"
				+ "{\"ID\":\"\",\"CODE\":\"A1920\",\"AINSERT\":\"\",\"AUPDATE\":\"\",\"ADELETE\":\"\",\"ASTATE\":\"1\"}]"));
		// a field with no operation kept gets no row
		assertEquals(1, WebTestHelper.count("select count(*) from BK_ALTER_COMMAND where ATCODE='RS_A17'"));
		// Fetches the generated ID of the new row by its field and stored flags; it is used below
		// to change that row.
		String id = WebTestHelper.value("select ID from BK_ALTER_COMMAND where ATCODE='RS_A17' and ACODE='A1915' and AINSERT=1 and AUPDATE=0 and ASTATE=1");
		// Passing the ID makes this save an update of the same row.
		assertEquals("{\"success\":true}", save("[{\"ID\":\"" + id + "\",\"CODE\":\"A1915\",\"AINSERT\":\"0\",\"AUPDATE\":\"1\",\"ADELETE\":\"1\",\"ASTATE\":\"0\"}]"));
		// concat_ws joins the four flags with spaces, so "0 1 1 0" means AINSERT=0, AUPDATE=1,
		// ADELETE=1, ASTATE=0, exactly the values just saved.
		assertEquals("0 1 1 0", WebTestHelper.value("select concat_ws(' ',AINSERT,AUPDATE,ADELETE,ASTATE) from BK_ALTER_COMMAND where ID=?", id));
		// The list gives each field's CODE followed by its NAME, and the ID of its command row.
		String list = WebTestHelper.get(A, "method", "loadAlterInfo", "tabCode", "RS_A17");
		assertTrue(list, list.contains("\"CODE\":\"A1915\",\"NAME\":") && list.contains("\"ID\":\"" + id + "\""));
	}

	@Test
	public void aFieldOfAnotherTableOrNoDataIsRefused() throws Exception {
		// A0101 is refused as a field of RS_A17.
		assertEquals("{\"success\":false}", save("[{\"ID\":\"\",\"CODE\":\"A0101\",\"AINSERT\":\"1\",\"AUPDATE\":\"1\",\"ADELETE\":\"1\",\"ASTATE\":\"1\"}]"));
		// A save with no data parameter is refused too.
		assertEquals("{\"success\":false}", WebTestHelper.post(A, "method", "saveAlterInfo", "tabCode", "RS_A17").trim());
		// Neither refused save wrote a row.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_ALTER_COMMAND where ATCODE='RS_A17'"));
	}

	@Test
	public void keptChangesOlderThanAMonthAreCleared() throws Exception {
		// The interval syntax is MySQL's; one row is 40 days old, the other 10.
		WebTestHelper.exec("insert into BK_ALTER_HISTORY (ID, HTCODE, HCODE, HOP, HOPSTATE, CREATETIME) values ('T_OLD', 'RS_A17', 'A1915', 1, 0, now() - interval 40 day)");
		WebTestHelper.exec("insert into BK_ALTER_HISTORY (ID, HTCODE, HCODE, HOP, HOPSTATE, CREATETIME) values ('T_NEW', 'RS_A17', 'A1915', 1, 0, now() - interval 10 day)");
		// YEAR is refused and removes nothing, so both rows stay.
		assertEquals("{\"success\":false}", WebTestHelper.get(A, "method", "deleteAlterLog", "CODE", "YEAR").trim());
		assertEquals(2, WebTestHelper.count("select count(*) from BK_ALTER_HISTORY where ID like 'T_%'"));
		// MONTH removes only the 40-day-old row.
		assertEquals("{\"success\":true}", WebTestHelper.get(A, "method", "deleteAlterLog", "CODE", "MONTH").trim());
		assertEquals("T_NEW", WebTestHelper.value("select group_concat(ID) from BK_ALTER_HISTORY where ID like 'T_%'"));
		// WEEK then also removes the 10-day-old row.
		assertEquals("{\"success\":true}", WebTestHelper.get(A, "method", "deleteAlterLog", "CODE", "WEEK").trim());
		assertEquals(0, WebTestHelper.count("select count(*) from BK_ALTER_HISTORY where ID like 'T_%'"));
	}
}
