/*
 * Builds a SQL select over a main table and the tables its columns, sort keys and extra conditions
 * refer to, then loads result rows through BaseBO. setRhc or reInit reads the main and unit codes
 * from the ResultHmc and builds the select list, the order-by list and the FROM clause with its
 * joins and extra where parts, storing each in a field. getCalSqlIMP joins those fields into the
 * sql field, which listResultSort pages through and getSize counts. listResultNoSort puts the rows
 * for a given ID array in place of a placeholder and returns them in that array's order, while
 * moveRow and removeRow edit the ID array held by the ResultHmc. getShowFileds and getSortFileds
 * must run before getFrom, because getFrom scans their text for table names.
 */
package com.galdario.cxhm.service;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.cxhm.bean.HmCol;
import com.galdario.cxhm.bean.HmOrder;
import com.galdario.cxhm.bean.Hm_Result;
import com.galdario.cxhm.bean.ResultHmc;
import com.galdario.nrp.bean.TargetRelation;
import com.galdario.nrp.model.TargetRelationDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.imp.CellExport;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Each generated clause lives in a field, so rebuilding one clause leaves the others as they were
 * until they are rebuilt too.
 */
public class ResultService {
	private static boolean bdebug = false;
	private static Logger logger = Logger.getLogger(ResultService.class);

	/**
	 * Used as both the column and its alias in the select list and in the IN filter, but
	 * listResultNoSort reads the column "ID" from rows whatever this holds.
	 */
	private String idcode = "ID";
	private Hm_Result hcr;
	private ResultHmc rhc;
	private String maincode;
	/**
	 * Holds only "UN", "UM" or "" as set by setNmtype; getFromRS_B01 reads it to add a type
	 * filter.
	 */
	private String U_NM_TYPE = "";
	private String nmtype;
	private String unitcode;
	private String tables = "";
	private String showFileds;
	private String sortFileds;
	/**
	 * Extra conditions gathered while building the FROM clause; getFrom resets it, and each part
	 * is wrapped in parentheses and joined with " and ".
	 */
	private String appendWhere = "";
	/**
	 * Last query built by getCalSqlIMP; listResultNoSort replaces any NEED_REPLACE_IDS text in it
	 * with an ID filter.
	 */
	private String sql = "";
	/**
	 * Caller-supplied condition; getFrom also scans it for table names, so getFrom must run again
	 * after it changes for those tables to be joined.
	 */
	private String otherWhere = "";
	private boolean bchangecol = false;
	private boolean hashisdata = false;
	/**
	 * Passed with sql to SqlUtil.changeTableName by listResultSort and getSize; listResultNoSort
	 * does not apply it.
	 */
	private String revisions = "";
	private Collection co;
	private BaseBO bo = new BaseBO();
	/**
	 * Relations and the sub-table map are loaded once, when the object is built, and reused by
	 * every later join.
	 */
	private ArrayList<TargetRelation> tr;
	private Hashtable<String, String> hisSub;

	public ResultService() {
		new TargetRelationDAO();
		tr = NrpUtils.getRelation();
		hisSub = NrpUtils.getSubTables();
	}

	public ResultHmc getRhc() {
		return rhc;
	}

	public void setRhc(ResultHmc rhc) {
		this.rhc = rhc;
		maincode = rhc.getHc().getMaincode();
		unitcode = rhc.getHc().getUnitcode();
		// The select and sort lists are built first because getFrom reads both fields to find
		// which tables to join.
		getShowFileds();
		getSortFileds();
		getFrom();
	}

	/**
	 * Rebuilds the same clauses as setRhc from the ResultHmc already held, picking up changes to
	 * its column and order lists.
	 */
	public void reInit() {
		maincode = rhc.getHc().getMaincode();
		unitcode = rhc.getHc().getUnitcode();
		getShowFileds();
		getSortFileds();
		getFrom();
	}

	/**
	 * Example: main RS_A01 and one column RS_A02.NAME give "RS_A01.ID ID,RS_A02.NAME NAME_RS_A02";
	 * the code_fcode alias keeps same-named columns from different tables apart.
	 */
	public String getShowFileds() {
		ArrayList<HmCol> subCols = rhc.getHc().getSubCols();
		StringBuffer sb = new StringBuffer();
		// Starting at 1 puts a comma before every column, the first one included, since the ID
		// column always comes first.
		int i = 1;
		sb.append(maincode + "." + idcode + " " + idcode);
		for (HmCol col : subCols) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(col.getFcode());
			sb.append(".");
			sb.append(col.getCode());
			sb.append(" ");
			sb.append(col.getCode());
			sb.append("_");
			sb.append(col.getFcode());
			i++;
		}
		this.showFileds = sb.toString();
		return showFileds;
	}

	public String getSortFileds() {
		ArrayList<HmOrder> subOrders = rhc.getHc().getSubOrders();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		boolean rsaflag = "RS_A01".equalsIgnoreCase(this.maincode);
		for (HmOrder order : subOrders) {
			if (i > 0) {
				sb.append(",");
			}
			// When the main table is RS_A01 and the sort key is RS_UNMK_M.SYSUMPORDER, a subquery
			// reads the value through RS_A01.MID, and rows with no MID sort as 0.
			if (rsaflag && "RS_UNMK_M".equalsIgnoreCase(order.getFcode()) && "SYSUMPORDER".equalsIgnoreCase(order.getCode())) {
				sb.append(" (case when rs_a01.mid is not null then (select rs_unmk.sysumporder from rs_unmk  where rs_unmk.id=rs_a01.mid) else 0 end) ");
				sb.append(order.getDa());
				i++;
			} else {
				sb.append(order.getFcode());
				sb.append(".");
				sb.append(order.getCode());
				sb.append(" ");
				sb.append(order.getDa());
				i++;
			}
		}
		// On Oracle, ROWID ascending is added as a last key so rows with equal sort values still
		// come in a set order; this also means an order by is always emitted there.
		if (JGlobals.getInstance().isOracle()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(maincode + ".ROWID ASC");
		}
		this.sortFileds = sb.toString();
		return sortFileds;
	}

	public final String EMPTY_STRING = "";

	/**
	 * Example: join(",", {"a","b","c","d"}, 1, 2) gives "b,c"; the loop stops at the array end,
	 * and a start past the end gives "".
	 */
	public String join(String seperator, String[] strings, int start, int number) {
		int length = strings.length;
		if (length == 0) {
			return EMPTY_STRING;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = start; i < length && i < number + start; i++) {
			buf.append(i == start ? EMPTY_STRING : seperator).append(strings[i]);
		}
		return buf.toString();
	}

	/**
	 * Cached ID query; it is built only while empty, so later calls reuse it even with other IDs
	 * until setGenSql("") clears it.
	 */
	private String GenSql = "";

	public String getGenSql() {
		return GenSql;
	}

	public void setGenSql(String genSql) {
		GenSql = genSql;
	}

	/**
	 * 专门有排序语句
	 */
	public Collection listResultSort(int start, int end) {
		// Builds sql from the current fields without calling reInit, so setRhc or reInit must have
		// run first.
		getCalSqlIMP();
		return bo.outputDistinct(SqlUtil.changeTableName(sql, revisions), start, end);
	}

	public long getSize() {
		// Counts rows of whatever sql was last built, so it reflects the most recent getCalSqlIMP
		// call.
		return bo.getSize("select count(*) as count from ( "+SqlUtil.changeTableName(sql, revisions)+" ) ct");
	}

	/**
	 * 按ID数组取记录，结果按ID数组的顺序排列。
	 */
	public Collection listResultNoSort(String[] idResult, int startpos) {
		reInit();
		getCalSqlIMP();
		if (GenSql.equals("")) {
			long tsize = idResult.length;
			String[] quotedIds = new String[idResult.length];
			for (int k = 0; k < idResult.length; k++) {
				// Single quotes are doubled so each ID stays inside its quoted literal.
				quotedIds[k] = quoteLiteral(idResult[k]);
			}
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("(");
			int osize = 0;
			// IDs are split into IN lists of MaxPageSize joined by " or ". With MaxPageSize 2 and
			// 5 IDs, starts 0, 2 and 4 give three lists. With 4 IDs a third pass at start 4 still
			// runs and join yields "", giving in (''). An empty array likewise gives a single in
			// ('').
			for (int pagesize = 0; pagesize * MaxPageSize <= tsize; pagesize++) {
				// The "','" separator plus the surrounding "('" and "')" turn a chunk a,b into
				// ('a','b').
				String _ids = join("','", quotedIds, pagesize * MaxPageSize, MaxPageSize);
				if (osize > 0) {
					sqlbuf.append(" or ");
				}
				sqlbuf.append(maincode);
				sqlbuf.append(".");
				sqlbuf.append(idcode);
				sqlbuf.append(" in ('");
				sqlbuf.append(_ids);
				sqlbuf.append("') ");
				osize++;
			}
			sqlbuf.append(")");
			// quoteReplacement keeps any $ or backslash in the IDs from being read as regex group
			// references.
			this.GenSql = sql.replaceAll("NEED_REPLACE_IDS", Matcher.quoteReplacement(sqlbuf.toString()));
		}

		Collection tmp_co = bo.output(GenSql);
		Collection _co = new ArrayList<DBRow>();
		// For each requested ID, the first row whose ID column matches is moved to the output. IDs
		// with no row are skipped, so the result can be shorter than idResult.
		for (int j = 0; j < idResult.length; j++) {
			String id = idResult[j];
			for (Iterator it = tmp_co.iterator(); it.hasNext();) {
				DBRow dr = (DBRow) it.next();
				String _id = dr.getStringValue("ID");
				if (_id.equals(id)) {
					_co.add(dr);
					// Breaking right after remove stops the iterator from being used again on the
					// changed collection.
					tmp_co.remove(dr);
					break;
				}
			}
		}
		tmp_co.clear();
		tmp_co = null;
		return _co;
	}

	/**
	 * y and beforerow are 1-based positions in the current ID array. Example: [a,b,c,d,e], y=2,
	 * count=2, beforerow=5: since 5 > 4, pos=5-1-2=2; removing b,c leaves [a,d,e], and inserting
	 * gives [a,d,b,c,e]. A beforerow inside the moved block puts it back where it was.
	 */
	public boolean moveRow(int y, int count, int beforerow) {
		String[] ids = rhc.getIdResult();
		String _ids[] = new String[count];
		List list = Arrays.asList(ids);
		List arrayList = new ArrayList(list);
		for (int i = 0; i < count; i++) {
			_ids[i] = ids[y + i - 1];
		}
		List _list = Arrays.asList(_ids);
		List _arrayList = new ArrayList(_list);
		for (int i = 0; i < count; i++) {
			arrayList.remove(y - 1);
		}
		int pos = beforerow - 1;
		if (beforerow < y) {
			pos = beforerow - 1;
		} else if (beforerow > y + count) {
			pos = beforerow - 1 - count;
		} else if (beforerow >= y && beforerow <= y + count) {
			pos = y - 1;
		}
		arrayList.addAll(pos, _arrayList);
		String[] _ids1 = (String[]) arrayList.toArray(new String[(ids.length - count)]);
		rhc.setIdResult(_ids1);
		return true;
	}

	/**
	 * Removing at index y-1 count times deletes the block of count IDs starting at 1-based row y;
	 * a range past the end throws IndexOutOfBoundsException.
	 */
	public boolean removeRow(int y, int count) {
		String[] ids = rhc.getIdResult();
		List list = Arrays.asList(ids);
		List arrayList = new ArrayList(list);
		for (int i = 0; i < count; i++) {
			arrayList.remove(y - 1);
		}
		String[] _ids1 = (String[]) arrayList.toArray(new String[(ids.length - count)]);
		rhc.setIdResult(_ids1);
		return true;
	}

	/**
	 * Largest number of IDs put in one IN list by listResultNoSort.
	 */
	int MaxPageSize = CellExport.maxline;
	int MaxPageLine = 3;

	public String getCalSqlIMP() {
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("select ");
		sqlbuf.append(showFileds);
		sqlbuf.append(" from ");
		sqlbuf.append(tables);
		sqlbuf.append(" where ");
		boolean flag = false;
		if ("RS_A01".equals(maincode)) {
			// For RS_A01, rows are limited to those whose NID starts with the unit code of the
			// ResultHmc.
			sqlbuf.append(" RS_A01.NID like '" + quoteLiteral(rhc.getUnitcode()) + "%'  ");
			flag = true;
		}
		if (isNotBlank(otherWhere)) {
			if (flag) {
				sqlbuf.append(" and ");
			}
			sqlbuf.append(otherWhere);
			flag = true;
		}
		if (isNotBlank(appendWhere)) {
			if (flag) {
				sqlbuf.append(" and ");
			}
			sqlbuf.append(getAP(appendWhere));// 因为附加的where 需要用括号保护
		} else if (!flag) {
			sqlbuf.append(" 1=1 ");
		}
		if (isNotBlank(sortFileds)) {
			sqlbuf.append(" order by ");
			sqlbuf.append(sortFileds);
		}
		if (bdebug) {
			logger.info("HMC SQL:" + sqlbuf.toString());
		}
		sql = sqlbuf.toString();
		// If filtering throws, the error is printed and sql keeps the unfiltered text.
		try {
			sql = SqlUtil.toFilterSql(sql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return sql;
	}

	/**
	 * Scans the select list, sort list and otherWhere for table.column tokens and lets the branch
	 * for the main table add joins and conditions. A main code outside the four listed gets a FROM
	 * with only that table.
	 */
	public StringBuffer getFrom() {
		appendWhere = "";
		StringBuffer tablesbuf = new StringBuffer();
		Collection<String> cl = ResultService.getFormulaTable(showFileds + " " + sortFileds + " " + otherWhere);
		tablesbuf.append(maincode);
		if ("RS_A01".equalsIgnoreCase(maincode)) {
			getFromRS_A01(tablesbuf, cl);
		} else if ("RS_B01".equalsIgnoreCase(maincode)) {
			getFromRS_B01(tablesbuf, cl);
		} else if ("RS_K01".equalsIgnoreCase(maincode)) {
			getFromRS_K01(tablesbuf, cl);
		} else if ("RS_G01".equalsIgnoreCase(maincode)) {
			getFromRS_G01(tablesbuf, cl);
		}
		this.tables = tablesbuf.toString();
		return tablesbuf;
	}

	/**
	 * Joins RS_UNMK through SID, adds a type filter when U_NM_TYPE is set, joins each other
	 * referenced table through its relation, then adds the null condition for each sub-table.
	 */
	public void getFromRS_B01(StringBuffer tables, Collection<String> cl) {
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");
		if (U_NM_TYPE.equalsIgnoreCase("UN")) {
			String of="RS_UNMK.TYPE='UN'";
			appendWhere = appendWhere+
			(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
		} else if (U_NM_TYPE.equalsIgnoreCase("UM")) {
			String of="RS_UNMK.TYPE='UM'";
			appendWhere = appendWhere+
			(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
		}

		for (String tablename : cl) {
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			convertPK(tables, maincode, tablename);
		}

		int i=0;
		for(String tablename:cl){
			// 防止引用表时，也是主集始表。
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			boolean bsubtab=IsSubTab(tablename);
			if(bsubtab){
				String of = JGlobals.getOfHasNullSql(tablename);
				appendWhere = appendWhere+
				(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
			}
			i++;
		}

	}

	/**
	 * Same steps as the RS_B01 branch, with RS_UNMKG as the linked table and no type filter.
	 */
	public void getFromRS_G01(StringBuffer tables, Collection<String> cl) {
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");
		for (String tablename : cl) {
			// 防止引用表时，也是主集始表。
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMKG".equalsIgnoreCase(tablename)) {
				continue;
			}
			convertPK(tables, maincode, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			// 防止引用表时，也是主集始表。
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMKG".equalsIgnoreCase(tablename)) {
				continue;
			}
			boolean bsubtab=IsSubTab(tablename);
			if(bsubtab){
				String of = JGlobals.getOfHasNullSql(tablename);
				appendWhere = appendWhere+
				(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
			}
			i++;
		}
	}

	/**
	 * Like the RS_B01 branch, but the type filter on RS_UNMK is always added.
	 */
	public void getFromRS_K01(StringBuffer tables, Collection<String> cl) {
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");
		String of="RS_UNMK.TYPE='@K'";
		appendWhere = appendWhere+
		(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
		for (String tablename : cl) {
			// 防止引用表时，也是主集始表。
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			convertPK(tables, maincode, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			// 防止引用表时，也是主集始表。
			if (maincode.equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			boolean bsubtab=IsSubTab(tablename);
			if(bsubtab){
				String of2 = JGlobals.getOfHasNullSql(tablename);
				appendWhere = appendWhere+
				(isNotBlank(appendWhere)&&isNotBlank(of2)?" and ":"")+getAP(of2);
			}
			i++;
		}
	}

	/**
	 * Each RS_B, RS_M, RS_K or RS_G table family is reached through its 01 table, and each join is
	 * added at most once through the flags. RS_UNMK and RS_UNMK_M are joined even when not
	 * referenced.
	 */
	public void getFromRS_A01(StringBuffer tables, Collection<String> cl) {
		boolean bb = false;
		boolean bm = false;
		boolean bk = false;
		boolean bg = false;
		for (String tablename : cl) {
			if (tablename.startsWith("RS_B") && bb == false) {
				tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
				tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
				bb = true;
			}
			if (tablename.startsWith("RS_M") && bm == false) {
				tables.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
				tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
				bm = true;
			}
			if (tablename.startsWith("RS_K") && bk == false) {
				tables.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
				bk = true;
			}
			if (tablename.startsWith("RS_G") && bg == false) {
				tables.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
				bg = true;
			}
		}
		if (bb == false) {
			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}
		if (bm == false) {
			tables.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}
		for (String tablename : cl) {
			if (maincode.equalsIgnoreCase(tablename) || "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename) || "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
					|| "RS_A01_USERPIC".equalsIgnoreCase(tablename)) {// 照片表比较特殊，必须依赖于RS_A01.ID
				continue;
			}
			// Tables of a family join to that family's 01 table; any other table joins directly to
			// RS_A01.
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
		int i = 0;
		for (String tablename : cl) {
			if (maincode.equalsIgnoreCase(tablename) || "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename) || "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename) || "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
			) {
				continue;
			}
			// Unlike the other branches, this adds the null condition for every remaining table,
			// not only sub-tables, and RS_A01_USERPIC is not skipped here.
			String of = JGlobals.getOfHasNullSql(tablename);
			String arw=tablename+".\u72b6\u6001='\u5f53\u524d'";
			appendWhere = (isNotBlank(appendWhere)?appendWhere:"")+
				(isNotBlank(appendWhere)&&isNotBlank(of)?" and ":"")+getAP(of);
			i++;
		}
	}
	
	/**
	 * Older form of getFrom: otherWhere is not scanned, every table joins straight to the main
	 * table, and the main table itself can also add a sub-table condition.
	 */
	public StringBuffer getFromOld() {
		appendWhere = "";
		StringBuffer tablesbuf = new StringBuffer();
		Collection<String> cl = ResultService.getFormulaTable(showFileds + " " + sortFileds);
		tablesbuf.append(maincode);
		int i = 0;
		for (Iterator it = cl.iterator(); it.hasNext();) {

			String tablename = (String) it.next();
			if (maincode.equalsIgnoreCase(tablename)) {
				continue;
			}
			convertPK(tablesbuf, maincode, tablename);
			i++;
		}
		i = 0;
		for (Iterator it = cl.iterator(); it.hasNext();) {
			String tablename = (String) it.next();
			boolean bsubtab = IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				appendWhere = appendWhere + (isNotBlank(appendWhere) && isNotBlank(of) ? " and " : "")
						+ getAP(of);
			}
			i++;
		}
		this.tables = tablesbuf.toString();
		return tablesbuf;
	}

	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Wraps a non-blank condition in parentheses and returns a blank one unchanged, so callers add
	 * nothing for an empty condition.
	 */
	private String getAP(String s) {
		StringBuffer sb = new StringBuffer();
		if (s.trim().length() > 0) {
			sb.append((char) 40);
		}
		sb.append(s);
		if (s.trim().length() > 0) {
			sb.append((char) 41);
		}
		return sb.toString();
	}

	/**
	 * A relation whose parent is mtb and child is stb ends the search and gives
	 * mtb.pindex=stb.cindex. Otherwise a relation where stb is the parent or the child is kept as
	 * a reversed match, giving mtb.cindex=stb.pindex; a later match replaces it only when its
	 * child is mtb. The child name is compared with exact case, and with no relation found no join
	 * is added.
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb) {
		TargetRelation tr = null;
		boolean isP = false;
		for (TargetRelation tarela : getTr()) {
			if (tarela.getPtcode().equalsIgnoreCase(mtb) && tarela.getTcode().equals(stb)) {
				tr = tarela;
				isP = false;
				break;
			} else if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb) || tarela.getTcode().equals(stb))) {
				tr = tarela;
				isP = true;
			}
		}
		if (tr == null) {
			return;
		}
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
	 * The lookup is by upper-cased name, so sub-tables are found whatever the case.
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
		} else if (s.trim().equals("")) {
			return false;
		} else
			return true;
	}

	/**
	 * Matches name.name tokens where each part is a letter followed by at least one word
	 * character, so a.b and 1.5 are not matched. Example: "RS_A01.ID ID,RS_A02.NAME N" gives
	 * {RS_A01, RS_A02}. Repeated names collapse, keys are case-sensitive, and Hashtable key order
	 * sets the order in which joins are added.
	 */
	private static Set getFormulaTable(String formula) {
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {
			StringBuffer sb = new StringBuffer();
			String v = m.group();
			String code[] = v.split("\\.");
			tables.put(code[0], v);
		}
		return tables.keySet();
	}

	public ArrayList<TargetRelation> getTr() {
		return tr;
	}

	public String getIdcode() {
		return idcode;
	}

	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}

	public Collection getCo() {
		return co;
	}

	public void setCo(Collection co) {
		this.co = co;
	}

	public String getMaincode() {
		return maincode;
	}

	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Hm_Result getHcr() {
		return hcr;
	}

	public void setHcr(Hm_Result hcr) {
		this.hcr = hcr;
	}

	public String getNmtype() {
		return nmtype;
	}

	/**
	 * A null nmtype throws NullPointerException. Any value other than UN or UM clears the filter,
	 * and it takes effect only on the next getFrom.
	 */
	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
		if (nmtype.equalsIgnoreCase("UN"))
			this.U_NM_TYPE = "UN";
		else if (nmtype.equalsIgnoreCase("UM"))
			this.U_NM_TYPE = "UM";
		else
			this.U_NM_TYPE = "";
	}

	public boolean isHashisdata() {
		return hashisdata;
	}

	public void setHashisdata(boolean hashisdata) {
		this.hashisdata = hashisdata;
	}

	public boolean isBchangecol() {
		return bchangecol;
	}

	public void setBchangecol(boolean bchangecol) {
		this.bchangecol = bchangecol;
	}

	/**
	 * Runs one statement in its own transaction and commits it. On failure it rolls back and logs,
	 * and the caller gets no signal.
	 */
	public static void executeSql(String sql) {
		Statement stmt = null;
		Connection con = null;
		boolean result = true;
		try {
			con = BaseBO.getInstance().getDatabase().getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			stmt.execute(sql);
			con.commit();
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			try {
				if (con != null)
					con.rollback();
			} catch (SQLException e1) {
				AgentLogger.error(e1);
				e1.printStackTrace();
			}
			result = false;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Each resource is closed in its own try, result set first, so one failed close does not stop
	 * the others.
	 */
	public static void closeResource(Connection conn, Statement pstmt, ResultSet rs) {

		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public String getOtherWhere() {
		return otherWhere;
	}

	/**
	 * The new condition enters the next getCalSqlIMP, but its tables are joined only after getFrom
	 * runs again.
	 */
	public void setOtherWhere(String otherWhere) {
		this.otherWhere = otherWhere;
	}

	public String getRevisions() {
		return revisions;
	}

	public void setRevisions(String revisions) {
		this.revisions = revisions;
	}

}
