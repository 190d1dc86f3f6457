/*
 * Maintains sort settings in BK_RS_SUBSORT, where ISDEFAULT 'N' rows are per-table custom settings
 * and 'Y' rows are defaults. saveSubSort only inserts, so replacing a table's custom settings
 * means calling deleteSubSort first; ORD keeps their order. The read methods join
 * TARGETMENT_MANAGE on METACODE. GetTargetMentIndexJson turns one node's indexes into a JSON-style
 * array over a raw JDBC connection. getpicid binds a comma-separated ID list as placeholders.
 */
package com.lantaria.person.dao;

import com.galdario.dbutil.UUID;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.json.util.JSONUtils;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class PersonSortDao extends BaseDao {

	public PersonSortDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public PersonSortDao(DataSource ds) {
		super(ds);
	}
	/**
	 * 获取数据库服务关联
	 * 
	 * @return
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {

			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @Description: 删除子集排序配置
	 * @param subid
	 * @return: void
	 */
	public void deleteSubSort(String subid) {
		// Only the table's custom ('N') rows are removed; its defaults stay.
		String deleteSql = "DELETE FROM BK_RS_SUBSORT WHERE ISDEFAULT = 'N' AND TABLECODE = ?";
		this.getJdbcTemplate().update(deleteSql,new Object[]{subid});
	}
	
	/**
	 * @Description: 保存子集排序配置
	 * @param subid
	 * @param arrs
	 * @return: void
	 */
	public void saveSubSort(final String subid,final String[][] arrs){
		String insertSql = "INSERT INTO BK_RS_SUBSORT(ID,TABLECODE,METACODE,SORTMODE,ISDEFAULT,ORD) VALUES(?,?,?,?,'N',?)";
		try {
			this.getJdbcTemplate().batchUpdate(insertSql, new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i) throws SQLException {
					// Each arrs[i] supplies METACODE and SORTMODE in that order, and ORD is i+1.
					// For example, {{"A0101","ASC"},{"A0107","DESC"}} gives ORD 1 and 2, each row
					// with a fresh UUID.
					String[] arr = arrs[i];
					pStat.setString(1, UUID.randomUUID().toString());
					pStat.setString(2, subid);
					pStat.setString(3, arr[0]);
					pStat.setString(4, arr[1]);
					pStat.setInt(5, i+1);
				}
				public int getBatchSize() {
					// Sets one statement per array entry; an empty array inserts nothing.
					return arrs.length;
				}
			});
		} catch (DataAccessException e) {
			// A failed batch is printed and rethrown, so the caller learns that the delete was not
			// followed by new rows.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * @Description: 获取已配置的子集排序列表
	 * @return: List
	 */
	public List getSubSortCfgList(){
		String select = "SELECT DISTINCT TABLECODE FROM BK_RS_SUBSORT WHERE ISDEFAULT = 'N'";
		return this.getJdbcTemplate().queryForList(select);
	}
	
	/**
	 * @Description: 获取已配置的子集排序指标列表
	 * @return: List
	 */
	public List getSubSortCfgMetas(){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT T.TABLECODE,T.METACODE,T.SORTMODE,M.TYPE,M.FORMTYPE FROM BK_RS_SUBSORT T ");
		// The LEFT JOIN keeps settings whose METACODE has no TARGETMENT_MANAGE row, with TYPE and
		// FORMTYPE null. Rows are sorted by table, then by ORD.
		sb.append(" LEFT JOIN TARGETMENT_MANAGE M ON M.CODE = T.METACODE ");
		sb.append(" WHERE T.ISDEFAULT = 'N' ");
		sb.append(" ORDER BY T.TABLECODE,T.ORD ");
		return this.getJdbcTemplate().queryForList(sb.toString());
	}

	/**
	 * @Description: 获取子集排序的人员ID列表
	 * @param nid
	 * @return: List
	 */
	@SuppressWarnings("rawtypes")
	public List getPersonList(String nid){
		String select = "SELECT ID FROM RS_A01 WHERE NID LIKE ?";
		// A % is appended, so nid acts as a prefix: "0101" matches every NID beginning with 0101.
		return this.getJdbcTemplate().queryForList(select, new Object[]{nid+"%"});
	}

	/**
	 * @Description: 获取拼接的配置信息
	 * @return: List
	 */
	@SuppressWarnings("rawtypes")
	public List getConcatCfg(String isdefault){
		StringBuffer sb = new StringBuffer();
		// META joins TABLECODE, '.' and METACODE through nested BKCONCAT calls. Rows are ordered
		// by METACODE, not ORD.
		sb.append("SELECT T.TABLECODE,BKCONCAT(BKCONCAT(T.TABLECODE,'.'),T.METACODE) META,T.SORTMODE ");
		sb.append(" FROM BK_RS_SUBSORT T ");
		sb.append(" LEFT JOIN TARGETMENT_MANAGE M ON M.CODE = T.METACODE ");
		sb.append(" WHERE ISDEFAULT = ? ORDER BY T.TABLECODE,T.METACODE");
		return this.getJdbcTemplate().queryForList(sb.toString(),new Object[]{isdefault});
	}
	
	public boolean judgeIsExist(String subid) {
		boolean flag = false;
		String select = "SELECT COUNT(*) FROM BK_RS_SUBSORT WHERE ISDEFAULT = 'Y' AND TABLECODE = ?";
		// True when at least one default ('Y') row exists for the table; custom rows are not
		// counted.
		if(this.getJdbcTemplate().queryForInt(select,new Object[]{subid})>0){
			flag = true;
		}
		return flag;
	}
	public String GetTargetMentIndexJson(String node,String isdefault) throws TargetException {
		String isdeft = "";
		// A null or empty isdefault falls back to 'N', the custom settings.
		if(isdefault==null||"".equals(isdefault)){
			isdeft = "N";
		}else{
			isdeft = isdefault;
		}
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = null;
		StringBuffer sb = new StringBuffer();
		try {
			con = this.getDatabase().getConnection();
			// The isdefault test is in the join rather than the WHERE clause. Indexes with no
			// matching sort row therefore still appear, with null sortmode and ord, and where they
			// fall in the order depends on the database.
			String sql = "select t.code,t.name,s.sortmode from TARGETMENT_MANAGE t "
					+ "left join bk_rs_subsort s on s.metacode = t.code and s.isdefault = ? "
					+ " where fcode=? and isvali='true' and  formtype!='HIDDEN'"
					+ " order by s.ord asc";
			st = con.prepareStatement(sql);
			st.setString(1, isdeft);
			st.setString(2, node);
			rs = st.executeQuery();
			int i = 0;
			sb.append("[");
			while (rs.next()) {
				String code = rs.getString("code");
				String name = rs.getString("name");
				String sortmode = rs.getString("sortmode");
				// For node RS_A01 and code A0101, the object is
				// {METACODE:"RS_A01.A0101",METANAME:...,SORTMODE:...}. Keys are written without
				// quotes, and values go through JSONUtils.quote.
				String value = node + "." + code;
				
				// i counts the objects written, so a comma precedes every object but the first. No
				// rows gives [].
				sb.append(i == 0 ? "{" : ",{");
				sb.append("METACODE:");
				sb.append(JSONUtils.quote(value));
				sb.append(",METANAME:");
				sb.append(JSONUtils.quote(name));
				sb.append(",SORTMODE:");
				sb.append(JSONUtils.quote(sortmode));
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
		// Reached only after an SQLException, so failure returns null rather than an empty array.
		return null;
	}
	// 查询模板图片id
	public List<Map<String, Object>> getpicid(String pids) {	
		List<Object> args = new ArrayList<Object>();
		StringBuffer marks = new StringBuffer();
		// Each entry is trimmed, one pair of surrounding single quotes is removed, and the value
		// is bound as a parameter: "'a', b" gives IN (?,?) with a and b. An empty input string
		// still yields one ? bound to an empty value.
		for (String pid : pids.split(",")) {
			String value = pid.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			args.add(value);
		}
		String Sql=" SELECT USERSID,PICPATH FROM RS_A01_USERPIC WHERE SID IN ("+marks.toString()+")";
		return this.getJdbcTemplate().queryForList(Sql, args.toArray());
	}
}
