/*
 * Saves a sort setting for subset RS_A17 through PersonSortAction.do, applies it with setSubSort,
 * and reads back each row's SYS002 and SYS001. saveSubSort must come before setSubSort because the
 * numbering follows the setting saved last. The helper place joins the two columns as
 * "SYS002/SYS001" so that one query checks both.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Sorting the rows of a person subset (RS_A17) by the saved settings: SYS002 the place, SYS001 on the last. */
public class PersonSortActionTest {

	private static String place(String id) throws Exception {
		return WebTestHelper.value("select concat(SYS002, '/', SYS001) from RS_A17 where ID=?", id);
	}

	@Test
	public void savedSettingsNumberEachPersonsRows() throws Exception {
		// Each arrs value is table.column$direction; DESC on A1905 puts J0002 first.
		WebTestHelper.post("/PersonSortAction.do", "method", "saveSubSort", "subid", "RS_A17", "arrs", "RS_A17.A1905$DESC");
		assertEquals("{success:true}", WebTestHelper.post("/PersonSortAction.do", "method", "setSubSort", "subid", "RS_A17").trim());
		// In "1/0" and "2/1", SYS002 counts from 1 and SYS001 from 0 within the person's rows.
		assertEquals("1/0", place("J0002"));
		assertEquals("2/1", place("J0001"));

		// Switching to ASC swaps the two rows.
		WebTestHelper.post("/PersonSortAction.do", "method", "saveSubSort", "subid", "RS_A17", "arrs", "RS_A17.A1905$ASC");
		WebTestHelper.post("/PersonSortAction.do", "method", "setSubSort", "subid", "RS_A17");
		assertEquals("1/0", place("J0001"));
		assertEquals("2/1", place("J0002"));
		// saving again replaced the earlier setting
		assertEquals(1, WebTestHelper.count("select count(*) from BK_RS_SUBSORT where TABLECODE='RS_A17' and ISDEFAULT='N'"));
		// getMetaCfgJson lists the saved column for each subset.
		assertTrue(WebTestHelper.post("/PersonSortAction.do", "method", "getMetaCfgJson").contains("{\"subid\":\"RS_A17\",\"meta\":\"RS_A17.A1905\"}"));
	}

	@Test
	public void theSubsetTreeCountsTheSettingsOfEachSubset() throws Exception {
		// Repeating arrs saves two columns for one subset.
		WebTestHelper.post("/PersonSortAction.do", "method", "saveSubSort", "subid", "RS_A17", "arrs", "RS_A17.A1905$DESC", "arrs",
				"RS_A17.A1915$ASC");
		String tree = WebTestHelper.post("/PersonSortAction.do", "method", "subOrderCfgTreeService", "maincode", "RS_A01");
		assertTrue(tree, tree.contains("\"id\":\"RS_A17\""));
		// "(2)" is the number of columns saved for RS_A17.
		assertTrue(tree, tree.contains("(2)"));
		assertTrue(tree, tree.contains("px_agree_cls"));
		// the default setting exists for RS_A17
		assertEquals("{flag:true}", WebTestHelper.post("/PersonSortAction.do", "method", "judgeIsExist", "subid", "RS_A17").trim());
		assertEquals("{flag:false}", WebTestHelper.post("/PersonSortAction.do", "method", "judgeIsExist", "subid", "RS_A02").trim());
	}
}
