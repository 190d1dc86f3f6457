/*
 * Tests the check-formula action over HTTP. save creates an input formula on RS_A01.A0101 and
 * looks up its ID by its description. checkRS then runs the formulas named by ID over the persons
 * of VIEW_Q_RS, and failed counts the rows left in SYS_CHECK_STATUS with CHECKSTATUS '0' for one
 * formula and one person. The formulas are left in place after each test. Every description starts
 * with "T11 ", and clean removes such formulas and their statuses once before the class, so the
 * description lookups in save find one row on each run. The last test logs a client in and picks
 * an area first, because the area checks keep their results under that area.
 */
package com.galdario.script.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Check formulas of the script engine: saved into SYS_CHECK_CONFIG, run over the persons of the
 * view VIEW_Q_RS (张三 P0001, 李四 P0002) by checkRS, each failed row kept in SYS_CHECK_STATUS.
 */
public class FormulaServiceActionTest {

	/**
	 * All the formulas saved here have table RS_A01, field A0101, type IN, mode S and fault F.
	 * Only the content and the description vary, and the description must be unique because it is
	 * how the ID is found.
	 */
	private static String save(String content, String desc) throws Exception {
		String r = WebTestHelper.post("/FormulaServiceAction.do", "method", "SaveFormulaService", "new_or_edit", "create",
				"tableCode", "RS_A01", "fieldName", "A0101", "formulaContent", content, "formulaDesc", desc,
				"formulaRange", "RS_A01", "formulaType", "IN", "formulaMode", "S", "formulaFault", "F");
		assertTrue(r, r.contains("success:true"));
		return WebTestHelper.value("select ID from SYS_CHECK_CONFIG where FORMULADESC = ?", desc);
	}

	private static int failed(String formulaId, String person) throws Exception {
		// Only rows with CHECKSTATUS '0' are counted. A result of 0 therefore means the person
		// passed, or that the formula was not run for that person.
		return WebTestHelper.count("select count(*) from SYS_CHECK_STATUS where FORMULAID = ? and DATAID = ? and CHECKSTATUS = '0'",
				formulaId, person);
	}

	@BeforeClass
	public static void clean() throws Exception {
		// Status rows are deleted first, because the subquery finds them through the descriptions
		// of configs that the next line deletes.
		WebTestHelper.exec("delete from SYS_CHECK_STATUS where FORMULAID in (select ID from SYS_CHECK_CONFIG where FORMULADESC like 'T11 %')");
		WebTestHelper.exec("delete from SYS_CHECK_CONFIG where FORMULADESC like 'T11 %'");
	}

	@Test
	public void checkRsKeepsTheRowsThatFailAFormula() throws Exception {
		// The formula passes for 张三 and fails for 李四, so only P0002 gets a failure row.
		String eq = save("@Eq(RS_A01.A0101,\"张三\")", "T11 eq");
		String body = WebTestHelper.post("/FormulaServiceAction.do", "method", "checkRS", "tablecode", "RS_A01",
				"queryCode", "VIEW_Q_RS", "formulas", eq);
		assertTrue(body, body.contains("数据校验完成"));
		assertEquals(0, failed(eq, "P0001"));
		assertEquals(1, failed(eq, "P0002"));
		assertEquals("RS_A01", WebTestHelper.value("select TABLENAME from SYS_CHECK_STATUS where FORMULAID = ?", eq));

		JSONObject status = JSONObject.fromObject(WebTestHelper.post("/FormulaServiceAction.do", "method", "queryCheckStatus",
				"tablecode", "RS_A01", "status", "0", "start", "0", "limit", "100", "sort", "CHECKTIME", "dir", "DESC"));
		assertTrue(status.toString(), status.getJSONArray("data").toString().contains("\"FORMULADESC\":\"T11 eq\""));
	}

	@Test
	public void dateFunctionsOfTheFormulasCountDaysAndWeekdays() throws Exception {
		// February 2009 has 28 days, 2008 has 366, 7 January 2024 is a Sunday (7), the day after
		// 28 February 2009 is 1 March
		String feb = save("@Daysmonth(200902) == 28", "T11 feb");
		String leap = save("@Daysyear(2008) == 365", "T11 leap");
		String sunday = save("@Week(\"2024-01-07\") == 7", "T11 sunday");
		String next = save("@Nextday(\"2009-02-28\").toString().equals(\"2009-03-01\")", "T11 next");
		WebTestHelper.post("/FormulaServiceAction.do", "method", "checkRS", "tablecode", "RS_A01", "queryCode", "VIEW_Q_RS",
				"formulas", feb + ";" + leap + ";" + sunday + ";" + next);
		assertEquals(0, failed(feb, "P0001"));
		assertEquals(1, failed(leap, "P0001"));
		assertEquals(0, failed(sunday, "P0001"));
		assertEquals(0, failed(next, "P0001"));
	}

	@Test
	public void divideRoundsAQuotientThatDoesNotEnd() throws Exception {
		// 10/3 does not end: two arguments round it, a third asks for the decimal places, 0 for a whole number
		String two = save("@Gt(@Divide(10,3),3.33)", "T11 divide");
		// 10/4 is 2.5, and rounding to 0 places must give "3": the half is rounded up, not to the
		// even 2.
		String whole = save("@Divide(10,4,0).toString().equals(\"3\")", "T11 divide whole");
		WebTestHelper.post("/FormulaServiceAction.do", "method", "checkRS", "tablecode", "RS_A01", "queryCode", "VIEW_Q_RS",
				"formulas", two + ";" + whole);
		assertEquals(0, failed(two, "P0001"));
		assertEquals(0, failed(whole, "P0001"));
	}

	@Test
	public void onlyTheFormulasAskedForAreChecked() throws Exception {
		String other = save("@Eq(RS_A01.A0101,\"nobody\")", "T11 other");
		WebTestHelper.post("/FormulaServiceAction.do", "method", "checkRS", "tablecode", "RS_A01", "queryCode", "VIEW_Q_RS",
				"formulas", "none");
		assertEquals(0, failed(other, "P0001"));
	}

	@Test
	public void listAndDisable() throws Exception {
		String a = save("@Eq(RS_A01.A0101,\"a\")", "T11 list a");
		save("@Eq(RS_A01.A0101,\"b\")", "T11 list b");
		JSONObject list = JSONObject.fromObject(WebTestHelper.post("/FormulaServiceAction.do", "method", "ListFormulaService",
				"tableCode", "RS_A01", "start", "0", "limit", "100", "sort", "id", "dir", "asc"));
		// The total counts every RS_A01 formula in the table, including those left by other tests,
		// so it is compared with a direct count rather than a fixed number.
		assertEquals(WebTestHelper.value("select count(*) from SYS_CHECK_CONFIG where TABLECODE = 'RS_A01'"), list.getString("totalPorperty"));
		assertTrue(list.getJSONArray("data").toString().contains("T11 list b"));
		// The IDs are sent quoted and followed by a comma.
		WebTestHelper.post("/FormulaServiceAction.do", "method", "DisableFormulaService", "ids", "'" + a + "',");
		// Disabling a formula sets FORMULASPECIAL to "1".
		assertEquals("1", WebTestHelper.value("select FORMULASPECIAL from SYS_CHECK_CONFIG where ID = ?", a));
	}

	@Test
	public void cellValueIsCheckedAgainstTheFieldsRealTimeFormula() throws Exception {
		// Type RT makes this a formula checked against a single cell value as it is entered.
		String r = WebTestHelper.post("/FormulaServiceAction.do", "method", "SaveFormulaService", "new_or_edit", "create",
				"tableCode", "RS_A01", "fieldName", "A0101", "formulaContent", "@Len(RS_A01.A0101) >= 2", "formulaDesc", "T11 len",
				"formulaRange", "RS_A01", "formulaType", "RT", "formulaMode", "S", "formulaFault", "F");
		assertTrue(r, r.contains("success:true"));
		// "张三" has length 2 and passes, while "张" on the next check has length 1 and fails.
		assertEquals("{'status':'success', 'descript':''}", WebTestHelper.post("/FormulaServiceAction.do", "method",
				"CheckTablePageDataService", "tableCode", "RS_A01", "fieldName", "A0101", "fieldValue", "张三").trim());
		assertEquals("{'status':'failure', 'descript':''}", WebTestHelper.post("/FormulaServiceAction.do", "method",
				"CheckTablePageDataService", "tableCode", "RS_A01", "fieldName", "A0101", "fieldValue", "张").trim());
		// a field without a formula passes
		assertEquals("{'status':'success', 'descript':''}", WebTestHelper.post("/FormulaServiceAction.do", "method",
				"CheckTablePageDataService", "tableCode", "RS_A01", "fieldName", "NID", "fieldValue", "").trim());
	}

	@Test
	public void functionDescriptionsAndTheFormsToCheck() throws Exception {
		assertTrue(WebTestHelper.post("/FormulaServiceAction.do", "method", "queryDicDescService", "key", "Week")
				.contains("\"TDESC\":\"@Week(yyyy-mm-dd)"));
		// Whitespace is removed so that only the empty data array is compared.
		assertTrue(WebTestHelper.post("/FormulaServiceAction.do", "method", "queryDicDescService", "key", "T11none")
				.replaceAll("\\s", "").equals("{'data':[]}"));
		// the forms are the valid tables of a folder: the table itself and the tables under it
		String forms = WebTestHelper.post("/FormulaServiceAction.do", "method", "queryFormsService", "node", "RS_A01");
		assertTrue(forms, forms.contains("\"id\":\"RS_A01\"") && forms.contains("\"id\":\"RS_A17\""));
	}

	@Test
	public void areaCheckMarksTheRecordsOfTheAreaAndKeepsTheFailures() throws Exception {
		// the user first picks an area of his own (the results are kept under it), then checks a form's records of an area
		WebTestHelper.Client c = new WebTestHelper.Client();
		// The client keeps its session, so the login and the area chosen next apply to its later
		// posts.
		c.post(WebTestHelper.LOGIN_PATH, "method", "LoginNoSec", "userId", WebTestHelper.ADMIN_USER, "password", WebTestHelper.ADMIN_PASSWORD);
		c.post(WebTestHelper.LOGIN_PATH, "method", "xzqudmChangedService", "rootunitid", "001");
		// Clearing the marks first means any mark read below was set by this check.
		WebTestHelper.exec("update Q601_0 set COMMON_CHECK = null");
		// An empty area is refused with a message rather than checked.
		assertTrue(c.post("/FormulaServiceAction.do", "method", "CheckTableInService", "tablecode", "Q601", "addvcd", "").contains("请选择需要校验的行政区划"));
		String body = c.post("/FormulaServiceAction.do", "method", "CheckTableInService", "tablecode", "Q601", "addvcd", "110000");
		assertTrue(body, body.contains("东城区泵站,数据校验  <font color='red'>未通过"));
		// Q601_0.AMOUNT >= 0: 12 passes, -3 fails, the record of another area is not checked
		assertEquals("1", WebTestHelper.value("select COMMON_CHECK from Q601_0 where ID = 'Q601-1'"));
		assertEquals("0", WebTestHelper.value("select COMMON_CHECK from Q601_0 where ID = 'Q601-2'"));
		assertEquals(null, WebTestHelper.value("select COMMON_CHECK from Q601_0 where ID = 'Q601-3'"));
		// The failure is kept under the user's area 001, not under the area that was checked.
		assertEquals("Q601-2", WebTestHelper.value("select DATAID from SYS_CHECK_STATUS where FORMULAID = 'Q601-AMOUNT' and ADDVCD = '001'"));
		// the province's result counts the failures of its cities' records
		assertEquals("0", WebTestHelper.value("select CHECKSTATUS from SYS_CHECK_RESULT where TABLECODE = 'Q601' and ADDVCD = '110000000000'"));
		// an output check across the records keeps its result as the input checks do
		assertTrue(c.post("/FormulaServiceAction.do", "method", "SaveFormulaService", "new_or_edit", "create", "tableCode", "Q601",
				"fieldName", "AMOUNT", "formulaContent", "Q601_0.AMOUNT > 100", "formulaDesc", "T11 out all", "formulaRange", "Q601_0",
				"formulaType", "OUT", "formulaMode", "A", "formulaFault", "F").contains("success:true"));
		// The output formula Q601_0.AMOUNT > 100 has mode A, and the test expects exactly one
		// failure row for it after CheckTableOutService.
		String out = WebTestHelper.value("select ID from SYS_CHECK_CONFIG where FORMULADESC = 'T11 out all'");
		c.post("/FormulaServiceAction.do", "method", "CheckTableOutService", "tablecode", "Q601", "addvcd", "110000");
		assertEquals(1, WebTestHelper.count("select count(*) from SYS_CHECK_STATUS where FORMULAID = ? and CHECKSTATUS = '0'", out));
		// where the formula's field stands in the form
		assertEquals("[{\"P\":\"1\",\"X\":\"3\",\"Y\":\"2\"}]", c.post("/FormulaServiceAction.do", "method", "getPositionService",
				"FC", "Q601", "AREA", "1", "CNAME", "Q601_0.AMOUNT >= 0").replaceAll("\\s", ""));
	}
}
