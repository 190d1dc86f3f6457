/*
 * Runs SQL checks against the position tables through an admin-authorized DataBaseFactory
 * connection. isExistPosition tests that an id exists both as a node of type '@K' in rs_unmk and
 * as a row in rs_k01. getPositionKey follows a post's parent link in rs_unmk to its '@K' node.
 * Each method opens its own connection, answers false or null when a SQLException occurs, and
 * closes statement, result set and connection in finally.
 */
package com.lantaria.position;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PositionDAO {
	
	public DataBaseFactory getDatabase(){
		DataBaseFactory db=null;
		try {
			// On UnauthorizedException the trace is printed and null is returned, so callers
			// receive no database object.
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
	
		}
		return db;
	}
	/**
	 * 判断isPosition(@K)是否存在
	 * @param sid
	 */
	public boolean isExistPosition(String sid){
		
		boolean option_unmk = false;
		boolean option_position = false;
		
		PreparedStatement st = null;
		ResultSet rs = null;		
		new ArrayList();
		Connection con = getDatabase().getConnection();
		
		try{
			
			String sql = "select count(1) from rs_unmk t where t.ID =? and t.type='@K'";
			st = con.prepareStatement(sql);
			st.setString(1, sid);
			rs = st.executeQuery();
			
			if(rs.next()){//判断unmk表中是否存在isPosition
				 int counts = rs.getInt(1);
				 // The count must be exactly 1; zero or duplicate rows leave the flag false.
				 if(counts==1){
					 option_unmk=true;
				 }
			}
			// Closed here because st and rs are reused for the second query, and the finally block
			// only sees the last pair.
			rs.close();
			st.close();
			
			//职位表中是否存在该SID
			String position_sql = "select count(1) from rs_k01 where ID =?";
			st = con.prepareStatement(position_sql);
			st.setString(1, sid);
			rs = st.executeQuery();
			if(rs.next()){
				 int counts = rs.getInt(1);
				 if(counts ==1){
					 option_position=true;
				 }
			}
			
			// Both tables must hold the id. Example: present in rs_unmk as '@K' but missing from
			// rs_k01 gives false.
			if(!option_unmk || !option_position){
				return false;
			}
			
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(st!=null){
				 st.close();
				}
				 if(rs!=null ){
					 rs.close();
				 }
				 if(con!=null){
					 con.close();
					 }
					 con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
		return true;
	}

	/**
	 * 根据岗位Key取出对应的职位Key: the position (RS_UNMK node of type '@K') the post sid stands
	 * under, null when there is none.
	 */
	public String getPositionKey(String sid) {
		Connection con = getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			// Self-join of rs_unmk: t is the post row and p its parent (t.SID), which counts only
			// when its type is '@K'.
			st = con.prepareStatement("select p.ID from rs_unmk t, rs_unmk p where t.ID = ? and p.ID = t.SID and p.type = '@K'");
			st.setString(1, sid);
			rs = st.executeQuery();
			// Only the first matching row is read; no row yields null.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
