/*
 * Data access for importing personnel spreadsheets: it builds a permission-filtered JSON indicator
 * list, reads import templates, and writes one imported person into the rs_a01, RS_A79, rs_a04 and
 * rs_a10 tables plus a photo table. Lookups by key go through getJdbcTemplate on the BaseDao data
 * source, while every save opens its own connection from getDatabase and runs as its own
 * transaction. SaveExcelData is the entry point for a person: it writes the main row first, stores
 * the resolved person id back into the PersonInfo, and only then calls the child savers, which all
 * read that id as SID. Failures are not thrown; each save returns an error message, or "" on
 * success.
 */
package com.galdario.exceltodb.dao;

import com.galdario.exceltodb.model.PersonInfo;
import com.galdario.passport.UserSession;
import com.galdario.target.util.TargetException;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.util.JSONUtils;

public class ExcelDealRyDao extends BaseDao {
	/**
	 * Binds the inherited JDBC access to the data source registered as "RSdataSource"; that source
	 * serves the get*ID lookups, not the save connections.
	 */
	public ExcelDealRyDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public ExcelDealRyDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Asks DataBaseFactory for an instance under admin authorization; if authorization is refused,
	 * the stack trace is printed and null is returned, so the caller's getConnection would then
	 * throw NullPointerException.
	 */
	public DataBaseFactory getDatabase() {
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Set only through setRequest; getTargetJson dereferences USession, so setRequest must be
	 * called first.
	 */
	public HttpServletRequest request = null;
	public UserSession USession = null;

	public void setRequest(HttpServletRequest _request) {
		this.request = _request;
		this.USession = UserSession.getUserSession(this.request);
	}

	/**
	 * Permission names passed with each row's FCODE to getResPermission; rows for which it returns
	 * false are left out of the JSON.
	 */
	public static String[] INDEX_PRI = new String[] { "IADD", "IDEL", "IREAD",
			"IMODIFY" };

	/**
	 * Returns a JSON-style array of indicator entries, keys written unquoted, or null when a
	 * SQLException occurs; entries come out ordered by FCODE and then ORDERID.
	 */
	public String getTargetJson() throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = null;
		StringBuffer sb = new StringBuffer();
		try {
			con = getDatabase().getConnection();
			// --------------------给定二级目录中不允许出现相同名称指标------------
			// ---------------------二级目录 人员基本信息 干部履历信息 干部考核信息 干部奖惩信息 任前公示信息
			// 统一表头-----------------------------

			StringBuffer sqlRepeat = new StringBuffer();
			// Subquery yielding every indicator name that occurs more than once among the valid,
			// non-hidden indicators under the listed catalog codes; names that repeat across
			// catalogs would be ambiguous as headers.
			sqlRepeat
					.append("SELECT T.NAME FROM TARGETMENT_MANAGE T WHERE T.ISVALI = 'true' AND T.FORMTYPE != 'HIDDEN' ");
			sqlRepeat.append(" AND T.FCODE IN (SELECT CODE ");
			sqlRepeat.append(" FROM TARGET_MANAGE ");
			sqlRepeat
					.append(" WHERE ((CODE = 'RS_A01' OR FCODE = 'RS_A01') OR (CODE = 'RS_B01' OR FCODE = 'RS_B01') OR ");
			sqlRepeat
					.append(" (CODE = 'RS_M01' OR FCODE = 'RS_M01') OR (CODE = 'RS_K01' OR FCODE = 'RS_K01') OR ");
			sqlRepeat
					.append(" (CODE = 'RS_G01' OR FCODE = 'RS_G01') OR (CODE = 'RS_UNMK_M' OR CODE = 'RS_UNMK')) ");
			sqlRepeat.append(" AND ISVALI = 'true') ");
			sqlRepeat.append(" GROUP BY NAME HAVING COUNT(*) > 1 ");
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT T.CODE, T.FCODE, T.NAME, T.ABOUTCODE,TM.NAME TNAME ");
			sql.append(" FROM TARGETMENT_MANAGE T ");
			sql.append(" LEFT JOIN TARGET_MANAGE TM ON TM.CODE = T.FCODE ");
			sql.append(" WHERE T.ISVALI = 'true' AND T.FORMTYPE!='HIDDEN' ");
			sql.append(" AND T.FCODE IN ( ");
			sql.append(" SELECT CODE FROM TARGET_MANAGE WHERE ((CODE = 'RS_A01' OR FCODE = 'RS_A01') OR ");
			sql.append(" (CODE = 'RS_B01' OR FCODE = 'RS_B01') OR (CODE = 'RS_M01' OR FCODE = 'RS_M01') OR ");
			sql.append(" (CODE = 'RS_K01' OR FCODE = 'RS_K01') OR (CODE = 'RS_G01' OR FCODE = 'RS_G01') OR ");
			sql.append(" (CODE = 'RS_UNMK_M' OR CODE = 'RS_UNMK')) ");
			sql.append(" AND ISVALI = 'true') ");

			// 将重复指标剔除
			sql.append(" AND T.NAME NOT IN ( ");
			sql.append(sqlRepeat.toString()); // 重复指标
			sql.append(" ) ");

			// With the NOT IN above, every occurrence of a repeated name is dropped, not just the
			// extra ones: if two catalogs both hold one name, neither appears.
			sql.append(" ORDER BY T.FCODE,T.ORDERID ASC");
			st = con.prepareStatement(sql.toString());
			rs = st.executeQuery();
			// Counts entries actually written, not rows read, so rows skipped for missing
			// permission never leave a leading or doubled comma.
			int i = 0;
			sb.append("[");
			while (rs.next()) {
				String code = rs.getString("code");
				String fcode = rs.getString("fcode");
				boolean haspri = this.USession.getLoginUser()
						.getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI,
								fcode);
				if (!haspri) {
					continue;
				}
				String name = rs.getString("name");
				// Entry id combines parent and own code, e.g. FCODE "RS_A01" and CODE "A0101" give
				// "RS_A01.A0101".
				String value = fcode + "." + code;
				String aboutcode = rs.getString("aboutcode");
				String ftext = rs.getString("tname");
				// The first written entry opens with "{", each later one with ",{", giving
				// "[{...},{...}]"; with no permitted rows the result is "[]".
				sb.append(i == 0 ? "{" : ",{");
				sb.append("id:");
				sb.append(net.sf.json.util.JSONUtils.quote(value));
				sb.append(",text:");
				sb.append(net.sf.json.util.JSONUtils.quote(name));
				sb.append(",aboutcode:");
				sb.append(JSONUtils.quote(aboutcode));
				sb.append(",ftext:");
				sb.append(net.sf.json.util.JSONUtils.quote(ftext));
				sb.append("}");
				i++;
			}
			sb.append("]");
			return sb.toString();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on both paths; the statement is closed before the result set and the
			// connection, and a failure while closing is only printed.
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a SQLException, so callers must allow for null.
		return null;
	}

	/**
	 * 通过模板id，获取模板map
	 * 
	 * @param templateid
	 * @return
	 */
	public List getTemplateInfo(String templateid) {
		// Each returned map holds one template column's TARGETINDEXID and EXCELINDEXNAME, ordered
		// by EXCELINDEXCODE so the list follows the template's column order.
		String sql = "SELECT T.TARGETINDEXID,T.EXCELINDEXNAME FROM BK_EXCEL_INDEX T  WHERE T.TEMPLATEID = ? ORDER BY T.EXCELINDEXCODE";
		return getJdbcTemplate().queryForList(sql, new Object[] { templateid });
	}

	/**
	 * 通过模板id，获取模板名称
	 * 
	 * @param templateid
	 * @return
	 */
	public String getTemplateName(String templateid) {
		String sql = "SELECT TEMPLATENAME FROM BK_EXCEL_TEMPLATE WHERE TEMPLATEID = ?";
		Map map = getJdbcTemplate().queryForMap(sql, new Object[] { templateid });
		// Reads the TEMPLATENAME key from the single-row result; a null column value would make
		// toString throw.
		return map.get("TEMPLATENAME").toString();
	}

	/**
	 * 通过身份证号，获取人员ID
	 * @return
	 */
	public String getCardID(String idCard){
		String sql = "SELECT id,a0177 FROM rs_a01 WHERE a0177 = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{idCard});
		// When several rows share the ID card number, the first one returned is used; "" is the
		// sentinel callers test to choose insert over update.
		if(list.size()>0){
			return ((Map)list.get(0)).get("ID").toString();
		}
		return "";
	}
	
	/**
	 * 获取家庭关系ID：第一条不在usedIds中的记录，并记入usedIds
	 * @param sid
	 * @param relationID
	 * @param usedIds
	 * @return
	 */
	public String getFamilyID(String sid,String relationID,Set usedIds){
		// Each returned id is claimed in usedIds. Example: rows X and Y exist for one person and
		// relation; successive calls with the same set return X, then Y, then "", and the "" makes
		// the caller create a new row.
		String sql = "SELECT id,sid,a7910 FROM RS_A79 WHERE sid = ? and a7910 = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{sid,relationID});
		for(int i=0; i<list.size(); i++){
			String id = ((Map)list.get(i)).get("ID").toString();
			if(usedIds.add(id)){
				return id;
			}
		}
		return "";
	}
	
	/**
	 * 获取照片ID
	 * @param id
	 * @return
	 */
	public String getPicID(String id){
		// Returns the person id itself when a photo row exists, so the result only serves as an
		// existence test.
		String sql = "SELECT USERSID  FROM RS_A01_USERPIC WHERE USERSID = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{id});
		if(list.size()>0){
			return ((Map)list.get(0)).get("USERSID").toString();
		}
		return "";
	}
	/**
	 * 获取学历ID
	 * @param sid
	 * @param a0405
	 * @return
	 */
	public String getXuliID(String sid,String a0405,String a0449){
		// A0449 separates the two education kinds sharing rs_a04: SaveXueli passes "1",
		// SaveZaiZiXueli passes "2".
		String sql = "SELECT id,sid,a0405 FROM RS_A04 WHERE sid = ? and a0405 = ? and a0449 = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{sid,a0405,a0449});
		if(list.size()>0){
			return ((Map)list.get(0)).get("ID").toString();
		}
		return "";
	}
	
	/**
	 * 获取专业技术职务ID
	 * @param sid
	 * @param a1005
	 * @return
	 */
	public String getZyjs(String sid,String a1005){
		// Matches on title text, so a changed title finds no row and leads to a new one.
		String sql = "SELECT id,sid,a1005 FROM RS_A10 WHERE sid = ? and a1005 = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{sid,a1005});
		if(list.size()>0){
			return ((Map)list.get(0)).get("ID").toString();
		}
		return "";
	}
	
	/**
	 * 保存获取excel中的人员信息
	 * @return
	 */
	public String SaveExcelData(PersonInfo personInfo) {
		// Returns "" when every table saved, otherwise the concatenated failure messages; if the
		// main row fails, only its message comes back and no child table is touched.
		String bok = ""; 
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			// The prior auto-commit mode is kept so it can be restored on both the commit and
			// rollback paths before the connection is closed.
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			String tbname = "rs_a01";
			Boolean bCreate = false;
			//主键id
			String id = getCardID(personInfo.getPersonBasicInfo().getA0177());
			// The ID card number is the match key: a known card updates that person's row, an
			// unknown one gets a fresh UUID and an insert.
			if("".equals(id)){
				bCreate = true;
				id = com.galdario.dbutil.UUID.randomUUID().toString();
			}
			// Must happen before the child saves below, since each of them reads this id as the
			// SID of its rows.
			personInfo.getPersonBasicInfo().setId(id);
			
			DBRow row = new DBRow();
			row.add(new DataField(tbname, "ID", "string", true, true, id));
			//获取人员基本信息
			row.add(new DataField(tbname, "A0177", "string", true, false, personInfo.getPersonBasicInfo().getA0177()));
			row.add(new DataField(tbname, "A0131", "string", true, false, personInfo.getPersonBasicInfo().getA0131()));
			row.add(new DataField(tbname, "NID", "string", true, false, personInfo.getPersonBasicInfo().getNID()));
			row.add(new DataField(tbname, "C0101", "string", true, false, personInfo.getPersonBasicInfo().getC0101()));
			row.add(new DataField(tbname, "A0154", "string", true, false, personInfo.getPersonBasicInfo().getA0154()));
			row.add(new DataField(tbname, "A0176", "string", true, false, personInfo.getPersonBasicInfo().getA0176()));
			row.add(new DataField(tbname, "A0188", "string", true, false, personInfo.getPersonBasicInfo().getA0188()));
			row.add(new DataField(tbname, "STATE", "string", true, false, "1"));
			
			//干部履历信息
			row.add(new DataField(tbname, "A0101", "string", true, false, personInfo.getAppointmentApproval1().getA0101()));
			row.add(new DataField(tbname, "A0107", "string", true, false, personInfo.getAppointmentApproval1().getA0107()));
			row.add(new DataField(tbname, "A0111", "string", true, false, personInfo.getAppointmentApproval1().getA0111()));
			row.add(new DataField(tbname, "A0121", "string", true, false, personInfo.getAppointmentApproval1().getA0121()));
			row.add(new DataField(tbname, "E0124", "string", true, false, personInfo.getAppointmentApproval1().getE0124()));
			row.add(new DataField(tbname, "E0126", "string", true, false, personInfo.getAppointmentApproval1().getE0126()));
			row.add(new DataField(tbname, "A2210", "string", true, false, personInfo.getAppointmentApproval1().getA2210()));
			row.add(new DataField(tbname, "A0141", "string", true, false, personInfo.getAppointmentApproval1().getA0141()));
			row.add(new DataField(tbname, "A0124", "string", true, false, personInfo.getAppointmentApproval1().getA0124()));
			row.add(new DataField(tbname, "A0192A", "string", true, false, personInfo.getAppointmentApproval1().getA0192A()));
			row.add(new DataField(tbname, "A1701", "string", true, false, personInfo.getAppointmentApproval1().getA1701()));
			//干部奖惩信息
			row.add(new DataField(tbname, "A14Z101", "string", true, false, personInfo.getAppointmentApproval2().getA14Z101()));
			//干部考核信息
			row.add(new DataField(tbname, "A15Z101", "string", true, false, personInfo.getAppointmentApproval2().getA15Z101()));
	
			TableData td = new TableData(tbname);
			td.addRow(row);
			if (bCreate) {
				getDatabase().save(td, con);
			} else {
				getDatabase().update(td, con);
			}

			// Commits only the rs_a01 row; the child saves that follow use separate connections
			// and transactions, so their failures cannot undo it.
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "人员信息入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "人员信息入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "人员信息入库失败！";
			}
		}

		// A failed main row stops here, leaving the child tables untouched.
		if(!"".equals(bok)){
			return bok;
		}
		//保存家庭关系表
		String val = SaveFamily(personInfo);
		//保存全日制学历信息表
		String qrzxl = SaveXueli(personInfo);
		//保存在职学历信息表
		String zzxl = SaveZaiZiXueli(personInfo);
		//保存专业技术职务表
		String zzjs = SaveZYjs(personInfo);
		// Each child message is "" on success, so the total stays "" only when all four succeed;
		// if only one fails, the result is that one message.
		return bok+val+qrzxl+zzxl+zzjs;
	}

	/**
	 * 保存家庭关系表
	 * @param personInfo
	 * @return
	 */
	public String SaveFamily(PersonInfo personInfo){
		// All family rows are written in one transaction, so an exception on any member rolls back
		// every member of this call; existing rows not matched by a list entry are left as they
		// are.
		String bok = "";
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			String tbname = "RS_A79";
			
			List list = personInfo.getAppointmentApproval2().getList();
			// A null list still reaches the commit below and returns "" with nothing written.
			if(list!=null){
				String flag = "";
				// Shared across the loop so getFamilyID never hands the same existing row to two
				// members.
				Set usedIds = new HashSet();
				for (int i = 0; i < list.size(); i++) {
					TableData td = new TableData(tbname);
					DBRow row = new DBRow();
					Boolean bCreate = false;
					// A family member is matched by person and by relation title (A3604 stored as
					// A7910); a row already taken by an earlier member is skipped, so two members
					// with the same title keep two rows.
					String id = getFamilyID(personInfo.getPersonBasicInfo().getId(), ((PersonInfo.Family)list.get(i)).getA3604(), usedIds);
					if("".equals(id)){
						bCreate = true;
						id = com.galdario.dbutil.UUID.randomUUID().toString();
					}
					// 最后一条记录标记为 "1"
					flag = (i==(list.size()-1))?"1":"0";
					// SYS001 is "1" only on the last member; with three members it reads "0", "0",
					// "1".
					row.add(new DataField(tbname, "ID", "string", true, true, id));
					row.add(new DataField(tbname, "SID", "string", true, false, personInfo.getPersonBasicInfo().getId()));
					row.add(new DataField(tbname, "SYS001", "string", true, false, flag));
					// SYS002 records the member's position as text, "0" for the first member.
					row.add(new DataField(tbname, "SYS002", "string", true, false, i+""));
					
					row.add(new DataField(tbname, "A7905", "string", true, false, ((PersonInfo.Family)list.get(i)).getA3601()));//姓名
					row.add(new DataField(tbname, "A7910", "string", true, false, ((PersonInfo.Family)list.get(i)).getA3604()));//称谓
					row.add(new DataField(tbname, "A7915", "string", true, false, ((PersonInfo.Family)list.get(i)).getA3607()));//出生年月
					row.add(new DataField(tbname, "A7925", "string", true, false, ((PersonInfo.Family)list.get(i)).getA3627()));//工作单位及职务
					row.add(new DataField(tbname, "A7920", "string", true, false, ((PersonInfo.Family)list.get(i)).getA3611()));//政治面貌
	
					td.addRow(row);
					// Each iteration builds its own one-row TableData, so each member is a
					// separate save or update on the same connection.
					if (bCreate) {
						getDatabase().save(td, con);
					} else {
						getDatabase().update(td, con);
					}
				}
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "家庭人员关系入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "家庭人员关系入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "家庭人员关系入库失败！";
			}
		}
		return bok;
	}
	
	/**
	 * 保存照片信息
	 * @param filePath
	 * @param idCard
	 * @return
	 */
	public String SavePersonPic(String filePath,String idCard){
		String bok = "";
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			String tbname = "RS_A01_USERPIC";
			TableData td = new TableData(tbname);
			// 创建
			DBRow row = new DBRow();
			Boolean bCreate = false;
			String id = getCardID(idCard);
			if(!"".equals(id)){
				// Insert when the person has no photo row yet, otherwise update the existing row
				// keyed by the person id.
				bCreate = "".equals(getPicID(id))?true:false;
				// 保存
				row.add(new DataField(tbname, "USERSID", "string", true, true, id));
				// The stored path is the given path with "x.jpg" appended, e.g. "/pics/123"
				// becomes "/pics/123x.jpg".
				row.add(new DataField(tbname, "PICPATH", "string", true, false, filePath+"x.jpg"));
				row.add(new DataField(tbname, "SID", "string", true, false, id));
				td.addRow(row);
				if (bCreate) {
					getDatabase().save(td, con);
				} else {
					getDatabase().update(td, con);
				}
			}else{
				// Returned from inside try when the ID card is unknown; finally still closes the
				// connection, and nothing has been written.
				return "该人员信息不存在！";
			}

			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "照片入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "照片入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "照片入库失败！";
			}
		}
		return bok;
	}

	/**
	 * 保存全日制学历信息
	 * @param personInfo
	 * @return
	 */
	public String SaveXueli(PersonInfo personInfo){
		// Matches on person id, the category A0405 and marker "1", so a category that differs from
		// the stored one creates a second row instead of changing the old one.
		String bok = "";
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			String tbname = "rs_a04";
			TableData td = new TableData(tbname);
			// 创建
			DBRow row = new DBRow();
			Boolean bCreate = false;
			//按学历类别 a0405 查找已有记录
			String id = getXuliID(personInfo.getPersonBasicInfo().getId(),personInfo.getAppointmentApproval1().getA0405(),"1");
			if("".equals(id)){
				bCreate = true;
				id =com.galdario.dbutil.UUID.randomUUID().toString();
			}
			
			// 保存
			row.add(new DataField(tbname, "ID", "string", true, true, id));
			row.add(new DataField(tbname, "SID", "string", true, false, personInfo.getPersonBasicInfo().getId()));
			row.add(new DataField(tbname, "A0405", "string", true, false, personInfo.getAppointmentApproval1().getA0405()));//主'全日制学历类别'
			row.add(new DataField(tbname, "A0440", "string", true, false, personInfo.getAppointmentApproval1().getA0440()));//全日制学历
			row.add(new DataField(tbname, "A0435", "string", true, false, personInfo.getAppointmentApproval1().getA0435()));//全日制毕业院校系及专业
			row.add(new DataField(tbname, "A0460", "string", true, false, personInfo.getAppointmentApproval1().getA0460()));//主全日制毕业时间
			// Stores the same marker used in the lookup, so the next import finds this row again.
			row.add(new DataField(tbname, "A0449", "string", true, false, "1"));//进行区分
			row.add(new DataField(tbname, "ISOUTPUT", "string", true, false, "Y"));	
			td.addRow(row);

			if (bCreate) {
				getDatabase().save(td, con);
			} else {
				getDatabase().update(td, con);
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "全日制学历入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "全日制学历入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "全日制学历入库失败！";
			}
		}
		return bok;
	}
	
	/**
	 * 保存在职学历信息
	 * @param personInfo
	 * @return
	 */
	public String SaveZaiZiXueli(PersonInfo personInfo){
		// Same flow as SaveXueli but fed by the a-suffixed fields, with the marker "2" that keeps
		// these rows apart from the full-time ones.
		String bok = "";
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			
			String tbname = "rs_a04";
			TableData td = new TableData(tbname);
			// 创建
			DBRow row = new DBRow();
			Boolean bCreate = false;
			//按在职学历类别 a0405 查找已有记录
			String id = getXuliID(personInfo.getPersonBasicInfo().getId(),personInfo.getAppointmentApproval1().getA0405a(),"2");
			if("".equals(id)){
				bCreate = true;
				id =com.galdario.dbutil.UUID.randomUUID().toString();
			}
			
			// 保存
			row.add(new DataField(tbname, "ID", "string", true, true, id));
			row.add(new DataField(tbname, "SID", "string", true, false, personInfo.getPersonBasicInfo().getId()));
			row.add(new DataField(tbname, "A0405", "string", true, false, personInfo.getAppointmentApproval1().getA0405a()));//主'在职学历类别'
			row.add(new DataField(tbname, "A0440", "string", true, false, personInfo.getAppointmentApproval1().getA0440a()));//在职学历
			row.add(new DataField(tbname, "A0435", "string", true, false, personInfo.getAppointmentApproval1().getA0435a()));//在职学历毕业院校系及专业
			row.add(new DataField(tbname, "A0460", "string", true, false, personInfo.getAppointmentApproval1().getA0460a()));//主在职学历毕业时间
			// Must stay equal to the "2" passed to getXuliID, or later imports will not find this
			// row and will insert duplicates.
			row.add(new DataField(tbname, "A0449", "string", true, false, "2"));//进行区分
			row.add(new DataField(tbname, "ISOUTPUT", "string", true, false, "Y"));	
			td.addRow(row);

			if (bCreate) {
				getDatabase().save(td, con);
			} else {
				getDatabase().update(td, con);
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "在职学历入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "在职学历入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "在职学历入库失败！";
			}
		}
		return bok;
	}
	
	/**
	 * 保存专业技术职务信息
	 * @param personInfo
	 * @return
	 */
	public String SaveZYjs(PersonInfo personInfo){
		// Writes one rs_a10 row whose title A1005 comes from A0120 and whose date E1003 comes from
		// A0187a, matched by person id and title.
		String bok = "";
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			String tbname = "rs_a10";
			TableData td = new TableData(tbname);
			// 创建
			DBRow row = new DBRow();
			Boolean bCreate = false;
			//按专业技术职务名称 a1005 查找已有记录
			String id = getZyjs(personInfo.getPersonBasicInfo().getId(),personInfo.getAppointmentApproval1().getA0120());
			// No row with this title for the person means a new UUID and an insert, even if an
			// older row with another title exists.
			if("".equals(id)){
				bCreate = true;
				id =com.galdario.dbutil.UUID.randomUUID().toString();
			}
			// 保存
			row.add(new DataField(tbname, "ID", "string", true, true, id));
			row.add(new DataField(tbname, "SID", "string", true, false, personInfo.getPersonBasicInfo().getId()));
			row.add(new DataField(tbname, "A1005", "string", true, false, personInfo.getAppointmentApproval1().getA0120()));//专业技术职务名称
			row.add(new DataField(tbname, "E1003", "string", true, false, personInfo.getAppointmentApproval1().getA0187a()));//第一任职时间
			td.addRow(row);
	
			if (bCreate) {
				getDatabase().save(td, con);
			} else {
				getDatabase().update(td, con);
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		} catch (Exception e) {
			e.printStackTrace();
			bok = "专业技术职务入库失败！";
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				bok = "专业技术职务入库失败！";
			}
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
				bok = "专业技术职务入库失败！";
			}
		}
		return bok;
	}
}
