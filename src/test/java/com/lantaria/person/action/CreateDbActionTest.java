/*
 * Tests CreateDbAction's history databases: a free prefix is checked, a database is created that
 * copies RS_A01 under that prefix, it is listed, the prefix is then refused, and deleting it drops
 * the copy. Table existence and keys are read from information_schema of the current schema, and
 * the delete step sits in finally so a failed check still drops the copied tables.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** History databases: the mapped RS_ tables copied under a new prefix, listed, refused twice, dropped. */
public class CreateDbActionTest {

	/**
	 * Table names are compared in upper case, so a difference in letter case between the prefix
	 * and the created table does not matter.
	 */
	private static int tables(String name) throws Exception {
		return WebTestHelper.count("select count(*) from information_schema.tables where table_schema=database() and upper(table_name)=upper(?)",
				name);
	}

	@Test
	public void createCopiesTheMappedTablesUnderThePrefixAndDeleteDropsThem() throws Exception {
		// The prefix is T followed by up to five digits, for example T42137, so repeated runs
		// rarely hit a prefix still in use.
		String prefix = "T" + (System.currentTimeMillis() % 100000);
		assertEquals("{success:true}", WebTestHelper.post("/CreateDbAction.do", "method", "judgePrefix", "prefix", prefix).trim());
		String r = WebTestHelper.post("/CreateDbAction.do", "method", "operateHdb", "create_or_modify", "create", "name", "hist " + prefix,
				"prefix", prefix);
		assertEquals("{success:true}", r.trim());
		String id = WebTestHelper.value("select ID from BK_RS_HISTORY_INFO where PREFIX=?", prefix);
		try {
			assertEquals(1, tables(prefix + "RS_A01"));
			// The copy holds as many rows as RS_A01 has at this moment.
			assertEquals(WebTestHelper.count("select count(*) from RS_A01"), WebTestHelper.count("select count(*) from " + prefix + "RS_A01"));
			// The copied table is recorded for the history entry with type TABLE.
			assertEquals(1, WebTestHelper.count("select count(*) from BK_RS_HISTORY_TABLES where ID=? and TYPE='TABLE' and upper(TABLECODE)=upper(?)",
					id, prefix + "RS_A01"));
			// the copy keeps the source's primary key
			assertEquals("ID", WebTestHelper.value("select column_name from information_schema.key_column_usage where table_schema=database()"
					+ " and upper(table_name)=upper(?) and constraint_name='PRIMARY'", prefix + "RS_A01"));
			assertTrue(WebTestHelper.post("/CreateDbAction.do", "method", "getHTableList").contains("\"PREFIX\":\"" + prefix + "\""));
			// a prefix in use is refused
			assertEquals("{success:false}", WebTestHelper.post("/CreateDbAction.do", "method", "judgePrefix", "prefix", prefix).trim());
		} finally {
			// The delete is checked even on the failure path, so a broken delete is reported
			// instead of being hidden.
			assertEquals("{success:true}", WebTestHelper.post("/CreateDbAction.do", "method", "deleteHdb", "ids", id).trim());
		}
		assertEquals(0, tables(prefix + "RS_A01"));
		// Deleting also removes the history entry itself.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_RS_HISTORY_INFO where ID=?", id));
	}
}
