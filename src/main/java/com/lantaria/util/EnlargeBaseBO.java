/*
 * Turns servlet request parameters or a JSON object into DBRow field lists and saves or updates
 * them in a named table through the inherited database, with a few direct JDBC checks and updates
 * alongside. Save, Update and UpdateToEmpty each walk the request parameters and use the map p of
 * column name to type (DATE, TIMESTAMP, NUMBER or other) to convert values. They append DataFields
 * to the caller's row and hand a one-row TableData to save or update. Save alone first sends the
 * A0184 parameter through an ID card check and an existence query. The relation savers add two
 * fixed columns to a row and save it.
 */
package com.lantaria.util;

import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.util.Calhelper;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class EnlargeBaseBO extends BaseBO {
	// 身份证验证
	private IDCard idCard = new IDCard();

	/**
	 * Builds a key row for tableID from the JSON object. For each key field from GetKeysForLoad,
	 * the value under the upper-cased field ID is converted by the field's type, set on that
	 * field, and the field is added to the new row. Returns null when id is null, or when a DATE
	 * key or a key of any other non-special type has no value. For example, keys ID (VARCHAR) and
	 * BIRTH (DATE) with BIRTH empty give null.
	 */
	public static DBRow checkIdentifyValue(JSONObject id, String tableID)
			throws TargetException {
		if (id == null)
			return null;
		TargetDAO dao = new TargetDAO();
		DBRow row = dao.GetKeysForLoad(tableID);
		DBRow newrow = new DBRow();
		for (int i = 0; i < row.size(); i++) {
			Object obj = row.get(i);
			DataField df = (DataField) obj;
			boolean hasvalue = true;
			String v = id.getString(df.getFieldID().toUpperCase());
			if ((v == null) || (v.equals(""))) {
				hasvalue = false;
			} else {
				hasvalue = true;
			}
			// The DATE test here is case-sensitive, while the TIMESTAMP and NUMBER tests below
			// ignore case.
			if ((hasvalue) && (df.getType().equals("DATE"))) {
				df.setValue(new java.sql.Date(Calhelper
						.CovertStringToDate(v, "yyyy-MM-dd").getTime()));
			} else if (df.getType().equalsIgnoreCase("TIMESTAMP")) {
				if ((v != null) && (!v.equals(""))) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(v, "yyyy-MM-dd HH:mm:ss")
							.getTime()));
				} else {
					// An empty timestamp key is filled with the current time instead of ending the
					// method.
					df.setValue(new java.sql.Timestamp(new java.util.Date()
							.getTime()));
				}
			} else if (df.getType().equalsIgnoreCase("NUMBER")) {
				if ((v != null) && (!v.equals("")))
					df.setValue(v);
				else
					df.setValue(null);
			} else if ((!hasvalue)
					|| (df.getType().equals("DATE"))
					|| (df.getType().equals("TIMESTAMP"))
					|| (df.getType().equalsIgnoreCase("NUMBER"))) {
				// Reached only for empty values of keys that are neither TIMESTAMP nor NUMBER,
				// including an empty DATE, so one such missing key makes the whole result null.
				return null;
			} else {
				df.setValue(v);
			}
			newrow.add(df);
		}
		return newrow;
	}

	/**
	 * Adds one field for A0184 and for each request parameter that is a key of p, then saves the
	 * row as a new record. Parameters with an empty value are left out rather than stored as null,
	 * and parameters not in p are ignored. When A0184 fails the ID card check or already exists,
	 * it returns false with an errormsg request attribute before anything is saved.
	 */
	@SuppressWarnings("deprecation")
	public boolean Save(HttpServletRequest request, String tableID,
			DBRow row, Hashtable p) {
		String type = null;
		Enumeration paraNames = request.getParameterNames(); // 得到请求的参数名字
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			
			// A0184 is marked as a key so the typed branch below skips it; its value is added only
			// when present and valid.
			if ("A0184".equalsIgnoreCase(paraName)) {
				String paraValue = WebParamUtil.getChParameter(request, paraName);
				DataField df = null;
				if (paraValue != null) {
					// The format check runs before the database lookup, so an invalid number never
					// reaches checkPersonExiste.
					if (!checkIDCard(paraValue)) {
						request.setAttribute("errormsg","身份证错误！&nbsp;请认真核实身份证填写！");
						return false;
					}
					if (checkPersonExiste(paraValue)) {
						request.setAttribute("errormsg","该用户已存在，请查询身份证进行信息编辑！");
						return false;
					}
					df = new DataField();
					df.setFieldID(paraName);
					df.setValue(paraValue);
					row.add(df);
				}
				bkey = true;
			}
			if (!bkey) {
				// p maps column name to type; only parameters listed there become fields.
				if (p.get(paraName) != null) {
					String paraValue = WebParamUtil.getChParameter(request,
							paraName);
					type = (String) p.get(paraName);
					DataField df = null;
					if ((paraValue != null) && (!"".equals(paraValue))) {
						df = new DataField();
						df.setFieldID(paraName);
						// Dates must be yyyy-MM-dd and timestamps yyyy-MM-dd HH:mm:ss for
						// Calhelper to parse them; NUMBER values are passed on as the raw string.
						if (type.equalsIgnoreCase("DATE")) {
							if ((paraValue != null) && (!paraValue.equals(""))) {
								df.setValue(new java.sql.Date(Calhelper
										.CovertStringToDate(paraValue,
												"yyyy-MM-dd").getTime()));
							} else {
								df.setValue((Object) null);
							}
						} else if (type.equalsIgnoreCase("TIMESTAMP")) {
							if ((paraValue != null) && (!paraValue.equals(""))) {
								df.setValue(new java.sql.Timestamp(Calhelper
										.CovertStringToDate(paraValue,
												"yyyy-MM-dd HH:mm:ss").getTime()));
							} else {
								df.setValue((Object) null);
							}
						} else if (type.equalsIgnoreCase("NUMBER")) {
							if ((paraValue != null) && (!paraValue.equals(""))) {
								df.setValue(paraValue);
							} else {
								df.setValue((Object) null);
							}
						} else {
							df.setValue(paraValue);
						}
						row.add(df);
					}
				}
			}
		}
		// The caller's row, holding any preset fields plus those added above, is saved as a
		// single-row table.
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().save(td);
	}

	/**
	 * 保存通知与编制单位的关联
	 * */
	public boolean SaveNoticeRelation(HttpServletRequest request,
			String tableID, DBRow row, String notice_id, String unit_id) {
		// Appends UNIT_ID and NOYTICE_ID with the given ids to the caller's row and saves it as
		// one new record in tableID.
		TableData td = new TableData(tableID);
		DataField df = new DataField();
		df.setFieldID("UNIT_ID");
		df.setValue(unit_id);
		row.add(df);
		DataField df2 = new DataField();
		df2.setFieldID("NOYTICE_ID");
		df2.setValue(notice_id);
		row.add(df2);
		td.addRow(row);
		return getDatabase().save(td);
	}

	/**
	 * 保存编制计划与编制单位的关联
	 * */
	public boolean SavePlanRelation(HttpServletRequest request, String tableID,
			DBRow row, String notice_id, String unit_id) {
		// Works like SaveNoticeRelation, except that the notice id goes into NOTICEPLAN_ID.
		TableData td = new TableData(tableID);
		DataField df = new DataField();
		df.setFieldID("UNIT_ID");
		df.setValue(unit_id);
		row.add(df);
		DataField df2 = new DataField();
		df2.setFieldID("NOTICEPLAN_ID");
		df2.setValue(notice_id);
		row.add(df2);
		td.addRow(row);
		return getDatabase().save(td);
	}

	/**
	 * Unlike Save, a parameter listed in p that arrives empty is added with a null value, so the
	 * update clears that column. For example, A0107= with type DATE sets A0107 to null.
	 */
	public boolean Update(HttpServletRequest request, String tableID,
			DBRow row, Hashtable p) {
		String type = null;
		Enumeration paraNames = request.getParameterNames(); // 得到请求的参数名字
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			// ID and A0184 are skipped, so this method never rewrites either column from request
			// parameters.
			if ("A0184".equalsIgnoreCase(paraName) || "ID".equalsIgnoreCase(paraName)) {
				bkey = true;
			}
			if (bkey) {
				continue;
			}
			type = (String) p.get(paraName);
			String paraValue = null;
			DataField df = null;
			// Parameters that have no type in p are ignored.
			if (type != null) {
				paraValue = WebParamUtil.getChParameter(request, paraName);
				df = new DataField();
				df.setFieldID(paraName);
				if (type.equalsIgnoreCase("DATE")) {
					if ((paraValue != null) && (!paraValue.equals(""))) {
						df.setValue(new java.sql.Date(Calhelper
								.CovertStringToDate(paraValue, "yyyy-MM-dd")
								.getTime()));
					} else {
						df.setValue((Object) null);
					}
				} else if (type.equalsIgnoreCase("TIMESTAMP")) {
					if ((paraValue != null) && (!paraValue.equals(""))) {
						df.setValue(new java.sql.Timestamp(Calhelper
								.CovertStringToDate(paraValue,
										"yyyy-MM-dd HH:mm:ss").getTime()));
					} else {
						df.setValue((Object) null);
					}
				} else if (type.equalsIgnoreCase("NUMBER")) {
					if ((paraValue != null) && (!paraValue.equals(""))) {
						df.setValue(paraValue);
					} else {
						df.setValue((Object) null);
					}
				} else {
					df.setValue(paraValue);
				}
				row.add(df);
			}
		}
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}

	/**
	 * Sets every column named as a key of p to null, except ID and any column whose request
	 * parameter has the value IGNORE, then updates. For example, with p keys A0101 and A0107 and
	 * the request A0107=IGNORE, only A0101 is set to null.
	 */
	public boolean UpdateToEmpty(HttpServletRequest request, String tableID,
			DBRow row, Hashtable p) {
		String paraValue = null;
		DataField df = null;
		Set<String> ignore = new HashSet<String>();
		ignore.add("ID");
		Enumeration<String> paraNames = request.getParameterNames(); // 得到请求的参数名字
		while (paraNames.hasMoreElements()) {
			String paraName = paraNames.nextElement();
			if ("ID".equalsIgnoreCase(paraName)) {
				continue;
			}
			paraValue = WebParamUtil.getChParameter(request, paraName);
			if ("IGNORE".equalsIgnoreCase(paraValue)) {
				// Names are upper-cased before they are stored, and the lookup below compares p's
				// keys as they are, so only upper-case keys in p can be excluded.
				ignore.add(paraName.toUpperCase());
			}
		}
		Enumeration<Object> e = p.keys();
		String emptycol = null;
		while (e.hasMoreElements()) {
			// Concatenating with an empty string turns each key into its String form.
			emptycol = e.nextElement() + "";
			if (!ignore.contains(emptycol)) {
				df = new DataField();
				df.setFieldID(emptycol);
				df.setValue(null);
				row.add(df);
			}
		}
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}

	/**
	 * Returns true when rs_k01 has no row with this id whose k0114 is null, which covers both a
	 * row with k0114 set and no row at all. A SQLException leaves the result false.
	 */
	public boolean judgeEmpty(String id) {
		boolean option = false;
		Connection conn = null;
		conn = BaseBO.getInstance().getDatabaseConn();
		PreparedStatement smt = null;
		ResultSet rs = null;
		try {
			String checksql = "select count(*)  from rs_k01 t where t.k0114 is null and id = ?";
			smt = conn.prepareStatement(checksql);
			smt.setString(1, id);
			rs = smt.executeQuery();
			// count(*) yields exactly one row, so this loop runs once.
			while (rs.next()) {
				int counts = rs.getInt(1);
				if (counts == 0) {
					option = true;
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (smt != null)
					smt.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}

	/**
	 * 校验是否存在身份证
	 */
	private boolean checkPersonExiste(String idCard) {
		// Returns true when RS_A01 has at least one row whose ID equals the given number; a
		// SQLException falls through to return false.
		boolean option = false;
		Connection con = getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			String sql = "select count(*)  from RS_A01 t where t.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1, idCard);
			rs = st.executeQuery();
			while (rs.next()) {
				int counts = rs.getInt(1);
				if(counts > 0){
					option = true;
				}
			}
			// Returning here still runs the finally block, which closes the statement, result set
			// and connection.
			return option;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}

	/**
	 * 身份证校验
	 */
	private boolean checkIDCard(String cardnum) {
		// Any exception from IDCard.Verify is printed to stdout and counted as an invalid number.
		boolean flag = false;
		try {
			flag = idCard.Verify(cardnum);
		} catch (Exception e) {
			System.out.println("身份证验证异常！");
		}
		return flag;

	}

	/**
	 * 计算经费总金额
	 */
	public boolean bExpenditure(String expense_id) {
		// Sets c_bexpenditure to c_standard × c_pnumber × c_dnumber on rows whose C_OID_EXPENSE
		// matches expense_id as a LIKE pattern, so % or _ in the id widen the match. For example,
		// 2 × 5 × 3 gives 15.
		boolean option = false;
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		try {
			String sql = "update tb_trm_expense t set t.c_bexpenditure = (t.c_standard * t.c_pnumber * t.c_dnumber) where t.C_OID_EXPENSE like ?";
			st = con.prepareStatement(sql);
			st.setString(1, expense_id);
			option = st.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			// On a SQLException option is still false, so false is returned; on success the final
			// return gives true no matter what execute() reported.
			return option;
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
