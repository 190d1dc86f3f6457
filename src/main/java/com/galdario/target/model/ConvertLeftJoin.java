/*
 * Builds SQL left-join clauses and an extra where condition for queries whose main table is one of
 * four codes. ConvertSql2LeftJoin first scans the SQL for table.column references to find the
 * other tables it uses. It then dispatches to a per-main-table builder, which appends joins to one
 * buffer and sub-table conditions to another. convertPK picks join columns from a TargetRelation
 * list that is loaded once and cached on the instance.
 */
package com.galdario.target.model;

import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.util.NrpUtils;
import com.altedor.software.tool.JGlobals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ConvertLeftJoin {

	/**
	 * Loaded on the first ConvertSql2LeftJoin call and reused afterwards. convertPK iterates it,
	 * so the public getFromRS_* methods need it loaded before they are called directly.
	 */
	private ArrayList<TargetRelation> tr;

	public ConvertLeftJoin() {

	}

	/**
	 * 生成左节点表的 left join 表达式和左节点表的where 条件
	 * 
	 * @param maincode
	 * @param sql
	 * @param tables
	 * @param leftjoin
	 * @param DBINDEX
	 * @return s[0]：leftjoin s[1]: 条件
	 */
	public String[] ConvertSql2LeftJoin(String maincode, String sql,
			String tables, String leftjoin, String DBINDEX) {

		// s[0] holds the join text and s[1] the extra condition.
		String[] s = new String[2];
		// For any other main code, the given leftjoin is returned unchanged with an empty
		// condition.
		if (!("RS_A01".equalsIgnoreCase(maincode)
				|| "RS_B01".equalsIgnoreCase(maincode)
				|| "RS_K01".equalsIgnoreCase(maincode) || "RS_G01"
				.equalsIgnoreCase(maincode))) {
			s[0] = leftjoin.toString();
			s[1] = "";
			return s;
		}
		if (tr == null) {
			tr = NrpUtils.getRelation();
		}
		long l = System.currentTimeMillis();
		QueryDAO qdao = new QueryDAO();
		// The table list is replaced by what QueryDAO returns for maincode before the SQL is
		// scanned.
		tables = qdao.getTables(maincode, tables);
		Collection<String> cl = getSqlTable(maincode, sql, tables); //判断查询语句中存在的表名
		StringBuffer leftjontables = new StringBuffer();
		StringBuffer appendsql = new StringBuffer();
		if ("RS_A01".equalsIgnoreCase(maincode))
			getFromRS_A01(maincode, leftjontables, cl, appendsql);
		else if ("RS_B01".equalsIgnoreCase(maincode))
			getFromRS_B01(maincode, leftjontables, cl, appendsql);
		else if ("RS_K01".equalsIgnoreCase(maincode))
			getFromRS_K01(maincode, leftjontables, cl, appendsql);
		else if ("RS_G01".equalsIgnoreCase(maincode))
			getFromRS_G01(maincode, leftjontables, cl, appendsql);
		// 返回变量固定为2个，leftjon和 and 条件
		s[0] = leftjontables.toString();
		String _v = appendsql.toString();
		// The " and " prefix is added only when a condition exists, so s[1] can be appended to an
		// existing where clause.
		if (!StringUtils.isBlank(_v.trim())) {
			_v = " and " + _v;
		}
		s[1] = _v;

		return s;
	}

	/**
	 * 返回查询语句中出现的非主表的表名
	 * 
	 * @param maincode
	 *            主表编码
	 * @param sql
	 *            传入的sql语句
	 * @param tables
	 * @return
	 */
	private Set getSqlTable(String maincode, String sql, String tables) {
		Hashtable<String, String> maybetables = new Hashtable<String, String>();

		// Matches word.word tokens whose two parts each start with a letter, such as RS_A02.NAME.
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(sql);
		String up_tables = tables.toUpperCase();
		while (m.find()) {
			StringBuffer sbf = new StringBuffer();
			String v = m.group();
			String code[] = v.split("\\.");
			// The prefix is matched as written against the upper-cased list with indexOf. As a
			// result, only upper-case prefixes are found, and a prefix that appears inside a
			// longer name also matches. For example, "RS_A02.NAME='x' and RS_A01.ID=1" with main
			// RS_A01 yields {RS_A02}.
			if (!maincode.equalsIgnoreCase(code[0])
					&& up_tables.indexOf(code[0]) != -1)
				maybetables.put(code[0], v);
		}

		// The Hashtable removes duplicates; its key order, which is unspecified, decides the order
		// of the later joins.
		return maybetables.keySet();
	}

	/**
	 * @param filtertype
	 * @param tables
	 * @param cl
	 * @param appendsql
	 */
	public void getFromRS_A01(String filtertype, StringBuffer tables,
			Collection<String> cl, StringBuffer appendsql) {

		// Each flag makes sure a table family is joined only once. RS_B tables link through NID,
		// RS_M through MID, RS_K through KID and RS_G through GID.
		boolean bb = false, bm = false, bk = false, bg = false;
		for (Iterator<String> iterator = cl.iterator(); iterator.hasNext();) {
			String tablename = iterator.next();
			if (tablename.startsWith("RS_B") && !bb) {
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables
						.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb = true;
			}
			if (tablename.startsWith("RS_M") && !bm) {
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables
						.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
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
		// RS_UNMK is joined either way: here when no RS_B table was found, otherwise inside the
		// loop.
		if (!bb) {
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		// The second pass joins each remaining table to the head table of its family, or to the
		// main table. Tables joined by the first loop are skipped.
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename))
				continue;
			if (tablename.startsWith("RS_B"))
				convertPK(tables, "RS_B01", tablename);
			else if (tablename.startsWith("RS_M"))
				convertPK(tables, "RS_M01", tablename);
			else if (tablename.startsWith("RS_K"))
				convertPK(tables, "RS_K01", tablename);
			else if (tablename.startsWith("RS_G"))
				convertPK(tables, "RS_G01", tablename);
			else
				convertPK(tables, filtertype, tablename);

		}
		int i = 0, pk = 0;
		// The third pass builds the condition. Each sub-table adds "(of)", joined with " and ",
		// and pk counts how many were added. RS_A01_USERPIC is joined above but gets no condition.
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
					|| "RS_A01_USERPIC".equalsIgnoreCase(tablename))
				continue;

			// 判断是否是子表，如果是子表需要增加子表条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				if (pk > 0) {
					appendsql.append(" and ");
				}
				appendsql.append(" (");
				appendsql.append(of);
				appendsql.append(") ");
				pk++;
			}

		}

	}

	/**
	 * 判断是否为子表
	 * 
	 * @param tablename
	 * @return
	 */
	public boolean IsSubTab(String tablename) {
		// The name is upper-cased before lookup, and any mapped value counts as a sub-table.
		Hashtable subtables = NrpUtils.getSubTables();
		String fcode = (String) subtables.get(tablename.toUpperCase());
		return fcode != null;
	}

	/**
	 * 获得主子表的连接条件
	 * 
	 * @param tables
	 * @param mtb
	 * @param stb
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb) {
		// The local tr shadows the cached relation list.
		TargetRelation tr = null;
		boolean isP = false;
		for (TargetRelation tarela : this.tr) {
			// An exact forward match, with the parent equal to mtb ignoring case and the child
			// equal to stb, wins at once and joins mtb.Pindex = stb.Cindex.
			if (tarela.getPtcode().equalsIgnoreCase(mtb)
					&& tarela.getTcode().equals(stb)) {
				tr = tarela;
				isP = false;
				break;
			} else if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb)
					|| tarela.getTcode().equals(stb))) {// 反列
				tr = tarela;
				isP = true;
			}
		}
		// With no matching relation nothing is appended, and stb is left unjoined.
		if (tr == null) {
			return;
		}
		// For example, Ptcode RS_B01, Tcode RS_B05, Pindex ID and Cindex SID give " left join
		// RS_B05 on RS_B01.ID=RS_B05.SID".
		tables.append(" left join ");
		tables.append(stb);
		tables.append(" on ");
		tables.append(mtb);
		tables.append(".");
		tables
				.append(!isP ? tr.getPindex() : tr.getCindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append(!isP ? tr.getCindex() : tr
				.getPindex());
	}

	public void getFromRS_B01(String filtertype, StringBuffer tables,
			Collection<String> cl, StringBuffer appendsql) {
		// RS_UNMK is always joined on RS_B01.SID. The other tables are joined to RS_B01 whatever
		// filtertype holds.
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, "RS_B01", tablename);
		}
		int i = 0, pk = 0;
		for (String tablename : cl) {
			if ("RS_B01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename))
				continue;
			// 判断是否是子表，如果是子表需要增加子表条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				if (pk > 0) {
					appendsql.append(" and ");
				}
				appendsql.append(" (");
				appendsql.append(of);
				appendsql.append(") ");
				pk++;
			}

		}

	}

	public void getFromRS_K01(String filtertype, StringBuffer tables,
			Collection<String> cl, StringBuffer appendsql) {

		// Same pattern as the RS_B01 builder, but the other tables are joined to filtertype.
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");

		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename))
				continue;

			convertPK(tables, filtertype, tablename);

		}
		int i = 0, pk = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename))
				continue;

			// 判断是否是子表，如果是子表需要增加子表条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				if (pk > 0) {
					appendsql.append(" and ");
				}
				appendsql.append(" (");
				appendsql.append(of);
				appendsql.append(") ");
				pk++;
			}

		}

	}

	public void getFromRS_G01(String filtertype, StringBuffer tables,
			Collection<String> cl, StringBuffer appendsql) {

		// This main table links to RS_UNMKG rather than RS_UNMK; RS_UNMKG is skipped in both
		// passes below.
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");

		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_UNMKG".equalsIgnoreCase(tablename))
				continue;
			convertPK(tables, filtertype, tablename);
		}
		int i = 0, pk = 0;
		for (String tablename : cl) {
			if (filtertype.equalsIgnoreCase(tablename)
					|| "RS_UNMKG".equalsIgnoreCase(tablename))
				continue;

			// 判断是否是子表，如果是子表需要增加子表条件
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				if (pk > 0) {
					appendsql.append(" and ");
				}
				appendsql.append(" (");
				appendsql.append(of);
				appendsql.append(") ");
				pk++;
			}

		}

	}
}
