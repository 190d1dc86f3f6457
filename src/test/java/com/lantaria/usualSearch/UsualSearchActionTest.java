/*
 * Runs the saved search US_TEACHER over the view VIEW_Q_RS_A17. It checks that person P0001
 * matches and P0002 does not, that the summary counts one person, and that an unknown search gives
 * an empty array.
 */
package com.lantaria.usualSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The saved search US_TEACHER (work-history post 教师) over the view of persons and their work history. */
public class UsualSearchActionTest {

	@Test
	public void aSavedSearchFindsItsPersonsAndCountsThem() throws Exception {
		String tree = WebTestHelper.post("/UsualSearchAction.do", "method", "loadPersonInfo", "nid", "US_TEACHER", "queryCode", "VIEW_Q_RS_A17");
		assertTrue(tree, tree.contains("\"id\":\"P0001\""));
		assertTrue(tree, !tree.contains("P0002"));
		String list = WebTestHelper.post("/UsualSearchAction.do", "method", "loadAwakeTotalInfoList", "operCode", "RS_DA", "queryCode",
				"VIEW_Q_RS_A17");
		assertTrue(list, list.contains("\"PERSONCOUNT\":1"));
		// An unknown saved-search ID yields an empty JSON array, not an error.
		assertEquals("[]", WebTestHelper.post("/UsualSearchAction.do", "method", "loadPersonInfo", "nid", "NO_SUCH", "queryCode",
				"VIEW_Q_RS_A17").trim());
	}
}
