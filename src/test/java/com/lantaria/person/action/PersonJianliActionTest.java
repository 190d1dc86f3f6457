/*
 * Posts to PersonJianliAction.do and parses each trimmed reply as a JSON array, then checks the
 * résumé rows and post rows that come back for P0001.
 */
package com.lantaria.person.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Résumé text of 张三 (P0001): two work-history lines in RS_A17, one post in RS_A02. */
public class PersonJianliActionTest {

	@Test
	public void eachRowCarriesTheWholeResumeOnce() throws Exception {
		// Trimmed so that surrounding whitespace does not reach the JSON parser.
		JSONArray rows = JSONArray.fromObject(WebTestHelper.post("/PersonJianliAction.do", "method", "getZhiwujianlixx", "id", "P0001").trim());
		assertEquals(2, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String text = rows.getJSONObject(i).getString("jianli");
			// A split with limit -1 keeps trailing empty pieces, so the piece count minus one is
			// exactly how often the phrase occurs, even when it ends the text; one occurrence at
			// the end gives two pieces, so the count is 1.
			assertEquals(1, text.split("第一中学教师", -1).length - 1);
			assertEquals(1, text.split("教育局科员", -1).length - 1);
			assertEquals(1, text.split("2010.03--2015.06", -1).length - 1);
		}
	}

	@Test
	public void postsGiveTheCurrentPostAndAppointmentMonth() throws Exception {
		JSONArray rows = JSONArray.fromObject(WebTestHelper.post("/PersonJianliAction.do", "method", "getZhiwujianli", "id", "P0001").trim());
		assertEquals(1, rows.size());
		assertEquals("科员", rows.getJSONObject(0).getString("zhiwu"));
		assertEquals("2015.07", rows.getJSONObject(0).getString("rzsj"));
		// An unknown id gives an empty array, not an error.
		assertEquals("[]", WebTestHelper.post("/PersonJianliAction.do", "method", "getZhiwujianlixx", "id", "NOBODY").trim());
	}
}
