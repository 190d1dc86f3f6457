/*
 * Builds a folder of common conditions, a condition inside it and one at the top level through
 * CommonCondAction. It then moves the top one into the folder and removes all three. The checks
 * read both the list replies and the BK_CX_COMMON_CON rows.
 */
package com.galdario.cxhm.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Common conditions kept in folders (BK_CX_COMMON_CON): folder, condition in it, moving one in. */
public class CommonCondActionTest {

	/**
	 * Lists the children of the node with this id, for main table RS_A01.
	 */
	private static JSONArray list(String node) throws Exception {
		return JSONArray.fromObject(WebTestHelper.get("/CommonCondAction.do", "method", "loadCommonConList", "node", node,
				"maincode", "RS_A01").trim());
	}

	@Test
	public void conditionsLiveInFoldersAndMoveBetweenThem() throws Exception {
		// The folder is saved with main code SEARCH_RS_PERSON, yet its row holds RS_A01, as
		// checked below.
		WebTestHelper.post("/CommonCondAction.do", "method", "saveCommonConD", "conSelID", "T11D", "conName", "T11 folder",
				"maincode", "SEARCH_RS_PERSON");
		// fconID puts this condition inside the folder T11D.
		WebTestHelper.post("/CommonCondAction.do", "method", "saveCommonConData", "conSelID", "T11IN", "conName", "in",
				"fconID", "T11D", "filter_formula", "f", "filter_show", "s", "filter_store", "[]", "filtersave", "x");
		// Without fconID, the condition is filed under BK_ROOT.
		WebTestHelper.post("/CommonCondAction.do", "method", "saveCommonConData", "conSelID", "T11TOP", "conName", "top",
				"filter_formula", "f", "filter_show", "s", "filter_store", "[]", "filtersave", "x");
		assertEquals("RS_A01", WebTestHelper.value("select MAINCODE from BK_CX_COMMON_CON where CONID = 'T11D'"));
		assertEquals("BK_ROOT", WebTestHelper.value("select FCONID from BK_CX_COMMON_CON where CONID = 'T11TOP'"));
		// Before the move, the folder holds only T11IN.
		JSONArray in = list("T11D");
		assertEquals(1, in.size());
		assertEquals("T11IN", in.getJSONObject(0).getString("id"));

		// Moves T11TOP into T11D; the index given is stored as its CORDER.
		String r = WebTestHelper.post("/CommonCondAction.do", "method", "MoveNode", "index", "5", "newParentId", "T11D",
				"nodeId", "T11TOP");
		assertEquals("{success:true,tips:'Move Successful'}", r.trim());
		// The folder now holds both conditions.
		assertEquals(2, list("T11D").size());
		assertEquals("5", WebTestHelper.value("select CORDER from BK_CX_COMMON_CON where CONID = 'T11TOP'"));

		// The two conditions are removed first, then the folder.
		WebTestHelper.post("/CommonCondAction.do", "method", "removeCommonConData", "conSelID", "T11TOP");
		WebTestHelper.post("/CommonCondAction.do", "method", "removeCommonConData", "conSelID", "T11IN");
		WebTestHelper.post("/CommonCondAction.do", "method", "removeCommonConData", "conSelID", "T11D");
		// The T11 prefix covers all three ids, so a count of 0 shows that nothing is left.
		assertEquals(0, WebTestHelper.count("select count(*) from BK_CX_COMMON_CON where CONID like 'T11%'"));
	}
}
