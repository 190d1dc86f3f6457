/*
 * Runs grouped count queries that supply chart data: each query selects one caller-chosen column
 * and the number of rows for each of its distinct values. Rows can be limited to those whose unit
 * code starts with any prefix in a comma-separated list. Table and column names are checked by
 * isIdentifier and then concatenated into the SQL, while prefixes are bound as parameters. Both
 * query methods then fold every row whose value is null or empty into one trailing entry keyed "".
 * Each call opens its own connection through getDatabase and closes it in finally.
 */
package com.lantaria.jfree;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JfreeDAO {
	
	/**
	 * Returns a factory authorized as administrator; on UnauthorizedException it prints the trace
	 * and returns null.
	 */
	public  DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			
			e.printStackTrace();
			return null;
		}
	}
	
	// 表名、字段名只能拼接进SQL，限定为合法标识符
	private static boolean isIdentifier(String s){
		// Allows only word characters, $, # and dot, so "A0107" passes, "A01 x" fails on the
		// space, and null fails.
		return s!=null && s.matches("[\\w$#.]+");
	}
	
	/**
	 * Returns Object[]{value, count} pairs from RS_A01 ordered by field, with blanks merged at the
	 * end; returns null when field is rejected or a SQLException occurs.
	 */
	public List getPersonImageData(String unit,String field,String state){
		PreparedStatement st=null;
		ResultSet rs = null;
		List list=new ArrayList();
		List rlist=new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Returning here still runs the finally block, so the connection opened above is
			// closed.
			if(!isIdentifier(field)) return null;
			String sql = "";
			sql = "select t." + field + ",count(1) from RS_A01 t ";
			List params=new ArrayList();
			if(unit!=null && !"".equals(unit)){
				
				// Example: unit "01,02" adds "where t.NID like ? or t.NID like ?" with parameters
				// "01%" and "02%".
				String[] units=unit.split(",");
				if(units!=null && units.length>0){
					
					sql += "where t.NID like ?";
					params.add(units[0] + "%");
					for(int i=1;i<units.length;i++){
						sql += " or t.NID like ?";
						params.add(units[i] + "%");
					}
				}
			}
			// state is appended as-is between the prefix filter and GROUP BY, so its text must
			// supply its own leading keyword and spacing.
			if(state!=null) sql += state;
			sql += " group by t." + field;
			sql += " order by t." + field;
			st=con.prepareStatement(sql);
			for(int i=0;i<params.size();i++){
				// JDBC parameter indexes start at 1, in the same order the placeholders were
				// appended.
				st.setString(i+1, (String)params.get(i));
			}
			rs=st.executeQuery();
			while(rs.next()){
				String key=rs.getString(1);
				int counts = rs.getInt(2);
				Object[] o=new Object[]{key,counts};
				list.add(o);
			}
			if(!list.isEmpty()){
				int wt=0;
				for(int i=0;i<list.size();i++){
					Object[] o=(Object[])list.get(i);
					// Example: rows (null,3), ("",2), ("1",5) give ("1",5) followed by ("",5).
					if(o[0]==null || "".equals(o[0])){
						int counts=Integer.parseInt(o[1].toString());
						wt=wt+counts;  //累加未填值
					}else{
						rlist.add(o);
					}
				}
				// With no blank values no extra entry is added; an empty result set yields an
				// empty list, not null.
				if(wt>0){
					Object[] o=new Object[]{"",wt};
					rlist.add(o);
				}
			}
			
		return rlist;
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			try {
				if(st!=null) st.close();
				if(rs!=null) rs.close();
				if(con!=null) con.close();
				con = null;
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Same flow as getPersonImageData, but the table comes from node and no state clause is
	 * supported; node must also pass isIdentifier.
	 */
	public List getImageDataUtil(String unit,String field,String node){
		PreparedStatement st=null;
		ResultSet rs = null;
		List list=new ArrayList();
		List rlist=new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			if(!isIdentifier(field) || !isIdentifier(node)) return null;
			String sql = "";
			sql = "select t." + field + ",count(1) from " + node + " t ";
			List params=new ArrayList();
			if(unit!=null && !"".equals(unit)){
				String[] units=unit.split(",");
				if(units!=null && units.length>0){
					String snid = "t.SID";
					// Only RS_A01 is filtered on NID; every other table is filtered on SID.
					if("RS_A01".equals(node)) snid = "t.NID";
					sql += "where " + snid + " like ?";
					params.add(units[0] + "%");
					for(int i=1;i<units.length;i++){
						sql += " or " + snid + " like ?";
						params.add(units[i] + "%");
					}
				}
			}
			sql += " group by t." + field;
			sql += " order by t." + field;
			st=con.prepareStatement(sql);
			for(int i=0;i<params.size();i++){
				st.setString(i+1, (String)params.get(i));
			}
			rs=st.executeQuery();
			while(rs.next()){
				String key=rs.getString(1);
				int counts = rs.getInt(2);
				Object[] o=new Object[]{key,counts};
				list.add(o);
			}
			if(!list.isEmpty()){
				int wt=0;
				for(int i=0;i<list.size();i++){
					Object[] o=(Object[])list.get(i);
					if(o[0]==null || "".equals(o[0])){
						int counts=Integer.parseInt(o[1].toString());
						wt=wt+counts;  //累加未填值
					}else{
						rlist.add(o);
					}
				}
				if(wt>0){
					Object[] o=new Object[]{"",wt};
					rlist.add(o);
				}
			}
			
		return rlist;
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			try {
				if(st!=null) st.close();
				if(rs!=null) rs.close();
				if(con!=null) con.close();
				con = null;
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
		return null;
	}
}
