/*
 * Builds and runs the SQL that lists a set of records by id, using the columns and sort order held
 * in a ResultHmc, and keeps that ResultHmc's id order in step with the list. setRhc or reInit
 * build the select list and the order-by list, then derive the FROM/JOIN clause and extra WHERE
 * conditions from the table names found in those two lists, joining tables by TargetRelation
 * rules. getCalSqlIMP then assembles a template whose NEED_REPLACE_IDS placeholder each listing
 * call fills with an id restriction. Up to MaxPageLine ids are bound in IN lists; longer lists are
 * written under the xhid key into the BK_CX_HM_TEMP table, created on demand for Oracle or MySQL,
 * and matched with an EXISTS subquery. moveRow and removeRow edit the stored id array, and
 * emptyTemp clears this instance's temp rows and rows older than an hour.
 */
package com.galdario.cxhm.model;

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
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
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

public class ResultService {

	/**
	 * When true, getCalSqlIMP logs every SQL template it builds.
	 */
	private static boolean bdebug = false;
	
	private static Logger logger = Logger.getLogger(ResultService.class);

	/**
	 * Column name of the record key; used in the select list, the IN lists and the EXISTS match
	 * against the temp table.
	 */
	private String idcode = "ID";

	private Collection co;

	private Hm_Result hcr;

	private ResultHmc rhc;

	/**
	 * Main table code, copied from the ResultHmc by setRhc and reInit; it starts the FROM clause
	 * and picks the join strategy in getFrom.
	 */
	private String maincode;

	// 默认人员 UN 单位 UM 机构
	private String U_NM_TYPE = "";

	private String nmtype;

	private String unitcode;

	// 表名
	private String tables = "";

	/**
	 * Select list built by getShowFileds, also scanned by getFrom for the tables it references.
	 */
	private String showFileds;

	/**
	 * Order-by list built by getSortFileds; when empty, no order by clause is added.
	 */
	private String sortFileds;

	/**
	 * Extra WHERE conditions, each wrapped in parentheses and joined by and; reset and refilled by
	 * each getFrom call.
	 */
	private String appendWhere = "";

	/**
	 * SQL template from getCalSqlIMP, still holding the NEED_REPLACE_IDS placeholder.
	 */
	private String sql = "";

	/**
	 * Key under which this instance's ids are stored in the temp table and by which emptyTemp
	 * deletes them.
	 */
	private String xhid = "";

	// 是否需要改变列表头
	private boolean bchangecol = false;

	// 判断哈什中是否存在数据
	private boolean hashisdata = false;

	private BaseBO bo = new BaseBO();

	private ArrayList<TargetRelation> tr;

	/**
	 * Sub-table map keyed by upper-case table name; IsSubTab only tests for a key.
	 */
	private Hashtable<String, String> hisSub;

	/**
	 * Loads the table relations and the sub-table map once per instance; convertPK and IsSubTab
	 * read only these copies.
	 */
	public ResultService() {
		new TargetRelationDAO();
		this.tr = NrpUtils.getRelation();
		this.hisSub = NrpUtils.getSubTables();
	}

	public ResultHmc getRhc() {
		return rhc;
	}

	/**
	 * Order matters: the select and order-by lists must be built before getFrom, because getFrom
	 * takes the tables to join from their text.
	 */
	public void setRhc(ResultHmc rhc) {
		this.rhc = rhc;
		this.maincode = rhc.getHc().getMaincode();
		this.unitcode = rhc.getHc().getUnitcode();
		getShowFileds();
		getSortFileds();
		getFrom();
	}

	/**
	 * Rebuilds the same derived state as setRhc from the ResultHmc already set, so it must not be
	 * called before setRhc.
	 */
	public void reInit() {
		this.maincode = rhc.getHc().getMaincode();
		this.unitcode = rhc.getHc().getUnitcode();
		getShowFileds();
		getSortFileds();
		getFrom();
	}

	/**
	 * Puts the main table's ID first, then each sub column as fcode.code aliased code_fcode, so
	 * equal column names from different tables stay distinct; e.g. main RS_A01 and a column NAME
	 * of RS_B01 give RS_A01.ID ID,RS_B01.NAME NAME_RS_B01.
	 */
	public String getShowFileds() {
		ArrayList<HmCol> subCols = this.rhc.getHc().getSubCols();
		StringBuffer sb = new StringBuffer();
		int i = 1;
		sb.append(this.maincode + "." + idcode + " " + idcode);
		for (HmCol col : subCols) {
			// i starts at 1, so every sub column gets a leading comma after the ID column.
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
		return this.showFileds;
	}

	public String getSortFileds() {
		ArrayList<HmOrder> subOrders = this.rhc.getHc().getSubOrders();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		// 主表是否为RS_A01 用来处理RS_A01 外键关联
		boolean rsaflag = "RS_A01".equalsIgnoreCase(this.maincode);
		for (HmOrder order : subOrders) {
			if (i > 0) {
				sb.append(",");
			}
			// 只有rs_a01才执行
			if (rsaflag && ("RS_UNMK_M".equalsIgnoreCase(order.getFcode()))
					&& ("SYSUMPORDER".equalsIgnoreCase(order.getCode()))) {
				// Sorting on SYSUMPORDER of RS_UNMK_M uses a subquery on rs_a01.mid instead, and
				// rows without a mid sort as 0.
				sb
						.append(" (case when rs_a01.mid is not null then (select rs_unmk.sysumporder from rs_unmk "
								+ " where rs_unmk.id=rs_a01.mid) else 0 end) ");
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
		// On Oracle, ROWID is added as the last key so rows with equal sort values keep a fixed
		// order from one query to the next.
		if (JGlobals.getInstance().isOracle()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(this.maincode + ".ROWID ASC");
		}
		this.sortFileds = sb.toString();
		return this.sortFileds;
	}

	public final String EMPTY_STRING = "";

	/**
	 * Joins at most number elements beginning at index start; e.g. join(",", {a,b,c,d}, 1, 2)
	 * gives b,c, and a start at or past the end gives an empty string.
	 */
	public String join(String seperator, String[] strings, int start, int number) {
		int length = strings.length;
		if (length == 0)
			return EMPTY_STRING;
		StringBuffer buf = new StringBuffer();
		for (int i = start; i < length && i < number + start; i++) {
			buf.append(i == start ? EMPTY_STRING : seperator).append(
					strings[i]);
		}
		return buf.toString();
	}

	private String GenSql = "";

	public String getGenSql() {
		return GenSql;
	}

	public void setGenSql(String genSql) {
		GenSql = genSql;
	}

	/**
	 * Splits the ids into IN lists of at most MaxPageSize placeholders joined by or, adding each
	 * id to params in placeholder order. With MaxPageSize 2 and ids a,b,c it gives (main.ID in
	 * (?,?) or main.ID in (?) ) with params a,b,c. When the id count is a multiple of MaxPageSize,
	 * zero included, the loop runs once more and adds in (?) bound to an empty string.
	 */
	private String buildIdsCondition(String[] idResult, List<String> params) {
		long tsize = idResult.length;
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("(");
		int osize = 0;
		for (int pagesize = 0; pagesize * MaxPageSize <= tsize; pagesize++) {
			if (osize > 0) {
				sqlbuf.append(" or ");
			}
			sqlbuf.append(maincode);
			sqlbuf.append(".");
			sqlbuf.append(idcode);
			sqlbuf.append(" in (");
			int start = pagesize * MaxPageSize;
			int end = Math.min(idResult.length, start + MaxPageSize);
			if (start >= end) {
				sqlbuf.append("?");
				params.add(EMPTY_STRING);
			} else {
				for (int i = start; i < end; i++) {
					sqlbuf.append(i == start ? EMPTY_STRING : ",");
					sqlbuf.append("?");
					params.add(idResult[i]);
				}
			}
			sqlbuf.append(") ");

			osize++;
		}
		sqlbuf.append(")");
		return sqlbuf.toString();
	}

	/**
	 * Fetches one page from startpos in the configured sort order and writes the returned ids back
	 * into idResult from startpos on, so the stored order follows the sort for that page; idResult
	 * must have room for every returned row past startpos.
	 */
	public Collection listResultSort(String[] idResult, int startpos) {
		Collection _co;
		this.getCalSqlIMP();
		// Up to MaxPageLine ids are bound directly; longer lists go through the temp table, so the
		// statement does not grow with the id count.
		if (idResult.length <= MaxPageLine) {
			List<String> params = new ArrayList<String>();
			String idsCondition = buildIdsCondition(idResult, params);
			// GenSql is rebuilt on every call from the current sql and id list.
			GenSql = sql.replaceAll("NEED_REPLACE_IDS", idsCondition);
			System.out.println(GenSql);
			_co = bo.output(GenSql, params.toArray(new String[params.size()]),
					startpos, MaxPageSize);
		} else {
			// Fills the temp table under xhid only if it has no rows for that key yet; the EXISTS
			// subquery then matches main rows to those stored ids.
			DealTemp(idResult, xhid);
				StringBuffer sqlbuf = new StringBuffer();
				sqlbuf.append(" exists( select 1 from ");
				sqlbuf.append(BK_CX_HM_TEMP);
				sqlbuf.append(" where XHID=? and "
						+ " ID=");
				sqlbuf.append(maincode);
				sqlbuf.append(".");
				sqlbuf.append(idcode);
				sqlbuf.append(" ) ");
				GenSql = sql.replaceAll("NEED_REPLACE_IDS", sqlbuf.toString());
			_co = bo.output(GenSql, new String[] { xhid }, startpos,
					MaxPageSize);
		}
		Iterator it = _co.iterator();
		DBRow dr = null;
		int i = 0;
		while (it.hasNext()) {
			dr = (DBRow) it.next();
			String _id = dr.getStringValue("ID");
			idResult[startpos + i] = _id;
			i++;
		}
		// Stores the possibly reordered array back on the ResultHmc.
		rhc.setIdResult(idResult);
		return _co;
	}

	// 不需要排序
	public Collection listResultNoSort(String[] idResult, int startpos) {
		// reInit runs first so the lists and joins reflect the current ResultHmc columns.
		this.reInit();
		this.getCalSqlIMP();
		List<String> params = new ArrayList<String>();
		String idsCondition = buildIdsCondition(idResult, params);
		GenSql = sql.replaceAll("NEED_REPLACE_IDS", idsCondition);
		Collection tmp_co = bo.getDatabase().output(GenSql,
				params.toArray(new String[params.size()]));
		Collection _co = new ArrayList();
		for (int start = 0; start < idResult.length; start++) {
			String id = idResult[start];
			Iterator it = tmp_co.iterator();
			while (it.hasNext()) {
				DBRow dr = (DBRow) it.next();
				String _id = dr.getStringValue("ID");
				if (_id.equals(id)) {
					_co.add(dr);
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
	 * Moves count rows starting at 1-based row y so they sit before 1-based row beforerow in the
	 * original numbering. E.g. ids a,b,c,d,e with y 2, count 2, beforerow 5: b,c are cut leaving
	 * a,d,e, pos is 5-1-2=2, giving a,d,b,c,e.
	 */
	public boolean moveRow(int y, int count, int beforerow) {
		String[] ids = this.rhc.getIdResult();
		String[] _ids = new String[count];
		List list = java.util.Arrays.asList(ids);
		List arrayList = new ArrayList(list);
		for (int start = 0; start < count; start++) {
			_ids[start] = ids[y + start - 1];
		}
		List _list = java.util.Arrays.asList(_ids);
		List _arrayList = new ArrayList(_list);
		for (int start = 0; start < count; start++) {
			arrayList.remove(y - 1);
		}
		int pos = beforerow - 1;
		// A target inside the moved block or just after it puts the block back at y, leaving the
		// order unchanged.
		if (beforerow < y) {
			pos = beforerow-1;
		} else if (beforerow > (y + count)) {
			pos = beforerow - 1 - count;
		} else if ((beforerow >= y) && (beforerow <= y + count)) {
			pos = y-1;
		}

		arrayList.addAll(pos, _arrayList);

		String[] _ids1 = (String[]) arrayList.toArray(new String[ids.length
				- count]);

		this.rhc.setIdResult(_ids1);
		// listed from now on in this order, not sorted again (as after a change of columns)
		this.bchangecol = true;

		return true;
	}

	/**
	 * Deletes count rows starting at 1-based row y; e.g. a,b,c,d with y 2 and count 2 leaves a,d.
	 * Each removal uses index y-1 because the list shifts left after each one.
	 */
	public boolean removeRow(int y, int count) {
		String[] ids = this.rhc.getIdResult();
		List list = java.util.Arrays.asList(ids);
		List arrayList = new ArrayList(list);
		for (int start = 0; start < count; start++) {
			arrayList.remove(y - 1);
		}
		String[] _ids = (String[]) arrayList.toArray(new String[ids.length
				- count]);
		// 少一行
		this.rhc.setIdResult(_ids);
		// the SQL was built for the old id list
		this.GenSql = "";
		return true;
	}

	/**
	 * Largest number of ids per IN list, also the page size passed to output.
	 */
	int MaxPageSize = CellExport.maxline;

	/**
	 * Id count up to which ids are bound directly instead of going through the temp table.
	 */
	int MaxPageLine = 3;

	/**
	 * Builds select showFileds from tables where NEED_REPLACE_IDS, adds the extra conditions with
	 * and and the order by list when present, then passes the text through SqlUtil.toFilterSql. If
	 * that filter throws, the unfiltered text is kept and returned.
	 */
	public String getCalSqlIMP() {
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select ");
		sqlbuf.append(this.showFileds);
		sqlbuf.append(" from ");
		sqlbuf.append(this.tables);
		sqlbuf.append(" where ");
		sqlbuf.append("NEED_REPLACE_IDS");
		if (this.isNotBlank(this.appendWhere)) {
			sqlbuf.append(" and ");
			sqlbuf.append(this.getAP(this.appendWhere));
		}
		if (this.isNotBlank(this.sortFileds)) {
			sqlbuf.append(" order by ");
			sqlbuf.append(this.sortFileds);
		}

		if (bdebug) {
			logger.info("HMC SQL:" + sqlbuf.toString());
		}
		sql = sqlbuf.toString();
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
	 * Collects the tables named in the select and order-by lists, starts the FROM clause with the
	 * main table and lets the method for that main table add joins and WHERE conditions; any other
	 * main table gets no joins.
	 */
	public StringBuffer getFrom() {
		this.appendWhere = "";
		StringBuffer tablesbuf = new StringBuffer();
		// The text holds main.ID, so the main table is among the names and each join method skips
		// it.
		Collection<String> cl = getFormulaTable(this.showFileds + " "
				+ this.sortFileds);
		tablesbuf.append(this.maincode);

		if ("RS_A01".equalsIgnoreCase(this.maincode)) {
			this.getFromRS_A01(tablesbuf, cl);
		} else if ("RS_B01".equalsIgnoreCase(this.maincode)) {
			this.getFromRS_B01(tablesbuf, cl);
		} else if ("RS_K01".equalsIgnoreCase(this.maincode)) {
			this.getFromRS_K01(tablesbuf, cl);
		} else if ("RS_G01".equalsIgnoreCase(this.maincode)) {
			this.getFromRS_G01(tablesbuf, cl);
		}
		this.tables = tablesbuf.toString();
		return tablesbuf;
	}

	// 单位 拼接关联表
	public void getFromRS_B01(StringBuffer tables, Collection<String> cl) {
		// 关联单位职务表
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_B01.SID ");

		// The unit type filter follows U_NM_TYPE, which only setNmtype sets; an empty type adds no
		// filter.
		if (U_NM_TYPE.equalsIgnoreCase("UN")) {
			String of = "RS_UNMK.TYPE='UN'";
			// and is added only when both the existing conditions and the new one are non-blank.
			this.appendWhere += (this.isNotBlank(appendWhere) && this
					.isNotBlank(of)) ? " and " : "";
			this.appendWhere += (this.getAP(of));
		} else if (U_NM_TYPE.equalsIgnoreCase("UM")) {
			String of = "RS_UNMK.TYPE='UM'";
			this.appendWhere += (this.isNotBlank(appendWhere) && this
					.isNotBlank(of)) ? " and " : "";
			this.appendWhere += (this.getAP(of));
		}

		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMK
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			this.convertPK(tables, maincode, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMK
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			// 如果该表为子集,则追加子集的过滤条件
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				// Each referenced sub-table adds its own filter text from JGlobals, wrapped in
				// parentheses.
				String of = JGlobals.getOfHasNullSql(tablename);
				this.appendWhere += (this.isNotBlank(appendWhere) && this
						.isNotBlank(of)) ? " and " : "";
				this.appendWhere += (this.getAP(of));

			}
			i++;
		}
	}

       
	// 集团 拼接关联表
	public void getFromRS_G01(StringBuffer tables, Collection<String> cl) {
		// 关联单位职务表
		tables.append(" left join RS_UNMKG on RS_UNMKG.ID=RS_G01.SID ");

		// RS_G01 itself is the parent in every join here; RS_UNMKG is already joined through SID.
		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMKG
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMKG".equalsIgnoreCase(tablename)) {
				continue;
			}
			this.convertPK(tables, maincode, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMKG
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMKG".equalsIgnoreCase(tablename)) {
				continue;
			}
			// 如果该表为子集,则追加子集的过滤条件
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				this.appendWhere += (this.isNotBlank(appendWhere) && this
						.isNotBlank(of)) ? " and " : "";
				this.appendWhere += (this.getAP(of));
			}
			i++;
		}
	}
	
	
	// RS_K01 拼接关联表
	public void getFromRS_K01(StringBuffer tables, Collection<String> cl) {
		// 关联单位职务表
		tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_K01.SID ");

		// RS_K01 rows are always limited to units of type @K, whatever U_NM_TYPE holds.
		String of = "RS_UNMK.TYPE='@K'";
		this.appendWhere += (this.isNotBlank(appendWhere) && this
				.isNotBlank(of)) ? " and " : "";
		this.appendWhere += (this.getAP(of));

		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMK
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			this.convertPK(tables, maincode, tablename);
		}
		int i = 0;
		for (String tablename : cl) {
			// 过滤掉主表和RS_UNMK
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)) {
				continue;
			}
			// 如果该表为子集,则追加子集的过滤条件
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				String of1 = JGlobals.getOfHasNullSql(tablename);
				this.appendWhere += (this.isNotBlank(appendWhere) && this
						.isNotBlank(of1)) ? " and " : "";
				this.appendWhere += (this.getAP(of1));
			}
			i++;
		}
	}

	// 人员 拼接关联表
	public void getFromRS_A01(StringBuffer tables, Collection<String> cl) {
		// 1.先拼 单位 部门 现任
		boolean bb = false;
		boolean bm = false;
		boolean bk = false;
		boolean bg = false;
		// Joins each related family once, keyed by prefix: RS_B tables bring RS_B01 and RS_UNMK on
		// NID, RS_M tables RS_M01 and RS_UNMK_M on MID, RS_K on KID and RS_G on GID. Prefix tests
		// are case-sensitive, so the lower-case names from the SYSUMPORDER sort subquery trigger
		// none of them.
		for (String tablename : cl) {
			if (tablename.startsWith("RS_B")) {
				if (!bb) {
					tables.append(" left join RS_B01 on RS_B01.SID=RS_A01.NID ");
					tables
							.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
					bb = true;
				}
			}
			if (tablename.startsWith("RS_M")) {
				if (!bm) {
					tables
							.append(" left join RS_M01 on RS_M01.SID=RS_A01.MID ");
					tables
							.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
					bm = true;
				}
			}
			if (tablename.startsWith("RS_K")) {
				if (!bk) {
					tables
							.append(" left join RS_K01 on RS_K01.SID=RS_A01.KID ");
					bk = true;
				}
			}
			if (tablename.startsWith("RS_G")) {
				if (!bg) {
					tables
							.append(" left join RS_G01 on RS_G01.SID=RS_A01.GID ");
					bg = true;
				}
			}
		}
		// RS_UNMK and RS_UNMK_M are always joined, through NID and MID, whether or not the first
		// pass added them.
		if (!bb) {

			tables.append(" left join RS_UNMK on RS_UNMK.ID=RS_A01.NID ");
		}

		if (!bm) {
			tables
					.append(" left join RS_UNMK_M on RS_UNMK_M.ID=RS_A01.MID ");
		}

		// Remaining tables join to the 01 table of their family, or to RS_A01 when no prefix
		// matches; RS_A01_USERPIC is skipped here but still checked for a sub-table filter below.
		for (String tablename : cl) {
			// 过滤掉主表和已关联的表
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)
					|| "RS_A01_USERPIC".equalsIgnoreCase(tablename)) {
				continue;
			}

			if (tablename.startsWith("RS_B")) {
				this.convertPK(tables, "RS_B01", tablename);
			} else if (tablename.startsWith("RS_M")) {
				this.convertPK(tables, "RS_M01", tablename);
			} else if (tablename.startsWith("RS_K")) {
				this.convertPK(tables, "RS_K01", tablename);
			} else if (tablename.startsWith("RS_G")) {
				this.convertPK(tables, "RS_G01", tablename);
			} else {
				this.convertPK(tables, maincode, tablename);
			}
		}
		int i = 0;
		for (String tablename : cl) {
			// 过滤掉主表和已关联的表
			if (maincode.equalsIgnoreCase(tablename)
					|| "RS_B01".equalsIgnoreCase(tablename)
					|| "RS_K01".equalsIgnoreCase(tablename)
					|| "RS_G01".equalsIgnoreCase(tablename)
					|| "RS_M01".equalsIgnoreCase(tablename)
					|| "RS_UNMK".equalsIgnoreCase(tablename)
					|| "RS_UNMK_M".equalsIgnoreCase(tablename)) {
				continue;
			}
			// 如果该表为子集,则追加子集的过滤条件
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				String noWL = new StringBuilder(tablename).append(".状态='当前'")
						.toString();
				// Turns a null or blank condition string into an empty one before appending.
				this.appendWhere = (this.isNotBlank(appendWhere) ? appendWhere
						: "");
				this.appendWhere += (this.isNotBlank(appendWhere) && this
						.isNotBlank(of)) ? " and " : "";
				this.appendWhere += (this.getAP(of));
			}
			i++;
		}
	}

	/**
	 * Joins every referenced table directly to the main table and adds sub-table filters, with
	 * none of the per-table handling of getFrom; unlike getFrom it also tests the main table for a
	 * sub-table filter.
	 */
	public StringBuffer getFromOld() {
		this.appendWhere = "";
		StringBuffer tablesbuf = new StringBuffer();
		Collection<String> cl = getFormulaTable(this.showFileds + " "
				+ this.sortFileds);
		tablesbuf.append(this.maincode);
		int i = 0;
		for (String tablename : cl) {
			// 过滤掉主表
			if (maincode.equalsIgnoreCase(tablename)) {
				continue;
			}
			this.convertPK(tablesbuf, maincode, tablename);
		}
		i = 0;
		for (String tablename : cl) {
			// 如果该表为子集,则追加子集的过滤条件
			boolean bsubtab = this.IsSubTab(tablename);
			if (bsubtab) {
				String of = JGlobals.getOfHasNullSql(tablename);
				this.appendWhere += (this.isNotBlank(appendWhere) && this
						.isNotBlank(of)) ? " and " : "";
				this.appendWhere += (this.getAP(of));
			}
			i++;
		}
		this.tables = tablesbuf.toString();
		return tablesbuf;
	}

	/**
	 * Wraps non-blank text in parentheses and returns blank text unchanged, e.g. A=1 becomes
	 * (A=1); the argument must not be null.
	 */
	private String getAP(String s) {

		StringBuffer sb = new StringBuffer();
		if (s.trim().length() > 0)
			sb.append("(");
		sb.append(s);
		if (s.trim().length() > 0)
			sb.append(")");
		return sb.toString();
	}

	/**
	 * Appends a left join of stb to mtb from the loaded relations. A relation with parent mtb and
	 * child stb wins at once and gives mtb.pindex=stb.cindex. Otherwise a relation naming stb as
	 * parent or child is kept, replaced later only by one whose child is mtb, and gives
	 * mtb.cindex=stb.pindex. With no relation nothing is appended.
	 */
	private void convertPK(StringBuffer tables, String mtb, String stb) {
		TargetRelation tr = null;
		boolean isP = false;
		for (TargetRelation tarela : this.getTr()) {
			// 找子父关系
			if (tarela.getPtcode().equalsIgnoreCase(mtb)
					&& tarela.getTcode().equals(stb)) {
				tr = tarela;
				isP = false;
				break;
			}
			// 找亲戚 兄弟 关系
			if ((tr == null || tarela.getTcode().equalsIgnoreCase(mtb)) && (tarela.getPtcode().equalsIgnoreCase(stb)
					|| tarela.getTcode().equals(stb))) {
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
		tables.append(isP ? tr.getCindex() : tr.getPindex());
		tables.append("=");
		tables.append(stb);
		tables.append(".");
		tables.append(isP ? tr.getPindex() : tr.getCindex());
	}

	/**
	 * True when the upper-cased name is a key of the sub-table map.
	 */
	public boolean IsSubTab(String tablename) {

		String fcode = this.getHisSub().get(tablename.toUpperCase());
		return fcode != null;
	}

	// 获得所有子集
	public Hashtable<String, String> getHisSub() {
		return hisSub;
	}

	/**
	 * False for null, empty or whitespace-only text.
	 */
	public boolean isNotBlank(String s) {
		if (null == s) {
			return false;
		}
		if (s.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Finds every name.name pair whose parts start with a letter and have at least two characters,
	 * keeping the part before the dot as a table name; e.g. RS_A01.ID ID,RS_B01.NAME gives RS_A01
	 * and RS_B01. The set comes from a Hashtable, so its order is unspecified and names that
	 * differ only in case stay separate.
	 */
	private static Set getFormulaTable(String formula) {
		Hashtable tables = new Hashtable();
		String regexp = "([a-zA-Z]{1}\\w+)\\.([a-zA-Z]{1}\\w+)";
		Pattern pattern = Pattern.compile(regexp);
		Matcher m = pattern.matcher(formula);
		while (m.find()) {

			StringBuffer sb = new StringBuffer();
			String v = m.group();

			String[] code = v.split("\\.");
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
	 * Only UN and UM, ignoring case, reach U_NM_TYPE; any other value clears it, and a null type
	 * throws.
	 */
	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
		if (nmtype.equalsIgnoreCase("UN")) {
			U_NM_TYPE = "UN";
		} else if (nmtype.equalsIgnoreCase("UM")) {
			U_NM_TYPE = "UM";
		} else {
			U_NM_TYPE = "";
		}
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
	 * Removes this instance's rows by xhid.
	 */
	private String Temp_delSql = "delete from " + BK_CX_HM_TEMP
			+ " where XHID=?";
	
	//清除一小时以前的全部信息 
	private String Temp_delSql_01 = "delete from " + BK_CX_HM_TEMP
			+ " where CTIME<?";
	/**
	 * Renaming the temp table away and back leaves its name and rows as they were.
	 */
	private String ALTER_delSql_01 = "ALTER TABLE " + BK_CX_HM_TEMP
			+" RENAME to "+BK_CX_HM_TEMP+"_01";
	private String ALTER_delSql_02 = "ALTER TABLE " + BK_CX_HM_TEMP+"_01"
			+" RENAME to "+BK_CX_HM_TEMP;

	/**
	 * Runs the two deletes and the rename pair on one connection with auto-commit off, with a
	 * cutoff one hour before now (60*60*1000 ms); on any exception it rolls back and restores the
	 * previous auto-commit setting, and the connection is closed in every case.
	 */
	public void emptyTemp() {
	Connection con=null;
	boolean oldStatu=true;
	try {
		con= BaseBO.getInstance().getDatabase()
		.getConnection();
		oldStatu = con.getAutoCommit();
		con.setAutoCommit(false);
		Date ctime = new Date(System.currentTimeMillis()-60*60*1000);
		BaseBO tool = BaseBO.getInstance();
		Object[] cond = new String[] { this.xhid };
		Object[] cond1 = new Date[] { ctime };
		
		tool.getDatabase().executeQuery(new Query(Temp_delSql, cond),con);
		tool.getDatabase().executeQuery(new Query(Temp_delSql_01, cond1),con);
		tool.getDatabase().executeQuery(new Query(ALTER_delSql_01, null),con);
		tool.getDatabase().executeQuery(new Query(ALTER_delSql_02, null),con);
		con.commit();
		con.setAutoCommit(oldStatu);
	} catch (Exception e) {
		try {
			con.rollback();
			con.setAutoCommit(oldStatu);
		}  catch (SQLException e1) {
			e1.printStackTrace();
		}
	}finally{
		try {
			if(con!=null)
				con.close();
			con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	}
	}

	/**
	 * 将数据转移到临时表
	 */
	public static void DealTemp(String[] IDS, String XHID) {
		// Creates the temp table when missing (Oracle and MySQL only), then inserts IDS under XHID
		// only if no row has that key yet, so an existing set for the key is reused as it is.
		if (JGlobals.getInstance().isOracle()) {
			DealOracle();
		} else if (JGlobals.getInstance().isMysql()) {
			DealMysql();
		}
		String selSql = "select ID from " + BK_CX_HM_TEMP
				+ " where XHID=?";
		long size = BaseBO.getInstance().getSize(selSql,
				new String[] { XHID });
		if (size == 0) {
			String id = "";
			// 执行 加入
			PreparedStatement ps = null;
			Connection conn = null;
			
			// Duplicate ids in IDS collide on the primary key of XHID, ID and CTIME, since all
			// rows share one ctime.
			String sql = "insert into " + BK_CX_HM_TEMP
					+ "(XHID,ID,CTIME) values(?,?,?)";
			try {
				conn = BaseBO.getDatabaseConn();
				conn.setAutoCommit(false);
				ps = conn.prepareStatement(sql);
				int i =0;
				Date ctime = new Date(System.currentTimeMillis());
				for (String id1 : IDS) {
					id = id1;
					ps.setString(1, XHID);
					ps.setString(2, id);
					ps.setDate(3, ctime);
					ps.addBatch();
					i++;
					// The batch is sent every 2001 rows and the rest at the end; e.g. 5000 ids go
					// as 2001, 2001 and 998, all committed together.
					if (i>2000){
						ps.executeBatch();
						i = 0;
					}
				}
				ps.executeBatch();
				conn.commit();
			} catch (Exception e) {
				try {
					conn.rollback();
				} catch (SQLException e1) {

				}
				AgentLogger.error(e);
				throw new RuntimeException(e);
			} finally {
				try {
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				ResultService
						.closeResource(conn, ps, null);
			}
		}
	}

	/**
	 * Name of the shared temp table; rows are told apart by XHID.
	 */
	private static String BK_CX_HM_TEMP = "BK_CX_HM_TEMP";

	/**
	 * Creates the temp table with a composite key on MySQL when isExist finds none.
	 */
	public static void DealMysql() {
		boolean bool = isExist();
		if (!bool) {
			StringBuffer sql = new StringBuffer();
			sql.append(" CREATE TABLE " + BK_CX_HM_TEMP + " (");
			sql.append(" XHID   VARCHAR(64) ");
			sql.append(",ID   VARCHAR(64)");
			sql.append(",CTIME   DATE");
			sql.append(",");
			sql.append("PRIMARY KEY (XHID,ID,CTIME)");
			sql.append(") ");
			sql.append("ENGINE=innodb DEFAULT CHARSET=utf8");
			executeSql(sql.toString());
		}
	}

	/**
	 * Runs one statement in its own transaction; a failure is logged and rolled back but not
	 * passed to the caller.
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
				con.rollback();
			} catch (SQLException e1) {

				AgentLogger.error(e1);
				e1.printStackTrace();
			}
			result = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Oracle version of DealMysql, with VARCHAR2 columns and no engine clause.
	 */
	public static void DealOracle() {
		boolean bool = isExist();
		if (!bool) {
			StringBuffer sql = new StringBuffer();
			sql.append(" CREATE TABLE " + BK_CX_HM_TEMP + " (");
			sql.append(" XHID   VARCHAR2(64) ");
			sql.append(",ID   VARCHAR2(64)");
			sql.append(",CTIME   DATE");
			sql.append(",");
			sql.append("PRIMARY KEY (XHID,ID,CTIME)");
			sql.append(")");
			executeSql(sql.toString());
		}
	}

	/**
	 * Looks up the upper-cased table name in Oracle's tab view or in MySQL's SHOW TABLES for the
	 * configured database; true when any row comes back.
	 */
	public static boolean isExist() {
		String sql = "";
		if (JGlobals.getInstance().isOracle()) {
			sql = "select tname from tab where tname = ? ";
		}
		if (JGlobals.getInstance().isMysql()) {
			String databasename = JGlobals.getInstance().getDatabasename();
			sql = "SHOW TABLES FROM " + databasename + " WHERE tables_in_"
					+ databasename + " = ?";
		}

		String tablenames[] = { BK_CX_HM_TEMP.toUpperCase() };
		Collection coll = BaseBO.getInstance().getDatabase().output(sql,
				tablenames);
		return !coll.isEmpty();
	}

	/**
	 * Closes result set, statement and connection in that order, skipping nulls; close errors are
	 * printed, not thrown.
	 */
	public static void closeResource(Connection conn, Statement pstmt,
			ResultSet rs) {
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

	public String getXhid() {
		return xhid;
	}

	public void setXhid(String xhid) {
		this.xhid = xhid;
	}

}
