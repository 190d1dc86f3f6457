/*
 * Builds and runs a SQL query that returns the distinct keys, plus the name columns listed in
 * TARGET_RELATION, of the rows of a main table (maincode) that match a stored condition. The
 * caller first sets maincode, sql and its readable twin sqltext, outsql, presql, pos, the relation
 * list tr and the sub-table map hisSub, and a UserSession when maincode is RS_A01. getCalSqlIMP
 * then asks getFrom for the FROM clause. getFrom finds the tables named in the condition, adds
 * joins through convertPK, and appends sub-table and unit-type filters to sql and sqltext before
 * the WHERE clause is assembled. Calc filters and runs that query, filling ids, names and
 * resultsize; getColist re-runs the stored query.
 */
package com.galdario.cxhm.bean;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.passport.UserSession;
import com.galdario.tjfx.cal.TjCellCalException;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class CxhmSerie implements Serializable, Cloneable {

	/**
	 * Static switch shared by every instance; while true, the built SQL, the display text and the
	 * result count go to the debug log.
	 */
	private static boolean bdebug = true;
	private static Logger logger = Logger.getLogger(CxhmSerie.class);
	/**
	 * Key column used in the select list, in the presql IN filter and in the TARGET_RELATION
	 * lookup of getPname.
	 */
	private String idcode="ID";
	/**
	 * Both are filled only by getCalSqlIMP: calSql selects keys alone, calidnameSql also selects
	 * the name columns.
	 */
	private String calSql = null;
	private String calidnameSql = null;
	/**
	 * Passed with each query to SqlUtil.changeTableName just before BaseBO runs it.
	 */
	private String revisions = "";

	public UserSession getUsession() {
		return usession;
	}

	public void setUsession(UserSession usession) {
		this.usession = usession;
	}

	private UserSession usession;

	/**
	 * The FROM part must be built first: getFrom appends sub-table and unit-type conditions to sql
	 * and sqltext, and the WHERE clause below reads the updated sql. It also sets calSql and
	 * calidnameSql, and through getPname it sets pnames.
	 */
	public String getCalSqlIMP() {
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append(" from ");
		sqlbuf.append(getFrom());
		// pos 0 also applies outsql, and for RS_A01 the user's data-privilege filter; any other
		// pos uses only sql and presql.
		if (getPos() == 0) {
			boolean haspre = false;
			// haspre records whether WHERE was already written, so the privilege filter joins with
			// " and " rather than opening a second WHERE.
			if (isNotBlank(sql) || isNotBlank(outsql)) {
				haspre = true;
				sqlbuf.append(" where ");
				sqlbuf.append(getAP(sql));
				sqlbuf.append(isNotBlank(sql) && isNotBlank(outsql) ? " and "
						: "");
				sqlbuf.append(getAP(outsql));
				// Concatenating sql and outsql tests whether either part wrote a condition, so
				// presql is joined with " and " only after a condition.
				sqlbuf.append(isNotBlank(sql + outsql) && isNotBlank(getPresql()) ? " and "
						: "");
				sqlbuf.append(getIDInAP(getPresql()));
			}

			// The login user's privilege condition for maincode; an empty string adds nothing.
			if (maincode.equalsIgnoreCase("RS_A01")) {// 数据的权限限制条件
				String prinsql = usession.getLoginUser().getDataPriByMC(
						maincode);
				if (!"".equals(prinsql)) {
					sqlbuf.append(haspre ? " and " : " where ");
					sqlbuf.append(getAP(prinsql));
				}
			}

		} else {
			// WHERE is written only when sql or presql is non-blank; getAP and getIDInAP return an
			// empty string for blank input, so nothing dangles.
			if (isNotBlank(sql) || isNotBlank(getPresql())) {
				sqlbuf.append(" where ");
			}
			sqlbuf.append(getAP(sql));
			sqlbuf.append(isNotBlank(sql) && isNotBlank(getPresql()) ? " and "
					: "");
			sqlbuf.append(getIDInAP(getPresql()));
		}

		if (bdebug) {
			logger.debug("CAL SQL:" + sqlbuf.toString());
		}
		if (bdebug) {
			logger.debug("CAL SHOW:" + sqltext);
		}

		// Both statements share the same FROM/WHERE tail and differ only in the select list.
		calSql = getIDFileds() + sqlbuf.toString();
		calidnameSql = getIDNameFileds() + sqlbuf.toString();
		return calidnameSql;
	}

	/**
	 * Wraps a subquery as an IN filter on the key column; null gives "", and whitespace alone is
	 * returned unwrapped. Example: maincode RS_A01 and s "select ID from X" give " RS_A01.ID in
	 * (select ID from X)".
	 */
	private String getIDInAP(String s) {
		StringBuffer sb = new StringBuffer();
		if (s == null) {
			return sb.toString();
		}
		if (s.trim().length() > 0) {
			sb.append(" " + maincode + "." + idcode + " in (");
		}
		sb.append(s);
		if (s.trim().length() > 0) {
			sb.append(")");
		}
		return sb.toString();
	}

	public String getIDFileds() {
		return "select distinct " + maincode+"."+idcode;
	}

	/**
	 * getPname returns text that starts with a comma, so the columns follow the key. With two
	 * PNAME rows N1 and N2 for RS_A01 the result is "select distinct RS_A01.ID
	 * ,RS_A01.N1,RS_A01.N2".
	 */
	public String getIDNameFileds() {
		return "select distinct " + maincode+"."+idcode+" "+getPname(maincode);
	}
	
	/**
	 * Main codes other than RS_A01, RS_B01, RS_K01 and RS_G01 get only the bare table name, with
	 * no joins.
	 */
	public StringBuffer getFrom() {

		StringBuffer tables = new StringBuffer();
		// outsql is scanned for table names only when pos is 0, matching the WHERE clause that
		// getCalSqlIMP builds.
		Collection<String> cl = getFormulaTable(sql
				+ " "
				+ (getPos() == 0 ? outsql : ""));
		tables.append(maincode);

		if ("RS_A01".equalsIgnoreCase(maincode)) {
			getFromRS_A01(tables, cl);
		}
		else if ("RS_B01".equalsIgnoreCase(maincode)) {
			getFromRS_B01(tables, cl);
		} else if ("RS_K01".equalsIgnoreCase(maincode)) {
			getFromRS_K01(tables, cl);
		}
		else if ("RS_G01".equalsIgnoreCase(maincode)) {
			getFromRS_G01(tables, cl);
		}

		return tables;
	}

	/**
	 * Joins the unit table, adds a type filter when nmtype was UN or UM, joins every other
	 * referenced table to RS_B01 and adds a status filter for each sub-table in hisSub. Each
	 * filter goes to both sql and sqltext.
	 */
	public void getFromRS_B01(StringBuffer tables, Collection<String> cl) {
		// 加入机构信息表
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");

		// 加入单位部门限制
		if (U_NM_TYPE.equalsIgnoreCase("UN")) {
			String of = "RS_UNMK.TYPE='UN'";
			String ofshow = "RS_UNMK.类型='单位'";
			// Appends with " and " only when sql already holds text. sqltext receives the same
			// condition in readable form, joined by its own connector.
			sql = (isNotBlank(sql) ? sql : "")
					+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
					+ getAP(of);
			sqltext = (isNotBlank(sqltext) ? sqltext : "")
					+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
							: "") + getAP(ofshow);
		} else if (U_NM_TYPE.equalsIgnoreCase("UM")) {
			String of = "RS_UNMK.TYPE='UM'";
			String ofshow = "RS_UNMK.类型='部门'";
			sql = (isNotBlank(sql) ? sql : "")
					+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
					+ getAP(of);
			sqltext = (isNotBlank(sqltext) ? sqltext : "")
					+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
							: "") + getAP(ofshow);
		}

		// 加入公式所用到的表
		int i = 0;
		// Tables are joined before any filter is added. Tables that convertPK cannot relate get no
		// join.
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			if ("RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, maincode, tablename);
		}
		// 子集的限制条件
		i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			// 子集执行状态的限制条件
			if ("RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			// hisSub keys decide which tables are sub-tables. JGlobals.getOfSql supplies their
			// status filter.
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = "" + tablename + ".状态='当前'";
				sql = (isNotBlank(sql) ? sql : "")
						+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
				sqltext = (isNotBlank(sqltext) ? sqltext : "")
						+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
								: "") + getAP(ofshow);
			}
			i++;
		}
	}

	/**
	 * Same steps as getFromRS_B01, except that the unit-type filter is always the position type
	 * and does not depend on nmtype.
	 */
	public void getFromRS_K01(StringBuffer tables, Collection<String> cl) {
		// 加入机构信息表
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");

		// 加入职位类型限制
		{
			String of = "RS_UNMK.TYPE='@K'";
			String ofshow = "RS_UNMK.类型='职位'";
			sql = (isNotBlank(sql) ? sql : "")
					+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
					+ getAP(of);
			sqltext = (isNotBlank(sqltext) ? sqltext : "")
					+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
							: "") + getAP(ofshow);
		}

		// 加入公式所用到的表
		int i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			if ("RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, maincode, tablename);
		}
		// 子集的限制条件
		i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			// 子集执行状态的限制条件
			if ("RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = "" + tablename + ".状态='当前'";
				sql = (isNotBlank(sql) ? sql : "")
						+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
				sqltext = (isNotBlank(sqltext) ? sqltext : "")
						+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
								: "") + getAP(ofshow);
			}
			i++;
		}
	}

	
	/**
	 * Same steps as getFromRS_K01 but over RS_UNMKG, with no unit-type filter.
	 */
	public void getFromRS_G01(StringBuffer tables, Collection<String> cl) {
		// 加入机构信息表
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");

		// 加入公式所用到的表
		int i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			if ("RS_UNMKG".equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, maincode, tablename);
		}
		// 子集的限制条件
		i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			// 子集执行状态的限制条件
			if ("RS_UNMKG".equalsIgnoreCase(tablename))
				continue;
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = "" + tablename + ".状态='当前'";
				sql = (isNotBlank(sql) ? sql : "")
						+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
				sqltext = (isNotBlank(sqltext) ? sqltext : "")
						+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
								: "") + getAP(ofshow);
			}
			i++;
		}
	}

	/**
	 * Person records reach related records through the NID, MID, KID and GID columns. Any
	 * referenced table whose name starts with RS_B, RS_M, RS_K or RS_G pulls in that family's base
	 * table once, and the bb/bm/bk/bg flags stop repeats.
	 */
	public void getFromRS_A01(StringBuffer tables, Collection<String> cl) {
		// 是否是B01,M01,K01,G01表公式
		boolean bb = false;
		boolean bm = false;
		boolean bk = false;
		boolean bg = false;

		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			// A B-family table joins RS_B01 and RS_UNMK on NID together. That is why RS_UNMK is
			// added separately below only when bb stayed false.
			if (tablename.startsWith("RS_B") && !bb) {
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb = true;
			}
			if (tablename.startsWith("RS_M") && !bm) {
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
				bm = true;
			}
			if (tablename.startsWith("RS_K") && !bk) {
				tables.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
				bk = true;
			}
			if (tablename.startsWith("RS_G") && !bg) {
				tables.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
				bg = true;
			}
		}

		// 机构表总是要关联
		if (!bb) {
			// RS_UNMK and RS_UNMK_M are joined in every case, by this step or by the loop above.
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		if (!bm) {
			tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}

		// 加入公式所用到的表
		int i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			// 排除在以上已经处理G B M K，UNMK表
			if ("RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename))
				continue;
			// Joins a family table to its family's base table rather than to RS_A01. Example:
			// RS_B02 is related through RS_B01.
			if (tablename.startsWith("RS_B")) {
				convertPK(tables, "RS_B01", tablename);
			} else if (tablename.startsWith("RS_M")) {
				convertPK(tables, "RS_M01", tablename);
			} else if (tablename.startsWith("RS_K")) {
				convertPK(tables, "RS_K01", tablename);
			} else if (tablename.startsWith("RS_G")) {
				convertPK(tables, "RS_G01", tablename);
			} else {
				convertPK(tables, maincode, tablename);
			}
		}

		// 子集的限制条件
		i = 0;
		// RS_A01_USERPIC is skipped here but still joined above, so it gets a join and no status
		// filter.
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			// 排除在以上已经处理G B M K，UNMK表
			if ("RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
					|| "RS_A01_USERPIC".equalsIgnoreCase(tablename))
				continue;
			// 子集执行状态的限制条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = "" + tablename + ".状态='当前'";
				sql = (isNotBlank(sql) ? sql : "")
						+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
				sqltext = (isNotBlank(sqltext) ? sqltext : "")
						+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
								: "") + getAP(ofshow);
			}
			i++;
		}

	}

	/**
	 * Simpler variant: every referenced table joins maincode directly. Every referenced table
	 * found in hisSub gets a status filter, including maincode itself.
	 */
	public StringBuffer getFromOld() {
		StringBuffer tables = new StringBuffer();
		Collection<String> cl = getFormulaTable(sql
				+ " "
				+ (getPos() == 0 ? outsql : ""));
		tables.append(maincode);
		// 加入公式所用到的表
		int i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			if (maincode.equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, maincode, tablename);
			i++;
		}

		// 子集的限制条件
		i = 0;
		for (Iterator iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = (String) iterator.next();
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfSql(tablename);
				String ofshow = "" + tablename + ".状态='当前'";
				sql = (isNotBlank(sql) ? sql : "")
						+ (isNotBlank(sql) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
				sqltext = (isNotBlank(sqltext) ? sqltext : "")
						+ (isNotBlank(sqltext) && isNotBlank(ofshow) ? " 并且 "
								: "") + getAP(ofshow);
			}
			i++;
		}
		return tables;
	}

	/**
	 * Puts non-blank text in parentheses so that " and " joins keep their precedence. s must not
	 * be null, because trim is called on it.
	 */
	private String getAP(String s) {
		StringBuffer sb = new StringBuffer();
		if (s.trim().length() > 0) {
			sb.append("(");
		}
		sb.append(s);
		if (s.trim().length() > 0) {
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Appends " left join stb on mtb.X=stb.Y" using the first relation whose parent is mtb and
	 * whose child is stb. Failing that, it uses a reversed match with the index columns swapped,
	 * and with no match at all it appends nothing.
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb) {
		TargetRelation tr = null;
		boolean isP = false;
		for (TargetRelation tarela : getTr()) {
			// The parent code is compared ignoring case and the child code exactly. A forward
			// match wins at once and ends the loop.
			if (tarela.getPtcode().equalsIgnoreCase(mtb)
					&& tarela.getTcode().equals(stb)) {
				tr = tarela;
				isP = false;
				break;
			} else if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb)
					|| tarela.getTcode().equals(stb))) {
				tr = tarela;
				isP = true;
			}
		}
		// A table with no relation is left out of the FROM clause, so a condition that names it
		// would fail when the query runs.
		if (tr == null) {
			return;
		}
		// Example: a relation with parent RS_A01, child RS_A02, pindex P and cindex C gives " left
		// join RS_A02 on RS_A01.P=RS_A02.C" for (RS_A01, RS_A02). For (RS_A02, RS_A01) it gives "
		// left join RS_A01 on RS_A02.C=RS_A01.P".
		tables.append(" left join ");
		tables.append(stb);
		tables.append(" on ");
		tables.append(mtb);
		tables.append(".");
		tables.append(isP == false ? tr.getPindex() : tr.getCindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append(isP == false ? tr.getCindex() : tr.getPindex());
	}

	/**
	 * The lookup upper-cases the name, so hisSub keys must be upper case, and hisSub must be set
	 * before any getFrom call.
	 */
	public boolean IsSubTab(String tablename) {
		String fcode = getHisSub().get(tablename.toUpperCase());
		return fcode != null;
	}

	public Hashtable<String, String> getHisSub() {
		return hisSub;
	}

	public boolean isNotBlank(String s) {
		if (s == null) {
			return false;
		}
		if (s.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Collects the distinct text before the dot in every "name.name" pair, each part starting with
	 * a letter. Example: "RS_A01.XM='x' and RS_B01.DWMC='y'" gives {RS_A01, RS_B01}. The order of
	 * the Hashtable key set is not defined.
	 */
	@SuppressWarnings("unchecked")
	private static Set getFormulaTable(String formula) {
		java.util.Hashtable tables = new java.util.Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern p;// 正规表达式
		Matcher m;// 正规表达式
		p = Pattern.compile(regexp);// 根据正则表达式解析字符串
		m = p.matcher(formula);
		while (m.find()) {
			String v = m.group();
			String[] code = v.split("\\.");
			// Using the prefix as the key removes duplicates when one table is referenced several
			// times.
			tables.put(code[0], v);
		}
		return tables.keySet();
	}

	/**
	 * Table relations that convertPK searches; each gives parent/child codes and the column pair
	 * used in the join.
	 */
	private ArrayList<TargetRelation> tr;

	/**
	 * Chooses which WHERE branch getCalSqlIMP uses and whether outsql is scanned for tables.
	 */
	private int pos = 0;
	private String maincode;
	/**
	 * Normalised form of nmtype set by setNmtype: "UN", "UM" or "".
	 */
	private String U_NM_TYPE = "";

	/**
	 * UN:单位, UM:部门, 其他:全部.
	 */
	private String nmtype;

	private String cxtype;
	/**
	 * SQL condition; getFrom appends filters to it on each call.
	 */
	private String sql = "";
	/**
	 * Readable twin of sql, extended in step with it using Chinese field names and connectors.
	 */
	private String sqltext = "";
	/**
	 * Subquery of keys; getIDInAP applies it as an IN filter.
	 */
	private String presql;
	private String outsql = "";
	private long resultsize;

	public String getMaincode() {
		return maincode;
	}

	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public String getCxtype() {
		return cxtype;
	}

	public void setCxtype(String cxtype) {
		this.cxtype = cxtype;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqltext() {
		return sqltext;
	}

	public void setSqltext(String sqltext) {
		this.sqltext = sqltext;
	}

	/**
	 * Serialises the bean's properties with json-lib.
	 */
	@Override
	public String toString() {
		return JSONObject.fromObject(this).toString();
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getPresql() {
		return presql;
	}

	public void setPresql(String presql) {
		this.presql = presql;
	}

	public ArrayList<TargetRelation> getTr() {
		return tr;
	}

	public void setTr(ArrayList<TargetRelation> tr) {
		this.tr = tr;
	}

	public void setHisSub(Hashtable<String, String> hisSub) {
		this.hisSub = hisSub;
	}
 
	private Hashtable<String, String> hisSub;

	public void setCalSql(String calSql) {
		this.calSql = calSql;
	}

	public String getOutsql() {
		return outsql;
	}

	public void setOutsql(String outsql) {
		this.outsql = outsql;
	}

	/**
	 * Calls getCalSqlIMP only for its side effect of refreshing calSql, then runs that key-only
	 * query through the filter. EvalError and NotDefinedError are both re-thrown as
	 * TjCellCalException with the same message.
	 */
	public String getCalIDSql() throws TjCellCalException {
		// 里面是有日志的
		getCalSqlIMP();
		String _sql;
		_sql = calSql;
		try {
			_sql = SqlUtil.toFilterSql(_sql);
			return _sql;
		} catch (EvalError e1) {
			throw new TjCellCalException(e1.getMessage());
		} catch (NotDefinedError e1) {
			throw new TjCellCalException(e1.getMessage());
		}
	}

	private String idnameSql = "";
	private String[] ids = null;
	private String[] names = null;

	/**
	 * Runs the query with the key and name columns and stores the rows in parallel arrays: ids[i]
	 * and names[i] come from the same row.
	 */
	public boolean Calc() throws TjCellCalException {
		// 里面是有日志的
		String _sql = getCalSqlIMP();
		try {
			_sql = SqlUtil.toFilterSql(_sql);
		} catch (EvalError e1) {
			throw new TjCellCalException(e1.getMessage());
		} catch (NotDefinedError e1) {
			throw new TjCellCalException(e1.getMessage());
		}
		// Kept so that getColist can run the same filtered statement again.
		idnameSql = _sql;
		Collection<DBRow> colist = null;

		colist = BaseBO.getInstance().output(SqlUtil.changeTableName(_sql, revisions));

		// colist.size() gives the array lengths below.
		resultsize = colist == null ? 0 : colist.size();
		ids = new String[colist.size()];
		names = new String[colist.size()];

		// pnames was refilled by getPname during getCalSqlIMP above, so this step must follow it.
		// Only the first name column is copied into names.
		String[] pn = getPnames().split(",");

		int i = 0;
		for (DBRow tja : colist) {
			ids[i] = tja.getStringValue("ID");
			names[i] = tja.getStringValue(pn[0]);
			i++;
		}

		if (bdebug) {
			logger.debug("CAL RESULTSIZE:" + resultsize);
		}

		return true;
	}
	
	/**
	 * Returns nothing useful until Calc has set idnameSql, which starts as "".
	 */
	public Collection<DBRow> getColist() {
		Collection<DBRow> colist = null;
		colist = BaseBO.getInstance().output(SqlUtil.changeTableName(idnameSql,revisions));
		return colist;
	}

	private String pnames = "";

	/**
	 * mtb only guards against null; the query uses maincode and idcode. pnames is cleared first so
	 * that it matches only this lookup.
	 */
	public String getPname(String mtb) {
		if (mtb == null) {
			return "";
		}
		this.pnames = "";

		Collection<DBRow> c = BaseBO
				.getInstance()
				.output("select distinct t.ptcode,t.pname from TARGET_RELATION t where t.ptcode='"
						+ maincode.toUpperCase()+"' and t.pindex='"+idcode+"' group by t.ptcode,t.pname");
		StringBuffer v = new StringBuffer();
		int i = 0;
		// Each row adds ",PTCODE.PNAME" to the returned select-list text and its bare PNAME to
		// pnames, with commas placed between names only.
		for (DBRow row : c) {
			String ptcode = row.getStringValue("PTCODE");
			String pindex = row.getStringValue("PNAME");
			v.append("," + ptcode + "." + pindex);
			this.pnames += (i == 0 ? "" : ",") + pindex;
			i++;
		}
		return v.toString();
	}
	
	public String getCalSql() {
		return calSql;
	}

	public long getResultsize() {
		return resultsize;
	}

	public void setResultsize(long resultsize) {
		this.resultsize = resultsize;
	}

	public String getIdcode() {
		return idcode;
	}

	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}

	public String getCalidnameSql() {
		return calidnameSql;
	}

	public void setCalidnameSql(String calidnameSql) {
		this.calidnameSql = calidnameSql;
	}

	public String getPnames() {
		return pnames;
	}

	public void setPnames(String pnames) {
		this.pnames = pnames;
	}

	public String getNmtype() {
		return nmtype;
	}

	/**
	 * Any value other than UN or UM, including null, clears U_NM_TYPE, so getFromRS_B01 adds no
	 * unit-type filter.
	 */
	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
		if ("UN".equalsIgnoreCase(nmtype))
			U_NM_TYPE = "UN";
		else if ("UM".equalsIgnoreCase(nmtype))
			U_NM_TYPE = "UM";
		else
			U_NM_TYPE = "";
	}

	public String[] getIds() {
		return ids;
	}

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public String getRevisions() {
		return revisions;
	}

	public void setRevisions(String revisions) {
		this.revisions = revisions;
	}

}
