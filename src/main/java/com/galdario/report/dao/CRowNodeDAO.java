/*
 * Reads every CT_ROWNODE row for one tableId through Spring's JdbcTemplate and maps each row into
 * a RowNodeInfo. NODENAME is stored in rowName and FILTERFORMULA in formulaStr.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.RowNodeInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 行节点DAO
 *
 */
public class CRowNodeDAO extends JdbcDaoSupport {
	public  List getRowNodeList(String tableId ){
		String sql="select * from CT_ROWNODE where tableId=?";
		return this.getJdbcTemplate().query(sql, new Object[]{tableId},
				new RowMapper(){
				// Runs once per result row. SORDER is read with getInt, so a NULL sort order comes
				// back as 0.
				public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
					RowNodeInfo info=new RowNodeInfo();
					info.setNodeId(rs.getString("NODEID"));
					info.setRowName(rs.getString("NODENAME"));
					info.setFnodeId(rs.getString("FNODEID"));
					info.setTableId(rs.getString("TABLEID"));
					info.setNodeType(rs.getString("NODETYPE"));		
					info.setSorder(rs.getInt("SORDER"));
					info.setFormulaStr(rs.getString("FILTERFORMULA"));
					return info;
				}
				
				
		});
	}
}
