/*
 * Reads form-template mapping data over JDBC through an admin-authorized DataBaseFactory. Each
 * query method opens its own connection through getDatabase(), runs one statement, copies the
 * results into maps or strings, and closes the result set, statement and connection in finally.
 * The mapping-config methods return lists of maps keyed by column name, with null values replaced
 * by empty strings. getMappingData uses a caller-supplied column map to rename one row's values to
 * P-side column names. Exceptions inside the try blocks are logged and turned into null, or into
 * an empty string for getObjColmunName.
 */
package com.galdario.form.model;

import com.galdario.util.AgentLogger;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CellTemplateDAO {
	
	public CellTemplateDAO(){
	}
	
	/***
	 * 获取数据库连接
	 * @return 数据库工厂，授权失败时为null
	 */
	public DataBaseFactory getDatabase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}
	/***
	 * 获取QT表之间映射关系列表
	 * @param FC
	 */
	public Collection getQTMappingConfig(String FC){
		// The table name carries surrounding spaces because the two-argument overload appends it
		// directly before the alias T, so the trailing space separates the name from the alias.
		return this.getQTMappingConfig(FC, " PC_ML_QT_MAPPING ");
	}
	/***
	 * 获取PQ表之间映射关系列表
	 * @param FC
	 */
	public Collection getQPMappingConfig(String FC){
		// Delegates to getPQMappingConfig with the PQ mapping table name.
		return this.getPQMappingConfig(FC, " PC_ML_PQ_MAPPING ");
	}
	/***
	 * 获取PQ表之间映射关系列表
	 * @param FC
	 */
	public Collection getPQMappingConfig(String FC, String type){
		StringBuffer sb = new StringBuffer();
		// type is concatenated into the FROM clause as a table name, while FC is bound as the PID
		// parameter; rows missing any of PTABLE, PCODE, QTABLE or QCODE are excluded.
		sb.append("SELECT PID , PTABLE , PCODE , PNAME , QTABLE , QCODE  FROM ");
		sb.append(type);
		sb.append(" T WHERE T.PID = ? "); 
		sb.append(" AND PTABLE IS NOT NULL");
		sb.append(" AND PCODE IS NOT NULL");
		sb.append(" AND QTABLE IS NOT NULL");
		sb.append(" AND QCODE IS NOT NULL");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		try {
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, FC);
			rs = stmt.executeQuery();
			while(rs.next()){
				Map map = new HashMap();
				// Nulls become empty strings so consumers can use values without null checks;
				// given the IS NOT NULL filters, only PID and PNAME can actually be null here.
				map.put("PID", (rs.getString("PID")==null?"":rs.getString("PID")));
				map.put("PTABLE", rs.getString("PTABLE")==null?"":rs.getString("PTABLE"));
				map.put("PCODE", rs.getString("PCODE")==null?"":rs.getString("PCODE"));
				map.put("PNAME", rs.getString("PNAME")==null?"":rs.getString("PNAME"));
				
				map.put("QTABLE", rs.getString("QTABLE")==null?"":rs.getString("QTABLE"));
				map.put("QCODE", rs.getString("QCODE")==null?"":rs.getString("QCODE"));
				list.add(map);
			}
			// No matching rows gives an empty list, while an exception gives null, so callers must
			// tell the two apart.
			return list;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/***
	 * 获取QT表之间映射关系列表
	 * @param FC
	 */
	public Collection getQTMappingConfig(String FC, String type){
		String PQName = new StringBuilder(" ").append(type).append("  T WHERE T.PID = ?").toString();
		StringBuffer sb = new StringBuffer(); 
		sb.append(" SELECT TID , TTABLE , TCODE , TNAME , QTABLE , QCODE  FROM ");
		sb.append(type);
		sb.append("T WHERE T.TID = ? "); 
		sb.append(" AND TTABLE IS NOT NULL ");
		sb.append(" AND TCODE IS NOT NULL ");
		sb.append(" AND QTABLE IS NOT NULL ");
		sb.append(" AND QCODE IS NOT NULL ");
		// Rows come back sorted by QTABLE, so all mappings into one Q table are adjacent.
		sb.append(" ORDER BY QTABLE ASC ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		try {
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, FC);
			rs = stmt.executeQuery();
			while(rs.next()){
				Map map = new HashMap();
				map.put("TID", rs.getString("TID")==null?"":rs.getString("TID"));
				map.put("TTABLE", rs.getString("TTABLE")==null?"":rs.getString("TTABLE"));
				map.put("TCODE", rs.getString("TCODE")==null?"":rs.getString("TCODE"));
				map.put("TNAME", rs.getString("TNAME")==null?"":rs.getString("TNAME"));
				map.put("QTABLE", rs.getString("QTABLE")==null?"":rs.getString("QTABLE"));
				map.put("QCODE", rs.getString("QCODE")==null?"":rs.getString("QCODE"));
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/***
	 * 根据ＱＴ表映射，取P表的值
	 * @param sql
	 */
	public Map getMappingData(String sql, String qTab, Set qColsSet, Map qpColsMap){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		Map map = new HashMap();
		try {
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				// Only the first row is read. Each Q column's P name is looked up under the key
				// qTab_column: for qTab Q1 and column AMT the key is Q1_AMT, and the row's AMT
				// value is stored under the P name found. A key missing from qpColsMap stores the
				// value under a null HashMap key.
				Iterator it = qColsSet.iterator();
				while(it.hasNext()){
					String qCols = (String)it.next();
					String pCol =  (String)qpColsMap.get(new StringBuilder(String.valueOf(qTab)).append("_").append(qCols).toString());
					map.put(pCol , rs.getString(qCols));
				}
			}
			// An empty result set returns an empty map; an exception returns null.
			return map;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the CNAME of the first cell of form fc whose index row has CELLTYPE 'ObjCode'; no
	 * match, a null CNAME or an error all give an empty string.
	 */
	public String getObjColmunName(String fc){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT CNAME FROM  bk_sys_f_cf_cells A , bk_sys_f_index B ");
		sb.append("WHERE A.INDEXCODE = B.INDEXCODE AND B.CELLTYPE = 'ObjCode' AND A.FC = ? ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		String colNm = "";
		try {
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, fc);
			rs = stmt.executeQuery();
			if(rs.next() ){
				colNm = (rs.getString("CNAME")==null?"":rs.getString("CNAME"));
			}
			return colNm;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con=null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
