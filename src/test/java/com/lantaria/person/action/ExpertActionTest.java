/*
 * Tests ExpertAction.insertExpert, which takes a JSON array of expert records and reports yes or
 * no. New experts each get a row with a generated key, an expert id already present leaves its row
 * unchanged, and a record lacking fields writes nothing.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Expert records: each new expert gets a row with a generated key; an expert already recorded is not added twice. */
public class ExpertActionTest {

	/**
	 * keyvalue is a JavaScript-style array of records with single-quoted values.
	 */
	private static String insert(String json) throws Exception {
		return WebTestHelper.post("/ExpertAction.do", "method", "insertExpert", "keyvalue", json).trim();
	}

	@Test
	public void insertsEachExpertOnce() throws Exception {
		// nanoTime makes the ids differ from run to run, so earlier rows never count as already
		// recorded.
		String a = "EXA" + System.nanoTime(), b = "EXB" + System.nanoTime();
		assertEquals("{success:true,data:'yes'}", insert("[{C_EXPERTSTATUSTYPE:'1',C_OPERATOR:'admin',C_STATUS:'0',C_EXPERTOID:'" + a
				+ "'},{C_EXPERTSTATUSTYPE:'2',C_OPERATOR:'admin',C_STATUS:'1',C_EXPERTOID:'" + b + "'}]"));
		assertEquals("2", WebTestHelper.value("select C_EXPERTSTATUSTYPE from TB_EXPERT_DATABASE where C_EXPERTOID=?", b));
		// The generated key C_OID_DATEBASE has 36 characters.
		assertEquals(36, WebTestHelper.value("select C_OID_DATEBASE from TB_EXPERT_DATABASE where C_EXPERTOID=?", a).length());

		// Inserting a again with type 3 keeps one row, and its type stays 1 from the first insert.
		insert("[{C_EXPERTSTATUSTYPE:'3',C_OPERATOR:'admin',C_STATUS:'0',C_EXPERTOID:'" + a + "'}]");
		assertEquals(1, WebTestHelper.count("select count(*) from TB_EXPERT_DATABASE where C_EXPERTOID=?", a));
		assertEquals("1", WebTestHelper.value("select C_EXPERTSTATUSTYPE from TB_EXPERT_DATABASE where C_EXPERTOID=?", a));
	}

	@Test
	public void aRecordMissingAFieldFailsAndWritesNothing() throws Exception {
		// The whole table is counted before and after, so a partial write of any row would show.
		int before = WebTestHelper.count("select count(*) from TB_EXPERT_DATABASE");
		assertEquals("{success:false,data:'no'}", insert("[{C_OPERATOR:'admin'}]"));
		assertEquals(before, WebTestHelper.count("select count(*) from TB_EXPERT_DATABASE"));
	}
}
