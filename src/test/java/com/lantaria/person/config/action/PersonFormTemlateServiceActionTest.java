/*
 * Takes one form template through PersonFormTemlateServiceAction.do in a fixed order: create it,
 * add a cell, look that cell up, mark the template in use, list it, then remove it. Each step
 * relies on what the step before stored. The final removal also serves as the cleanup.
 */
package com.lantaria.person.config.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** A person form template made, filled with a cell, put in use and removed with its cells. */
public class PersonFormTemlateServiceActionTest {

	/**
	 * Trims every reply so that callers can compare whole strings.
	 */
	private static String call(String... params) throws Exception {
		return WebTestHelper.post("/PersonFormTemlateServiceAction.do", params).trim();
	}

	@Test
	public void aTemplateAndItsCellsLiveAndGoTogether() throws Exception {
		// The suffix is the clock in milliseconds modulo 100000 (0 to 99999), giving a code that
		// differs from run to run.
		String t = "T_TEST" + (System.currentTimeMillis() % 100000);
		assertTrue(call("method", "SaveService", "tabCode", "BK_SHOW_TEMPLATE", "new_or_edit", "create", "TCODE", t, "TNAME", "测试表")
				.contains("success:true"));
		// A cell is addressed by P, X and Y within template TCODE.
		assertTrue(call("method", "SaveService", "tabCode", "BK_SHOW_TEMPLATE_CONFIG", "new_or_edit", "create", "TCODE", t, "P", "0", "X",
				"2", "Y", "3", "K", "0", "TBNAME", "RS_A01", "FNAME", "A0101").contains("success:true"));
		assertEquals("{items:[{EXIST : 'true',K:0,TBNAME:'RS_A01',FNAME:'A0101'}]}", call("method", "GetColValue", "P", "0", "X", "2", "Y",
				"3", "TCODE", t));
		assertEquals("{success:true,tips:'true'}", call("method", "CheckSaveService", "tabCode", "BK_SHOW_TEMPLATE_CONFIG", "P", "0", "X",
				"2", "Y", "3", "TCODE", t));
		// Changing X from 2 to 9 finds no cell, so tips is 'false'.
		assertEquals("{success:true,tips:'false'}", call("method", "CheckSaveService", "tabCode", "BK_SHOW_TEMPLATE_CONFIG", "P", "0", "X",
				"9", "Y", "3", "TCODE", t));
		call("method", "SaveTemlateService", "TCODE", t, "TEMPLATE", "true");
		assertEquals("true", WebTestHelper.value("select TEMPLATE from BK_SHOW_TEMPLATE where TCODE=?", t));
		assertTrue(call("method", "FormListService").contains("\"id\":\"" + t + "\""));

		// Removing the template also deletes its cells, as the two counts below show.
		assertEquals("{success:true,tips:'ReMove Successful'}", call("method", "RemoveNodeService", "nodeId", t));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SHOW_TEMPLATE where TCODE=?", t));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_SHOW_TEMPLATE_CONFIG where TCODE=?", t));
	}
}
