/*
 * Tests the query action over the view VIEW_Q_RS. query puts method=query and queryCode=VIEW_Q_RS
 * in front of the given name/value pairs and parses the JSON reply. persons counts matching RS_A01
 * rows directly, so expected totals follow whatever data is seeded. row finds one person in a
 * reply by ID. One test saves a custom column view and restores it in a finally block, and the
 * last two tests check that unknown views are answered with status 500.
 */
package com.galdario.target.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** The query service over the seeded view VIEW_Q_RS (RS_A01, among others 张三 P0001 and 李四 P0002 of unit 001). */
public class QuerySeriveceActionTest {

	private static JSONObject query(String... params) throws Exception {
		// Four extra slots hold the two fixed pairs, so query("A0101", "李") posts six strings.
		String[] all = new String[params.length + 4];
		all[0] = "method";
		all[1] = "query";
		all[2] = "queryCode";
		all[3] = "VIEW_Q_RS";
		System.arraycopy(params, 0, all, 4, params.length);
		return JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", all).trim());
	}

	/** How many RS_A01 rows a condition matches, as the expected total (other parts add persons). */
	private static String persons(String where, String... params) throws Exception {
		// The condition is pasted into the SQL text, while its values are bound as parameters.
		return WebTestHelper.value("select count(*) from RS_A01 where " + where, params);
	}

	private static JSONObject row(JSONArray data, String id) {
		for (int i = 0; i < data.size(); i++) {
			if (id.equals(data.getJSONObject(i).getString("ID"))) {
				return data.getJSONObject(i);
			}
		}
		// A person missing from the reply fails the test with the whole data array in the message.
		throw new AssertionError(id + " not in " + data);
	}

	@Test
	public void queryGivesTheViewsColumnsOfEveryRowAndTheCount() throws Exception {
		JSONObject r = query();
		// Both sides are strings: the reply's total and the count read from the database.
		assertEquals(persons("1=1"), r.getString("totalPorperty"));
		JSONArray data = r.getJSONArray("data");
		assertEquals(Integer.parseInt(persons("1=1")), data.size());
		assertEquals("张三", row(data, "P0001").getString("A0101"));
		assertEquals("001", row(data, "P0001").getString("NID"));
		assertEquals("李四", row(data, "P0002").getString("A0101"));
	}

	@Test
	public void theViewsConditionsFilterByTheirOperator() throws Exception {
		// A0101 is a "like" condition, NID an "in" condition
		JSONObject r = query("A0101", "李");
		// The "like" condition matches 李 anywhere in the name, so it is compared with '%李%'.
		assertEquals(persons("A0101 like '%李%'"), r.getString("totalPorperty"));
		row(r.getJSONArray("data"), "P0002");
		// A comma list for NID is expected to act as an "in" list of those codes.
		assertEquals(persons("NID in ('002','003')"), query("NID", "002,003").getString("totalPorperty"));
		assertEquals(persons("NID in ('001','002')"), query("NID", "001,002").getString("totalPorperty"));
	}

	@Test
	public void sortAndPageKeepTheTotal() throws Exception {
		// Asking for a page of one row still returns the full total.
		JSONObject r = query("sort", "A0101", "dir", "DESC", "start", "0", "limit", "1");
		assertEquals(persons("1=1"), r.getString("totalPorperty"));
		assertEquals(1, r.getJSONArray("data").size());
		// The single row must hold the first name in the database's descending order of A0101.
		assertEquals(WebTestHelper.value("select A0101 from RS_A01 order by A0101 desc"),
				r.getJSONArray("data").getJSONObject(0).getString("A0101"));
	}

	private static String enc(String s) throws Exception {
		// the page encodes these parameters once more, the action decodes them itself
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void anAdvancedConditionIsSavedForTheUserAndQueried() throws Exception {
		String sql = "RS_A01.A0101 like '%李%'";
		// Each text is URL-encoded here, since the action decodes these parameters itself.
		assertTrue(WebTestHelper.post("/QuerySeriveceAction.do", "method", "saveAdvanceTarget", "queryCode", "VIEW_Q_RS",
				"sqldefine", enc("(1)"), "sqlshowtext", enc("姓名 包含 李"), "sqltext", enc(sql), "store",
				enc("[{fieldname:'RS_A01.A0101',operator:'like',value:'李'}]")).startsWith("{success:true"));
		JSONObject saved = JSONObject.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method",
				"loadSqlConfigInfo", "queryCode", "VIEW_Q_RS").trim());
		assertEquals(sql, saved.getString("sqltext"));
		assertEquals("姓名 包含 李", saved.getString("sqlshowtext"));

		// The saved condition is encoded again and sent as the query's sqltext.
		JSONObject r = query("sqltext", enc(saved.getString("sqltext")));
		assertEquals(persons("A0101 like '%李%'"), r.getString("totalPorperty"));
		row(r.getJSONArray("data"), "P0002");
	}

	private static JSONObject firstNode(String method) throws Exception {
		return JSONArray.fromObject(WebTestHelper.post("/QuerySeriveceAction.do", "method", method, "queryCode", "VIEW_Q_RS").trim())
				.getJSONObject(0);
	}

	@Test
	public void eachAdvanceTreeKeepsItsOwnFormAfterTheTables() throws Exception {
		// Each tree's first node differs: the advance tree starts at the table RS_A01, the group
		// tree at a node with children, and the user tree at the field RS_A01.A0101.
		assertEquals("RS_A01", firstNode("getAdvanceTreeTarget").getString("id"));
		assertTrue(firstNode("getAdvanceGroupTreeTarget").has("children"));
		assertEquals("RS_A01.A0101", firstNode("getAdvanceUserTreeTarget").getString("id"));
	}

	@Test
	public void aTextExportOfTheUsersColumnsLinesUpWithItsHeader() throws Exception {
		String v = "/CustomViewSeriviceAction.do";
		try {
			// Form type L with the columns A0101 and STATE sets the columns that the export
			// writes. The finally block saves the view again without columns.
			WebTestHelper.post(v, "method", "saveCustomView", "tableCode", "VIEW_Q_RS", "formType", "L", "itemselector", "A0101,STATE",
					"sortindex", "[]");
			// the text comes in GBK without a charset: its bytes are read back one to one
			String txt = new String(WebTestHelper.post("/QuerySeriveceAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "PS_export",
					"true", "PS_type", "txt", "PS_tabCode", "VIEW_Q_RS").getBytes("ISO-8859-1"), "GBK");
			// Columns are separated by tabs and lines end in CRLF, with the header line first.
			assertTrue(txt, txt.startsWith("姓名\t状态\r\n") && txt.contains("\n张三\t1\r\n"));
		} finally {
			WebTestHelper.post(v, "method", "saveCustomView", "tableCode", "VIEW_Q_RS", "formType", "L", "sortindex", "[]");
		}
	}

	@Test
	public void anUnknownOrMissingViewIsRefused() throws Exception {
		WebTestHelper.post("/QuerySeriveceAction.do", "method", "query", "queryCode", "NO_SUCH_VIEW");
		assertEquals(500, WebTestHelper.admin().status);
		String page = WebTestHelper.post("/QuerySeriveceAction.do", "method", "query");
		assertEquals(500, WebTestHelper.admin().status);
		assertTrue(page, page.contains("RuntimeException"));
	}

	@Test
	public void anUnknownViewsFieldsLeaveNoConnectionOpen() throws Exception {
		// This counts the connections to the current database in MySQL's process list.
		String open = "select count(*) from information_schema.processlist where db = database()";
		int before = WebTestHelper.count(open);
		for (int i = 0; i < 5; i++) {
			WebTestHelper.post("/QuerySeriveceAction.do", "method", "getAdvanceTarget", "queryCode", "NO_SUCH_VIEW");
			assertEquals(500, WebTestHelper.admin().status);
		}
		int after = WebTestHelper.count(open);
		// The check allows fewer connections afterwards but not more, so five refused calls must
		// not hold any open.
		assertTrue(before + " open before, " + after + " after", after <= before);
	}
}
