/*
 * Loads child regions from PC_JC_ADDV and constant code lists, and inserts row and column grouping
 * nodes for a report table into CT_ROWNODE and CT_COLNODE. Row nodes come from RowNodeInfo and
 * column nodes from ColNodeInfo. Each kind has a single and a batch insert that write the same
 * seven columns in the same order. Nodes are written exactly as given: this class generates no ids
 * and checks no parent links, so the caller must already have set FNODEID and the rest.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.ColNodeInfo;
import com.galdario.report.domain.RowNodeInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CTableGroupDAO extends JdbcDaoSupport{

	/**
	 * Returns one map per direct child region of xzqhId, with keys id, text, checked and leaf.
	 * Every entry is marked unchecked and as a leaf whatever lies below it, and a code with no
	 * children yields an empty list.
	 */
	public List getXzqhTreeData(String xzqhId){
		String sql = "select addvcd,addvnm from PC_JC_ADDV where paddvcd=?";
		return this.getJdbcTemplate().query(sql, new Object[]{xzqhId},new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map map = new HashMap();
				map.put("id", rs.getString("addvcd"));
				map.put("checked", Boolean.valueOf(false));
				map.put("text", rs.getString("addvnm"));
				map.put("leaf", Boolean.valueOf(true));
				return map;
			}
		});
	}
	
	/**
	 * Inserts one row node, with the node's row name filling NODENAME and its formula string
	 * filling FILTERFORMULA. Returns true, since a failed insert throws instead.
	 */
	public boolean addGroupTreeNode(final RowNodeInfo info){
		String sql = "insert into CT_ROWNODE " +
					  "(NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA) " +
					  "values (?,?,?,?,?,?,?)";
		this.getJdbcTemplate().update(sql, new PreparedStatementSetter(){
			public void setValues(PreparedStatement pStat) throws SQLException {
				pStat.setString(1, info.getNodeId());
				pStat.setString(2, info.getRowName());
				pStat.setString(3, info.getFnodeId());
				pStat.setString(4, info.getTableId());
				pStat.setString(5, info.getNodeType());
				pStat.setInt(6, info.getSorder());
				pStat.setString(7, info.getFormulaStr());
			}
		});
		return true;
	}
	
	/**
	 * Inserts every RowNodeInfo in list as one JDBC batch, entry i feeding the i-th statement; an
	 * empty list runs no inserts.
	 */
	public boolean addGroupTreeNodeBatch(final List<RowNodeInfo> list){
		String sql = "insert into CT_ROWNODE " +
					  "(NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA) " +
					  "values (?,?,?,?,?,?,?)";
		
		this.getJdbcTemplate().batchUpdate(sql,  new BatchPreparedStatementSetter(){

			public void setValues(PreparedStatement pStat, int i) throws SQLException {
				pStat.setString(1, list.get(i).getNodeId());
				pStat.setString(2, list.get(i).getRowName());
				pStat.setString(3,list.get(i).getFnodeId());
				pStat.setString(4, list.get(i).getTableId());
				pStat.setString(5, list.get(i).getNodeType());
				pStat.setInt(6, list.get(i).getSorder());
				pStat.setString(7, list.get(i).getFormulaStr());
			}
			

			public int getBatchSize() {
				return list.size();
			}
			
		});
		
		return true;
	}
	
	/**
	 * The table name is appended into the SQL text because JDBC cannot bind identifiers, so
	 * tableCode must name a table that has code, name and orderid columns. Each row becomes a map
	 * under the upper-case keys CODE and NAME.
	 */
	public List getIndictConstantList(String tableCode){
		String sql = new StringBuilder("select code,name from ").append(tableCode).append(" order by orderid").toString();
		return this.getJdbcTemplate().query(sql,new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map map = new HashMap();
				map.put("CODE", rs.getString("code"));
				map.put("NAME", rs.getString("name"));
				return map;
			}
		});
	}
	
	/**
	 * Column-side twin of addGroupTreeNode: the same seven fields, taken from a ColNodeInfo, go
	 * into CT_COLNODE.
	 */
	public boolean addIndictGroupTreeNode(final ColNodeInfo info){
		String sql = "insert into CT_COLNODE " +
		  			  "(NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA) " +
		  			  "values (?,?,?,?,?,?,?)";
		this.getJdbcTemplate().update(sql, new PreparedStatementSetter(){
			public void setValues(PreparedStatement pStat) throws SQLException {
				pStat.setString(1, info.getNodeId());
				pStat.setString(2, info.getRowName());
				pStat.setString(3, info.getFnodeId());
				pStat.setString(4, info.getTableId());
				pStat.setString(5, info.getNodeType());
				pStat.setInt(6, info.getSorder());
				pStat.setString(7, info.getFormulaStr());
			}
		});
		return true;
	}
	
	/**
	 * Inserts the ColNodeInfo entries into CT_COLNODE as one batch in list order, binding the
	 * columns as addIndictGroupTreeNode does.
	 */
	public boolean addIndictGroupTreeNodeBatch(final List<ColNodeInfo> list){
		String sql = "insert into CT_COLNODE " +
		  			  "(NODEID, NODENAME, FNODEID, TABLEID, NODETYPE, SORDER, FILTERFORMULA) " +
		  			  "values (?,?,?,?,?,?,?)";
		this.getJdbcTemplate().batchUpdate(sql,  new BatchPreparedStatementSetter(){
			public void setValues(PreparedStatement pStat, int i) throws SQLException {
				pStat.setString(1, list.get(i).getNodeId());
				pStat.setString(2, list.get(i).getRowName());
				pStat.setString(3,list.get(i).getFnodeId());
				pStat.setString(4, list.get(i).getTableId());
				pStat.setString(5, list.get(i).getNodeType());
				pStat.setInt(6, list.get(i).getSorder());
				pStat.setString(7, list.get(i).getFormulaStr());
			}			
			public int getBatchSize() {
				return list.size();
			}
		});
		return true;
	}
}
