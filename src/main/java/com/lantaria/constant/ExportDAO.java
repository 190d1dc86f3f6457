/*
 * Reads dictionary data over JDBC, using connections from an admin-authorized DataBaseFactory.
 * getManL flattens every Dic_Manage row that matches a table code into one list of column values,
 * and getAllL returns each row of a named table as its own list. Each call opens and closes its
 * own connection. SQL errors are printed, and the method returns whatever it had collected so far.
 */
package com.lantaria.constant;

import com.galdario.dictionary.util.DictionaryException;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExportDAO {
	/**
	 * Returns null when admin authorization is refused, so the getDatabase().getConnection() calls
	 * below would then throw a NullPointerException.
	 */
	public  DataBaseFactory getDatabase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	} 

	/**
	 * 获取字典表的管理数据
	 */
 public List getManL(String tablecode) throws DictionaryException { 
	 PreparedStatement st = null;
     ResultSet   rs  = null;
     boolean option=false;
     List dataList=new ArrayList();
     Connection con = getDatabase().getConnection();
     try{
    	 String sql="select * from Dic_Manage where tablecode=? ";
    	 st = con.prepareStatement(sql);
         st.setString(1,tablecode);
         rs=st.executeQuery();
         ResultSetMetaData md = rs.getMetaData();
		 String cols_name="";		
		 // Values from all matching rows go into the same flat list, column by column; two
		 // matching rows of five columns give ten values.
		 while (rs.next()) {
		 // 获取字典的创建内容
			for(int i = 0;i < md.getColumnCount();i ++ ) {
				  cols_name=md.getColumnName(i+1);
		      	  dataList.add(rs.getObject(cols_name));
             }
		   }	 
     }catch(SQLException e){
    	 e.printStackTrace(); 
     }
     finally{
		// Closing in finally releases the statement, result set and connection after a SQL error
		// as well.
		try {
			if(st!=null){
				st.close();
			}
			if(rs!=null){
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
     return dataList;
  }
 /**
	 * 获取表Table的所有数据
	 */
  public List getAllL(String tablename) throws DictionaryException { 
	 PreparedStatement st = null;
     ResultSet   rs  = null;
     boolean option=false;
     List dataList=new ArrayList();
     Connection con = getDatabase().getConnection();
     try{
    	 // 表名无法绑定参数，只接受标识符字符
    	 if(tablename==null||!tablename.matches("[\\w.]+")){
    		 // This early return still runs the finally block, which closes the connection already
    		 // opened above.
    		 return dataList;
    	 }
    	 String sql="select * from "+tablename+"";
    	 st = con.prepareStatement(sql);
    	 
         rs=st.executeQuery();
         ResultSetMetaData md = rs.getMetaData();
		 String cols_name="";		
		 while (rs.next()) {			
 		// 读取一行的全部字段
			 List subList=new ArrayList();
 			// Columns are read in metadata order, so each sublist follows the table's column
 			// order.
 			for(int i = 0;i < md.getColumnCount();i ++ ) {
 				  cols_name=md.getColumnName(i+1);
 		      	  subList.add(rs.getObject(cols_name));
              }
 			
 			dataList.add(subList);
 		   }	
		 
     }catch(SQLException e){
    	 e.printStackTrace();
     }
     finally{
		try {
			if(st!=null){
				st.close();
			}
			if(rs!=null){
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
     return dataList;
  }
}
