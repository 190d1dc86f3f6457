/*
 * Checks per-user layouts of the view VIEW_Q_RS: the search conditions a user has chosen, the sort
 * a list layout applies to queries, the search form laid in columns and the items chosen for a
 * salary report. codes posts a method with tableCode VIEW_Q_RS ahead of the given pairs and
 * returns the CODE of each entry of the answer's data array, in answer order. User names built
 * from System.nanoTime keep runs apart; the sort and the salary report choice are reset in
 * finally.
 */
package com.galdario.target.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** A user's own layout of the seeded view VIEW_Q_RS (conditions A0101 and NID; columns ID, A0101, NID, STATE). */
public class CustomViewSeriviceActionTest {
	private static final String P = "/CustomViewSeriviceAction.do";

	private static List<String> codes(String method, String... params) throws Exception {
		// Four slots for method and tableCode ahead of the caller's pairs.
		String[] all = new String[params.length + 4];
		all[0] = "method";
		all[1] = method;
		all[2] = "tableCode";
		all[3] = "VIEW_Q_RS";
		System.arraycopy(params, 0, all, 4, params.length);
		JSONArray data = JSONObject.fromObject(WebTestHelper.post(P, all).trim()).getJSONArray("data");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			codes.add(data.getJSONObject(i).getString("CODE"));
		}
		return codes;
	}

	@Test
	public void aUsersChosenConditionsLeaveTheOthersToChooseFrom() throws Exception {
		// A fresh user name, so no choice saved by an earlier run applies.
		String user = "CV" + System.nanoTime();
		// Before any save both conditions are still to choose.
		assertEquals("[A0101, NID]", codes("querySearchInfo", "user", user).toString());
		assertEquals("{success:true,tips:'保存成功'}", WebTestHelper.post(P, "method", "saveCustomView", "tableCode",
				"VIEW_Q_RS", "formType", "S", "itemselector", "A0101", "user", user).trim());
		// The chosen A0101 leaves the conditions to choose from.
		assertEquals("[NID]", codes("querySearchInfo", "user", user).toString());
		// formType S lists the user's search conditions.
		assertEquals("[A0101]", codes("querySearchCustomInfo", "formType", "S", "user", user).toString());
		// saved again: the earlier choice is replaced
		WebTestHelper.post(P, "method", "saveCustomView", "tableCode", "VIEW_Q_RS", "formType", "S", "itemselector",
				"NID", "user", user);
		// The second save replaced A0101 by NID.
		assertEquals("[NID]", codes("querySearchCustomInfo", "formType", "S", "user", user).toString());
	}

	@Test
	public void theUsersSortOrdersTheQuery() throws Exception {
		try {
			// formType L without a user sets the list's sort, here A0101 descending, so the query
			// must start with the highest A0101.
			WebTestHelper.post(P, "method", "saveCustomView", "tableCode", "VIEW_Q_RS", "formType", "L", "itemselector",
					"A0101,NID", "sortindex", "[{\"FIELDNAME\":\"A0101\",\"SORTTYPE\":\"DESC\"}]");
			JSONArray data = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method", "query",
					"queryCode", "VIEW_Q_RS").trim()).getJSONArray("data");
			assertEquals(WebTestHelper.value("select A0101 from RS_A01 order by A0101 desc"), data.getJSONObject(0).getString("A0101"));
		} finally {
			// An empty sortindex restores the view's own order, even when an assert above failed.
			WebTestHelper.post(P, "method", "saveCustomView", "tableCode", "VIEW_Q_RS", "formType", "L", "sortindex", "[]");
		}
		JSONArray data = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method", "query",
				"queryCode", "VIEW_Q_RS").trim()).getJSONArray("data");
		// back to the view's own order: A0101 ascending
		assertEquals(WebTestHelper.value("select A0101 from RS_A01 order by A0101"), data.getJSONObject(0).getString("A0101"));
	}

	@Test
	public void theSearchFormOfAViewIsLaidInTheAskedColumns() throws Exception {
		// column 2 asks for the search form laid in two columns.
		JSONObject r = JSONObject.fromObject(WebTestHelper.post(P, "method", "querySearchCustomJSON", "queryCode",
				"VIEW_Q_RS", "column", "2").trim());
		assertEquals("true", r.getString("success"));
		// readerConfig and items come as JSON text inside the answer and are parsed again.
		JSONArray reader = JSONArray.fromObject(r.getString("readerConfig"));
		assertEquals("A0101", reader.getJSONObject(0).getString("name"));
		assertEquals("NID", reader.getJSONObject(1).getString("name"));
		// items[0] holds the column containers; each container's items are its fields.
		JSONArray columns = JSONArray.fromObject(r.getString("items")).getJSONObject(0).getJSONArray("items");
		assertEquals(2, columns.size());
		assertEquals("姓名", columns.getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("fieldLabel"));
		// NID, in the second column, is shown as a combo.
		assertEquals("combo", columns.getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("xtype"));
	}

	@Test
	public void theItemsChosenForASalaryReportAreShownUntilTheDefaultIsAskedFor() throws Exception {
		try {
			// ucode admin is sent explicitly for this save.
			assertEquals("{success:true,tips:'保存成功'}", WebTestHelper.post(P, "method", "saveSalCustomView", "reportid", "T17REP", "ucode",
					"admin", "itemselector", "ABK0311,ABK0310").trim());
			// The order of itemselector is kept: ABK0311 before ABK0310.
			assertEquals("[ABK0311, ABK0310]", codes("querySalCustomInfo", "reportid", "T17REP").toString());
			List<String> left = codes("querySalInfo", "reportid", "T17REP");
			// The chosen items are gone from the items still offered.
			assertTrue(left.toString(), !left.contains("ABK0310") && !left.contains("ABK0311"));
			// the report's default has no items: asking for it drops the choice not yet kept
			assertEquals("[]", codes("querySalSearchDefault", "reportid", "T17REP").toString());
			// Asking for the default also deleted the report's stored choice in
			// BK_SAL_REPORT_SIGN.
			assertEquals(0, WebTestHelper.count("select count(*) from BK_SAL_REPORT_SIGN where LISTID = 'T17REP'"));
		} finally {
			WebTestHelper.exec("delete from BK_SAL_REPORT_SIGN where LISTID = 'T17REP'");
		}
	}
}
