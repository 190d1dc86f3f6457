/*
 * Loads report tree nodes from a node table whose name the caller supplies, and maintains those
 * nodes. The three list readers map rows into CNodeInfo; the first two also parse the XAXIS and
 * YAXIS strings into sorted sets and spans. Other methods return leaf and root node ids, write
 * axis strings back in one batch, and delete nodes missing from a supplied id list. Table names
 * are concatenated into the SQL text, while ids and sheet names are bound as parameters.
 */
package com.galdario.report.dao;

import com.galdario.report.domain.CNodeInfo;
import com.galdario.report.face.dao.ICNodeDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 报表节点DAO
 *
 */
public class CNodeDAOImpl extends JdbcDaoSupport implements ICNodeDAO {
	

	/**
	 * 根据表id和表名获取对应的节点列表
	 */
	public List getNodeList(String tableId ,String tableName) {
		// tableName is spliced into the SQL text, so it must name an existing node table; only
		// tableId is bound.
		String sql="select * from "+tableName+" where tableId=?";
		return this.getJdbcTemplate().query(sql, new Object[]{tableId},
				new RowMapper(){
				public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
					CNodeInfo nodeInfo=new CNodeInfo();
					nodeInfo.setNodeId(rs.getString("NODEID"));
					nodeInfo.setNodeName(rs.getString("NODENAME"));
					nodeInfo.setFnodeId(rs.getString("FNODEID"));
					nodeInfo.setTableId(rs.getString("TABLEID"));
					nodeInfo.setNodeType(rs.getString("NODETYPE"));		
					nodeInfo.setSorder(rs.getInt("SORDER"));
					nodeInfo.setFormulaStr(rs.getString("FILTERFORMULA"));
					nodeInfo.setCursheet(rs.getString("CURSHEET"));//多sheet页
					//设置x/y轴的str和set
					String xaxis=rs.getString("XAXIS");
					String yaxis=rs.getString("YAXIS");
					String cursheet=rs.getString("CURSHEET");
					// A null or empty XAXIS leaves the node's x-axis string, set and column span
					// unset.
					if(xaxis==null || "".equals(xaxis)){
					}else{
						// The axis string is a run of bracketed entries. Splitting on ']' and
						// dropping each piece's first character turns [1][3][1] into 1, 3, 1. The
						// TreeSet removes duplicates and sorts as strings, giving the set {1, 3}
						// and a colSpan of 2.
						String[] xaxisArray=xaxis.split("]");
						TreeSet xaxisSet=new TreeSet();
						for(int i=0;i<xaxisArray.length;i++){
							// Skips empty pieces, which split leaves for a leading ']' or for two
							// adjacent ']' characters.
							if(xaxisArray[i].length()>0){
								String xaxisStr=xaxisArray[i].substring(1);
								xaxisSet.add(xaxisStr);
							}	
						}
						nodeInfo.setxAxisStr(xaxis);
						nodeInfo.setxAxisSet(xaxisSet);
						nodeInfo.setColSpan(xaxisSet.size());
					}
					if(yaxis==null || "".equals(yaxis)){

					}else{
						// Y-axis parsing mirrors the x-axis, and the number of distinct YAXIS
						// entries gives rowSpan.
						String[] yaxisArray=yaxis.split("]");
						TreeSet yaxisSet=new TreeSet();
						for(int i=0;i<yaxisArray.length;i++){
							if(yaxisArray[i].length()>0){
								String yaxisStr=yaxisArray[i].substring(1);
								yaxisSet.add(yaxisStr);
							}	
						}
						nodeInfo.setyAxisStr(yaxis);
						nodeInfo.setyAxisSet(yaxisSet);
						nodeInfo.setRowSpan(yaxisSet.size());
					}
					return nodeInfo;
				}
				
				
		});
	}
	/**
	 * 根据表id、表名和sheet页获取对应的节点列表
	 */
	public List getNodeList(String tableId ,String tableName,final String cursheet) {
		// Only rows whose cursheet equals the given sheet are returned. Rows with a NULL cursheet
		// never match '=', so they are left out here, whereas deleteNotValidateNode includes them.
		String sql="select * from "+tableName+" where tableId=? and cursheet=?";
		return this.getJdbcTemplate().query(sql, new Object[]{tableId,cursheet},
				new RowMapper(){
				public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
					CNodeInfo nodeInfo=new CNodeInfo();
					nodeInfo.setNodeId(rs.getString("NODEID"));
					nodeInfo.setNodeName(rs.getString("NODENAME"));
					nodeInfo.setFnodeId(rs.getString("FNODEID"));
					nodeInfo.setTableId(rs.getString("TABLEID"));
					nodeInfo.setNodeType(rs.getString("NODETYPE"));		
					nodeInfo.setSorder(rs.getInt("SORDER"));
					nodeInfo.setFormulaStr(rs.getString("FILTERFORMULA"));
					nodeInfo.setCursheet(rs.getString("CURSHEET"));//多sheet页
					//设置x/y轴的str和set
					String xaxis=rs.getString("XAXIS");
					String yaxis=rs.getString("YAXIS");
					String cursheet=rs.getString("CURSHEET");
					if(xaxis==null || "".equals(xaxis)){
					}else{
						String[] xaxisArray=xaxis.split("]");
						TreeSet xaxisSet=new TreeSet();
						for(int i=0;i<xaxisArray.length;i++){
							if(xaxisArray[i].length()>0){
								String xaxisStr=xaxisArray[i].substring(1);
								xaxisSet.add(xaxisStr);
							}	
						}
						nodeInfo.setxAxisStr(xaxis);
						nodeInfo.setxAxisSet(xaxisSet);
						nodeInfo.setColSpan(xaxisSet.size());
					}
					if(yaxis==null || "".equals(yaxis)){
					}else{
						String[] yaxisArray=yaxis.split("]");
						TreeSet yaxisSet=new TreeSet();
						for(int i=0;i<yaxisArray.length;i++){
							if(yaxisArray[i].length()>0){
								String yaxisStr=yaxisArray[i].substring(1);
								yaxisSet.add(yaxisStr);
							}	
						}
						nodeInfo.setyAxisStr(yaxis);
						nodeInfo.setyAxisSet(yaxisSet);
						nodeInfo.setRowSpan(yaxisSet.size());
					}
					return nodeInfo;
				}
				
				
		});
	}
	
	/**
	 * 获取节点信息列表 （不含x/y轴信息）
	 */
	public List getNodeListNoXY(String tableId, String tableName) {
		// Reads the same rows as the two-argument getNodeList but maps only the base columns. The
		// cursheet, axis strings, sets and spans are not filled.
		String sql="select * from "+tableName+" where tableId=?";
		return this.getJdbcTemplate().query(sql, new Object[]{tableId},
				new RowMapper(){
				public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
					CNodeInfo nodeInfo=new CNodeInfo();
					nodeInfo.setNodeId(rs.getString("NODEID"));
					nodeInfo.setNodeName(rs.getString("NODENAME"));
					nodeInfo.setFnodeId(rs.getString("FNODEID"));
					nodeInfo.setTableId(rs.getString("TABLEID"));
					nodeInfo.setNodeType(rs.getString("NODETYPE"));		
					nodeInfo.setSorder(rs.getInt("SORDER"));
					nodeInfo.setFormulaStr(rs.getString("FILTERFORMULA"));
					return nodeInfo;
				}
		});
	}
	
	/**
	 * Returns the ids of nodes in this table that no node of the same table names as its parent.
	 * Under SQL NOT IN rules, any NULL fnodeid in the subquery makes the test unknown for every
	 * row, and the list then comes back empty.
	 */
	public List getLeafIdList(String tableId,String tableName){
		String sql="select nodeId from "+tableName+" where tableId=? and nodeid not in(select fnodeid from "+tableName+" where tableid=?)";
		return this.getJdbcTemplate().query(sql, new Object[]{tableId,tableId},
				new RowMapper(){
				public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
					return rs.getString(1);
					}		
			});
	}
/**
 * Root nodes are those whose fnodeid equals the table id itself, so a root points at the table
 * rather than at another node.
 */
public List getRootIdList(String tableId,String tableName){
	String sql="select nodeId from "+tableName+" where tableId=? and tableid=fnodeid";
	return this.getJdbcTemplate().query(sql, new Object[]{tableId},
			new RowMapper(){
			public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
				return rs.getString(1);
				}		
		});
}
	
	
	/**
	 * 批量更新节点的x/y轴字符信息
	 * @param nodeList 要更新的节点列表
	 * @return true or false
	 */
	public boolean updateXYAxisList(final List nodeList, String tableName) {
		// Each list entry becomes one batch row, in list order, binding xAxisStr, yAxisStr and
		// nodeId. The method returns true whenever batchUpdate returns; database errors surface as
		// Spring DataAccessException.
		String sql =  "update "+tableName+" set xaxis=?,yaxis=? where nodeid=?" ;
		this.getJdbcTemplate().batchUpdate(sql,
				new BatchPreparedStatementSetter() {
					public void setValues(PreparedStatement pStat, int i) throws SQLException {
						CNodeInfo nInfo =(CNodeInfo) nodeList.get(i);
						pStat.setString(1,  nInfo.getxAxisStr());
						pStat.setString(2,  nInfo.getyAxisStr());
						pStat.setString(3,  nInfo.getNodeId());												
					}
					public int getBatchSize() {
						return nodeList.size();
					}
				}
		);
		return true;
	}


	public  void deleteNotValidateNode( String tableIdStr,String tableName,String tableId,String cursheet) {
		// tableIdStr is placed verbatim inside NOT IN, so it must be a non-empty, comma-separated
		// list of ids already written as SQL values. Nodes of tableId outside that list are
		// deleted, both for the given sheet and for rows with no sheet.
		String sql="delete from " +tableName +" where nodeId not in("+tableIdStr +")"+" and tableId=?" +" and (cursheet=? or cursheet is null)";  
		this.getJdbcTemplate().update(sql, new Object[]{tableId, cursheet});
		
	}


}
