/*
 * Provides the read queries behind the export classes: target rows from TARGET_MANAGE looked up by
 * a column the caller chooses, rows from RS_UNMK by a chosen column, and TARGETMENT_MANAGE rows by
 * fcode. Each method opens a fresh admin-authorized connection, copies every row into a String
 * array by column position, and closes the statement, result set and connection in finally. On
 * SQLException a method prints the trace and returns the rows read so far, so the returned list is
 * never null.
 */
package com.lantaria.expdatafile;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExportDAO {
	public ExportDAO() {
	}
	/**
	 * Returns null if admin authorization is refused, after printing the trace.
	 */
	public DataBaseFactory getDatabase(){
		DataBaseFactory db=null;
		try {
			db=DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());			
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;						
	}
	public List getTargetByID(String id,String filed){
		   List list=new ArrayList();
	       PreparedStatement st = null;
	       ResultSet rs = null;
	       // column names cannot be bound as parameters, so only plain identifiers are accepted
	       if(filed==null || !filed.matches("\\w+")) return list;
	         
	       Connection con=getDatabase().getConnection();
		   try{
			   // The column name is spliced into the SQL text while id is bound as a parameter;
			   // with filed "CODE" this runs select * from TARGET_MANAGE where CODE=?.
			   String sql="select * from TARGET_MANAGE where "+filed+"=? ";
			   st = con.prepareStatement(sql);
			   st.setString(1,id);
			   rs = st.executeQuery();
			   while(rs.next()){
				   // Copies the first ten columns by position, so the table needs at least ten
				   // columns, and callers read fields 0 to 9 in that order.
				   String[] targettext=new String[10];
				   targettext[0]=rs.getString(1);
				   targettext[1]=rs.getString(2);
				   targettext[2]=rs.getString(3);
				   targettext[3]=rs.getString(4);
				   targettext[4]=rs.getString(5);
				   targettext[5]=rs.getString(6);
				   targettext[6]=rs.getString(7);
				   targettext[7]=rs.getString(8);
				   targettext[8]=rs.getString(9);
				   targettext[9]=rs.getString(10);
				   list.add(targettext);
			   }
		   }catch(SQLException e){
			   e.printStackTrace();
		   }finally {
			   try{
				   if(st!=null) st.close();
				   if(rs!=null) rs.close();
				   if(con!=null) con.close();
				   con=null;			 
			   }catch(SQLException e){
				   e.printStackTrace();
			   }		   
		   }	   
		   return list;
	   }
	public List getUnmkByID(String id,String filed){
		   List list=new ArrayList();
	       PreparedStatement st = null;
	       ResultSet rs = null;
	       // column names cannot be bound as parameters, so only plain identifiers are accepted
	       if(filed==null || !filed.matches("\\w+")) return list;
	         
	       Connection con=getDatabase().getConnection();
		   try{
			   String sql="select * from RS_UNMK where "+filed+"=? ";
			   st = con.prepareStatement(sql);
			   st.setString(1,id);
			   rs = st.executeQuery();
			   while(rs.next()){
				   // The array has ten slots but only the first four columns are copied, so
				   // indexes 4 to 9 stay null.
				   String[] texts=new String[10];
				   texts[0]=rs.getString(1);
				   texts[1]=rs.getString(2);
				   texts[2]=rs.getString(3);
				   texts[3]=rs.getString(4);
				   list.add(texts);
			   }
		   }catch(SQLException e){
			   e.printStackTrace();
		   }finally {
			   try{
				   if(st!=null) st.close();
				   if(rs!=null) rs.close();
				   if(con!=null) con.close();
				   con=null;			 
			   }catch(SQLException e){
				   e.printStackTrace();
			   }		   
		   }	   
		   return list;
	   }
	public List getTargetMentByFcode(String fcode){
		   List list=new ArrayList();
	       PreparedStatement st = null;
	       ResultSet rs = null;
	         
	       Connection con=getDatabase().getConnection();
		   try{
			   String sql="select * from TARGETMENT_MANAGE where fcode=? ";
			   
			   st = con.prepareStatement(sql);
			   st.setString(1,fcode);
			   rs = st.executeQuery();
			   while(rs.next()){
				   // Twenty-five columns are read by position, and ExportTarget prints all 25 in
				   // this same order.
				   String[] targetment=new String[25];
				   targetment[0]=rs.getString(1);
				   targetment[1]=rs.getString(2);
				   targetment[2]=rs.getString(3);
				   targetment[3]=rs.getString(4);
				   targetment[4]=rs.getString(5);
				   targetment[5]=rs.getString(6);
				   targetment[6]=rs.getString(7);
				   targetment[7]=rs.getString(8);
				   targetment[8]=rs.getString(9);
				   targetment[9]=rs.getString(10);
				   targetment[10]=rs.getString(11);
				   targetment[11]=rs.getString(12);
				   targetment[12]=rs.getString(13);
				   targetment[13]=rs.getString(14);
				   targetment[14]=rs.getString(15);
				   targetment[15]=rs.getString(16);
				   targetment[16]=rs.getString(17);
				   targetment[17]=rs.getString(18);
				   targetment[18]=rs.getString(19);
				   targetment[19]=rs.getString(20);
				   targetment[20]=rs.getString(21);
				   targetment[21]=rs.getString(22);
				   targetment[22]=rs.getString(23);
				   targetment[23]=rs.getString(24);
				   targetment[24]=rs.getString(25);
				   list.add(targetment);
			   }
		   }catch(SQLException e){
			   e.printStackTrace();
		   }finally {
			   try{
				   if(st!=null) st.close();
				   if(rs!=null) rs.close();
				   if(con!=null) con.close();
				   con=null;			 
			   }catch(SQLException e){
				   e.printStackTrace();
			   }		   
		   }	   
		   return list;
	   }
	
}
