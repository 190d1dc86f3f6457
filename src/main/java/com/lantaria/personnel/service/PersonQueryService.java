/*
 * Builds search SQL from view configuration tables, runs it, and writes the results as a paged
 * JSON response, an export file, or JSON lists of person IDs. getSimpleQuery and getAdvanceQuery
 * read the view row (getViewTables), the column list (getSearchField/getSearchFieldAll), the sort
 * columns and the data-role SQL (getPriSQL). They pass the draft SQL through ConvertLeftJoin to
 * resolve the #LEFTJOIN# and #APPENDSQL# placeholders, store the finished pieces in a PersonSql in
 * the HTTP session under queryUuid, and return an eight-item list. query reads that list to fetch
 * and write rows; queryIDs reuses the PersonSql from the session, so it needs an earlier builder
 * call with the same queryUuid. The instance fields flFlag, _table, operatorH and exportkey are
 * mutable state shared by these calls.
 */
package com.lantaria.personnel.service;

import bsh.EvalError;

import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.bean.Cell;
import com.galdario.nrp.bean.NrpConfig;
import com.galdario.nrp.cal.CalModel;
import com.galdario.nrp.model.NrpConfigDAO;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.target.export.imp.XmlExport;
import com.galdario.target.model.ConvertLeftJoin;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.cal.TjCalModel;
import com.galdario.udgrpm.pri.explain.User;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.personnel.model.PersonSql;
import com.lantaria.personnel.model.QueryCatch;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class PersonQueryService {

	/**
	 * When true, references to the main table are rewritten to the "_R" alias in the join text,
	 * the selected columns and the calculated expressions; it starts false and nothing in this
	 * class assigns it.
	 */
	private boolean flFlag = false;
	/**
	 * Per-request operator overrides keyed by field code, rebuilt at the start of each
	 * getSimpleQuery call and consulted before the configured OPERATOR.
	 */
	private Hashtable operatorH = null;
	/**
	 * Set by query just before output; when true, the JSON rows are shaped with the column
	 * metadata from loadConfig.
	 */
	private boolean exportkey = false;
	/**
	 * Shared data access object used by most queries here; several methods create their own local
	 * BaseBO instead.
	 */
	public BaseBO bo = new BaseBO();
	/**
	 * Main table of the most recent getSimpleQuery call, read by the field-list builders to decide
	 * which FCODE gets the "_R" suffix; getAdvanceQuery does not update it.
	 */
	private String _table = "";// 主表 名
	/**
	 * Alias given to the inner select when calculated-field filters force the query to be wrapped,
	 * so those filters can refer to column aliases.
	 */
	private String search_table = "search_table";

	/**
	 * Turns a draft select into the left joins it needs; the result array holds the join text at
	 * index 0 and the extra conditions for #APPENDSQL# at index 1.
	 */
	private ConvertLeftJoin clj = new ConvertLeftJoin();
	
	/**
	 * Lists the search fields of a view in orderid order with their table code, operator, form
	 * type and calculation; a null FORMTYPE marks a calculated field, which getSimpleQuery handles
	 * in its second pass.
	 */
	private static String searchsql = "select  a.ACODE CODE,a.FCODE,b.FORMTYPE,a.OPERATOR,b1.CAL  from TARGETMENT_SERACH_MANAGE a   left join Targetment_Manage b on b.code=a.code and b.fcode=a.fcode   left join targetment_view_manage b1 on  b1.vcode=a.vcode and b1.fcode=a.fcode and b1.code=a.code  where a.vcode = ? and a.isvali = 'true' order by a.orderid";

	/**
	 * Builds the simple-search SQL from request parameters named after each configured field code
	 * and returns [select without order, count SQL, ordered select, table plus joins, where,
	 * calculated where, Long total, last calculated condition]. Items 1 and 2 have #LEFTJOIN#
	 * resolved. Item 0 is the placeholder-bearing select, except that in the calculated-field case
	 * it is the wrapped select. The total comes from QueryCatch.getSize, and the whole state is
	 * stored in the session PersonSql as a side effect.
	 */
	public List getSimpleQuery(HttpServletRequest request) {
		UserSession session = UserSession.getUserSession(request);
		String userCode = session.getUcode();
		String queryCode = request.getParameter("queryCode");
		request.getParameter("fl");
		String browseString = request.getParameter("BROWSE");
		String queryType = request.getParameter("queryType");
		String queryUuid = request.getParameter("queryUuid");
		String revisions = request.getParameter("revisions");
		String typeNumPri = request.getParameter("typeNumPri");
		// An empty or missing typeNumPri becomes "1", which turns on the SL data-role restriction
		// and the RS_A07 join further down.
		typeNumPri = typeNumPri == null || typeNumPri.equals("") ? "1" : typeNumPri;

		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");

		HttpSession session_rq = request.getSession();
		// Reusing the PersonSql already stored under this queryUuid keeps values set by earlier
		// calls, such as the left NID, on the object that is saved again at the end.
		Object obj = session_rq.getAttribute(queryUuid);

		PersonSql personsql = null;
		String sql = "", where = "";
		String orderSql = "";
		String leftSql = "";
		if (obj != null) {
			personsql = (PersonSql) obj;
		} else {
			personsql = new PersonSql();
		}
		String cn = request.getParameter("cn");

		// Only SEARCH_RS_PERSON with a cn parameter fills the overrides: cn "0" gives "=", "in"
		// gives a list match, and "1" or any other value gives the prefix match "r-like" for NID,
		// MID and KID.
		operatorH = new Hashtable();
		// 添加 单位,部门, 职位, 在岗/跟岗查询 代码 一样, 操作符
		if ("SEARCH_RS_PERSON".equals(queryCode) && cn != null) {
			if ("1".equals(cn)) {// like
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			} else if ("0".equals(cn)) {// =
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("KID", "=");
			} else if ("in".equals(cn)) {// in
				operatorH.put("NID", "in");
				operatorH.put("MID", "in");
				operatorH.put("KID", "in");
			} else {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}

		}

		if (StringUtils.isBlank(queryType))
			queryType = "all";
		// A blank queryCode stops the request with a RuntimeException whose message is that blank
		// value.
		if (StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);// log output

		BaseBO bo = new BaseBO();
		// getViewTables throws if the view code has no Target_View row, so the LEFTJOINSTR,
		// MAINTABLE and TABLES reads below always have a row; a null MAINTABLE or TABLES would
		// still fail on toString.
		DBRow r = getViewTables(queryCode);
		String leftjoin = r.getField("LEFTJOINSTR").getValue() != null ? r.getField("LEFTJOINSTR").getValue().toString() : "";
		// table may later gain the "_R" suffix, while maintable keeps the configured name for the
		// ROWID column, the privilege lookup and the RS_A01 check.
		String table = r.getField("MAINTABLE").getValue().toString().trim();;
		this._table = table;
		// 替换字符串
		String maintable = r.getField("MAINTABLE").getValue().toString().trim();
		
		String all_valid_tables = r.getField("TABLES").getValue().toString().trim();

		String fileds = "";
		// Example: table RS_A01 and join text "on RS_A01.ID = X.SID" become "on RS_A01_R.ID =
		// X.SID" with table RS_A01_R; the loop repeats until no "RS_A01." prefix remains.
		if (this.flFlag) {// 有父子表 主表下面的表
			while (leftjoin.indexOf(table + ".") != -1) {
				leftjoin = leftjoin.replace(table + ".", table + "_R.");
			}
			table = table + "_R";
		}
		// 表关联的查询表

		if ("true".equals(browseString)) { // 全部字段查询
			// BROWSE "true" selects the browse column set; otherwise the standard search column
			// set is used. On export, both read the user's custom column order first.
			fileds = getSearchFieldAll(queryCode, request);
		} else {
			fileds = getSearchField(queryCode, request);
		}
		JGlobals inter = JGlobals.getInstance();
		// On Oracle the main table's ROWID is selected as R1 so the order by can end with R1 ASC
		// as a stable tie-break.
		if (inter.isOracle()) {
			fileds = maintable + ".ROWID R1," + fileds;
		}

		String sort = request.getParameter("sort");
		String dir = "ASC";
		if (request.getParameter("dir") != null) {
			dir = request.getParameter("dir");
		}
		// Any dir other than DESC, in any case and including null, becomes ASC, so only these two
		// words reach the order clause.
		if (!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";

		// The field list is walked twice: first for plain fields, whose filters go into where,
		// then for calculated fields, whose filters go into where_cal.
		Collection co = bo.output(searchsql, new String[] { queryCode });
		String middle = ".";

		where = " 1=1 ";
		if (queryCode.equals("SEARCH_ADMIN")) {

			// For SEARCH_ADMIN the sqltext parameter is added to the where clause as it stands,
			// inside parentheses.
			String sqltext = request.getParameter("sqltext");
			where += " and (" + sqltext + ") "; // 特殊处理
		}
		Iterator it = co.iterator();
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String fcode = viewRow.getField("FCODE").getValue().toString();
			String code = viewRow.getField("CODE").getValue().toString();

			// The configured operator is spliced between the column and the quoted value, e.g.
			// operator ">=" on RS_A01.A0101 with value 30 gives "and RS_A01.A0101 >= '30'"; the
			// NUMBER, DATETIME and other form types below all quote the value the same way.
			String operator = viewRow.getField("OPERATOR").getValue().toString();

			// A field with no value or a blank value in the request adds no condition.
			if (StringUtils.isBlank(request.getParameter(code))) { // 查询值为空
				continue;
			} else {
				String formtype = null;
				// Calculated fields have no FORMTYPE and are skipped here; the second loop handles
				// them.
				if (viewRow.getField("FORMTYPE").getValue() == null) {
					continue;
				} else {
					formtype = viewRow.getField("FORMTYPE").getValue().toString();
				}
				// RS_A01.A020101 in ('xx','xx','xx')
				if (operatorH != null && operatorH.containsKey(code)) {
					operator = (String) operatorH.get(code);
				}
				// The value is escaped once and each comma becomes "','", so "a,b" gives "in
				// ('a','b')"; the literal NULL in any case gives "is null" instead.
				if ("in".equals(operator)) {
					String _v = request.getParameter(code);
					if ("NULL".equalsIgnoreCase(_v)) {
						where += " and " + fcode + middle + code + " is null ";
					} else {
						where += " and " + fcode + middle + code + " " + operator + " ('"
								+ escapeSqlValue(request.getParameter(code)).replaceAll(",", "','") + "')";
					}
				} else if ("like".equals(operator)) { // 模糊查询
					// For the name field the value is URL-decoded and escaped. When
					// SqlUtil.judgeChar accepts it, the value is uppercased and matched against
					// both FP and SP; otherwise it is matched against the name column. Both forms
					// use contains-matching (%value%). Other fields use %value% directly.
					String code_ = request.getParameter(code);
					if (BaseMap.name.equalsIgnoreCase(code)) {
						try {
							code_ = escapeSqlValue(URLDecoder.decode(code_, "UTF-8"));
						}
						catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (SqlUtil.judgeChar(code_)) {
							code_ = SqlUtil.regexpStr(code_).toUpperCase();
							where += " and ( " + fcode + middle + "FP " + operator + " '%" + code_ + "%' or " + fcode
									+ middle + "SP " + operator + " '%" + code_ + "%')";
						}
						else {
							code_ = SqlUtil.regexpStr(code_);
							where += " and " + fcode + middle + code + " " + operator + " '%" + code_ + "%'";
						}
					}
					else {
						where += " and " + fcode + middle + code + " " + operator + " '%" + escapeSqlValue(code_) + "%'";
					}
				}
				else if ("l-like".equals(operator)) { // 模糊查询
					// Non-name fields get an ends-with pattern ('%value'); the name field keeps
					// the same contains-matching as the like branch.
					String code_ = request.getParameter(code);
					if (BaseMap.name.equalsIgnoreCase(code)) {
						try {
							code_ = escapeSqlValue(URLDecoder.decode(code_, "UTF-8"));
						}
						catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (SqlUtil.judgeChar(code_)) {
							code_ = SqlUtil.regexpStr(code_).toUpperCase();
							where += " and ( " + fcode + middle + "FP like '%" + code_ + "%' or " + fcode + middle
									+ "SP like '%" + code_ + "%')";
						}
						else {
							code_ = SqlUtil.regexpStr(code_);
							where += " and " + fcode + middle + code + " like '%" + code_ + "%'";
						}
					}
					else {
						where += " and " + fcode + middle + code + " like '%" + escapeSqlValue(code_) + "'";
					}
				}
				else if ("r-like".equals(operator)) { // 模糊查询
					// Non-name fields get a starts-with pattern ('value%'); the name field keeps
					// contains-matching.
					String code_ = request.getParameter(code);
					if (BaseMap.name.equalsIgnoreCase(code)) {
						try {
							code_ = escapeSqlValue(URLDecoder.decode(code_, "UTF-8"));
						}
						catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (SqlUtil.judgeChar(code_)) {
							code_ = SqlUtil.regexpStr(code_).toUpperCase();
							where += " and ( " + fcode + middle + "FP like '%" + code_ + "%' or " + fcode + middle
									+ "SP like '%" + code_ + "%')";
						}
						else {
							code_ = SqlUtil.regexpStr(code_);
							where += " and " + fcode + middle + code + " like '%" + code_ + "%'";
						}
					}
					else {
						where += " and " + fcode + middle + code + " like '" + escapeSqlValue(code_) + "%'";
						// For RS_A01.NID the raw request value, before escaping, is recorded on
						// the PersonSql as the left NID.
						if ("RS_A01".equals(fcode) && "NID".equals(code)) {
							personsql.setLeftNid(code_);
						}
					}
				}

				else if ("NUMBER".equals(formtype)) {
					// NUMBER
					where += " and " + fcode + middle + code + " " + operator + "  '"
							+ escapeSqlValue(request.getParameter(code)) + "' ";
				} else if ("DATETIME".equals(formtype)) {
					// DATETIME
					where += " and " + fcode + middle + code + " " + operator + " '"
							+ escapeSqlValue(request.getParameter(code)) + "'";
				} else {
					// TEXT,BOOL ...
					where += " and " + fcode + middle + code + " " + operator + " '"
							+ escapeSqlValue(request.getParameter(code)) + "'";
				}
			}
		}

		// 照片关联
		String show = request.getParameter("showflag");// 是否有照片防止重复关联
		// picmodule or a showflag of "show"/"noshow" adds the photo table join. add_pic then makes
		// the where clause part of the draft SQL sent to ConvertLeftJoin, so the photo table
		// references in it are visible there.
		String picmodule = request.getParameter("picmodule");
		boolean add_pic = false;
		// "show" keeps rows whose PICPATH is null or empty, and "noshow" keeps rows whose PICPATH
		// is not null or not empty.
		if ("show".equals(show) || "noshow".equals(show) || "true".equals(picmodule)) {
			leftjoin += "  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
			all_valid_tables += ",RS_A01_USERPIC";
			add_pic = true;
		}
		if ("true".equals(picmodule)) {// 照片模块的字段
			fileds += ",RS_A01_USERPIC.PICPATH PICPATH";
			add_pic = true;
		}
		if ("show".equals(show)) {// 无照片
			where += "  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '') ";
			add_pic = true;
		}
		else if ("noshow".equals(show)) {// 有照片
			where += "  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '') ";
			add_pic = true;
		}

		// The login user's data privilege SQL for the main table is added only when that table is
		// RS_A01 and the returned SQL is not empty.
		if (maintable.equalsIgnoreCase("RS_A01")) {
			String prinsql = session.getLoginUser().getDataPriByMC(maintable);
			if (!"".equals(prinsql)) {
				where += " and ( " + prinsql + " )";
			}
		}

		// SL 系统添加数据角色的 制约

		if ("SL".equals(systype) && typeNumPri != null && "1".equals(typeNumPri)) {
			// getPriSQL returns "" when the user has no matching condition role, and then no
			// restriction is added.
			String priSQL = getPriSQL(session);
			if (!"".equals(priSQL)) {
				where += " and ( " + priSQL + " )";
			}
		}
		where += " #APPENDSQL# ";
		// Only the Oracle form selects distinct rows; query fetches rows on other databases
		// through outputDistinct instead.
		if (JGlobals.isOracle()) {
			sql = "select  distinct " + fileds + " from " + table + " #LEFTJOIN#";
		} else {
			sql = "select   " + fileds + " from " + table + " #LEFTJOIN#";
		}
		// where_cal stays exactly " 1=1 " when no calculated filter applies, and the branch below
		// compares against that exact string.
		String where_cal = " 1=1 ";
		String append_cal_sql = "";
		it = co.iterator();
		// Calculated columns exist only as aliases of the select, so their filters target
		// search_table.CODE on a wrapping query. append_cal_sql is overwritten on each match and
		// ends up holding only the last field's condition written against the raw expression.
		while (it.hasNext()) { // 构造 计算字段的查询条件

			DBRow viewRow = (DBRow) it.next();
			String code = viewRow.getField("CODE").getValue().toString();

			if (StringUtils.isBlank(request.getParameter(code))) { // 查询值为空
				continue;
			} else {
				String formtype = null;
				if (viewRow.getField("FORMTYPE").getValue() == null) {
					// formtype is fixed to TEXT here, so after the in/like variants the configured
					// operator is applied in the final branch with a quoted value.
					formtype = "TEXT";
					String calexp = viewRow.getField("CAL").getValue().toString();

					String operator = viewRow.getField("OPERATOR").getValue().toString();
					String _value = escapeSqlValue(request.getParameter(code));
					if ("in".equals(operator)) {
						where_cal += " and " + search_table + middle + code + " " + operator + " ('"
								+ _value.replaceAll(",", "','") + "')";
						append_cal_sql = "and (" + calexp + ") in ('" + _value.replaceAll(",", "','") + "')";
					} else if ("like".equals(operator)) { // 模糊查询 全匹配
						where_cal += " and " + search_table + middle + code + " " + operator + " '%"
								+ _value + "%'";
						append_cal_sql = "and (" + calexp + ") like '%" + _value + "%'";
					} else if ("l-like".equals(operator)) { // 模糊查询

						where_cal += " and " + search_table + middle + code + " like " + "'%" + _value + "'";
						append_cal_sql = "and (" + calexp + ") like '%" + _value + "'";
					} else if ("r-like".equals(operator)) { // 模糊查询
						where_cal += " and " + search_table + middle + code + " like " + "'" + _value + "%'";
						append_cal_sql = "and (" + calexp + ")  like '" + _value + "%'";
					} else if ("NUMBER".equals(formtype)) {
						// NUMBER
						where_cal += " and " + search_table + middle + code + " " + operator + "  '"
								+ _value + "' ";
						append_cal_sql = "and (" + calexp + ")  " + operator + " '" + _value + "'";
					} else if ("DATETIME".equals(formtype)) {
						// DATETIME
						where_cal += " and " + search_table + middle + code + " " + operator + "'" + _value
								+ "'";
						append_cal_sql = "and (" + calexp + ")  " + operator + " '" + _value + "'";
					} else {

						// TEXT
						where_cal += " and " + search_table + middle + code + " " + operator + " '"
								+ _value + "'";
						append_cal_sql = "and (" + calexp + ")  " + operator + " '" + _value + "'";
					}
				}
			}
		}

		// 将数据封装起来 进入构造查询的 整体sql语句

		long tsize = 0;
		String sizesql = "";

		// The draft passed to the converter carries #LEFTJOIN#, the personsql.building output and,
		// when photos are joined, the where text; s[0] returns the joins to put in place of
		// #LEFTJOIN#, and s[1] the conditions for #APPENDSQL#.
		String[] s = clj.ConvertSql2LeftJoin(table,
				sql + personsql.building("", queryType) + (add_pic ? where : ""), all_valid_tables, leftjoin, queryCode);

		String newleftjoin = s[0];
		// On SL systems with typeNumPri "1", RS_A07 is joined if the resolved joins lack it, and
		// rows must have SYS001 equal to '1' or no RS_A07 row at all.
		if ("SL".equals(systype) && "1".equals(typeNumPri) && newleftjoin.indexOf("RS_A07") == -1) {
			newleftjoin += " left join RS_A07 on RS_A07.SID=RS_A01.ID  ";
			where += " and (RS_A07.SYS001 = '1' or RS_A07.SYS001 is null) ";
		}
		String append_sql = s[1];

		// The placeholder is replaced before building, so the count, data and stored where texts
		// all share the converter's extra conditions.
		String personsql_replace = personsql.building((where).replace("#APPENDSQL#", append_sql), queryType);
		String _sql;
		// No calculated filter: the count wraps the plain select, and the data select gets the
		// where clause directly.
		if (" 1=1 ".equals(where_cal)) {

			sizesql = "select count(*) as count from (" + sql + " where " + (personsql_replace) + " ) ct";
			sql += (" where " + (personsql_replace));
			// SEARCH_RS_PERSON counts distinct RS_A01.ID over the joins rather than counting
			// selected rows, so join fan-out does not inflate the total.
			if ("SEARCH_RS_PERSON".equals(queryCode)) {
				sizesql = "select count(distinct RS_A01.ID) count from " + table + " " + newleftjoin + " where "
						+ (personsql_replace);
			}
			_sql = sql;
			String tempsizesql = "";
			try {
				// If toFilterSql throws, tempsizesql stays "" and that empty text is what
				// QueryCatch.getSize receives.
				tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin));
			}
			catch (EvalError e) {
				e.printStackTrace();
			}
			catch (NotDefinedError e) {
				e.printStackTrace();
			}
			tsize = QueryCatch.getSize(request, queryCode, SqlUtil.changeTableName(tempsizesql, revisions));

			// The sort helpers fill only index 1, so orderSql is that list or stays empty; for
			// example, with sort A0101 DESC and default AORDER it becomes "RS_A01.A0101
			// DESC,RS_A01.AORDER ASC".
			String[] sortfileds = getDefaultSortField(queryCode, userCode, sort, dir);
			if (sortfileds[0] != null)
				orderSql += sortfileds[0];
			if (sortfileds[1] != null)
				orderSql += (sortfileds[0] == null ? "" : ",") + sortfileds[1];

			if (JGlobals.isOracle()) {
				// Oracle always ends with R1 ASC: an empty list becomes " R1 ASC ", and a
				// non-empty one gains ", R1 ASC ".
				orderSql += (sortfileds[0] == null && sortfileds[1] == null ? " " : ",") + " R1 ASC ";
				sql += " order by " + orderSql;
			}
			else {
				// The length check leaves out an order by when no sort column was found.
				if (orderSql.length() > 1) {
					sql += " order by " + orderSql;
				}
			}

		} else {

			// With calculated filters, both the count and the data select wrap the plain query as
			// search_table and filter on where_cal.
			sizesql = "select count(*) as count  from (" + sql + " where " + (personsql_replace) + ") " + search_table
					+ " where " + where_cal;
			sql = "select * from (" + sql + " where " + (personsql_replace) + ") " + search_table + " where "
					+ where_cal;

			_sql = sql;
			String tempsizesql = "";
			try {
				tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin));
			}
			catch (EvalError e) {
				e.printStackTrace();
			}
			catch (NotDefinedError e) {
				e.printStackTrace();
			}
			tsize = QueryCatch.getSize(request, queryCode, SqlUtil.changeTableName(tempsizesql, revisions));

			// This variant writes calculated sort columns as their expressions rather than their
			// aliases.
			String[] sortfileds = getNewDefaultSortField(queryCode, userCode, sort, dir);
			if (sortfileds[0] != null)
				orderSql += sortfileds[0];
			if (sortfileds[1] != null)
				orderSql += (sortfileds[0] == null ? "" : ",") + sortfileds[1];

			if (JGlobals.isOracle()) {
				// The wrapped query exposes ROWID only as search_table.R1, so the Oracle tie-break
				// is qualified with that alias.
				orderSql += (sortfileds[0] == null && sortfileds[1] == null ? " " : ",") + search_table + ".R1 ASC ";
				sql += " order by " + orderSql;
			}
			else {
				if (orderSql.length() > 1)
					sql += " order by " + orderSql;
			}
		}

		// 存服务器缓存里
		personsql.setLeftSql(newleftjoin);
		// Everything queryIDs needs is saved on the session PersonSql, with the joins already
		// resolved in the size and full SQL.
		personsql.setOrderSql(orderSql);
		personsql.setWhereSql(personsql.building((where).replace("#APPENDSQL#", append_sql), queryType));
		personsql.setSizeSql(sizesql.replace("#LEFTJOIN#", newleftjoin));
		personsql.setFullSql(sql.replace("#LEFTJOIN#", newleftjoin));
		personsql.setMainTable(table);
		personsql.setWhere_cal(where_cal);
		session_rq.setAttribute(queryUuid, personsql);

		// The positions in this list are fixed: query reads item 2 as the SQL to run and item 6 as
		// the Long total.
		List rtl = new ArrayList();// 中间对象
		rtl.add(_sql);
		rtl.add(sizesql.replace("#LEFTJOIN#", newleftjoin));
		rtl.add(sql.replace("#LEFTJOIN#", newleftjoin));
		rtl.add(table + " " + newleftjoin);
		rtl.add(" where " + (where).replace("#APPENDSQL#", append_sql));
		rtl.add(" where " + where_cal);
		rtl.add(new Long(tsize));
		rtl.add(append_cal_sql);
		return rtl;
	}

	/**
	 * Chooses the builder: SEARCH_ADMIN always uses the simple query, and other views use the
	 * advanced query when sqltext is present. The chosen query is then served as JSON, as a paged
	 * txt/xls export, or as a single XML page.
	 */
	public void query(HttpServletRequest request, HttpServletResponse response) throws Exception {
		System.currentTimeMillis();
		String queryCode = request.getParameter("queryCode");
		String zip = request.getParameter("zip");
		boolean bzip = zip != null && "true".equals(zip) ? true : false;
		if (StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);// log output
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		String revisions = request.getParameter("revisions");
		if (queryCode.equals("SEARCH_ADMIN"))
			ql = getSimpleQuery(request);
		else {
			if (StringUtils.isBlank(sqltext)) {
				ql = getSimpleQuery(request);
			} else {
				ql = getAdvanceQuery(request);
			}

		}

		// From here on, JSON output uses the loadConfig column metadata.
		this.exportkey = true;

		// Paging defaults to start 0 and limit 20; Integer.parseInt below throws
		// NumberFormatException for non-numeric values.
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		String limit = request.getParameter("limit") == null ? "20" : request.getParameter("limit");
		String PS_export = request.getParameter("PS_export");
		if (PS_export == null)
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		if (b_export) {
			String PS_type = request.getParameter("PS_type");
			String tabCode = request.getParameter("PS_tabCode");
			// The total comes from the builder list; above 10000 rows the output is forced into
			// zip form, which for xls also changes the file extension.
			long tsize = (Long) ql.get(6);// 获取总记录
			// 如果数出条数 大于10000的话 默认开启zip
			if (tsize > 10000)
				bzip = true;

			// 导出数据
			ExportAbstract export = null;
			// reset clears any buffered output and headers before the download headers are set.
			response.reset();
			// The download name is the dictionary name of the upper-cased tab code plus the
			// extension, URL-encoded as UTF-8.
			String tname = DictionaryInstanse.getName("DIC_TARGET_VIEW", tabCode.toUpperCase());
			if (PS_type.equals("txt")) {
				export = new TextExport();
				String fileName = tname + ".txt";
				response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
			} else if (PS_type.equals("xls")) {
				export = new ExcelExport();
				if (bzip) {
					String fileName = tname + ".zip";
					response.setHeader("Content-Disposition",
							"attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
				}
				else {
					String fileName = tname + ".xls";
					response.setHeader("Content-Disposition",
							"attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
				}
			} else if (PS_type.equals("xml")) {
				export = new XmlExport(tabCode);
			}
			// 每次写入5000 条
			int pagenumber = 5000;
			// Export is prepared with the tab code and request before any rows are fetched.
			export.Export(true, tabCode, request);
			if (!PS_type.equals("xml")) {

				String tempsql = (String) ql.get(2);
				try {
					tempsql = SqlUtil.toFilterSql(tempsql);
				}
				catch (EvalError e) {
					e.printStackTrace();
				}
				catch (NotDefinedError e) {
					e.printStackTrace();
				}
				export.setBzip(bzip);

				// 写文件
				for (int pagesize = 0; pagesize * pagenumber <= tsize; pagesize++) {
					// Rows are fetched in blocks of 5000 while the offset is not above the total.
					// For a total of 12000 the offsets are 0, 5000 and 10000; a total of 0 still
					// runs one fetch, so the header is always written.
					Collection co;
					if (JGlobals.isOracle()) {
						co = bo.output(SqlUtil.changeTableName(tempsql, revisions), pagesize * pagenumber, pagenumber);
					}
					else {
						co = bo.outputDistinct(SqlUtil.changeTableName(tempsql, revisions), pagesize * pagenumber,
								pagenumber);

					}

					// The header is written once, from the first block, to the response output
					// stream; every block, including the first, is then appended.
					if (pagesize == 0) {
						export.ExportHead(response.getOutputStream(), co);
					}
					export.ContinueExport(co);

				}
				export.EndExport();
				return;
			}

			// XML exports only the current page (start/limit) and records the start position and
			// the overall total in the document.
			String tempsql = (String) ql.get(2);
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			}
			catch (EvalError e) {
				e.printStackTrace();
			}
			catch (NotDefinedError e) {
				e.printStackTrace();
			}
			// 按照分页参数的条数写 XML

			Collection co;
			if (JGlobals.isOracle()) {
				co = bo.output(SqlUtil.changeTableName(tempsql, revisions), Integer.parseInt(start),
						Integer.parseInt(limit));

			}
			else {
				co = bo.outputDistinct(SqlUtil.changeTableName(tempsql, revisions), Integer.parseInt(start),
						Integer.parseInt(limit));
			}
			long size = (Long) ql.get(6);
			((XmlExport) export).setStartpos(Integer.parseInt(start));
			// The encoding is set before getWriter so the XML writer uses UTF-8.
			response.setCharacterEncoding("UTF-8");
			((XmlExport) export).ExportHead(response.getWriter());
			export.ContinueExport(co);
			((XmlExport) export).setTotalPorperty(size);
			export.EndExport();

		} else {

			// 正常输出json数据
			String tempsql = (String) ql.get(2);
			// On a filter error the unfiltered SQL is kept and still run.
			try {
				tempsql = SqlUtil.toFilterSql(tempsql);
			}
			catch (EvalError e) {
				e.printStackTrace();
			}
			catch (NotDefinedError e) {
				e.printStackTrace();
			}

			long startt = System.currentTimeMillis();
			Collection co;
			if (JGlobals.isOracle()) {
				co = bo.output(SqlUtil.changeTableName(tempsql, revisions), Integer.parseInt(start),
						Integer.parseInt(limit));
			}
			else {
				co = bo.outputDistinct(SqlUtil.changeTableName(tempsql, revisions), Integer.parseInt(start),
						Integer.parseInt(limit));

			}
			long endt = System.currentTimeMillis();
			// The fetch time in milliseconds is printed to standard output.
			System.out.println(endt - startt);
			long size = (Long) ql.get(6); // size

			PrintWriter out = response.getWriter();
			// The response is a single-quoted object of the form {'totalPorperty':'N',
			// 'data':[...]}.
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");

			// exportkey was set just above, so the rows are rendered with the column metadata from
			// loadConfig.
			if (this.exportkey) {
				out.print(bo.outJsonString(co, loadConfig(queryCode)));
			} else {
				out.print(bo.outJsonString(co));
			}
			out.print("}");
			out.flush();

		}
	}

	/**
	 * Lists ID, name and sex of the persons matched by the search stored under queryUuid, as a
	 * JSON array of three-string arrays. It writes nothing when the session has no such entry, so
	 * a builder must have run first for that uuid.
	 */
	public void queryIDs(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String revisions = request.getParameter("revisions");
		String queryUuid = request.getParameter("queryUuid");
		// isckd true limits the result to the arrids values and applies no row cap.
		boolean isckd = Boolean.valueOf(request.getParameter("isckd")).booleanValue();
		String[] arrids = request.getParameterValues("arrids");
		String filterCount_ = request.getParameter("filterCount");
		// A missing or empty filterCount becomes 0, which caps the unchecked case at ROWNUM <= 0
		// or LIMIT 0,0 and so returns no rows.
		filterCount_ = filterCount_ == null || "".equals(filterCount_) ? "0" : filterCount_;
		int filterCount = Integer.parseInt(filterCount_);
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryUuid);
		PersonSql personsql = null;
		if (obj != null) {
			personsql = (PersonSql) obj;

			String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
			StringBuffer tempsql = new StringBuffer();
			tempsql.append("select  ");
			// The Oracle form selects ROWID as R1 because the stored order SQL can end with R1
			// ASC.
			if (JGlobals.isOracle()) {
				tempsql.append("distinct RS_A01.ROWID R1,");
			}
			tempsql.append("RS_A01.").append(BaseMap.sex).append(",RS_A01.").append(BaseMap.name).append(",RS_A01.ID,")
					.append(BaseMap.nid);

			if ("SL".equals(systype)) {
				tempsql.append(",").append(BaseMap.mid);
			}
			// The stored order may name the aliases UNORDER, UMORDER, BMMC, DWMC or AORDER, so the
			// matching subselects and columns are added to make those names exist in this select.
			if (personsql.getOrderSql().contains("UNORDER")) {
				tempsql.append(",(select t.sysumporder from rs_unmk t where t.id=rs_a01.nid) UNORDER");
			}
			if (personsql.getOrderSql().contains("UMORDER")) {
				tempsql.append(
						",(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id=rs_a01.mid) else 0 end) UMORDER");
			}

			if (personsql.getOrderSql().contains("BMMC")) {
				tempsql.append(",(select t.name from rs_unmk t where t.id=rs_a01.MID) BMMC");
			}
			if (personsql.getOrderSql().contains("DWMC")) {
				tempsql.append(",(select t.name from rs_unmk t where t.id=rs_a01.NID) DWMC");
			}
			if (personsql.getOrderSql().contains("AORDER")) {
				tempsql.append(",RS_A01.AORDER");
			}

			// The stored joins and where were built for the main table and are reused here with
			// RS_A01 as the from table.
			tempsql.append(" FROM RS_A01 ");
			tempsql.append(personsql.getLeftSql());
			tempsql.append(" WHERE ");
			tempsql.append(personsql.getWhereSql());
			if (isckd) { // 只取勾选的人员
				tempsql.append(" AND (RS_A01.ID  ");
				tempsql.append(concatSQL(arrids));
				tempsql.append(" ) ");
			}
			tempsql.append(" ORDER BY ");
			// The search_table prefix is removed because this select is not wrapped in that alias.
			tempsql.append(personsql.getOrderSql().replaceAll("search_table.", ""));
			StringBuffer tempsql_ = new StringBuffer();
			// Only Oracle and MySQL get a row cap; on other databases the unchecked query runs
			// without one.
			if (!isckd) {

				if (JGlobals.isOracle()) {
					tempsql_.append("SELECT * FROM (");
					tempsql_.append(tempsql);
					tempsql_.append(" ) ");
					tempsql_.append(" WHERE ROWNUM <= " + filterCount + " ");

				}
				else if (JGlobals.isMysql()) {

					tempsql_.append(tempsql);
					tempsql_.append("  LIMIT 0," + filterCount + " ");

				}

			}
			else {
				tempsql_ = tempsql;
			}

			Collection co = bo.output(SqlUtil.changeTableName(tempsql_.toString(), revisions));

			Iterator it = co.iterator();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			boolean sp_flag = false;
			// A comma is written before every row except the first; null ID, name or sex values
			// become empty strings.
			while (it.hasNext()) {
				if (sp_flag) {
					sb.append(",");
				}
				DBRow viewRow = (DBRow) it.next();
				String id = (String) viewRow.getField("ID").getValue();
				String xm = (String) viewRow.getField(BaseMap.name).getValue();
				String xb = (String) viewRow.getField(BaseMap.sex).getValue();
				sb.append("[\"").append(id == null ? "" : id).append("\",\"").append(xm == null ? "" : xm).append("\",\"")
						.append(xb == null ? "" : xb).append("\"]");
				sp_flag = true;
			}
			sb.append("]");

			PrintWriter out = response.getWriter();

			out.print(sb.toString());
			out.flush();
		}
	}

	/**
	 * Lists the persons behind one cell of a statistics model already in the session under
	 * attributename, taken by row ri and column ci. A null cell writes nothing; a missing model or
	 * out-of-range index throws.
	 */
	public void fcqueryIDs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String _ci = request.getParameter("ci");
		String _ri = request.getParameter("ri");
		String attributename = request.getParameter("attributename");
		int ci = Integer.parseInt(_ci);
		int ri = Integer.parseInt(_ri);
		HttpSession session = request.getSession();
		TjCell[][] cells2Dim = null;
		TjCalModel cm = (TjCalModel) session.getAttribute(attributename);
		TjCell c = null;
		cells2Dim = cm.getCells2Dim();
		c = cells2Dim[ri][ci];
		if (c != null) {
			String fields = "RS_A01." + BaseMap.sex + ",RS_A01." + BaseMap.name + ",RS_A01.ID,RS_A01.AORDER";
			String sql = c.getDrillSql(fields);
			String _sql = SqlUtil.toFilterSql(sql);
			// An empty revisions value is passed to changeTableName for these drill lists.
			String revisions = "";
			Collection co = bo.output(SqlUtil.changeTableName(_sql, revisions));
			Iterator it = co.iterator();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			boolean sp_flag = false;
			while (it.hasNext()) {
				if (sp_flag) {
					sb.append(",");
				}
				DBRow viewRow = (DBRow) it.next();
				String id = (String) viewRow.getField("ID").getValue();
				String xm = (String) viewRow.getField(BaseMap.name).getValue();
				String xb = (String) viewRow.getField(BaseMap.sex).getValue();
				sb.append("[\"").append(id == null ? "" : id).append("\",\"").append(xm == null ? "" : xm).append("\",\"")
						.append(xb == null ? "" : xb).append("\"]");
				sp_flag = true;
			}
			sb.append("]");

			PrintWriter out = response.getWriter();

			out.print(sb.toString());
			out.flush();
		}
	}

	/**
	 * Writes the one person with the given ID in the same three-string array format; the ID is
	 * bound as a parameter, and an unknown ID gives "[]".
	 */
	public void nrmqueryIDs(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String _id = request.getParameter("id"); // 人员 id

		String sql = " SELECT RS_A01." + BaseMap.sex + ", RS_A01." + BaseMap.name
				+ ", RS_A01.ID FROM RS_A01 WHERE RS_A01.ID = ? ";

		String revisions = "";
		Collection co = bo.output(SqlUtil.changeTableName(sql, revisions), new String[] { _id });
		Iterator it = co.iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		boolean sp_flag = false;
		while (it.hasNext()) {
			if (sp_flag) {
				sb.append(",");
			}
			DBRow viewRow = (DBRow) it.next();
			String id = (String) viewRow.getField("ID").getValue();
			String xm = (String) viewRow.getField(BaseMap.name).getValue();
			String xb = (String) viewRow.getField(BaseMap.sex).getValue();
			sb.append("[\"").append(id == null ? "" : id).append("\",\"").append(xm == null ? "" : xm).append("\",\"")
					.append(xb == null ? "" : xb).append("\"]");
			sp_flag = true;
		}
		sb.append("]");

		PrintWriter out = response.getWriter();

		out.print(sb.toString());
		out.flush();
	}

	/**
	 * Lists the persons behind one report cell. The CalModel for rptableid is cached in the
	 * session, and is built from a freshly loaded NrpConfig when absent. The request's global
	 * unit, subunit, period and output filter settings are applied to it before the cell's drill
	 * SQL is run.
	 */
	public void nrpqueryIDs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String col1 = request.getParameter("col1");
		String row1 = request.getParameter("row1");
		int coli = Integer.parseInt(col1);
		int rowi = Integer.parseInt(row1);
		String rptableid = request.getParameter("rptableid");
		HttpSession session = request.getSession();
		Cell[][] cells2Dim = null;
		CalModel cm = (CalModel) session.getAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid);
		if (cm == null) {
			NrpConfigDAO dao = new NrpConfigDAO();
			NrpConfig table = dao.LoadNrpConfig(rptableid);
			session.setAttribute(NrpConfig.SESSION_NAME + "_" + rptableid, table);
			cm = new CalModel(table);
			session.setAttribute(NrpConfig.SESSION_CELL_NAME + "_" + rptableid, cm);
		}
		String outparam = WebParamUtil.getChParameter(request, "outparam");// 获取传过来的身份过滤名
		String _globleIncludeSub = WebParamUtil.getChParameter(request, "globleIncludeSub");
		// Subunits are included unless the parameter is exactly "false", so a missing value counts
		// as true.
		boolean globleIncludeSub = !"false".equals(_globleIncludeSub);

		String globleOutSmks = WebParamUtil.getChParameter(request, "globleOutSmks");
		if (globleOutSmks == null || "".equals(globleOutSmks)) {
			globleOutSmks = "1";// 默认合计

		}
		String globleOutunits = WebParamUtil.getChParameter(request, "globleOutunits");
		if (globleOutunits == null || "".equals(globleOutunits)) {
			// 默认登录单位
			UserSession user = UserSession.getUserSession(request);
			globleOutunits = user.getRootunitid();
		}
		// These settings change the NrpConfig cached in the session, so later requests for the
		// same report see them until they are set again.
		cm.getNrpConfig().calGlobleSmkUnits(globleOutSmks, globleOutunits, globleIncludeSub);
		String reportingperiodend = WebParamUtil.getChParameter(request, "ReportingPeriodEnd");
		String reportingperiodstart = WebParamUtil.getChParameter(request, "ReportingPeriodStart");
		cm.getNrpConfig().setReportingPeriodStart(reportingperiodstart);
		cm.getNrpConfig().setReportingPeriodEnd(reportingperiodend);
		if (outparam != null && !"".equals(outparam)) {
			cm.getNrpConfig().setOut_filter(outparam);
		}

		Cell c = null;
		cells2Dim = cm.getCells2Dim();
		String btb = request.getParameter("btb");
		// Without btb=true, the cell is found by the axis values on its column and row nodes,
		// taking the first match in row order; with btb=true, the values are used directly as
		// array indexes.
		if (!"true".equals(btb)) {
			for (Cell[] cr : cells2Dim) {
				for (Cell cell : cr) {
					if (cell.getColnode().getXaxis() == coli && cell.getRownode().getYaxis() == rowi) {
						c = cell;
						break;
					}
				}
				if (c != null)
					break;
			}
		}
		else {
			// The width check uses the first row's length, so all rows are taken to have the same
			// width.
			if (rowi >= cells2Dim.length || coli >= cells2Dim[0].length) {
				c = null;
			}
			else
				c = cells2Dim[rowi][coli];
		}

		if (c != null) {

			String fields = "RS_A01." + BaseMap.sex + ",RS_A01." + BaseMap.name + ",RS_A01.ID,RS_A01.AORDER";
			String sql = c.getDrillSql(fields);
			String _sql = SqlUtil.toFilterSql(sql);
			String revisions = "";
			Collection co = bo.output(SqlUtil.changeTableName(_sql, revisions));
			Iterator it = co.iterator();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			boolean sp_flag = false;
			while (it.hasNext()) {
				if (sp_flag) {
					sb.append(",");
				}
				DBRow viewRow = (DBRow) it.next();
				String id = (String) viewRow.getField("ID").getValue();
				String xm = (String) viewRow.getField(BaseMap.name).getValue();
				String xb = (String) viewRow.getField(BaseMap.sex).getValue();
				sb.append("[\"").append(id == null ? "" : id).append("\",\"").append(xm == null ? "" : xm).append("\",\"")
						.append(xb == null ? "" : xb).append("\"]");
				sp_flag = true;
			}
			sb.append("]");

			PrintWriter out = response.getWriter();

			out.print(sb.toString());
			out.flush();
		}
	}

	/**
	 * Builds the tail of an ID filter for a caller that has already written "RS_A01.ID". Each ID
	 * is escaped and quoted, and the list is split into IN lists of at most 1000, since Oracle
	 * limits an IN list to 1000 expressions. For example, 2500 IDs give " IN (1000 ids) OR
	 * RS_A01.ID  IN (1000 ids) OR RS_A01.ID  IN (500 ids) ".
	 */
	public static String concatSQL(String[] ids) {
		String SQL = null;
		List<String> lids = new ArrayList<String>();
		int slgth = ids.length;
		for (int j = 0; j < slgth; j++) {
			lids.add("'" + escapeSqlValue(ids[j]) + "'");
		}
		// 每 1000 个 id 拆成一个 IN 子句
		int algth = slgth / 1000;
		// The remainder list is added only when the count is not a multiple of 1000; exactly 2000
		// IDs give two full lists.
		int blgth = slgth % 1000;

		List<String> lsql = new ArrayList<String>();
		for (int i = 0; i < algth; i++) {
			lsql.add(" IN (" + StringUtils.join(lids.subList(i * 1000, (i + 1) * 1000), ",") + ")");
		}
		if (blgth != 0) {
			lsql.add(" IN (" + StringUtils.join(lids.subList(algth * 1000, lids.size()), ",") + ") ");
		}
		// The lists are joined so that each one after the first repeats the column name.
		SQL = StringUtils.join(lsql, " OR RS_A01.ID ");

		return SQL;
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling single quotes (O'Neil becomes
	 * O''Neil); on MySQL backslashes are doubled first. null is returned as null.
	 */
	private static String escapeSqlValue(String v) {
		if (v == null)
			return v;
		if (JGlobals.isMysql())
			v = v.replace("\\", "\\\\");
		return v.replace("'", "''");
	}

	/**
	 * Returns the first Target_View row for the view code and throws when there is none, so
	 * callers can read its fields directly.
	 */
	public DBRow getViewTables(String queryCode) {
		String tables = null;
		String vsql = "select * from Target_View a where a.vcode = ?";
		Collection co = bo.output(vsql, new String[] { queryCode });
		Iterator it = co.iterator();
		while (it.hasNext()) {
			return (DBRow) it.next();
		}
		throw new RuntimeException("没有找到视图配置");
	}

	// 添加用户自定义列
	private String customColumnInfo = " select t2.* from targetment_search_constom tc   left join  ( "
			+ "select t.* from targetment_view_manage t \t  left join targetment_manage t1 on  t.fcode=t1.fcode and t.code=t1.code "
			+ " where t.vcode=? and t.isvali = 'true'   and  ((t1.formtype <> 'HIDDEN' and t1.isvali = 'true') or t.iscal = '1') )  t2  " // 从查询视图配置中找显示字段信息，含 fcode code 等
			+ "on tc.acode=t2.acode  where  tc.vcode=? and tc.ucode=? and tc.formtype='L'  order by tc.orderid asc";// 过滤用户自定义显示

	/**
	 * Lists the view's valid columns, plus calculated ones that are valid search fields, that are
	 * not in the user's custom list ('L' rows), ordered by orderid. On export the builders append
	 * these after the customColumnInfo rows, so the user's chosen columns come first and the
	 * remaining columns follow.
	 */
	String uncustomColumnInfo = "select * from ( select * from Targetment_View_Manage ta "
			+ "where ta.vcode = ? and  (ta.isvali = 'true' or (ta.iscal='1' and ta.acode in (select tc1.acode from targetment_serach_manage tc1 where tc1.vcode = ? and tc1.isvali = 'true'))) "

			// 过滤掉用户自定义列
			+ "\t\t\tand  ta.acode not in \t     (select tc.acode from targetment_search_constom tc "
			+ "where ta.vcode = tc.vcode and ta.acode = tc.acode and tc.formtype ='L' and tc.ucode =? ) "
			+ "\t\t\torder by orderid) b";

	/**
	 * On export, builds the select list from the user's custom columns followed by the remaining
	 * ones. The user code is SYSTEM when no user is logged in. With no custom columns, or when not
	 * exporting, it falls back to the browse columns.
	 */
	private String getSearchFieldAll(String queryCode, HttpServletRequest request) {

		// 判断是否为导出
		String PS_export = request.getParameter("PS_export");
		if (PS_export == null)
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		// 判断是否为导出
		if (b_export) {
			UserSession user = UserSession.getUserSession(request);
			String ucode = null;
			if (user == null)// 不是用户登录的话就输出系统列
				ucode = "SYSTEM";
			else
				ucode = user.getUcode();

			// 是导出的话使用用户自定义列
			BaseBO bo = new BaseBO();
			Collection co = bo.output(customColumnInfo, new String[] { queryCode, queryCode, ucode });
			if (co.size() == 0) {
				return getSearchFieldAll(queryCode);
			} else {
				// 自定义的话进行查询查询

				Collection unco = bo.output(uncustomColumnInfo, new String[] { queryCode, queryCode, ucode });
				co.addAll(unco);
				Iterator it = co.iterator();
				String fileds = "";
				String middle = ".";
				String ali_middle = "_";
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String iscal = (String) viewRow.getField("ISCAL").getValue();
					String cal = viewRow.getField("CAL").getValue() == null ? ""
							: viewRow.getField("CAL").getValue().toString();
					// A row counts as calculated only when ISCAL is present, not "0", and CAL is
					// non-empty; it then becomes "(CAL) ACODE". Every other row becomes
					// "FCODE.CODE ACODE", e.g. "RS_A01.A0101 A0101".
					if (iscal != null && !iscal.equals("0") && !"".equals(cal)) {
						String aCode = viewRow.getField("ACODE").getValue().toString();
						// The "_R" rewriting uses _table from the last getSimpleQuery call.
						if (this.flFlag) { // 有父子表 主表下面的表

							while ((cal).indexOf(_table + ".") != -1) {
								cal = cal.replace(_table + ".", _table + "_R.");
							}
						}
						if ("".equals(fileds))
							fileds += "(" + cal + ") " + aCode;
						else
							fileds += ",(" + cal + ") " + aCode;
					} else {
						String fCode = viewRow.getField("FCODE").getValue().toString();
						String code = viewRow.getField("CODE").getValue().toString();
						String aCode = viewRow.getField("ACODE").getValue().toString();
						if (fCode.equals(_table) && this.flFlag) { // 有父子表 主表下面的表
							fCode += "_R";
						}
						if ("".equals(fileds))
							fileds += fCode + middle + code + " " + aCode;
						else
							fileds += "," + fCode + middle + code + " " + aCode;
					}
				}
				return fileds;
			}
		}
		// 不是导出 还用以前的配置
		return getSearchFieldAll(queryCode);
	}

	private String getSearchFieldAll(String queryCode) {
		BaseBO bo = new BaseBO();
		// Browse columns are those with browse = '1', ordered by orderid and then acode.
		String rsql = "select * from Targetment_View_Manage a where a.vcode = ? and browse = '1' order by orderid asc ,a.acode asc";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String) viewRow.getField("ISCAL").getValue();
			String cal = viewRow.getField("CAL").getValue() == null ? ""
					: viewRow.getField("CAL").getValue().toString();

			if (iscal != null && !iscal.equals("0") && !"".equals(cal)) {
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if (this.flFlag) { // 包含主表子表的计算字段

					while ((cal).indexOf(_table + ".") != -1) {
						cal = cal.replace(_table + ".", _table + "_R.");
					}
				}
				if ("".equals(fileds))
					fileds += "(" + cal + ") " + aCode;
				else
					fileds += ",(" + cal + ") " + aCode;
			} else {
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if (fCode.equals(_table) && this.flFlag) { // 有父子表 主表下面的表
					fCode += "_R";
				}
				if ("".equals(fileds))
					fileds += fCode + middle + code + " " + aCode;
				else
					fileds += "," + fCode + middle + code + " " + aCode;
			}

		}
		return fileds;
	}

	/**
	 * Same custom-then-remaining column order as getSearchFieldAll, but PS_export may also come
	 * from a request attribute when the parameter is blank, so forwarded requests can trigger
	 * export mode. Outside export it falls back to the standard search columns.
	 */
	public String getSearchField(String queryCode, HttpServletRequest request) {
		// 判断是否为导出
		String PS_export = request.getParameter("PS_export");
		// The request attribute is read only when the parameter is blank.
		if (StringUtils.isBlank(PS_export) && request.getAttribute("PS_export") != null) {
			PS_export = (String) request.getAttribute("PS_export");
		}
		if (PS_export == null)
			PS_export = "false";
		boolean b_export = Boolean.parseBoolean(PS_export);
		// 判断是否为导出
		if (b_export) {
			// 是导出的话使用用户自定义列
			String sort = request.getParameter("sort");
			if (StringUtils.isBlank(sort) && request.getAttribute("sort") != null) {
				sort = (String) request.getAttribute("sort");
			}
			UserSession user = UserSession.getUserSession(request);
			String ucode = null;
			if (user == null)// 不是用户登录的话就输出系统列
				ucode = "SYSTEM";
			else
				ucode = user.getUcode();

			BaseBO bo = new BaseBO();

			Collection co = bo.output(customColumnInfo, new String[] { queryCode, queryCode, ucode });
			if (co.size() == 0) {
				return getSearchField(queryCode);
			} else {
				// 自定义的话进行查询查询

				String[] _ps = new String[] { queryCode, queryCode, ucode };
				Collection unco = bo.output(uncustomColumnInfo, _ps);
				co.addAll(unco);
				Iterator it = co.iterator();
				String fileds = "";
				String middle = ".";
				String ali_middle = "_";
				while (it.hasNext()) {
					DBRow viewRow = (DBRow) it.next();
					String iscal = (String) viewRow.getField("ISCAL").getValue();
					String cal = viewRow.getField("CAL").getValue() == null ? ""
							: viewRow.getField("CAL").getValue().toString();
					if (iscal != null && !iscal.equals("0") && !"".equals(cal)) {
						String aCode = viewRow.getField("ACODE").getValue().toString();
						if (this.flFlag) { // 有父子表 主表下面的表

							while ((cal).indexOf(_table + ".") != -1) {
								cal = cal.replace(_table + ".", _table + "_R.");
							}
						}
						if ("".equals(fileds))
							fileds += "(" + cal + ") " + aCode;
						else
							fileds += ",(" + cal + ") " + aCode;
					} else {
						// Rows that do not match the view configuration come back from the left
						// join with a null FCODE and are left out of the list.
						String fcodefield = (String) viewRow.getValue("FCODE");
						if (fcodefield == null)
							continue; // 为空了 直接跳过
						String fCode = viewRow.getField("FCODE").getValue().toString();
						String code = viewRow.getField("CODE").getValue().toString();
						String aCode = viewRow.getField("ACODE").getValue().toString();
						if (fCode.equals(_table) && this.flFlag) { // 有父子表 主表下面的表
							fCode += "_R";
						}
						if ("".equals(fileds))
							fileds += fCode + middle + code + " " + aCode;
						else
							fileds += "," + fCode + middle + code + " " + aCode;
					}
				}
				return fileds;
			}
		}
		// 不是导出 还用以前的配置
		return getSearchField(queryCode);
	}

	/**
	 * Standard column set: valid columns, plus calculated columns that are also valid search
	 * fields, in orderid order. Here a calculated column uses CAL without an empty check, and no
	 * "_R" rewriting is done.
	 */
	public String getSearchField(String queryCode) {

		String newrsql = "select * from Targetment_View_Manage a where a.vcode = ? and  (a.isvali = 'true' or (a.iscal='1' and a.acode in (select ta.acode from targetment_serach_manage ta where ta.vcode = ? and ta.isvali = 'true'))) order by a.orderid";
		Collection co = bo.output(newrsql, new String[] { queryCode, queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		String ali_middle = "_";
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			String iscal = (String) viewRow.getField("ISCAL").getValue();
			// Any ISCAL other than null or "0" selects the calculated form.
			if (iscal != null && !iscal.equals("0")) {
				String cal = viewRow.getField("CAL").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds))
					fileds += "(" + cal + ") " + aCode;
				else
					fileds += ",(" + cal + ") " + aCode;
			} else {
				String fCode = viewRow.getField("FCODE").getValue().toString();
				String code = viewRow.getField("CODE").getValue().toString();
				String aCode = viewRow.getField("ACODE").getValue().toString();
				if ("".equals(fileds))
					fileds += fCode + middle + code + " " + aCode;
				else
					fileds += "," + fCode + middle + code + " " + aCode;
			}

		}
		return fileds;
	}

	/**
	 * Looks up one sort column by ACODE and returns only index 1 filled. A plain column gives
	 * "FCODE.ACODE dir" and a calculated one gives "ACODE dir", which relies on the select
	 * aliasing the expression as its ACODE. Index 1 stays null when the column is not a valid view
	 * column.
	 */
	public String[] getSortFieldA(String queryCode, String sort, String dir) {
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode, sort });
		Iterator it = co.iterator();
		String[] fileds = new String[2];
		String middle = ".";
		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if (o == null || o.toString().equals("0")) {
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds[1] = fcode + middle + viewRow.getField("ACODE").getValue().toString() + " " + dir;
			} else {
				fileds[1] = viewRow.getField("ACODE").getValue().toString() + " " + dir;
			}
		}
		return fileds;
	}

	/**
	 * Same lookup as getSortFieldA, but both plain and calculated columns are written as
	 * "FCODE.ACODE dir".
	 */
	public String[] getNewSortFieldA(String queryCode, String sort, String dir) {
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode, sort });
		Iterator it = co.iterator();
		String[] fileds = new String[2];
		String middle = ".";
		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if (o == null || o.toString().equals("0")) {
				fcode = viewRow.getStringValue("FCODE");
				fileds[1] = fcode + middle + viewRow.getField("ACODE").getValue().toString() + " " + dir;
			} else {
				fcode = viewRow.getStringValue("FCODE");
				fileds[1] = fcode + middle + viewRow.getField("ACODE").getValue().toString() + " " + dir;
			}
		}
		return fileds;
	}

	// 可能从数据库里获取默认排序字段
	public String[] getDefaultSortField(String queryCode, String ucode, String sort, String dir) {
		// Builds the order list with the requested column first, followed by the defaults. The
		// defaults are the user's saved 'DA' sort rows, else SYSTEM's, else the view's isorder
		// columns with the normalized direction as their da. Index 0 is never set.
		BaseBO bo = new BaseBO();
		// dir is reduced to ASC or DESC here because the fallback query splices it in as a
		// literal.
		dir = "DESC".equalsIgnoreCase(StringUtils.trim(dir)) ? "DESC" : "ASC";
		String rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da from targetment_search_constom t,targetment_view_manage t1  where t.vcode=t1.vcode and t.acode=t1.acode and " +
				"t.formtype='DA'   and t.ucode=? and t.vcode=? order by t.orderid";

		Collection co = bo.output(rsql, new String[] { ucode, queryCode });

		// An empty user result falls back to the SYSTEM user's saved sort.
		if (co == null || co.size() == 0) { // 用户没有自定义排序时, 使用 SYSTEM 的排序
			co = bo.output(rsql, new String[] { "SYSTEM", queryCode });
		}

		if (co == null || co.size() == 0) {
			rsql = "select a.fcode,a.ACODE,a.ISCAL,'" + dir
					+ "' da from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
			co = bo.output(rsql, new String[] { queryCode });
		}

		Iterator it = co.iterator();
		String[] fileds = new String[2];

		String middle = ".";
		// 增加的index 记录循环
		int ik = 0;
		int ir = 0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			// The requested sort column is skipped here because it is put in front afterwards, so
			// it is never listed twice.
			if (acode.equalsIgnoreCase(sort))
				continue;
			if (o != null && !o.toString().equals("0")) {
				if (fileds[1] == null)
					fileds[1] = "";
				String da = viewRow.getStringValue("DA");
				fileds[1] = fileds[1] + (ir > 0 ? "," : "") + acode + " " + da;
				ir++;

			} else {
				if (fileds[1] == null)
					fileds[1] = "";

				fcode = viewRow.getField("FCODE").getValue().toString();
				String da = viewRow.getStringValue("DA");
				fileds[1] = fileds[1] + (ir > 0 ? "," : "") + fcode + middle + acode + " " + da;
				ir++;

			}
		}
		// Example: sort A0101 with dir DESC, and a default list "RS_A01.AORDER ASC", gives
		// "RS_A01.A0101 DESC,RS_A01.AORDER ASC"; an unknown sort column leaves only the defaults.
		if (sort != null) {
			String[] fileds1 = getSortFieldA(queryCode, sort, dir);
			if (fileds1[1] != null)
				fileds[1] = fileds1[1] + (fileds[1] != null ? "," + fileds[1] : "");
		}
		return fileds;
	}

	// 可能从数据库里获取默认排序字段
	public String[] getNewDefaultSortField(String queryCode, String ucode, String sort, String dir) {
		// Same lookup chain as getDefaultSortField, but calculated defaults are ordered by their
		// CAL expression instead of their alias, so the list also works where the alias is not
		// visible; the requested column comes from getNewSortFieldA.
		BaseBO bo = new BaseBO();
		dir = "DESC".equalsIgnoreCase(StringUtils.trim(dir)) ? "DESC" : "ASC";
		String rsql = "select t1.fcode,t.acode,t1.ISCAL,t.da,t1.cal from targetment_search_constom t,targetment_view_manage t1  where t.vcode=t1.vcode and t.acode=t1.acode and " +
				"t.formtype='DA'   and t.ucode=? and t.vcode=? order by t.orderid";

		Collection co = bo.output(rsql, new String[] { ucode, queryCode });

		if (co == null || co.size() == 0) { // 用户没有自定义排序时, 使用 SYSTEM 的排序
			co = bo.output(rsql, new String[] { "SYSTEM", queryCode });
		}
		if (co == null || co.size() == 0) {
			rsql = "select a.fcode,a.ACODE,a.ISCAL,'" + dir
					+ "' da,a.cal from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
			co = bo.output(rsql, new String[] { queryCode });
		}

		Iterator it = co.iterator();
		String[] fileds = new String[2];

		String middle = ".";
		// 增加的index 记录循环
		int ik = 0;
		int ir = 0;
		while (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			String acode = viewRow.getField("ACODE").getValue().toString();
			if (acode.equalsIgnoreCase(sort))
				continue;
			if (o != null && !o.toString().equals("0")) {
				if (fileds[1] == null)
					fileds[1] = "";
				String da = viewRow.getStringValue("DA");
				// A calculated first entry begins with a space instead of a comma, so the list
				// never starts with a separator.
				fileds[1] += (ir > 0 ? "," : " ") + " ( " + viewRow.getStringValue("CAL") + ") " + da;
				ir++;

			} else {
				if (fileds[1] == null)
					fileds[1] = "";

				fcode = viewRow.getStringValue("FCODE");
				String da = viewRow.getStringValue("DA");
				fileds[1] = fileds[1] + (ir > 0 ? "," : "") + fcode + middle + acode + " " + da;
				ir++;

			}
		}
		if (sort != null) {
			String[] fileds1 = getNewSortFieldA(queryCode, sort, dir);
			if (fileds1[1] != null)
				fileds[1] = fileds1[1] + (fileds[1] != null ? "," + fileds[1] : "");
		}
		return fileds;
	}

	/**
	 * Returns only the first isorder column, as FCODE.ACODE for a plain column or as ACODE for a
	 * calculated one, and "" when there is none.
	 */
	public String getDefaultSortField(String queryCode) {
		BaseBO bo = new BaseBO();
		String rsql = "select a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if (o == null || o.toString().equals("0")) {
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			} else {
				fileds = viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}

	/**
	 * Single column lookup by ACODE with the same plain/calculated forms as
	 * getDefaultSortField(String), without a direction; "" when not found.
	 */
	public String getSortField(String queryCode, String Code) {
		BaseBO bo = new BaseBO();
		String rsql = "select  a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.ACODE=? and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode, Code });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if (o == null || o.toString().equals("0")) {
				fcode = viewRow.getField("FCODE").getValue().toString();
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			} else {
				fileds = viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}

	/**
	 * Returns the first isorder column qualified with the search_table alias whatever its kind,
	 * for use on the wrapped query; "" when there is none.
	 */
	private String getNewDefaultSortField(String queryCode) {
		BaseBO bo = new BaseBO();
		String rsql = "select a.fcode,a.ACODE,a.ISCAL from Targetment_View_Manage a where a.vcode = ? and a.isorder='true' and a.isvali = 'true' order by orderid";
		Collection co = bo.output(rsql, new String[] { queryCode });
		Iterator it = co.iterator();
		String fileds = "";
		String middle = ".";
		if (it.hasNext()) {
			DBRow viewRow = (DBRow) it.next();
			Object o = viewRow.getField("ISCAL").getValue();
			String fcode = "";
			if (o == null || o.toString().equals("0")) {
				fcode = this.search_table;
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			} else {
				fcode = this.search_table;
				fileds = fcode + middle + viewRow.getField("ACODE").getValue().toString();
			}
		}
		return fileds;
	}

	/**
	 * Builds the query from a free-form sqltext condition, taken from the parameter or a request
	 * attribute and URL-decoded. It adds photo, data-privilege and SL role conditions, resolves
	 * the joins, stores the PersonSql and returns the same eight-item layout as getSimpleQuery.
	 * Items 5 and 7 are empty here, and item 0 has its joins resolved.
	 */
	public List getAdvanceQuery(HttpServletRequest request) throws UnsupportedEncodingException {
		UserSession session = UserSession.getUserSession(request);
		String userCode = session.getUcode();
		String queryCode = request.getParameter("queryCode");
		if (StringUtils.isBlank(queryCode) && request.getAttribute("queryCode") != null) {
			queryCode = (String) request.getAttribute("queryCode");
		}
		String sqltext = request.getParameter("sqltext");
		if (StringUtils.isBlank(sqltext) && request.getAttribute("sqltext") != null) {
			sqltext = (String) request.getAttribute("sqltext");
		}
		// URLDecoder.decode throws NullPointerException if sqltext is absent from both the
		// parameters and the attributes.
		sqltext = URLDecoder.decode(sqltext, "UTF-8");
		String queryType = request.getParameter("queryType");
		String queryUuid = request.getParameter("queryUuid");
		String revisions = request.getParameter("revisions");
		String typeNumPri = request.getParameter("typeNumPri");
		typeNumPri = typeNumPri == null || typeNumPri.equals("") ? "1" : typeNumPri;
		String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
		if (StringUtils.isBlank(queryType))
			queryType = "all";
		DBRow r = getViewTables(queryCode);
		String leftjoin = r.getField("LEFTJOINSTR").getValue() != null ? r.getField("LEFTJOINSTR").getValue().toString()
				: "";
		String table = r.getField("MAINTABLE").getValue().toString().trim();
		// 替换字符串
		String maintable = r.getField("MAINTABLE").getValue().toString().trim();
		String all_valid_tables = r.getField("TABLES").getValue().toString().trim();

		String fileds = getSearchField(queryCode, request);
		JGlobals inter = JGlobals.getInstance();
		if (inter.isOracle()) {
			fileds = maintable + ".ROWID R1," + fileds;
		}

		String sort = request.getParameter("sort");
		if (StringUtils.isBlank(sort) && request.getAttribute("sort") != null) {
			sort = (String) request.getAttribute("sort");
		}

		String dir = request.getParameter("dir");
		if (StringUtils.isBlank(dir) && request.getAttribute("dir") != null) {
			dir = (String) request.getAttribute("dir");
		}

		// After this, sqltext is wrapped in parentheses with Oracle date literals converted, so
		// later conditions joined with "and" do not mix with any top-level OR in the user's text.
		if (!"DESC".equalsIgnoreCase(dir))
			dir = "ASC";
		// 时间格式转换
		sqltext = "(" + changeDateField(request, sqltext) + ")";

		// 照片关联
		String show = request.getParameter("showflag");// 是否有照片防止重复关联

		if (StringUtils.isBlank(show) && request.getAttribute("showflag") != null) {
			show = (String) request.getAttribute("showflag");
		}

		String picmodule = request.getParameter("picmodule");

		if ("show".equals(show) || "noshow".equals(show) || "true".equals(picmodule)) {
			leftjoin += "  left join RS_A01_USERPIC on RS_A01.ID = RS_A01_USERPIC.SID";
			all_valid_tables += ",RS_A01_USERPIC";
		}
		if ("true".equals(picmodule)) {// 照片模块的字段
			fileds += ",RS_A01_USERPIC.PICPATH PICPATH";
		}

		if ("show".equals(show)) {// 无照片
			sqltext += "  and (RS_A01_USERPIC.PICPATH is null or RS_A01_USERPIC.PICPATH = '') ";
		}
		else if ("noshow".equals(show)) {// 有照片
			sqltext += "  and (RS_A01_USERPIC.PICPATH is not null or RS_A01_USERPIC.PICPATH != '') ";
		}
		if (maintable.equalsIgnoreCase("RS_A01")) {
			String prinsql = session.getLoginUser().getDataPriByMC(maintable);
			if (!"".equals(prinsql)) {
				sqltext += " and ( " + prinsql + " )";
			}
		}

		// SL 系统添加数据角色的 制约

		if ("SL".equals(systype) && typeNumPri != null && "1".equals(typeNumPri)) {
			String priSQL = getPriSQL(session);
			if (!"".equals(priSQL)) {
				sqltext += " and ( " + priSQL + " )";
			}
		}

		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryUuid);
		PersonSql personsql = null;
		String orderSql = "";
		String leftSql = "";
		if (obj != null) {
			personsql = (PersonSql) obj;
		} else {
			personsql = new PersonSql();
		}

		String _sql = "";
		String sizesql = "";
		long tsize = 0;
		String select_ = "";
		if (JGlobals.isOracle()) {
			select_ = "select distinct ";
		} else {
			select_ = "select  ";
		}

		// The view's own join text is appended to the end of the draft as well, so the converter
		// sees the tables it references.
		String[] s = clj.ConvertSql2LeftJoin(table, select_ + fileds + " from " + table + " #LEFTJOIN# where 1=1 #APPENDSQL# and " + sqltext
				+ personsql.building("", queryType) + leftjoin, all_valid_tables, leftjoin, queryCode);

		String newleftjoin = s[0];
		String append_sql = s[1];

		String tempsizesql = "";
		String _reSql = personsql.building((sqltext + " #APPENDSQL# ").replace("#APPENDSQL#", append_sql), queryType);
		// SEARCH_RS_PERSON counts distinct person IDs; other views count the rows of a distinct
		// select of the chosen columns.
		if ("SEARCH_RS_PERSON".equals(queryCode)) {
			sizesql = "select count(distinct RS_A01.ID) count from " + table + " #LEFTJOIN# where  " + _reSql;
		}
		else {
			sizesql = "select count(*) as count from (select distinct " + fileds + " from " + table + " #LEFTJOIN# where " + _reSql
					+ " ) ct";
		}
		// The adjusted joins reach the count and data SQL only because both still hold #LEFTJOIN#
		// at this point.
		if ("SEARCH_RS_PERSON".equals(queryCode)) {
			newleftjoin = SqlUtil.dealJoinSql(newleftjoin, _reSql);
		}

		try {
			tempsizesql = SqlUtil.toFilterSql(sizesql.replace("#LEFTJOIN#", newleftjoin));
		}
		catch (EvalError e) {
			e.printStackTrace();
		}
		catch (NotDefinedError e) {
			e.printStackTrace();
		}

		tsize = QueryCatch.getSize(request, queryCode, SqlUtil.changeTableName(tempsizesql, revisions));

		_sql = select_ + fileds + " from " + table + " #LEFTJOIN# where  " + _reSql;
		String sql = _sql;
		// " order by " is added first and dropped by falling back to _sql when no sort column was
		// found.
		sql += " order by ";

		String[] sortfileds = getNewDefaultSortField(queryCode, userCode, sort, dir);

		if (sortfileds[0] != null)
			orderSql += sortfileds[0];
		if (sortfileds[1] != null)
			orderSql += (sortfileds[0] == null ? "" : ",") + sortfileds[1];
		if (StringUtils.isNotBlank(orderSql))
			sql += orderSql;
		else
			sql = _sql;

		// 存服务器缓存里
		personsql.setLeftSql(newleftjoin);
		personsql.setOrderSql(orderSql);
		personsql.setWhereSql(_reSql);
		personsql.setFileds(fileds);
		personsql.setSizeSql(sizesql.replace("#LEFTJOIN#", newleftjoin));
		personsql.setFullSql(sql.replace("#LEFTJOIN#", newleftjoin));
		personsql.setMainTable(table);
		// The advanced query has no calculated-field filter, so the stored where_cal is the
		// neutral " 1=1 ".
		personsql.setWhere_cal(" 1=1 ");
		session_rq.setAttribute(queryUuid, personsql);

		List rtl = new ArrayList();

		rtl.add(_sql.replace("#LEFTJOIN#", newleftjoin));
		rtl.add(sizesql.replace("#LEFTJOIN#", newleftjoin));
		rtl.add(sql.replace("#LEFTJOIN#", newleftjoin));
		rtl.add(table + " " + newleftjoin);
		rtl.add(" where 1=1 and " + _reSql);
		rtl.add("");
		rtl.add(new Long(tsize));
		rtl.add("");
		return rtl;
	}

	/**
	 * Returns an OR-joined restriction for the user's condition role, or "". The roles with
	 * conditions are the RCODE values in BK_UP_R_COND_TYPE. The user's departments are used, or
	 * the super departments when there are none. The role comes from the first department that has
	 * roles: the first of its roles in that set, or else its last role. Each RSQL of that role is
	 * parenthesised.
	 */
	public String getPriSQL(UserSession session) {

		String roleCode = null;

		String roleSql = "SELECT DISTINCT RCODE FROM BK_UP_R_COND_TYPE";

		Collection setRoleco = this.bo.output(roleSql);

		// With no role conditions configured at all, no restriction applies.
		if (setRoleco.size() == 0)
			return "";
		Iterator<DBRow> its = setRoleco.iterator();
		Set<String> set = new HashSet<String>();
		while (its.hasNext()) {
			DBRow tmpRow = its.next();

			String rcode = tmpRow.getStringValue("RCODE");

			set.add(rcode);
		}

		User user = session.getLoginUser();

		Collection coRole = null;
		Collection dept = user.getDepartments();
		Collection deptSuper = user.getSuperDepartments();
		if (dept != null && !dept.isEmpty()) {
			coRole = dept;

		}
		else {
			if (dept != null && !dept.isEmpty()) {
				return "";
			}
			if (deptSuper == null || deptSuper.isEmpty())
				return "";
			else {
				coRole = deptSuper;
			}

		}
		JSONArray jsonArrayRoles = new JSONArray();// 保存用户角色
		JSONArray jsonArray = JSONArray.fromObject(coRole);
		JSONObject jobj_ = null;
		for (int ij = 0; ij < jsonArray.size(); ij++) {

			jobj_ = (JSONObject) jsonArray.get(ij);

			// Each department entry is expected to carry a "roles" array of objects with an
			// "rcode" key.
			jsonArrayRoles = (JSONArray) jobj_.get("roles");

			if (jsonArrayRoles.size() == 0) {

				continue;
			} else {
				for (int ik = 0; ik < jsonArrayRoles.size(); ik++) {

					JSONObject objR = (JSONObject) jsonArrayRoles.get(ik);

					if (objR.containsKey("rcode") && objR.get("rcode") != null) {

						roleCode = (String) objR.get("rcode");

						// Stopping on the first configured role keeps that role; without a match,
						// roleCode ends as the last rcode seen, which the set check below rejects.
						if (set.contains(roleCode)) {
							break;
						}
					}

				}
				// Only the first department that has any roles is examined.
				break;
			}

		}

		// If the last department examined had an empty roles array, the super departments are
		// searched the same way.
		if (jsonArrayRoles.isEmpty()) {

			if (deptSuper == null || deptSuper.isEmpty())
				return "";
			JSONArray jsonArray_super = JSONArray.fromObject(deptSuper);

			for (int i = 0; i < jsonArray_super.size(); i++) {

				JSONObject jobj_super = (JSONObject) jsonArray_super.get(i);

				jsonArrayRoles = (JSONArray) jobj_super.get("roles");

				if (jsonArrayRoles.size() == 0) {

					continue;
				} else {
					for (int ik = 0; ik < jsonArrayRoles.size(); ik++) {

						JSONObject objR = (JSONObject) jsonArrayRoles.get(ik);

						if (objR.containsKey("rcode") && objR.get("rcode") != null) {

							roleCode = (String) objR.get("rcode");

							if (set.contains(roleCode)) {
								break;
							}
						}

					}
					break;
				}
			}

		}
		// A role outside the configured set, or no role at all, gives no restriction.
		if (!set.contains(roleCode)) {

			return "";

		}

		BaseBO bo = new BaseBO();

		String select = "SELECT S.RSQL FROM BK_UP_R_COND_TYPE T  LEFT JOIN BK_UP_R_COND_TYPESQL S ON S.RTYPE = T.RTYPE  WHERE T.RCODE = ?";

		String concatSQL = "";

		Collection nowco = bo.output(select, new String[] { roleCode });

		if (nowco != null && !nowco.isEmpty()) {

			Iterator nowit = nowco.iterator();
			int index = 0;
			while (nowit.hasNext()) {
				DBRow r = (DBRow) nowit.next();
				String rsql = r.getStringValue("RSQL");
				if (rsql != null) {
					// Each non-null RSQL is wrapped in parentheses and joined with OR, e.g. rows A
					// and B give "(A) OR ( B)".
					if (index == 0) {
						concatSQL += "(" + rsql + ")";
					}
					else
						concatSQL += " OR ( " + rsql + ")";
				}

				index++;
			}

			return concatSQL;
		}

		return concatSQL;

	}

	/**
	 * Only Oracle literals are rewritten; on MySQL and on other databases the text is returned
	 * unchanged.
	 */
	private String changeDateField(HttpServletRequest request, String sqltext) {
		String ret = sqltext;
		if (JGlobals.isMysql())
			;// mysql 不需要转换
		else if (JGlobals.isOracle()) { // 替换日期
			ret = changeDateFieldOracle(request, sqltext);
		}
		return ret;
	}

	/**
	 * For every occurrence of each comma-separated datefield name, the next single-quoted literal
	 * after it is turned into an Oracle date. For example, "A0107 >= 'v'" becomes "A0107 >=
	 * to_date('v', 'yyyy-mm-dd')". With no datefield given, the text is returned unchanged.
	 */
	private String changeDateFieldOracle(HttpServletRequest request, String sqltext) {
		String ret = sqltext;

		// 查询日期字段
		String datefield = request.getParameter("datefield");
		if (StringUtils.isBlank(datefield) && request.getAttribute("datefield") != null) {
			datefield = (String) request.getAttribute("datefield");
		}
		if (StringUtils.isBlank(datefield)) {
			return ret;
		}
		String[] arr = datefield.split(",");
		for (int i = 0; i < arr.length; i++) {
			int start = 0;
			while (start != -1 && ret.indexOf(arr[i], start) != -1) {
				start = ret.indexOf(arr[i], start);
				// The quotes are located from the field name onward, so the literal converted is
				// the first one that follows the name.
				int startQuote = ret.indexOf("'", start + 1);
				int endQuote = ret.indexOf("'", startQuote + 1);
				String value = ret.substring(startQuote + 1, endQuote);
				ret = ret.substring(0, startQuote) + "to_date('" + value + "', 'yyyy-mm-dd')"
						+ ret.substring(endQuote + 1);
				// The search resumes one character after the last match, in the rewritten text, so
				// the inserted to_date call is not matched again.
				start = ret.indexOf(arr[i], start + 1);
			}
		}
		return ret;
	}

	// table 数据转换成 map的对象
	private static String columninfo = "select t.showname name,t1.name tagname,t.acode,t1.code,t1.aboutcode,t1.type,t1.gridwidth  from targetment_view_manage t left join targetment_manage t1  on  t.code=t1.code and t.fcode=t1.fcode "
			+ " where t.vcode=?  and t.isvali='true' and  (t1.isvali='true' or t1.isvali is null) and  (t1.formtype!='HIDDEN' or t1.formtype is null)"
			+ "  order by t.orderid asc ";

	/**
	 * Maps each visible view column's ACODE to a Column built from its display name, source type
	 * (VARCHAR2 when missing), aboutcode ("" when missing) and grid width; a later row with the
	 * same ACODE replaces an earlier one.
	 */
	public Hashtable loadConfig(String queryCode) {
		Hashtable index_h = new Hashtable();
		List Params = new ArrayList();
		Params.add(queryCode);
		Collection co = BaseBO.getInstance().output(columninfo, Params.toArray());
		Iterator it = co.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			String code = (String) row.getField("ACODE").getValue();
			String name = (String) row.getField("NAME").getValue();
			String aboutcode = "";
			if (row.getField("ABOUTCODE").getValue() != null)
				aboutcode = (String) row.getField("ABOUTCODE").getValue();
			String type = null;
			if (row.getField("TYPE").getValue() == null) {
				type = "VARCHAR2";
			}
			else
				type = (String) row.getField("TYPE").getValue();
			// The width is the larger of 14 per name character and the configured GRIDWIDTH: a
			// 4-character name gives 56, so a GRIDWIDTH of "80" wins with 80. A non-numeric
			// GRIDWIDTH throws NumberFormatException.
			int gridwidth = name.length() * 14;
			int tempgridwidth = 0;
			if (row.getField("GRIDWIDTH").getValue() != null) {
				tempgridwidth = Integer.parseInt((String) row.getField("GRIDWIDTH").getValue());
			}
			gridwidth = gridwidth > tempgridwidth ? gridwidth : tempgridwidth;
			Column col = new Column();
			col.setAboutcode(aboutcode);
			col.setName(name);
			col.setType(type);
			col.setCode(code);
			col.setGridwidth(gridwidth);
			index_h.put(code, col);// 保存到hashtable中
		}

		return index_h;
	}

}
