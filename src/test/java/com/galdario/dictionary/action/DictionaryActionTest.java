/*
 * Drives the dictionary action over HTTP through WebTestHelper and checks each answer against rows
 * read back from the database. One tree dictionary is created, filled, moved in and removed. Items
 * are removed from a seeded flat dictionary. Creation over an existing dictionary or table is
 * refused, as is removal of a dictionary that fields use, and the dictionary tree's grouping is
 * read. All tests share one database, so each one removes what it adds, either before it starts or
 * in a finally block.
 */
package com.galdario.dictionary.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Code dictionaries: DIC_MANAGE rows, their data tables (seeded: SEX, PC_JC_ADDV, PC_JC_BTYPE). */
public class DictionaryActionTest {
	/**
	 * Every call in this class goes to this action; reads for checking go to the database through
	 * WebTestHelper instead.
	 */
	private static final String PATH = "/DictionaryAction.do";

	/**
	 * The params alternate names and values, as in post("method", "AddDic", "tabCode",
	 * "DIC_MANAGE", ...).
	 */
	private static String post(String... params) throws Exception {
		return WebTestHelper.post(PATH, params);
	}

	/**
	 * Only params are bound; table and where become SQL text, so rows("DIC_MANAGE", "tablecode=?",
	 * code) runs "select count(*) from DIC_MANAGE where tablecode=?" with code bound.
	 */
	private static int rows(String table, String where, String... params) throws Exception {
		return WebTestHelper.count("select count(*) from " + table + " where " + where, params);
	}

	@Test
	public void aTreeDictionaryIsCreatedFilledAndRemoved() throws Exception {
		// A dictionary left over from an earlier failed run would make AddDic refuse the code as
		// taken, so it is removed first.
		String code = "DIC_T_JOBTEST";
		if (rows("DIC_MANAGE", "tablecode=?", code) > 0)
			post("method", "RemoveNodeService", "tabCode", "DIC_MANAGE", "nodeId", code);

		String answer = post("method", "AddDic", "tabCode", "DIC_MANAGE", "TABLECODE", code, "TABLENAME", "职务层次",
				"TABLETYPE", "1", "ISVALI", "1", "FCODE", "NORMAL", "ISLEAF", "true");
		assertTrue(answer, answer.contains("success:true"));
		// The name read back shows the DIC_MANAGE row was written under the given code.
		assertEquals("职务层次", WebTestHelper.value("select tablename from DIC_MANAGE where tablecode=?", code));

		// items are saved through the field description of any dictionary table (same columns)
		assertTrue(post("method", "AddOption", "tabCode", code, "TEMPLATE_CODE", "SEX", "CODE", "1", "NAME", "领导",
				"FCODE", "BK_ROOT", "ISVALI", "1", "ORDERID", "1").contains("success:true"));
		// Item 11 names 1 as its FCODE, so it sits under 领导, while items 1 and 2 hang from
		// BK_ROOT.
		assertTrue(post("method", "AddOption", "tabCode", code, "TEMPLATE_CODE", "SEX", "CODE", "11", "NAME", "正职",
				"FCODE", "1", "ISVALI", "1", "ORDERID", "2").contains("success:true"));
		assertTrue(post("method", "AddOption", "tabCode", code, "TEMPLATE_CODE", "SEX", "CODE", "2", "NAME", "非领导",
				"FCODE", "BK_ROOT", "ISVALI", "1", "ORDERID", "3").contains("success:true"));

		// Sorting CODE ascending orders the codes as strings, "1", "11", "2", so index 1 of data
		// is item 11, 正职.
		JSONObject grid = JSONObject.fromObject(WebTestHelper.get(PATH, "method", "DicGridService", "tabCode", code,
				"start", "0", "limit", "10", "sort", "CODE", "dir", "asc"));
		// totalPorperty is spelled as the answer spells it.
		assertEquals("3", grid.getString("totalPorperty"));
		assertEquals("正职", grid.getJSONArray("data").getJSONObject(1).getString("NAME"));
		// a grid's first load names no sort
		assertEquals(3, JSONObject.fromObject(WebTestHelper.get(PATH, "method", "DicGridService", "tabCode", code,
				"start", "0", "limit", "10")).getJSONArray("data").size());

		// keyvalue is a JSON array of key objects; here it moves item 11 under item 2.
		assertTrue(post("method", "MoveOption", "tabCode", code, "NEWFCODE", "2", "keyvalue", "[{\"CODE\":\"11\"}]")
				.contains("success:true"));
		// The dictionary's items live in a table named by its code, read here directly.
		assertEquals("2", WebTestHelper.value("select fcode from " + code + " where code='11'"));

		// in a tree dictionary an item goes with the items under it
		post("method", "RemoveOption", "tabCode", code, "keyvalue", "[{\"CODE\":\"2\"}]");
		// Item 2 now holds item 11, so removing it takes two of the three rows and leaves item 1.
		assertEquals(1, rows(code, "1=1"));

		assertTrue(post("method", "RemoveNodeService", "tabCode", "DIC_MANAGE", "nodeId", code).contains("success:true"));
		assertEquals(0, rows("DIC_MANAGE", "tablecode=?", code));
		// Besides the DIC_MANAGE row, the data table itself must be gone; the schema lookup
		// compares against the lower-cased code.
		assertEquals(0, rows("information_schema.tables", "table_schema=database() and table_name=?", code.toLowerCase()));
	}

	@Test
	public void aFlatDictionaryLosesOnlyTheItemsNamed() throws Exception {
		post("method", "AddOption", "tabCode", "PC_JC_BTYPE", "CODE", "98", "NAME", "临时", "FCODE", "BK_ROOT", "ISVALI", "1");
		// Item 99 names 98 as its parent, which sets up the contrast with the tree case above.
		post("method", "AddOption", "tabCode", "PC_JC_BTYPE", "CODE", "99", "NAME", "临时子项", "FCODE", "98", "ISVALI", "1");
		try {
			post("method", "RemoveOption", "tabCode", "PC_JC_BTYPE", "keyvalue", "[{\"CODE\":\"98\"}]");
			assertEquals(0, rows("PC_JC_BTYPE", "code='98'"));
			assertEquals(1, rows("PC_JC_BTYPE", "code='99'"));
		} finally {
			// Both codes are removed whatever the asserts found, so PC_JC_BTYPE keeps only its
			// seeded items.
			post("method", "RemoveOption", "tabCode", "PC_JC_BTYPE", "keyvalue", "[{\"CODE\":\"98\"},{\"CODE\":\"99\"}]");
		}
	}

	@Test
	public void aDictionaryIsNotCreatedOverAnExistingOneOrTable() throws Exception {
		// The lower-case "sex" is expected to clash with the existing SEX dictionary.
		String answer = post("method", "AddDic", "tabCode", "DIC_MANAGE", "TABLECODE", "sex", "TABLENAME", "又一个",
				"TABLETYPE", "0", "ISVALI", "1", "FCODE", "SYSTEM", "ISLEAF", "true");
		assertTrue(answer, answer.contains("success:false"));
		// The refused add leaves the existing row's name, 性别, unchanged.
		assertEquals("性别", WebTestHelper.value("select tablename from DIC_MANAGE where tablecode='SEX'"));
		// a table of that name exists already (not a dictionary): it cannot be created, nothing is recorded
		answer = post("method", "AddDic", "tabCode", "DIC_MANAGE", "TABLECODE", "RS_A01", "TABLENAME", "人员",
				"TABLETYPE", "0", "ISVALI", "1", "FCODE", "SYSTEM", "ISLEAF", "true");
		assertTrue(answer, answer.contains("success:false"));
		assertEquals(0, rows("DIC_MANAGE", "tablecode='RS_A01'"));
	}

	@Test
	public void aDictionaryThatFieldsUseIsNotRemoved() throws Exception {
		// BK_SYS_F_CONFIG.BZTYPE takes its codes from PC_JC_BTYPE
		String answer = post("method", "RemoveNodeService", "tabCode", "DIC_MANAGE", "nodeId", "PC_JC_BTYPE");
		assertTrue(answer, answer.contains("success:false"));
		// The refusal keeps both the DIC_MANAGE row and the seeded items.
		assertEquals(1, rows("DIC_MANAGE", "tablecode='PC_JC_BTYPE'"));
		assertTrue(rows("PC_JC_BTYPE", "1=1") >= 2);
	}

	@Test
	public void theDictionaryTreeGroupsSystemAndBusinessTables() throws Exception {
		// The answer is trimmed before parsing because surrounding whitespace would break the JSON
		// array parse.
		JSONArray tree = JSONArray.fromObject(WebTestHelper.get(PATH, "method", "DicDataTreeService").trim());
		JSONObject system = tree.getJSONObject(0);
		assertEquals("SYSTEM", system.getString("id"));
		assertTrue(system.getJSONArray("children").toString().contains("\"id\":\"SEX@0\""));
		assertTrue(system.getJSONArray("children").toString().contains("\"id\":\"PC_JC_ADDV@1\""));
		JSONObject normal = tree.getJSONObject(1);
		assertEquals("NORMAL", normal.getString("id"));
		// business tables come under the first letter of their code
		JSONObject p = null;
		// The letter group "P" is looked up by id; if it were absent, p would stay null and the
		// next line would fail with a NullPointerException.
		for (int i = 0; i < normal.getJSONArray("children").size(); i++)
			if ("P".equals(normal.getJSONArray("children").getJSONObject(i).getString("id")))
				p = normal.getJSONArray("children").getJSONObject(i);
		assertEquals("PC_JC_BTYPE@0", p.getJSONArray("children").getJSONObject(0).getString("id"));
		assertFalse(p.getJSONArray("children").toString().contains("SEX"));
	}
}
