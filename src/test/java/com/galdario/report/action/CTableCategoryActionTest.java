/*
 * Asks CTableCategoryAction.do for the categories of a year and the tables of a category, and
 * compares the exact text, which uses unquoted keys and single quotes rather than strict JSON.
 */
package com.galdario.report.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The categories of a year and the custom report tables of a category (seeded BK_REPORT_CAT, CT_DEFINE). */
public class CTableCategoryActionTest {
	private static final String A = "/CTableCategoryAction.do";

	@Test
	public void categoriesOfAYearAndTablesOfACategory() throws Exception {
		// Each item is a leaf whose id and qtip both hold the code, listed in the order CAT01,
		// CAT02.
		assertEquals("[{text:'人员统计',leaf:true,qtip:'CAT01',id:'CAT01'},{text:'机构统计',leaf:true,qtip:'CAT02',id:'CAT02'}]",
				WebTestHelper.get(A, "method", "loadTableCategoryList", "year", "2025").trim());
		assertEquals("[{text:'人员性别统计表',leaf:true,qtip:'CT_T01',id:'CT_T01'},{text:'单位人数统计表',leaf:true,qtip:'CT_T02',id:'CT_T02'}]",
				WebTestHelper.get(A, "method", "loadTableList", "rptid", "CAT01").trim());
	}

	@Test
	public void aYearOrCategoryWithoutRowsGivesTheEmptyList() throws Exception {
		// An empty result is the literal text {[]}, not [].
		assertEquals("{[]}", WebTestHelper.get(A, "method", "loadTableCategoryList", "year", "1999").trim());
		// CAT02 has no tables, so it gives the same empty answer.
		assertEquals("{[]}", WebTestHelper.get(A, "method", "loadTableList", "rptid", "CAT02").trim());
	}
}
