/*
 * Tests the person query action over VIEW_Q_RS with its two persons: conditions and paging in the
 * JSON reply, a condition combined with the photo filter, the Excel export, saving and reloading a
 * user's condition, ordering off, and the three advance trees. Replies are parsed with json-lib,
 * or with POI for the export, and any rows or settings a test changes are put back in finally.
 */
package com.lantaria.personnel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Person queries over the view VIEW_Q_RS (张三 and 李四): conditions, paging and the Excel export. */
public class PersonQueryActionTest {

	/** The page sends the condition URL-encoded twice. */
	private static String condition(String sql) throws Exception {
		return URLEncoder.encode(sql, "UTF-8");
	}

	@Test
	public void queryWithAConditionGivesTheMatchingPersons() throws Exception {
		JSONObject r = JSONObject.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS",
				"queryUuid", "q1", "sqltext", condition("RS_A01.A0101 like '%张%'")).trim());
		// The total arrives as a string under the key spelled totalPorperty.
		assertEquals("1", r.getString("totalPorperty"));
		assertEquals("张三", r.getJSONArray("data").getJSONObject(0).getString("A0101"));

		// Start 1 with limit 1 returns only the second of the two persons, while the total still
		// counts both, so totalPorperty counts the whole result and not the page.
		r = JSONObject.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid",
				"q1", "start", "1", "limit", "1").trim());
		assertEquals("2", r.getString("totalPorperty"));
		assertEquals(1, r.getJSONArray("data").size());
		assertEquals("李四", r.getJSONArray("data").getJSONObject(0).getString("A0101"));
	}

	@Test
	public void anOrConditionIsKeptWithinTheFiltersAddedToIt() throws Exception {
		// 李四 has a photo: the persons without one are 张三 alone, whichever person the condition names first
		WebTestHelper.exec("insert into RS_A01_USERPIC (SID, USERSID, PICPATH, SYS001) values ('P0002', 'P0002', 'images/userPhoto/x.jpg', '1')");
		try {
			// showflag=show adds the no-photo filter to the OR condition; if the condition were
			// left unbracketed, AND binding tighter than OR would let P0002 through, so a total of
			// 1 shows it is bracketed.
			JSONObject r = JSONObject.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS",
					"queryUuid", "q1", "showflag", "show", "sqltext", condition("RS_A01.ID='P0002' or RS_A01.ID='P0001'")).trim());
			assertEquals("1", r.getString("totalPorperty"));
			assertEquals("张三", r.getJSONArray("data").getJSONObject(0).getString("A0101"));
		} finally {
			WebTestHelper.exec("delete from RS_A01_USERPIC where SID='P0002'");
		}
	}

	@Test
	public void exportWritesTheQueryResultAsAnExcelSheet() throws Exception {
		String body = WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "q1",
				"PS_export", "true", "PS_type", "xls", "PS_tabCode", "VIEW_Q_RS");
		// ISO-8859-1 maps every byte to one char and back, so the workbook's bytes are recovered
		// from the text body unchanged.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(body.getBytes("ISO-8859-1"))).getSheetAt(0);
		StringBuilder all = new StringBuilder();
		// getRow is null for rows the sheet skips, so the inner guard stops at such gaps, and each
		// cell's text is joined with '|'.
		for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++)
			for (int j = 0; sheet.getRow(i) != null && j < sheet.getRow(i).getLastCellNum(); j++)
				all.append(sheet.getRow(i).getCell(j)).append('|');
		assertTrue(all.toString(), all.indexOf("张三") >= 0 && all.indexOf("李四") >= 0);
	}

	@Test
	public void aSavedConditionIsReadBackForItsUser() throws Exception {
		// The field list as the page stores it; it must come back exactly as sent in sqlstore.
		String store = "[{fieldname:'RS_A01.A0101',operator:'like',value:'王'}]";
		String r = WebTestHelper.post("/PersonQueryAction.do", "method", "saveAdvanceTarget", "queryCode", "VIEW_Q_RS", "userCode", "PQTEST",
				"sqldefine", condition("(1)"), "sqlshowtext", condition("姓名 包含 王"), "sqltext", condition("RS_A01.A0101 like '%王%'"),
				"store", condition(store));
		assertTrue(r, r.contains("success:true"));
		// The saved condition is found again by the pair of query code and user code.
		JSONObject info = JSONObject.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", "loadSqlConfigInfo", "queryCode",
				"VIEW_Q_RS", "userCode", "PQTEST").trim());
		assertEquals("RS_A01.A0101 like '%王%'", info.getString("sqltext"));
		assertEquals(store, info.getString("sqlstore"));
	}

	@Test
	public void anAdvancedQueryOnAViewWithoutDefaultSortIsListed() throws Exception {
		// Turns ordering off for every field of the view; the finally puts it back on the A0101
		// field.
		WebTestHelper.exec("update TARGETMENT_VIEW_MANAGE set ISORDER='false' where VCODE='VIEW_Q_RS'");
		try {
			JSONObject r = JSONObject.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS",
					"queryUuid", "q2", "sqltext", condition("RS_A01.ID in ('P0001','P0002')")).trim());
			// Both persons are still listed when the view has no default sort.
			assertEquals(2, r.getJSONArray("data").size());
		} finally {
			WebTestHelper.exec("update TARGETMENT_VIEW_MANAGE set ISORDER='true' where VCODE='VIEW_Q_RS' and CODE='A0101'");
		}
	}

	/**
	 * Takes the first node of the top-level JSON array that the tree method returns for VIEW_Q_RS.
	 */
	private static JSONObject firstNode(String method) throws Exception {
		return JSONArray.fromObject(WebTestHelper.post("/PersonQueryAction.do", "method", method, "queryCode", "VIEW_Q_RS").trim())
				.getJSONObject(0);
	}

	@Test
	public void eachAdvanceTreeKeepsItsOwnFormAfterTheTables() throws Exception {
		// The table tree starts with the table RS_A01, the group tree's first node has children,
		// and the user tree starts with a field id RS_A01.A0101.
		assertEquals("RS_A01", firstNode("getAdvanceTreeTarget").getString("id"));
		assertTrue(firstNode("getAdvanceGroupTreeTarget").has("children"));
		assertEquals("RS_A01.A0101", firstNode("getAdvanceUserTreeTarget").getString("id"));
	}
}
