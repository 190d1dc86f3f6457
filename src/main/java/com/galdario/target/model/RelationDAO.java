/*
 * Looks up rows of RSS_DEPT_PEOPLE by their fid column through a JDBC connection from an
 * admin-authorized DataBaseFactory. FindByFID returns the first column of each matching row as a
 * string. The finally block attempts to close the statement, result set and connection whether the
 * query succeeds or fails.
 */
package com.galdario.target.model;

import com.galdario.target.util.TargetException;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 实体主表与项目表外键对应
 */
public class RelationDAO {
	private static Logger logger = Logger.getLogger ("PSFRAME");
	public RelationDAO() throws TargetException{
		
	}
	
	/**
	 * When admin authorization is refused, this prints the stack trace and returns null. The
	 * getConnection call in FindByFID then throws NullPointerException.
	 */
	public DataBaseFactory getDatabase (){
		try {
			
			return DataBaseFactory.getInstance (DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
		
	/**
	 * 通过BK FID查询项目主表对应主键
	 * @param FID
	 * @return
	 * @throws TargetException
	 */
	public List FindByFID (String FID) throws TargetException {
		  PreparedStatement st = null;
		  ResultSet rs = null;
		  
		  List list = new ArrayList();
		  
		  Connection con = this.getDatabase ().getConnection ();
		  try {
		   
		   // Only the first column of select * is read, so the returned values depend on the
		   // table's column order.
		   String sql = "select * from RSS_DEPT_PEOPLE where fid=? ";
		   st = con.prepareStatement (sql);
		   st.setString (1, FID);
		   rs = st.executeQuery ();
		   while (rs.next ()) {
		    String getid = rs.getString (1);
		    list.add (getid);
		   }
		   return list;
		  } catch (SQLException e) {
		   logger.error ("FindByFID failed", e);
		   // SQL errors are logged and rethrown as TargetException with the original exception as
		   // cause.
		   throw new TargetException (e.getMessage (), e);
		  } finally {
		   // 关闭其他资源 
		   try {
		    if (st != null) {
		     st.close ();
		    }

		    if (rs != null) {
		     rs.close ();
		    }

		    if (con != null) {
		     con.close();
		    }

		    con = null;
		   } catch (SQLException e) {
		    e.printStackTrace ();
		   }
		  }

		 }

}
