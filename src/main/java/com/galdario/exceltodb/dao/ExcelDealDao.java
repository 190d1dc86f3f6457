/*
 * Reads table-field metadata and Excel import template settings for building an import mapping.
 * getTargetJson takes its own admin-authorized connection from getDatabase, selects the valid,
 * non-hidden fields under a fixed set of tables, keeps only those the session user may access, and
 * returns them as one array string. setRequest must run before getTargetJson, because the
 * permission check reads USession, which stays null until then. The two template lookups use the
 * JdbcTemplate built from the constructor's DataSource.
 */
package com.galdario.exceltodb.dao;

import com.galdario.passport.UserSession;
import com.galdario.target.util.TargetException;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.util.JSONUtils;

public class ExcelDealDao extends BaseDao{
	
	public ExcelDealDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public ExcelDealDao(DataSource ds) {
		super(ds);
	}
	/**
	 * Returns a database handle opened with admin authorization; if that authorization throws
	 * UnauthorizedException, the trace is printed and null is returned.
	 */
	public DataBaseFactory getDatabase() 
	{
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(
					DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public HttpServletRequest request = null;
	public UserSession USession = null;
	/**
	 * Stores the request and takes the UserSession from it; getTargetJson needs this session.
	 */
	public void setRequest(HttpServletRequest _request){
		request = _request;
		this.USession = UserSession.getUserSession(this.request);
	}
	
	/**
	 * Passed to getResPermission with the "INDEX_PRI_TreeConfig" key and each row's FCODE.
	 */
	public  static String [] INDEX_PRI = new String []{"IADD","IDEL","IREAD","IMODIFY"};

	/**
	 * 获取元数据JSON树
	 * @return
	 * @throws TargetException
	 */
	public String getTargetJson() throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = null;
		StringBuffer sb = new StringBuffer();
		try {
			con = this.getDatabase().getConnection();
			// Selects field names that occur more than once among the qualifying fields; the main
			// query drops every row with such a name, so if two tables each have a field with the
			// same name, neither appears.
			StringBuffer sqlRepeat = new StringBuffer();
			sqlRepeat.append("SELECT T.NAME FROM TARGETMENT_MANAGE T WHERE T.ISVALI = 'true' AND T.FORMTYPE != 'HIDDEN' ");
			sqlRepeat.append(" AND T.FCODE IN (SELECT CODE ");
			sqlRepeat.append(" FROM TARGET_MANAGE ");
			sqlRepeat.append(" WHERE ((CODE = 'RS_A01' OR FCODE = 'RS_A01') OR (CODE = 'RS_B01' OR FCODE = 'RS_B01') OR ");
			sqlRepeat.append(" (CODE = 'RS_M01' OR FCODE = 'RS_M01') OR (CODE = 'RS_K01' OR FCODE = 'RS_K01') OR ");
			sqlRepeat.append(" (CODE = 'RS_G01' OR FCODE = 'RS_G01') OR (CODE = 'RS_UNMK_M' OR CODE = 'RS_UNMK')) ");
			sqlRepeat.append(" AND ISVALI = 'true') ");
			sqlRepeat.append(" GROUP BY NAME HAVING COUNT(*) > 1 ");
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT T.CODE, T.FCODE, T.NAME, T.ABOUTCODE,TM.NAME TNAME ");
			sql.append(" FROM TARGETMENT_MANAGE T ");
			
			sql.append(" LEFT JOIN TARGET_MANAGE TM ON TM.CODE = T.FCODE ");
			
			sql.append(" WHERE T.ISVALI = 'true' AND T.FORMTYPE!='HIDDEN' ");
			sql.append(" AND T.FCODE IN ( ");
			// Qualifying tables are RS_A01, RS_B01, RS_M01, RS_K01 and RS_G01 plus their direct
			// children by FCODE, and RS_UNMK_M and RS_UNMK themselves; only valid ones count.
			sql.append(" SELECT CODE FROM TARGET_MANAGE WHERE ((CODE = 'RS_A01' OR FCODE = 'RS_A01') OR ");
			sql.append(" (CODE = 'RS_B01' OR FCODE = 'RS_B01') OR (CODE = 'RS_M01' OR FCODE = 'RS_M01') OR ");
			sql.append(" (CODE = 'RS_K01' OR FCODE = 'RS_K01') OR (CODE = 'RS_G01' OR FCODE = 'RS_G01') OR ");
			sql.append(" (CODE = 'RS_UNMK_M' OR CODE = 'RS_UNMK')) ");
			sql.append(" AND ISVALI = 'true') ");
			sql.append(" AND T.NAME NOT IN ( ");
			sql.append(sqlRepeat.toString());
			sql.append(" ) ");
			// Ordering by FCODE then ORDERID keeps each table's fields together in display order.
			sql.append(" ORDER BY T.FCODE,T.ORDERID ASC");
			st = con.prepareStatement(sql.toString());

			rs = st.executeQuery();

			// Counts only emitted items, so rows skipped for lack of permission never cause a
			// leading comma.
			int i = 0;
			sb.append("[");
			while (rs.next()) {
				String code = rs.getString("code");
				String fcode = rs.getString("fcode");
				//判断是否有权限
				boolean haspri = this.USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig", INDEX_PRI, fcode);
				if(!haspri) continue;
				String name = rs.getString("name");
				// The id joins table and field codes, e.g. FCODE "RS_A01" and CODE "C" give
				// "RS_A01.C"; a null FCODE becomes the text "null".
				String value = new StringBuilder(String.valueOf(fcode)).append(".").append(code).toString();
				String aboutcode = rs.getString("aboutcode");
				String ftext = rs.getString("tname");
				// Keys are written without quotes, and the values go through JSONUtils.quote.
				sb.append((i == 0) ? "{" : ",{");
				sb.append("id:"); /* 维度编码 */
				sb.append(JSONUtils.quote(value));
				sb.append(",text:");
				sb.append(JSONUtils.quote(name));
				sb.append(",aboutcode:");
				sb.append(JSONUtils.quote(aboutcode));
				sb.append(",ftext:");
				sb.append(JSONUtils.quote(ftext));
				sb.append("}");
				i++;
			}
			sb.append("]");
			return sb.toString();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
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
		return null;
	}
	
	/**
	 * Returns one map per index row, with TARGETINDEXID and EXCELINDEXNAME, ordered by
	 * EXCELINDEXCODE.
	 */
	public List getTemplateInfo(String templateid) {
		String sql = "SELECT T.TARGETINDEXID,T.EXCELINDEXNAME FROM BK_EXCEL_INDEX T " +
				" WHERE T.TEMPLATEID = ? ORDER BY T.EXCELINDEXCODE";
		return this.getJdbcTemplate().queryForList(sql, new Object[]{templateid});
	}
	
	public String getTemplateName(String templateid){
		String sql = "SELECT TEMPLATENAME FROM BK_EXCEL_TEMPLATE WHERE TEMPLATEID = ?";
		// queryForMap throws unless exactly one template has this id.
		Map map = this.getJdbcTemplate().queryForMap(sql, new Object[]{templateid});
		String tname = "";
		tname = map.get("TEMPLATENAME").toString();
		return tname;
	}


}
