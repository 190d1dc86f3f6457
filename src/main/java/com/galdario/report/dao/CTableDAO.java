/*
 * Reads one table definition from CT_define, keeps an ordered tree of codes, and runs a list of
 * count queries. The tree's table and column names come from a named TreeConfig. The tree methods
 * start from SQL templates that use the placeholder words tablecode, parentcode, selfcode and
 * indexcode, swap in the configured names, and run the result through the inherited JdbcTemplate,
 * so the configured names must be valid SQL identifiers. getNodeLeaf and updateNodeIndex fit
 * together: the first returns a parent's children in index order, and the second writes a new
 * order back as 1, 2, 3 and so on.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.CTableInfo;
import com.galdario.report.domain.SumSqlInfo;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CTableDAO extends JdbcDaoSupport{

	/**
	 * Maps the single CT_define row for tableId. queryForObject throws when no row or more than
	 * one row matches, and NULL integer columns come back as 0 through ResultSet.getInt.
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
				return ans;
			}
			
		});
	}
	
	/**
	 * Deletes only those children of fnodeId that have no children of their own. For a node A
	 * whose child B has a child C and whose child D has none, only D is removed. Returns true,
	 * since a database failure surfaces as an unchecked Spring exception instead.
	 */
	public boolean delNodeGrade(String fnodeId,String treeconfig){
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		TreeConfig config = treeload.getTreeConfig(treeconfig);
		String deletesql = "delete from tablecode t where t.parentcode=? and not exists(select p.parentcode from tablecode p where p.parentcode=t.selfcode)";
		// substitute the configured table and column names for the placeholders
		deletesql = deletesql.replaceAll("indexcode", config.getIndexcode());
		deletesql = deletesql.replaceAll("parentcode", config.getParentcode());
		deletesql = deletesql.replaceAll("selfcode", config.getCode());
		deletesql = deletesql.replaceAll("tablecode", config.getTablecode());
		
		this.getJdbcTemplate().update(deletesql,new Object[]{fnodeId});
		
		return true;
	}
	
	/**
	 * Returns the code of every direct child of fnodeId, whether or not it has children, ordered
	 * by the configured index column; an unknown parent gives an empty list.
	 */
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
	 * Sets the index column of each code in list to its 1-based position in one JDBC batch, so [x,
	 * y, z] becomes x=1, y=2, z=3; codes not in the list keep their old index.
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
	 * Runs each SumSqlInfo's SQL and stores the int result under that entry's key. Each query must
	 * yield exactly one row with one numeric column. A later entry with the same key overwrites an
	 * earlier one, and an empty list returns an empty map.
	 */
	public Map exeCellSql(List list){
		Map map = new HashMap();
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			SumSqlInfo info = (SumSqlInfo) it.next();
			String sql = info.getReturnSql();
			System.out.println(sql);
			// queryForInt turns a NULL result into 0 and throws when the query returns other than
			// one row.
			int value = this.getJdbcTemplate().queryForInt(sql);
			map.put(info.getSqlKey(),value);
		}
		
		return map;
	}
}
