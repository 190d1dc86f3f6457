package com.galdario.sal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.galdario.test.WebTestHelper;

/**
 * Salary tests: runs a job's action as the browser does and removes what the salary jobs made (their rows, the data
 * tables BK_SAL_CHANG_x / BK_SAL_CY_x and the indicator/view rows registered for them). Reading back: WebTestHelper.value.
 */
public final class SalDb {
	private SalDb() {
	}

	/** POSTs method and the name/value pairs to the action, as the logged-in administrator. */
	public static String call(String action, String method, String... params) throws Exception {
		// method goes first, followed by the name/value pairs as given.
		String[] p = new String[params.length + 2];
		p[0] = "method";
		p[1] = method;
		System.arraycopy(params, 0, p, 2, params.length);
		return WebTestHelper.post("/" + action + ".do", p).trim();
	}

	/** The value of key:"..." in an answer. */
	public static String field(String json, String key) {
		// The key is put into the pattern as it stands; (?s) lets the match span lines; greedy
		// matching takes the last occurrence; a missing key returns the whole answer. For example,
		// field("{success:true,tmpid:\"T1\"}", "tmpid") gives T1.
		return json.replaceAll("(?s).*" + key + ":\"([^\"]*)\".*", "$1");
	}

	/** Names of the columns of a table, upper case. */
	public static List<String> columns(String table) throws Exception {
		Connection con = WebTestHelper.connect();
		try {
			// where 1=2 returns no rows, only the column metadata.
			ResultSet rs = con.createStatement().executeQuery("select * from " + table + " where 1=2");
			List<String> l = new ArrayList<String>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				l.add(rs.getMetaData().getColumnName(i).toUpperCase());
			return l;
		} finally {
			con.close();
		}
	}

	/**
	 * Drops the data tables the salary jobs made and empties the salary tables, keeping the fixed
	 * tables whose names share the prefixes.
	 */
	public static void clean() throws Exception {
		// The underscores are escaped because _ matches any character in LIKE; only the current
		// schema is searched.
		for (String[] row : WebTestHelper.rows("select table_name from information_schema.tables where table_schema = database()"
				+ " and (table_name like 'bk\\_sal\\_chang\\_%' or table_name like 'bk\\_sal\\_cy\\_%')")) {
			String u = row[0].toUpperCase();
			if (!u.equals("BK_SAL_CHANG_EMP") && !u.matches("BK_SAL_CY_(TYPE|TYPE_VAL|APPLY|ITEMS|ITEMS_VAR|F)"))
				WebTestHelper.exec("drop table " + row[0]);
		}
		for (String t : new String[] { "BK_SAL_STD", "BK_SAL_STD_H_SEL", "BK_SAL_STD_V_SEL", "BK_SAL_STD_VAL", "JS_SAL_CHANGE",
				"BK_SAL_TMP", "BK_SAL_TMP_FILTER", "BK_SAL_TMP_VAR", "BK_SAL_TMP_F", "BK_SAL_TMP_STD", "BK_SAL_TMP_INDEX", "BK_SAL_CY",
				"BK_SAL_CY_APPLY", "BK_SAL_CY_ITEMS", "BK_SAL_CY_ITEMS_VAR", "BK_SAL_CY_F", "BK_SAL_OFFER", "BK_SAL_CHANG",
				"BK_SAL_CHANG_EMP", "RS_ABK03" })
			WebTestHelper.exec("delete from " + t);
		// Must run before TARGET_MANAGE is emptied, because the subquery reads its codes.
		WebTestHelper.exec("delete from TARGETMENT_MANAGE where FCODE in (select CODE from TARGET_MANAGE where CODE like 'BK\\_SAL\\_%')");
		WebTestHelper.exec("delete from TARGET_MANAGE where CODE like 'BK\\_SAL\\_%'");
		for (String t : new String[] { "TARGET_VIEW", "TARGETMENT_VIEW_MANAGE", "TARGETMENT_SERACH_MANAGE", "TARGETMENT_SEARCH_CONSTOM" })
			WebTestHelper.exec("delete from " + t + " where VCODE like 'VIEW\\_SAL%'");
	}
}
