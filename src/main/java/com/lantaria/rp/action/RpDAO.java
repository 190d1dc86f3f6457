/*
 * Reads one bk_rp_report row by reportid. Each call opens its own BaseBO connection and closes it
 * before returning. One method returns all seven columns as a map of strings with SQL NULL turned
 * into empty text, and the other returns only reportpath. Both give an empty result for a null or
 * empty id, for no matching row, or after a printed SQLException.
 */
package com.lantaria.rp.action;

import com.altedor.base.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RpDAO {
	
	public Map findRpDataById(String id){
		new BaseBO();
		Map map = new HashMap();
		if(id==null||"".equals(id)){
			return map;
		}
		//根据 id 获取相对应 记录
		String sql = "select reportid,reportname,freportid,orderid,reportpath,tableyear,isleaf from bk_rp_report where reportid=?";
		Connection bconn = BaseBO.getDatabaseConn(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = bconn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			// If several rows share the id, each one overwrites the same keys, so the last row's
			// values are returned.
			while(rs.next()){
				String rsStr = "";
				// Numeric columns such as orderid also come back as text through getString.
				rsStr = rs.getString(1)!=null?rs.getString(1):"";
				map.put("reportid", rsStr);
				rsStr = rs.getString(2)!=null?rs.getString(2):"";
				map.put("reportname", rsStr);
				rsStr = rs.getString(3)!=null?rs.getString(3):"";
				map.put("freportid", rsStr);
				rsStr = rs.getString(4)!=null?rs.getString(4):"";
				map.put("orderid", rsStr);
				rsStr = rs.getString(5)!=null?rs.getString(5):"";
				map.put("reportpath", rsStr);
				rsStr = rs.getString(6)!=null?rs.getString(6):"";
				map.put("tableyear", rsStr);
				rsStr = rs.getString(7)!=null?rs.getString(7):"";
				map.put("isleaf", rsStr);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
				if(ps!=null){
					ps.close();
				}
				if(bconn!=null){
					bconn.close();
					bconn = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return map;
		
		
	}
	
	public String findRpPathById(String id){
		new BaseBO();
		String rsStr = "";
		if(id==null||"".equals(id)){
			return rsStr;
		}
		//根据 id 获取相对应 记录
		String sql = "select reportpath from bk_rp_report where reportid=?";
		Connection bconn = BaseBO.getDatabaseConn(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = bconn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			// As with the map lookup, the last matching row wins, and the result stays empty text
			// when there is no match.
			while(rs.next()){
				rsStr = rs.getString(1)!=null?rs.getString(1):"";
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
				if(ps!=null){
					ps.close();
				}
				if(bconn!=null){
					bconn.close();
					bconn = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rsStr;
	}
}
