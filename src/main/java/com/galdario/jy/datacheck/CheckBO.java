package com.galdario.jy.datacheck;

import com.galdario.bsh.translate.GzTranslate;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.query.Query;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Comprehensive check (综合校验) of the persons a query selected: every rule of CheckInfo's tables
 * is run by the BeanShell formulas over the persons' rows (a mandatory rule, column 2, level
 * "M"; a further rule, column 5, at the level of column 4), and each row that fails one is kept
 * in BK_TB_CHECK_ERR under the check type TB "0" and the checking user's unit USERNID, where
 * FormEditDao.checkErrCondition / checkQzCondition read them.
 */
public class CheckBO {

	/** CheckInfo's rules per table. */
	static final Map<String, String[][]> RULES = new LinkedHashMap<String, String[][]>();
	static {
		// The LinkedHashMap keeps this order, so tables are checked and reported starting with
		// RS_A01.
		RULES.put("RS_A01", CheckInfo.RS_A01);
		RULES.put("RS_A02", CheckInfo.RS_A02);
		RULES.put("RS_A08", CheckInfo.RS_A08);
		RULES.put("RS_A29", CheckInfo.RS_A29);
		RULES.put("RS_A30", CheckInfo.RS_A30);
		RULES.put("RS_A36", CheckInfo.RS_A36);
		RULES.put("RS_A39", CheckInfo.RS_A39);
		RULES.put("RS_A01_USERPIC", CheckInfo.RS_A01_USERPIC);
	}

	/**
	 * With these empty defaults, every table and every level is checked, and bsub starts true.
	 */
	private String idss = "";
	private String nid = "";
	private String queryid = "";
	private String leftsql = "";
	private String wheresql = "";
	private String idtype = "";
	private boolean bsub = true;
	private PrintWriter out = null;
	private GzTranslate translate = new GzTranslate();

	/** The check type written to TB: "0" comprehensive check. */
	protected String checkType() {
		return "0";
	}

	/** SQL of the IDs of the persons to check: those of the query (leftsql, wheresql). */
	protected String personSql() {
		// Every "@" in wheresql is read as a space.
		return "select distinct RS_A01.ID from RS_A01 RS_A01 " + leftsql + " where " + wheresql.replace("@", " ");
	}

	/**
	 * Runs the rules of the tables named in idss (comma list, all tables when empty), only those
	 * of level idtype ("M" mandatory, "O" rationality) when it is given; true when no row failed.
	 */
	public boolean Check() throws Exception {
		// Earlier errors for this check type and unit are cleared first, so the table ends up
		// holding only this run's results.
		BaseBO.getInstance().getDatabase().executeQuery(query("delete from BK_TB_CHECK_ERR where TB = ? and USERNID = ?",
				new String[] { checkType(), nid }));
		String persons = personSql();
		boolean retv = true;
		for (Map.Entry<String, String[][]> table : RULES.entrySet()) {
			String tb = table.getKey();
			// idss is matched as whole comma-separated items, so "RS_A01" does not match
			// RS_A01_USERPIC.
			if (idss != null && !"".equals(idss) && !("," + idss + ",").contains("," + tb + ","))
				continue;
			// a subset's row also carries the person's RS_A01 values (A0107, A0160, A0134), and RS_A30's the current
			// RS_A29 record's (A2907), that its rules name; the subset's own columns come last and win
			String current = "RS_A30".equals(tb) ? " left join RS_A29 C on C.SID = T.SID and C.SYS001 = 1" : "";
			// T.* comes after A.*, so the subset's own ID and NID would win. The person's values
			// are therefore selected again as CHECK_ID and CHECK_NID.
			String sql = "RS_A01".equals(tb) ? "select RS_A01.*, RS_A01.ID CHECK_ID, RS_A01.NID CHECK_NID from RS_A01 where RS_A01.ID in (" + persons + ")"
					: "select A.*, " + ("".equals(current) ? "" : "C.*, ") + "T.*, A.ID CHECK_ID, A.NID CHECK_NID from " + tb + " T join RS_A01 A on A.ID = T.SID"
							+ current + " where T.SID in (" + persons + ")";
			Collection<DBRow> datas;
			try {
				datas = BaseBO.getInstance().output(sql);
			} catch (Exception e) {
				outPrintln(tb + "：" + e.getMessage());
				continue;
			}
			if (datas == null || datas.isEmpty())
				continue;
			outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;校验【" + tb + "】" + datas.size() + "条记录");
			for (String[] rule : table.getValue()) {
				// Every rule whose column 2 is not "O" gets the mandatory check, when idtype is
				// empty or "M".
				if (!"O".equals(rule[2]) && (idtype == null || "".equals(idtype) || "M".equals(idtype)))
					retv &= checkRule(tb, datas, rule, new ScriptInfo("M", rule), "M", rule[3] + "为空");
				// A rule with a further formula in column 5 runs when idtype is empty or equals
				// its level in column 4. Its message is column 3 followed by column 6.
				if (!"".equals(rule[5]) && (idtype == null || "".equals(idtype) || rule[4].equals(idtype)))
					retv &= checkRule(tb, datas, rule, new ScriptInfo("O", rule), rule[4], rule[3] + rule[6]);
			}
		}
		return retv;
	}

	/** Runs one rule over the rows; keeps each row whose result is false. */
	private boolean checkRule(String tb, Collection<DBRow> datas, String[] rule, ScriptInfo script, String level,
			String message) throws Exception {
		ArrayList<ScriptInfo> scripts = new ArrayList<ScriptInfo>();
		scripts.add(script);
		ArrayList<Object[]> results;
		try {
			// A formula that throws is treated like one that returns nothing: it is reported and
			// counted as passed.
			results = translate.batchExplain(scripts, datas);
		} catch (Exception e) {
			results = null;
		}
		if (results == null) {
			outPrintln("&nbsp;&nbsp;&nbsp;&nbsp;规则 " + script.getScript() + " 无法执行");
			return true;
		}
		// There is one value per row, in datas' iteration order. Only Boolean.FALSE is an error,
		// so null or non-boolean results pass.
		Object[] values = results.get(0);
		ArrayList<Query> errors = new ArrayList<Query>();
		int i = 0;
		for (DBRow row : datas) {
			if (Boolean.FALSE.equals(values[i++])) {
				errors.add(query("insert into BK_TB_CHECK_ERR (ID, TB, NID, USERNID, TP, TABLECODE, FIELDCODE, ERRMSG) values (?, ?, ?, ?, ?, ?, ?, ?)",
						new String[] { row.getStringValue("CHECK_ID"), checkType(), row.getStringValue("CHECK_NID"),
								nid, level, tb, rule[0], message }));
			}
		}
		if (errors.isEmpty())
			return true;
		// All of this rule's error rows are written in one executeQuery call.
		BaseBO.getInstance().getDatabase().executeQuery(errors.toArray(new Query[errors.size()]));
		outPrintlnErr("&nbsp;&nbsp;&nbsp;&nbsp;" + message + "：" + errors.size() + "条");
		return false;
	}

	private static Query query(String sql, String[] values) {
		Query q = new Query();
		q.setQueryText(sql);
		q.setValues(values);
		return q;
	}

	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException {
		return CalBo.initOutPut(response);
	}

	protected void outPrintln(String message) {
		// Without a writer, output is dropped and the checks run silently.
		if (out == null)
			return;
		out.println(message + "<br/>");
		out.flush();
	}

	protected void outPrintlnErr(String message) {
		if (out == null)
			return;
		out.println("<FONT  COLOR=\"#FF0066\">" + message + "</FONT><br/>");
		out.flush();
	}

	public void setIdss(String idss) {
		this.idss = idss;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	protected String getNid() {
		return nid;
	}

	public void setQueryid(String queryid) {
		this.queryid = queryid;
	}

	public void setLeftsql(String leftsql) {
		this.leftsql = leftsql;
	}

	public void setWheresql(String wheresql) {
		this.wheresql = wheresql;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public void setBsub(boolean bsub) {
		this.bsub = bsub;
	}

	protected boolean isBsub() {
		return bsub;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}
}
