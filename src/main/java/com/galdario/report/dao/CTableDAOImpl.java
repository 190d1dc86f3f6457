/*
 * Spring JDBC implementation of ICTableDAO covering the CT_define report table definitions, the
 * configurable code tree also handled in CTableDAO, and the year and category lookups in
 * BK_REPORT_CAT. The tree methods substitute configured table and column names into SQL templates
 * in the same way as CTableDAO. A report's template is stored as a CLOB and is read and written
 * only through the injected LobHandler, so that handler must be set before updateCTableInfo or
 * getCTableTemplate runs. The listing methods return lightweight objects or plain strings rather
 * than full definitions.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.CTableCategoryInfo;
import com.galdario.report.domain.CTableInfo;
import com.galdario.report.face.dao.ICTableDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class CTableDAOImpl extends JdbcDaoSupport implements ICTableDAO {
	/**
	 * Handler for the template CLOB column, injected through the setter and used by the two
	 * template methods.
	 */
	private LobHandler lobHandler;

	public LobHandler getLobHandler() {
		return lobHandler;
	}

	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}
	
	/**
	 * Same leaf-child delete as in CTableDAO, but the subquery reaches the outer row through the
	 * substituted table name instead of an alias. After substitution it reads as the configured
	 * table name followed by the configured code column.
	 */
	public boolean delNodeGrade(String fnodeId,String treeconfig){
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		TreeConfig config = treeload.getTreeConfig(treeconfig);
		String deletesql = "delete from tablecode where parentcode=? and not exists(select p.parentcode from tablecode p where p.parentcode=tablecode.selfcode)";
		// substitute the configured table and column names for the placeholders
		deletesql = deletesql.replaceAll("indexcode", config.getIndexcode());
		deletesql = deletesql.replaceAll("parentcode", config.getParentcode());
		deletesql = deletesql.replaceAll("selfcode", config.getCode());
		deletesql = deletesql.replaceAll("tablecode", config.getTablecode());
		
		this.getJdbcTemplate().update(deletesql,new Object[]{fnodeId});
		
		return true;
	}
	
	/**
	 * Unlike the CTableDAO version, this also fills the x and y axis columns; the template CLOB is
	 * not mapped here but read by getCTableTemplate.
	 */
	public CTableInfo getCTableInfo(String tableId){
		String sql ="select * from CT_define where tableId=?"; 
		return (CTableInfo)this.getJdbcTemplate().queryForObject(sql, new Object[]{tableId}, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				CTableInfo ans = new CTableInfo();
				ans.setTableId(rs.getString("tableId"));
				ans.setTableName(rs.getString("tableName"));
				ans.setTableTitle(rs.getString("tableTitle"));
				ans.setIndustryType(rs.getString("industryType"));
				ans.setfTableId(rs.getString("ftableId"));
				ans.setsOrder(rs.getInt("sOrder"));
				ans.setaLevel(rs.getInt("alevel"));
				ans.setIsTable(rs.getString("isTable"));
				ans.setFilter(rs.getString("filter"));
				ans.setRowCellWidth(rs.getInt("ROWCELLWIDTH"));
				ans.setColCellWidth(rs.getInt("COLCELLWIDTH"));
				ans.setTablexaxis(rs.getString("TABLEXAXIS"));
				ans.setTableyaxis(rs.getString("TABLEYAXIS"));
				return ans;
			}
			
		});
	}
	
	public List getNodeLeaf(String fnodeId,String treeconfig){
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		TreeConfig config = treeload.getTreeConfig(treeconfig);
		
		String sql = "select selfcode from tablecode t where t.parentcode=? order by t.indexcode";
		sql = sql.replaceAll("indexcode", config.getIndexcode());
		sql = sql.replaceAll("parentcode", config.getParentcode());
		sql = sql.replaceAll("selfcode", config.getCode());
		sql = sql.replaceAll("tablecode", config.getTablecode());
		
		return this.getJdbcTemplate().query(sql, new Object[]{fnodeId},new RowMapper(){

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
			
		});
	}
	
	/**
	 * Assigns positions 1 to n, in list order, to the listed codes in a single batch; an empty
	 * list runs no updates.
	 */
	public boolean updateNodeIndex(String fnodeId,String treeconfig,final List<String> list){
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		TreeConfig config = treeload.getTreeConfig(treeconfig);
		
		String upSql = "update tablecode set indexcode =? where selfcode =?";
		upSql = upSql.replaceAll("indexcode", config.getIndexcode());
		upSql = upSql.replaceAll("parentcode", config.getParentcode());
		upSql = upSql.replaceAll("selfcode", config.getCode());
		upSql = upSql.replaceAll("tablecode", config.getTablecode());
		
		this.getJdbcTemplate().batchUpdate(upSql,  new BatchPreparedStatementSetter(){

			public void setValues(PreparedStatement pStat, int i) throws SQLException {
				pStat.setInt(1, i+1);
				pStat.setString(2, list.get(i));
			}
			

			public int getBatchSize() {
				return list.size();
			}
			
		});
		
		return true;
	}
	
	/**
	 * Writes info's template text into the CLOB column of the CT_define row for its tableId. If no
	 * row matches, nothing is updated and no error is raised.
	 */
	public void updateCTableInfo(final CTableInfo info){
		String sql = "update CT_define set template=? where tableId=?";
		// The callback gets a LobCreator from lobHandler to bind the CLOB and closes that creator
		// after the statement runs.
		this.getJdbcTemplate().execute(sql, new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
				protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException, DataAccessException {
				lobCreator.setClobAsString(ps,1,  info.getTemplate());
				ps.setString(2, info.getTableId());
			}
		});
	}
	
	/**
	 * Reads the template CLOB back as a string through the same LobHandler; queryForObject throws
	 * when the tableId has no row.
	 */
	public String getCTableTemplate(String tableId){
		String sql = "SELECT template FROM CT_define where tableId=?";
		return (String) this.getJdbcTemplate().queryForObject(sql,new Object[]{tableId},new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lobHandler.getClobAsString(rs,1);
			}
			
		});
	}
	
	/**
	 * Lists each distinct year in BK_REPORT_CAT once, newest first, read as strings.
	 */
	public List loadYearSelect(){
		String sql = "select distinct(year) from BK_REPORT_CAT order by year desc";
		return this.getJdbcTemplate().query(sql, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
	}
	
	/**
	 * Compares year with LIKE, so a plain value matches exactly while % or _ in it act as
	 * wildcards; results follow orderid.
	 */
	public List loadCategoryList(String year){
		String sql = "select id,name from BK_REPORT_CAT where year like ? order by orderid";
		return this.getJdbcTemplate().query(sql,new Object[]{year},new RowMapper(){

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				CTableCategoryInfo info = new CTableCategoryInfo();
				info.setId(rs.getString(1));
				info.setName(rs.getString(2));
				return info;
			}
			
		});
	}
	
	/**
	 * Returns CTableInfo objects carrying only id and name for the tables whose industry type
	 * equals category, ordered by SORDER; all other fields keep their defaults.
	 */
	public List loadTableList(String category){
		String sql = "select TABLEID,TABLENAME from CT_DEFINE where INDUSTRYTYPE =? order by SORDER";
		return this.getJdbcTemplate().query(sql,new Object[]{category},new RowMapper(){

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				CTableInfo info = new CTableInfo();
				info.setTableId(rs.getString(1));
				info.setTableName(rs.getString(2));
				return info;
			}
			
		});
	}
	
}
