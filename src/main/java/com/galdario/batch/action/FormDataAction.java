/*
 * Applies one field edit, or inserts a new row, for every record matched by the user's current
 * query. Each action first rebuilds key-selecting SQL from request parameters through
 * getSearchSql, getOfferSearchSql or getChangeSearchSql. Those builders set the inherited operator
 * and export state, then call getSimpleQuery or getAdvanceQuery. The action then runs one update
 * or insert per matched key through BatchDao's JdbcTemplate and mirrors changes into session
 * objects or SubTarget. editFormData hands prefixed tables to the offer and change variants. Each
 * action writes a no-cache reply from the inherited outString template and returns null.
 */
package com.galdario.batch.action;

import bsh.EvalError;

import com.galdario.batch.bean.TableFieldBean;
import com.galdario.batch.dao.BatchDao;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.sal.change.bean.SalChang;
import com.galdario.sal.ff.bean.Offer;
import com.galdario.sal.util.CyTableUtil;
import com.galdario.sal.util.TableUtil;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.util.Calhelper;
import com.galdario.util.SqlConvertUtil;
import com.altedor.software.tool.JGlobals;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.util.SubTarget;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormDataAction extends QuerySeriveceAction {

	/**
	 * Updates one column for every row of a CY-prefixed table that the current query matches. Each
	 * row is addressed by the five columns CY_ID, CY_CAT_CODE, CY_OP_UN_ID, CY_S_YM and CY_S_N.
	 * Only rows the database reports as changed are mirrored into the session Offer.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public ActionForward editOfferFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		String tableCode = request.getParameter("objCode");
		String fieldName = request.getParameter("fieldName"); // 列名
		String fieldType = request.getParameter("fieldType");// 类型
		String fieldValue = request.getParameter("fieldValue"); // 新值
		String rField = request.getParameter("rField"); // 限制字段

		// A missing parameter becomes the empty string, so the equals and replace calls below
		// never see null.
		if (fieldValue == null || fieldValue.equals(""))
			fieldValue = "";

		// Built before the try block, so a blank queryCode throws out of this method and no
		// response is written.
		String searchSql = getOfferSearchSql(request); // 查询当前条件下的SQL
		// 修改的SQL语句
		String editSql = " update " + tableCode + " set " + fieldName + " = #fieldValue#"
				+ " where CY_ID = ? and CY_CAT_CODE=?"
				+ " and CY_OP_UN_ID=? and CY_S_YM =? and CY_S_N=? ";
		// 如果列名类型为DATE需要对fieldvalue进行转换
		if (fieldType.equals("DATE")) {
			// DATE values are parsed as yyyy-MM-dd, re-formatted by Calhelper.getYmd and quoted.
			// If parsing fails, only a message is printed and the #fieldValue# token stays in
			// editSql.
			try {
				Date date = new java.sql.Date(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd").getTime());
				fieldValue = Calhelper.getYmd(date);
				String sqlfieldValue = "'" + fieldValue + "'";
				editSql = editSql.replace("#fieldValue#", sqlfieldValue);
			} catch (Exception e) {
				System.out.println(fieldName + " 日期转换错误！");
				e.printStackTrace();
			}
		} else if ((fieldType.equals("TIMESTAMP") || fieldType.equals("DATETIME"))) {
			// Same as DATE, but with the yyyy-MM-dd HH:mm:ss pattern and Calhelper.getYmdhms.
			try {
				Timestamp time = new Timestamp(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd HH:mm:ss").getTime());
				fieldValue = Calhelper.getYmdhms(time);
				String sqlfieldValue = "'" + fieldValue + "'";
				editSql = editSql.replace("#fieldValue#", sqlfieldValue);
			} catch (Exception e) {
				System.out.println(fieldName + " 时间格式转换错误！");
				e.printStackTrace();
			}
		} else if (fieldType.equals("NUMBER")) {
			// NUMBER values go in unquoted. isNumber checks them later inside the try, before any
			// row is read, and a non-numeric value fails the whole request.
			String sqlfieldValue = fieldValue;
			editSql = editSql.replace("#fieldValue#", sqlfieldValue);
		} else {
			// Other types are quoted with inner quotes doubled, so it's becomes 'it''s'.
			String sqlfieldValue = "'" + fieldValue.replace("'", "''") + "'";
			editSql = editSql.replace("#fieldValue#", sqlfieldValue);
		}

		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			editSql = SqlConvertUtil.ConvertDate2OracleSelect(editSql);

		// 修改数据临时封装类
		HttpSession session = request.getSession();
		// If no Offer is in the session, the first successful update throws NullPointerException
		// at offer.Update, and the catch reports failure.
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);

		BatchDao dao = new BatchDao();
		try {
			// fieldName must be a real column of tableCode per BatchDao metadata. Both checks
			// throw IllegalArgumentException into the catch below, so the reply reports failure
			// and nothing is updated.
			if (!isTableField(tableCode, fieldName) || (fieldType.equals("NUMBER") && !isNumber(fieldValue)))
				throw new IllegalArgumentException(fieldName);
			List dataList = dao.getJdbcTemplate().queryForList(searchSql);
			Iterator iterator = dataList.iterator();
			while (iterator.hasNext()) { // 循环当前条件下的数据
				Map itmap = (Map) iterator.next();
				// 获取过滤条件中的字段以备修改使用
				String cy_id = (String) itmap.get("CY_ID");
				String cy_cat_code = (String) itmap.get("CY_CAT_CODE");
				String cy_op_un_id = (String) itmap.get("CY_OP_UN_ID");
				// Read through toString so numeric column types also work; a null value here
				// throws and ends the loop.
				String cy_s_ym = itmap.get("CY_S_YM").toString();
				String cy_s_n =  itmap.get("CY_S_N").toString();
				// The bind order must match the order of the ? marks in editSql's where clause.
				int ri = dao.getJdbcTemplate().update(editSql, new Object[] { cy_id, cy_cat_code, cy_op_un_id ,cy_s_ym ,cy_s_n});
				// The Offer is told only the CY_ID, not the other four key parts.
				if (ri > 0) { // 更新成功 同时更新随机信息----------
					offer.Update(cy_id, fieldName, fieldValue);
				}
			}
		} catch (Exception e) {
			rok = false;
			e.printStackTrace();
		}

		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		// The template's TRUE_OR_FALSE placeholder gets the result flag, and SHOWMSG gets a
		// success or failure message key.
		response.getWriter().println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		// A null forward tells Struts the response has already been written.
		return null;
	}	
	/**
	 * Same flow as editOfferFormData, for tables with the TableUtil.TBPRE prefix. Rows are keyed
	 * by EMPID and CHANGID, and changes are mirrored into the session SalChang.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public ActionForward editChangeFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		String tableCode = request.getParameter("objCode");
		String fieldName = request.getParameter("fieldName"); // 列名
		String fieldType = request.getParameter("fieldType");// 类型
		String fieldValue = request.getParameter("fieldValue"); // 新值
		String rField = request.getParameter("rField"); // 限制字段

		if (fieldValue == null || fieldValue.equals(""))
			fieldValue = "";

		String searchSql = getChangeSearchSql(request); // 查询当前条件下的SQL
		String wtj = " EMPID "; // 默认主键
		String zjwtj = " and CHANGID="; // 追加条件

		// 修改的SQL语句
		String editSql = " update " + tableCode + " set " + fieldName + " = #fieldValue#"
				+ " where EMPID = ? and CHANGID=?";
		// 如果列名类型为DATE需要对fieldvalue进行转换
		if (fieldType.equals("DATE")) {
			try {
				Date date = new java.sql.Date(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd").getTime());
				fieldValue = Calhelper.getYmd(date);
				String sqlfieldValue = "'" + fieldValue + "'";
				editSql = editSql.replace("#fieldValue#", sqlfieldValue);
			} catch (Exception e) {
				System.out.println(fieldName + " 日期转换错误！");
				e.printStackTrace();
			}
		} else if ((fieldType.equals("TIMESTAMP") || fieldType.equals("DATETIME"))) {
			try {
				Timestamp time = new Timestamp(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd HH:mm:ss").getTime());
				fieldValue = Calhelper.getYmdhms(time);
				String sqlfieldValue = "'" + fieldValue + "'";
				editSql = editSql.replace("#fieldValue#", sqlfieldValue);
			} catch (Exception e) {
				System.out.println(fieldName + " 时间格式转换错误！");
				e.printStackTrace();
			}
		} else if (fieldType.equals("NUMBER")) {
			String sqlfieldValue = fieldValue;
			editSql = editSql.replace("#fieldValue#", sqlfieldValue);
		} else {
			String sqlfieldValue = "'" + fieldValue.replace("'", "''") + "'";
			editSql = editSql.replace("#fieldValue#", sqlfieldValue);
		}

		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			editSql = SqlConvertUtil.ConvertDate2OracleSelect(editSql);
		// 修改数据临时封装类
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session.getAttribute(SalChang.SESSION_NAME);

		BatchDao dao = new BatchDao();
		try {
			if (!isTableField(tableCode, fieldName) || (fieldType.equals("NUMBER") && !isNumber(fieldValue)))
				throw new IllegalArgumentException(fieldName);
			List dataList = dao.getJdbcTemplate().queryForList(searchSql);
			Iterator iterator = dataList.iterator();
			while (iterator.hasNext()) { // 循环当前条件下的数据
				Map itmap = (Map) iterator.next();
				// 获取过滤条件中的字段以备修改使用
				String tableIdKey = (String) itmap.get("EMPID");
				String changIdKey = (String) itmap.get("CHANGID");
				// EMPID binds first and CHANGID second, matching the where clause.
				int ri = dao.getJdbcTemplate().update(editSql, new Object[] { tableIdKey,changIdKey });
				if (ri > 0) { // 更新成功 同时更新随机信息----------
					// SalChang is keyed by EMPID alone. When one EMPID matches several CHANGID
					// rows, Update runs once per row with the same arguments.
					salchang.Update(tableIdKey, fieldName, fieldValue);
				}
			}
		} catch (Exception e) {
			rok = false;
			e.printStackTrace();
		}

		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		return null;
	}

	/**
	 * Entry point for single-field edits. Tables with either known prefix go to their own variant
	 * before any other parameter is read. Other tables are updated here, keyed by ID or SID.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public ActionForward editFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		String tableCode = request.getParameter("objCode");
		// objCode must be present, or startsWith throws. The TableUtil prefix is tested first, so
		// a code matching both prefixes goes to editChangeFormData.
		if (tableCode.startsWith(TableUtil.TBPRE)) {
			return editChangeFormData(actionMapping, actionForm, request, response);
		} else if (tableCode.startsWith(CyTableUtil.TBPRE)) {
			return editOfferFormData(actionMapping, actionForm, request, response);
		}
		String fieldName = request.getParameter("fieldName"); // 列名
		String fieldType = request.getParameter("fieldType");// 类型
		String fieldValue = request.getParameter("fieldValue"); // 新值
		String rField = request.getParameter("rField"); // 限制字段

		if (fieldValue == null || fieldValue.equals(""))
			fieldValue = "";

		String searchSql = getSearchSql(request); // 查询当前条件下的SQL
		String wtj = " ID "; // 默认主键
		String zjwtj = ""; // 追加条件
		// RS_A01 rows are keyed by ID. Any other table is keyed by SID and limited to rows with
		// sys001 = 1, giving for example update RS_A05 set X = 'v' where SID = ? and sys001 = 1.
		if (!"RS_A01".equals(tableCode)) {
			wtj = " SID "; // 默认主键
			zjwtj = "and sys001 = 1"; // 追加条件
		}
		// 修改的SQL语句
		String editSql = " update " + tableCode + " set " + fieldName + " = '" + fieldValue.replace("'", "''") + "'"
				+ " where " + wtj + " = ? " + zjwtj;
		// 如果列名类型为DATE需要对fieldvalue进行转换
		if (fieldType.equals("DATE") && (!"".equals(fieldValue))) {
			// The statement is rebuilt with the re-formatted date; an empty DATE keeps the default
			// '' statement. No NUMBER branch exists here, so numbers are always written as quoted
			// strings.
			try {
				Date date = new java.sql.Date(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd").getTime());
				fieldValue = "'" + Calhelper.getYmd(date) + "'";
				editSql = " update " + tableCode + " set " + fieldName + " = " + fieldValue + " where " + wtj + " = ? " + zjwtj;
			} catch (Exception e) {
				System.out.println(fieldName + " 日期转换错误！");
				e.printStackTrace();
			}
		}
		// Only one of the two type branches can match, since fieldType is a single value.
		if ((fieldType.equals("TIMESTAMP") || fieldType.equals("DATETIME")) && (!"".equals(fieldValue))) {
			try {
				Timestamp time = new Timestamp(Calhelper.CovertStringToDate(fieldValue, "yyyy-MM-dd HH:mm:ss").getTime());
				fieldValue = "'" + Calhelper.getYmdhms(time) + "'";
				editSql = " update " + tableCode + " set " + fieldName + " = " + fieldValue + " where " + wtj + " = ? " + zjwtj;
			} catch (Exception e) {
				System.out.println(fieldName + " 时间格式转换错误！");
				e.printStackTrace();
			}
		}

		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			editSql = SqlConvertUtil.ConvertDate2OracleSelect(editSql);
		// rField is a semicolon-separated list of locked columns; for example, A;B gives {A, B}.
		String[] rFields = null;
		if (rField != null) {
			rFields = rField.split(";");
		}
		Set fields = new HashSet();
		if (rFields != null) {
			for (int i = 0; i < rFields.length; i++) {
				fields.add(rFields[i].toString());
			}
		}
		// Identity and key columns are always locked, whether or not rField is sent:
		// BaseMap.idcard, NID, MID and KID for RS_A01, and SID for every other table.
		if ("RS_A01".equals(tableCode)) {
			fields.add(BaseMap.idcard);
			fields.add("NID"); // 姓名
			fields.add("MID");
			fields.add("KID");
		} else {
			fields.add("SID");
		}
		// Editing a locked column skips all database work and reports failure.
		if (!containsIgnoreCase(fields, fieldName)) {
			BatchDao dao = new BatchDao();
			try {
				if (!isTableField(tableCode, fieldName))
					throw new IllegalArgumentException(fieldName);
				List dataList = dao.getJdbcTemplate().queryForList(searchSql);
				Iterator iterator = dataList.iterator();
				while (iterator.hasNext()) { // 循环当前条件下的数据
					Map itmap = (Map) iterator.next();
					// The search SQL yields only ID. That value fills the ID or SID marker,
					// depending on the table.
					String tableIdKey = (String) itmap.get("ID");
					int ri = dao.getJdbcTemplate().update(editSql, new Object[] { tableIdKey });
					if (ri > 0) { // 更新成功 同时更新随机信息----------
						// Changed rows of RS_A tables other than RS_A01 are passed to
						// SubTarget.UpdateSub with their key.
						if (!tableCode.equalsIgnoreCase("RS_A01")) { //不是人员基本信息才需要更新
							if (tableCode.startsWith("RS_A")) { // 人员信息子集
								SubTarget.UpdateSub(tableCode, tableIdKey);
							}
						} 
					}
				}
			} catch (Exception e) {
				// Unlike the two variants, this catch does not print the exception.
				rok = false;
			}
		} else {
			rok = false;
		}
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		return null;
	}

	/**
	 * Inserts one new row into objCode for each ID the current query matches. Column values come
	 * from request parameters named after the table's columns.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public ActionForward saveFormData(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean rok = true;
		try {
			BatchDao dao = new BatchDao();
			String tableCode = request.getParameter("objCode");			
			String insertSql = getInsertSql(request); // 插入的数据
			// 判断数据库类型 将日期转换格式
			if (JGlobals.getInstance().isOracle())
				insertSql = SqlConvertUtil.ConvertDate2OracleSelect(insertSql);
			// 要同时出入的IDS
			String searchSql = getSearchSql(request);
			List dataList = dao.getJdbcTemplate().queryForList(searchSql);
			Iterator iterator = dataList.iterator();
			while (iterator.hasNext()) { // 循环当前条件下的数据
				Map itmap = (Map) iterator.next();
				String tableIdKey = (String) itmap.get("ID");
				// Each inserted row gets a fresh UUID as ID, and the matched ID goes in SID. This
				// matches the two trailing markers that getInsertSql appends in that order.
				String ID = UUID.randomUUID().toString();
				int ri = dao.getJdbcTemplate().update(insertSql, new Object[] { ID, tableIdKey });
				// AddSub runs whether or not ri shows a row was inserted.
				if (!tableCode.equalsIgnoreCase("RS_A01")) { //不是人员基本信息才需要更新
					if (tableCode.startsWith("RS_A")) { // 人员信息子集
						SubTarget.AddSub(tableCode, tableIdKey, ID);
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop at that row and reports failure.
			rok = false;
		}

		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok))
				.replaceAll("SHOWMSG", rok ? "Msg.common.success" : "Msg.common.failure"));
		response.getWriter().flush();
		return null;
	}

	/**
	 * True only when both names are non-blank and fieldName equals a field code from
	 * BatchDao.queryFieldList, ignoring case. A null list gives false, and each call queries the
	 * metadata again.
	 */
	private boolean isTableField(String tableCode, String fieldName) {
		if (StringUtils.isBlank(tableCode) || StringUtils.isBlank(fieldName))
			return false;
		List<TableFieldBean> fieldList = new BatchDao().queryFieldList(tableCode);
		if (fieldList == null)
			return false;
		for (TableFieldBean fieldBean : fieldList) {
			if (fieldName.equalsIgnoreCase(fieldBean.getFieldCode()))
				return true;
		}
		return false;
	}

	/**
	 * Null entries are skipped; for example, {SID} contains sid.
	 */
	private boolean containsIgnoreCase(Set fields, String name) {
		for (Object field : fields) {
			if (field != null && ((String) field).equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * Accepts any text BigDecimal can parse after trimming, such as 12.5, -3 or 1E3. An empty
	 * string or 12,5 throws NumberFormatException and gives false.
	 */
	private boolean isNumber(String value) {
		try {
			new java.math.BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/***************************************************************************
	 * 按照对象生成插入SQL语句
	 * 
	 * @param request
	 * @return String
	 */
	private String getInsertSql(HttpServletRequest request) {
		// A table with no field metadata throws IllegalArgumentException, which saveFormData
		// catches as a failure.
		BatchDao dao = new BatchDao();
		String tableCode = request.getParameter("objCode");			
		List<TableFieldBean> fieldList = dao.queryFieldList(tableCode);
		if (fieldList == null || fieldList.isEmpty())
			throw new IllegalArgumentException(tableCode);
		Hashtable fieldHS = new Hashtable();
		for(TableFieldBean fieldBean : fieldList) { //循环所有字段
			String paramName = fieldBean.getFieldCode(); //获取参数名
			String paramValue = request.getParameter(paramName); //获取对应的值
			String paramType = fieldBean.getFieldType(); //获取类型
			// Empty or absent values are left out of the insert. Fields with types not listed
			// below are left out too.
			if(paramValue != null && !"".equals(paramValue)) { //不为空的值才进入数据库 否则为约束字段
				if (paramType.equals("VARCHAR2") || paramType.equals("VARCHAR"))
					fieldHS.put(paramName, "'"+paramValue.replace("'", "''")+"'");
				
				// If the date fails to parse, the column is left out rather than the whole insert
				// failing.
				if (paramType.equals("DATE")) { 
					try {
						Date date = new java.sql.Date(Calhelper.CovertStringToDate(paramValue, "yyyy-MM-dd").getTime());
						fieldHS.put(paramName, "'"+Calhelper.getYmd(date)+"'");
					} catch (Exception e) {
						System.out.println(paramValue + " 日期转换错误！");
						e.printStackTrace();
					}
				}
				if ((paramType.equals("TIMESTAMP") || paramType.equals("DATETIME"))) {
					try {
						Timestamp time = new Timestamp(Calhelper.CovertStringToDate(paramValue, "yyyy-MM-dd HH:mm:ss").getTime());
						fieldHS.put(paramName, "'"+Calhelper.getYmdhms(time)+"'");
					} catch (Exception e) {
						System.out.println(paramValue + " 时间格式转换错误！");
						e.printStackTrace();
					}
				}	
				// NUMBER values are quoted like strings.
				if (paramType.equals("NUMBER"))
					fieldHS.put(paramName, "'"+paramValue.replace("'", "''")+"'");
			}
		}
		
		StringBuffer columnStrb = new StringBuffer(); // 组织列名
		StringBuffer valueStrb = new StringBuffer(); // 组织值
		
		// Columns follow Hashtable iteration order, not table order. Both lists stay aligned
		// because each entry adds to both in the same pass, and i counts the entries.
		int i = 0;
		for (@SuppressWarnings("rawtypes")
		// 组织插入的列名和列值
		Iterator it = fieldHS.entrySet().iterator(); it.hasNext(); i++) {
		    Map.Entry entry = (Map.Entry) it.next();
		    columnStrb.append(i > 0 ? "," : "");
		    columnStrb.append((String) entry.getKey());
		    valueStrb.append(i > 0 ? "," : "");
		    valueStrb.append((String) entry.getValue());
		}
		// ID and SID are always the last two columns. With entries A='x' and B='3', the result is
		// (A,B,ID,SID) VALUES ('x','3',?,?), or (ID,SID) VALUES (?,?) with none.
		columnStrb.append(i > 0 ? ",ID" : "ID");
		valueStrb.append(i > 0 ? ",?" : "?");
		columnStrb.append(",SID");
		valueStrb.append(",?");
		
		StringBuffer insertSql = new StringBuffer();
		insertSql.append(" INSERT INTO ");
		insertSql.append(tableCode);
		insertSql.append("(");
		insertSql.append(columnStrb);
		insertSql.append(")");
		insertSql.append(" VALUES (");
		insertSql.append(valueStrb);
		insertSql.append(")");
		
		return insertSql.toString();
	}

	/**
	 * Builds SQL that yields the distinct ID of every record the request's query matches. A blank
	 * queryCode throws RuntimeException.
	 */
	private String getSearchSql(HttpServletRequest request) throws UnsupportedEncodingException {
		String queryCode = request.getParameter("queryCode");
		if (StringUtils.isBlank(queryCode)) {
			// 查询对象为空
			throw new RuntimeException(queryCode);
		}
		// 允许同名查询
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		// Only for SEARCH_RS_PERSON: cn=0 compares NID, MID and KID with =, and any other non-null
		// cn uses r-like. An absent cn adds no operators.
		if ("SEARCH_RS_PERSON".equals(queryCode)) {
			if (cn != null) {
				if ("1".equals(cn)) { // 同名的除外
					operatorH.put("NID", "r-like");
					operatorH.put("MID", "r-like");
					operatorH.put("KID", "r-like");
				} else if ("0".equals(cn)) { // 不同名的
					operatorH.put("NID", "=");
					operatorH.put("MID", "=");
					operatorH.put("KID", "=");
				} else { // 全部
					operatorH.put("NID", "r-like");
					operatorH.put("MID", "r-like");
					operatorH.put("KID", "r-like");
				}
			}
		}
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if (StringUtils.isBlank(sqltext)) {
			ql = getSimpleQuery(request);
		} else {
			ql = getAdvanceQuery(request);
		}
		// Element 2 of the query list is used as a complete select and wrapped as subquery BKT.
		// The offer and change builders use elements 3 and 4 instead.
		String sql = "select distinct ID from ("+ql.get(2)+") BKT";
		String tempsql = sql;
		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		// If filtering fails with EvalError or NotDefinedError, the SQL is returned unfiltered,
		// after any Oracle date conversion.
		try {
			tempsql = SqlUtil.toFilterSql(tempsql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return tempsql;
	}
	
	/*****
	 * 生成当前条件下发放表记录主键的查询SQL
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String getOfferSearchSql(HttpServletRequest request) throws UnsupportedEncodingException {
		String queryCode = request.getParameter("queryCode");
		if (StringUtils.isBlank(queryCode)) {
			// 查询对象为空
			throw new RuntimeException(queryCode);
		}
		String tableCode = request.getParameter("objCode");
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		// The operator table stays empty here, so no name operators are changed, and cn is read
		// but never used.
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if (StringUtils.isBlank(sqltext)) {
			ql = getSimpleQuery(request);
		} else {
			ql = getAdvanceQuery(request);
		}
		String sql = null;
		// Selects the five key columns, qualified by tableCode, from element 3 followed by element
		// 4. editOfferFormData reads exactly these columns from each row.
		sql = "select distinct "+tableCode+".CY_ID,"+tableCode+".CY_S_YM,"+tableCode+".CY_S_N,"+tableCode+".CY_CAT_CODE,"+tableCode+".CY_OP_UN_ID" + " from " + ql.get(3) + " " + ql.get(4);
		String tempsql = sql;
		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		try {
			tempsql = SqlUtil.toFilterSql(tempsql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return tempsql;
	}
	/**
	 * Same as getOfferSearchSql, but selects the EMPID and CHANGID keys used by
	 * editChangeFormData.
	 */
	private String getChangeSearchSql(HttpServletRequest request) throws UnsupportedEncodingException {
		String queryCode = request.getParameter("queryCode");
		if (StringUtils.isBlank(queryCode)) {
			// 查询对象为空
			throw new RuntimeException(queryCode);
		}
		String tableCode = request.getParameter("objCode");
		String cn = request.getParameter("cn");
		Hashtable operatorH = new Hashtable();
		setOperatorH(operatorH);
		setExportkey(true);
		List ql = null;
		String sqltext = request.getParameter("sqltext");
		if (StringUtils.isBlank(sqltext)) {
			ql = getSimpleQuery(request);
		} else {
			ql = getAdvanceQuery(request);
		}
		String sql = null;
		// For example, a table T gives select distinct T.EMPID,T.CHANGID from plus elements 3 and
		// 4 of the query list.
		sql = "select distinct "+tableCode+".EMPID,"+tableCode+".CHANGID" + " from " + ql.get(3) + " " + ql.get(4);
		String tempsql = sql;
		// 判断数据库类型 将日期转换格式
		if (JGlobals.getInstance().isOracle())
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		try {
			tempsql = SqlUtil.toFilterSql(tempsql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return tempsql;
	}
}
