/*
 * Reads the BK_RS_USUALSEARCH saved-search table and the Target_View table lists through Spring's
 * JdbcTemplate, by default on the "RSdataSource" data source. The single-value lookups return null
 * when no row exists, and print and swallow other errors, so callers see null in both cases.
 * loadPersonInfo and loadAwakeTotalCount take full SQL built by the action and pass it through
 * SqlUtil.toFilterSql. The first maps the rows to CheckBoxNode tree nodes; the second wraps the
 * query in a count.
 */
package com.lantaria.usualSearch;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.tree.CheckBoxNode;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class UsualSearchDao extends BaseDao {

	public UsualSearchDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public UsualSearchDao(DataSource ds) {
		super(ds);
	}
	public String loadRightStore(String id){
		String sql = "select SQLSTORE from BK_RS_USUALSEARCH where id=?" ;
		String returnStr = null;
		try {
			// queryForObject throws EmptyResultDataAccessException for zero rows and another
			// exception for several rows. Both end here with null, the second after a stack trace.
			returnStr = (String)this.getJdbcTemplate().queryForObject(sql, new Object[]{id}, new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString(1);
				}
			});
		} catch (EmptyResultDataAccessException e) {
			returnStr = null;
		} catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}
	public List loadLeftNoteStore(String operCode,String xzqhCode){
		// Rows come newest first by CREATETIME, each one a map of ID and NAME that JSONArray turns
		// into objects.
		String sql = "select ID,NAME from BK_RS_USUALSEARCH where xzqhcode=? and opercode=? order by CREATETIME desc" ;
		return getJdbcTemplate().query(sql, new Object[] { xzqhCode,operCode },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						Map map = new HashMap();
						map.put("ID", rs.getString(1));
						map.put("NAME", rs.getString(2));
						return map;
					}
				});
	}
	public Map loadSearchInfo(String id){
		String sql = "select NAME, SQLDEFINE, SQLTEXT, SQLSHOWTEXT, SQLSTORE from BK_RS_USUALSEARCH where id=? " ;
		Map map = new HashMap();
		try {
			// When the id has no row, the empty HashMap created above is returned instead of null.
			map = this.getJdbcTemplate().queryForMap(sql,new Object[]{id});
		} catch (EmptyResultDataAccessException e) {
		}catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public String loadSqlText(String id){
		String sql = "select sqlText from BK_RS_USUALSEARCH where id=?" ;
		String returnStr = null;
		try {
			returnStr = (String)this.getJdbcTemplate().queryForObject(sql, new Object[]{id}, new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString(1);
				}
			});
		} catch (EmptyResultDataAccessException e) {
			returnStr = null;
		} catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * The tables column holds a comma-separated table list that the action splits. The method
	 * returns null when vcode has no row.
	 */
	public String getTargetViewTables(String vcode){
		String sql = "select tables from Target_View a where a.vcode = ?";
		String returnStr = null;
		try {
			returnStr = (String)this.getJdbcTemplate().queryForObject(sql, new Object[]{vcode}, new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString(1);
				}
			});
		} catch (EmptyResultDataAccessException e) {
			returnStr = null;
		} catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}
	public List loadPersonInfo(String sqlText){
		// Null or empty SQL returns null, not an empty list.
		if(sqlText==null||"".equals(sqlText)){
			return null;
		}
		String _sql;
		try {
			// A filter failure is rethrown as a RuntimeException, so unlike the lookups it reaches
			// the action.
			_sql = SqlUtil.toFilterSql(sqlText);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
		return this.getJdbcTemplate().query(_sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Column 1 is the id and column 2 the name (RS_A01.a0101 in the action's query),
				// which serves as both text and tooltip.
				CheckBoxNode node = new CheckBoxNode();
				node.setId(rs.getString(1));
				node.setText(rs.getString(2));
				node.setIconCls("pxdxgl_Cls");
				node.setQtip(rs.getString(2));
				return node;
			}
		});
	}
	public List loadAwakeTotalList(String xzqhCode, String operCode){
		String sql = "select id,name,sqlText from BK_RS_USUALSEARCH where xzqhcode=? and opercode=? order by createtime desc" ;
		return this.getJdbcTemplate().query(sql, new Object[] {xzqhCode,operCode },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						Map map = new HashMap();
						map.put("ID", rs.getString(1));
						map.put("NAME", rs.getString(2));
						map.put("SQLTEXT", rs.getString(3));
						return map;
					}
				});
	}
	/**
	 * Any failure gives 0, which the action reads as no matches and uses to drop the entry.
	 */
	public int loadAwakeTotalCount(String sqlText){
		if(sqlText==null||"".equals(sqlText)){
			return 0;
		}
		int sqlCount = 0;
		try {
			String _sql = SqlUtil.toFilterSql(sqlText);
			// Example: "select x from t" becomes "select count(*) from (select x from t) tempTab".
			// The alias names the derived table, which many databases require.
			sqlText = new StringBuilder("select count(*) from (").append(_sql).append(") tempTab").toString();
			sqlCount = this.getJdbcTemplate().queryForInt(sqlText);
		} catch (Exception e) {
			e.printStackTrace();
			sqlCount = 0;
		}
		return sqlCount;
	}
}
