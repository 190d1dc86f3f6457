/*
 * Requests the repair page once and looks in its HTML for per-table results such as dic_manage and
 * sex, for the verdict that no repair is needed, and for the call to parent.stopProssor().
 */
package com.galdario.repair.action;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Database check and repair over every table of the database. */
public class DBRepairActionTest {

	@Test
	public void everyTableIsCheckedAndAHealthyDatabaseNeedsNoRepair() throws Exception {
		String page = WebTestHelper.get("/DBRepairAction.do", "method", "doRepair");
		assertTrue(page, page.contains(".dic_manage 正常"));
		assertTrue(page, page.contains(".sex 正常"));
		assertTrue(page, page.contains("数据库正常;不需要修复"));
		assertTrue(page, page.contains("parent.stopProssor()"));
	}
}
