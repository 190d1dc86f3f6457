/*
 * Reads and maintains an organization tree kept in RS_UNMK, whose rows are typed UN or UM, and in
 * RS_UNMKG, which holds MG rows whose parent IDs point at RS_UNMK nodes; each created node also
 * gets a linked row in RS_B01 or RS_G01. IDs carry the hierarchy: a child ID is its parent's ID
 * plus a fixed-width numeric suffix, two digits in RS_UNMK and three in RS_UNMKG. The key
 * generators therefore hand out the next suffix, ancestors are found by trimming characters off an
 * ID, and subtrees are found by LIKE prefix queries. The create methods take an ID as argument and
 * insert the node and its linked row in one DBDataUtil transaction, while deletes and the
 * root-flag update use JDBC transactions directly. Most query methods open their own connection
 * from getDatabase(), close it in finally, and turn an SQLException into a printed stack trace
 * plus a default return value instead of throwing.
 */
package com.lantaria.unmkg;

import com.galdario.target.model.TargetDAO;
import com.galdario.tree.TreeNode;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;
import com.lantaria.templateapi.DBDataUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class UnmkGDAO extends TargetDAO{
	
	//读取单位机构
	public Collection getIssueOrgans(String currootid){
		PreparedStatement st = null;
		ResultSet rs = null;
		Collection co=new ArrayList();
		// Returns the rows shown when browsing from currootid, each as a DBDataRow with ID and
		// NAME fields. A null id yields an empty collection, and "0" yields the root and its
		// direct UN children. Any other id yields its ancestor rows first, then the node itself
		// and its direct children.
		if(currootid==null) return co;
		DBDataRow dbRow = null;
		DBDataField dbField = null;
		Connection con = this.getDatabase().getConnection();
		try {
			String sql = "select t.ID,t.NAME  from RS_UNMK t where t.TYPE = 'UN' and t.STATE=1 and t.ID like ? order by t.ID ";
			// For a non-root id, ancestors are derived from the ID itself by repeatedly dropping
			// two characters. Example: "0102030405" gives pids "0", "01020304" and "010203", and
			// "01020304" gives "0" and "010203". The loop stops once the trimmed id is shorter
			// than eight.
			if(!"0".equals(currootid.trim())){
				StringBuffer buffer = new StringBuffer(); //储存SQL参数动态ID
				String tid=currootid.trim();  //编号起始数
				List pids = new ArrayList();  //储存动态ID 
				pids.add("0"); //编号0是一级机构
				while(tid.length()>=8){  //编号长度不小于8时
					tid = tid.substring(0, tid.length()-2); //去掉末尾两位
					pids.add(tid); //缓存pids
				}
				
				for(int i=0;i<pids.size();i++){ //语句参数生成
					buffer.append("?,");
				}
				// One "?" is added per collected id and the trailing comma is removed; pids always
				// holds at least "0", so the buffer is never empty here.
				buffer.deleteCharAt(buffer.length()-1);
				// This ancestor lookup filters on neither TYPE nor STATE, unlike the child query
				// below, so ancestors of any type and state are listed.
				String upsql="SELECT t.ID,t.NAME  from RS_UNMK t WHERE  t.ID in ( "+buffer.toString()+" ) ORDER BY  t.ID ";
				String[] params = null;
				for(int i=0;i<pids.size();i++){
					if(params==null) params = new String[pids.size()];
					params[i] = pids.get(i).toString();
				}
				Collection cols = this.getDatabase().output(upsql, params); //父机构集合
				if(cols!=null){
					Iterator<DBRow> its = cols.iterator();
					DBRow tmpRow = null;
					String code = null;
					while(its.hasNext()){
						tmpRow = its.next();
						code = tmpRow.getStringValue("ID"); 
						dbRow = new DBDataRow();
						dbField = new DBDataField();
						dbField.setKey("ID");
						dbField.setValue(code);
						dbRow.add(dbField);
						dbField = new DBDataField();
						dbField.setKey("NAME");
						dbField.setValue(tmpRow.getStringValue("NAME"));
						dbRow.add(dbField);
						co.add(dbRow);
					}
				}	
				st=con.prepareStatement(sql);
				// The LIKE prefix matches the node and every descendant; the length test in the
				// loop below narrows this to the node and its direct children.
				st.setString(1, currootid.trim()+"%");
				rs=st.executeQuery();
			}else{  //currootid==0，查询0的子机构
				sql = "select t.ID,t.NAME  from RS_UNMK t where t.TYPE='UN' and t.STATE=1 and ( t.ID='0' or t.SID='0' ) order by t.ID ";
				st=con.prepareStatement(sql);
				rs=st.executeQuery();
			}
			String id=null;
				
			while(rs.next()){
				id=rs.getString("ID");
				if(id==null) continue;
				// Keeps ids at most two characters longer than currootid. Example with currootid
				// "01020304": "01020304" and "0102030401" pass, while "010203040101" is dropped.
				// For "0" the SQL has already limited the rows, so every row passes.
				if("0".equals(currootid.trim())||currootid.length()+2>=id.length()){ //根节点或直接子节点
					dbRow = new DBDataRow();
					
					dbField = new DBDataField();
					dbField.setKey("ID");
					dbField.setValue(id);
					dbRow.add(dbField);
								
					dbField = new DBDataField();
					dbField.setKey("NAME");
					dbField.setValue(rs.getString("NAME"));
					dbRow.add(dbField);
					
					co.add(dbRow);
				}
					
			}
			return co;
		} catch (SQLException e) {
			e.printStackTrace();
			return co;
		} finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
	}
	/**
	 * Proposes the next child ID under sid in BK_SYS_UNMK. It returns null if sid is not a row
	 * there, sid+"01" when sid has no children, and otherwise the highest child's two-digit suffix
	 * plus one. Example: highest child "010107" under "0101" gives "010108"; "010199" makes the
	 * counter reach 100, and "-1" is returned.
	 */
	public String getSystemUnmKPrimaryKey(String sid){
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		String maxID = null;
		boolean flag = false;
		try{
			String sqlKey = "select ID  from BK_SYS_UNMK t where t.ID = ? ";
			st=con.prepareStatement(sqlKey);
			st.setString(1,sid);
			rs=st.executeQuery();
			if(rs.next())
				flag = true;
			if(!flag)
				return null;
			// Descending order puts the largest suffix first because all children share the sid
			// prefix and the same width, so only the first row is read.
			sqlKey = "select ID  from BK_SYS_UNMK t where t.SID=?  order by ID desc"; 
			st=con.prepareStatement(sqlKey);
			st.setString(1,sid);	
			rs=st.executeQuery();
			if(rs.next()){
				maxID  = rs.getString(1);
			}
		    if(null!=maxID){
		    	// The suffix is everything after sid; a non-numeric suffix makes parseInt throw
		    	// NumberFormatException, which only escapes this method because just SQLException
		    	// is caught.
		    	String last = maxID.substring(sid.length(),maxID.length());
		    	int lastnum = Integer.parseInt(last);
		    	lastnum++;
		    	if(lastnum<10)
		    		last = "0"+lastnum;
		    	else if(lastnum==100)
		    		return "-1";
		    	else
		    		last = String.valueOf(lastnum);
		    	return sid+last;
		    }else{
		    	return sid+"01";
		    }
		}catch(SQLException e){
			e.printStackTrace();
			return null;
		}finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads one RS_UNMKG row into a JSONObject keyed by column name. An unknown id yields an empty
	 * object, and an SQL error returns whatever was accumulated so far.
	 */
	public JSONObject getNodeById(String id)
	{
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject=new JSONObject();
		
		try{
			String sql = "select t.ID,t.SID,t.NAME,t.TYPE,t.OID,t.ICONCLS,t.UORDER,t.STATE,t.REMARKS  from RS_UNMKG t where t.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1,id);
			rs=st.executeQuery();
			while(rs.next())
			{
				// accumulate turns a repeated key into an array, so a second matching row would
				// produce array values instead of overwriting the first.
				jObject.accumulate("ID",rs.getString("ID"));
				jObject.accumulate("SID",rs.getString("SID"));
				jObject.accumulate("NAME",rs.getString("NAME"));
				jObject.accumulate("TYPE",rs.getString("TYPE"));
				jObject.accumulate("OID",rs.getString("OID"));
				jObject.accumulate("ICONCLS",rs.getString("ICONCLS"));
				jObject.accumulate("UORDER",rs.getInt("UORDER"));
				jObject.accumulate("REMARKS",rs.getString("REMARKS"));
			}
			return jObject;
		}catch(SQLException e)
		{
			e.printStackTrace();
			return jObject;
		}finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
		    }
		}
	}
	/**
	 * Reports whether the RS_UNMK row with ID "0" exists: FLAG true plus ID, NAME and STATE when
	 * found, otherwise only FLAG false, which is also the result on an SQL error.
	 */
	public JSONObject checkOrganRoot(){
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject=new JSONObject();
		boolean flag = false;
		try{
			String sql = "select t.ID,t.NAME,t.STATE  from RS_UNMK t where t.ID = '0' ";
			st = con.prepareStatement(sql);
			rs=st.executeQuery();
			while(rs.next())
			{
				flag = true;
				jObject.accumulate("FLAG", flag);
				jObject.accumulate("ID",rs.getString("ID"));
				jObject.accumulate("NAME",rs.getString("NAME"));
				jObject.accumulate("STATE",rs.getInt("STATE"));
			}
			if(!flag)
				jObject.accumulate("FLAG", flag);
			return jObject;
		}catch(SQLException e){
			e.printStackTrace();
			jObject.accumulate("FLAG", false);
			return jObject;
		}finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
		    }
		}
	}
	/**
	 * True when any RS_UNMK row has SID equal to the argument, whatever its type or state; false
	 * when there are no rows or on an SQL error.
	 */
	public boolean checkExistChildNodes(String SID)
	{
		boolean option = false;
		Connection con=this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			String sql = "select count(*)  from RS_UNMK t where t.SID=?";
			int counts = 0;
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			rs = st.executeQuery();
			while(rs.next())
			{
				counts = rs.getInt(1);
				if(counts>0)
					option = true;
			}
			return option;
		}catch(SQLException e){
			e.printStackTrace();
			return option;
		}finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Same count as checkExistChildNodes, but restricted to child rows with state 1.
	 */
	public boolean checkExistInForceChildNodes(String SID){
		
		boolean option = false;
		Connection con=this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			String sql = "select count(*)  from RS_UNMK t where t.SID=? and t.state = 1 ";
			int counts = 0;
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			rs = st.executeQuery();
			while(rs.next())
			{
				counts = rs.getInt(1);
				if(counts>0)
					option = true;
			}
			return option;
		}catch(SQLException e){
			e.printStackTrace();
			return option;
		}finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * True when node SID has at least one direct RS_UNMK child of the given type.
	 */
	public boolean checkExistOrganOrDepartmentChildNode(String SID,String type)
	{
		boolean option = false;
		Connection con=this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			String sql = "select count(*)  from RS_UNMK t where t.SID=? and t.type = ? ";
			int counts = 0;
			st = con.prepareStatement(sql);
			st.setString(1, SID);
			st.setString(2,type);
			rs = st.executeQuery();
			while(rs.next())
			{
				counts = rs.getInt(1);
				if(counts>0){
					option = true;
				}
			}
			return option;
		}catch(SQLException e){
			e.printStackTrace();
			return option;
		}finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Counts RS_UNMK rows that share the parent of id and have the given type. The node itself is
	 * part of that count, so the result is true whenever its own type matches. If id is absent,
	 * the subquery yields no value, the comparison matches nothing, and the result is false.
	 */
	public boolean checkExistOrganOrDepartmentSameNode(String id,String type)
	{
		boolean option = false;
		Connection con=this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			String sql = "select count(*) from RS_UNMK t where t.sid = (select t1.sid from RS_UNMK t1 where t1.id = ? ) and t.type = ?";
			int counts = 0;
			st = con.prepareStatement(sql);
			st.setString(1, id);
			st.setString(2,type);
			rs = st.executeQuery();
			while(rs.next())
			{
				counts = rs.getInt(1);
				if(counts>0){
					option = true;
				}
			}
		
			return option;	
			
		}catch(SQLException e){
			e.printStackTrace();
			return option;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * True when another RS_UNMKG row under sid already uses name. The id != ? clause leaves out
	 * the node being edited, so keeping a node's current name is not reported as a clash.
	 */
	public boolean checkChildHasSameNameNode(String sid,String name,String id){
		boolean option = false;
		Connection con=this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			String sql = "select count(*) from RS_UNMKG t where t.sid = ? and t.name = ? and t.id != ?";
			st = con.prepareStatement(sql);
			st.setString(1, sid);
			st.setString(2, name);
			st.setString(3, id);
			rs = st.executeQuery();
			int counts = 0;
			while(rs.next())
			{
				counts = rs.getInt(1);
				if (counts>0) 
	        			option = true;
			}
			return option;
		}catch(SQLException e){
			e.printStackTrace();
			return option;
		}finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Creates a UN node in RS_UNMK with the given id under request parameter SID, plus a linked
	 * RS_B01 row whose SID is the new id and whose B0110 repeats NAME. Both inserts share one
	 * DBDataUtil transaction, which is committed only when each insert reports one row; otherwise
	 * false is returned.
	 */
	public boolean createOrganNode(HttpServletRequest request,String id){
		boolean flag = false;
		String oid = request.getParameter("OID");
		
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = new DBDataUtil();
			DBDataRow dbRow = null;
			DBDataField field = null;

			dbDataUtil.setAutoPrimaryKey(false);
			dbDataUtil.openTransaction();// 默认是非事务控制方式提交
										// 对于插入包含多表操作时应采用事务方式提交
			// 第一张表的的事务操作
			dbRow = new DBDataRow();

			field = new DBDataField("ID", id, true);
			dbRow.add(field);

			field = new DBDataField("SID", request.getParameter("SID"));
			dbRow.add(field);

			field = new DBDataField("NAME", request.getParameter("NAME"));
			dbRow.add(field);
		
			field = new DBDataField("TYPE","UN");
			dbRow.add(field);

			// A missing OID is stored as an empty string rather than null; new nodes always start
			// with UORDER 0 and STATE 1.
			field = new DBDataField("OID", oid!=null?oid:"");
			dbRow.add(field);

			field = new DBDataField("ICONCLS", "rs_dw_Cls");
			dbRow.add(field);
			
			field = new DBDataField("UORDER",Integer.valueOf(0));
			dbRow.add(field);
			
			field = new DBDataField("STATE",Integer.valueOf(1));
			dbRow.add(field);
			
			field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
			dbRow.add(field);
			
			int op = dbDataUtil.buildDBOperate("RS_UNMK", dbRow);//添加机构表数据
			if(op==1){
				//第二张表的事务操作
				dbRow = new DBDataRow();
				// The RS_B01 row gets a random UUID as its own key; only its SID ties it back to
				// the node.
				field = new DBDataField("ID", UUID.randomUUID().toString(), true);
				dbRow.add(field);
				
				field = new DBDataField("SID", id);
				dbRow.add(field);
			
				field = new DBDataField("B0110", request.getParameter("NAME"));
				dbRow.add(field);
				
				op = dbDataUtil.buildDBOperate("RS_B01", dbRow);//添加RS_B01表数据
				if(op==1){
					flag = dbDataUtil.commitTransaction();
				}			
			}else{
				// Reached when the first insert does not report exactly one row; in that case the
				// second table is never written.
				dbDataUtil.rollbackTransaction();
			}			
			
		}catch(Exception ex){
			ex.printStackTrace();
			// Any exception, including one from the first insert, rolls back the transaction and
			// yields false.
			if(dbDataUtil!=null)
				dbDataUtil.rollbackTransaction();
			flag = false;
			
		}
		return flag;
	}
	/**
	 * Makes id the only RS_UNMK row with ISROOT 1 by clearing every current flag and then setting
	 * it on id, in one transaction. The order matters: setting first would let the clearing
	 * statement undo it. If id matches no row, the commit still succeeds, leaving no row flagged,
	 * and true is returned.
	 */
	public boolean updateOrganIsRootNode(String id)
	{
		Connection con = this.getDatabase().getConnection();
		PreparedStatement stdel = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		boolean flag = false;
		
		try {
			con.setAutoCommit(false);
			String sql1 = "update RS_UNMK t set t.ISROOT=0 where t.ISROOT = 1";
			st = con.prepareStatement(sql1);
			st.execute();
			
			String sql2 = "update RS_UNMK t set t.ISROOT=1 where t.ID = ?";
			st = con.prepareStatement(sql2);
			st.setString(1, id);
			st.execute();
			
			con.commit(); 
			flag = true;
			return flag;
			
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			return flag;
		} finally {
			try {
				if (st != null)
					st.close();
				if (stdel != null)
					stdel.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Works like createOrganNode, but the type comes from HIDETYPE, the parent from BID and UORDER
	 * from the request. The icon class is chosen from the type by getOrganTypeIconCls, and the
	 * RS_B01 row carries only its UUID and the SID link.
	 */
	public boolean createOrganOrDepartNode(HttpServletRequest request,String id)throws SQLException{
		boolean flag = false;
		String oid = request.getParameter("OID");
		String uorder = request.getParameter("UORDER");
		DBDataUtil dbDataUtil = null;
		
		try {
			dbDataUtil = new DBDataUtil();
			DBDataRow dbRow = null;
			DBDataField field = null;
			String type = request.getParameter("HIDETYPE");
			dbDataUtil.setAutoPrimaryKey(false);
			dbDataUtil.openTransaction();// 默认是非事务控制方式提交
											// 对于插入包含多表操作时应采用事务方式提交
			dbRow = new DBDataRow();

			field = new DBDataField("ID", id, true);
			dbRow.add(field);

			field = new DBDataField("SID", request.getParameter("BID"));
			dbRow.add(field);

			field = new DBDataField("NAME", request.getParameter("NAME"));
			dbRow.add(field);

			field = new DBDataField("TYPE", type);
			dbRow.add(field);

			field = new DBDataField("OID", oid!=null?oid:"");
			dbRow.add(field);
			
			field = new DBDataField("ICONCLS", getOrganTypeIconCls(type));
			dbRow.add(field);
			
			// An empty or missing UORDER becomes 0. A non-numeric value throws
			// NumberFormatException inside the try, so the transaction is rolled back and false is
			// returned.
			field = new DBDataField("UORDER",Integer.valueOf(uorder != null && !"".equals(uorder)?Integer.parseInt(uorder):0));
			dbRow.add(field);        		
			
			field = new DBDataField("STATE",Integer.valueOf(1));
			dbRow.add(field);
			
			field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
			dbRow.add(field);

			int op = dbDataUtil.buildDBOperate("RS_UNMK", dbRow);//添加机构表数据
			if(op==1){
				//第二张表的事务操作
				dbRow = new DBDataRow();
				field = new DBDataField("ID", UUID.randomUUID().toString(), true);
				dbRow.add(field);
				field = new DBDataField("SID", id);
				dbRow.add(field);
				op = dbDataUtil.buildDBOperate("RS_B01", dbRow);//添加RS_B01表数据
				if(op==1){
					flag = dbDataUtil.commitTransaction();
				}
			}else{
				dbDataUtil.rollbackTransaction();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			if(dbDataUtil!=null)
				dbDataUtil.rollbackTransaction();
			flag = false;
		}
		return flag;
	}
	/**
	 * Creates an MG node in RS_UNMKG plus an RS_G01 row recording its nearest UN ancestor as NID
	 * and nearest UM ancestor as MID, which is empty when there is none. The ancestors are
	 * resolved from id before any write; when no ancestor row is found, nothing is inserted and
	 * false is returned.
	 */
	public boolean createNode(HttpServletRequest request,String id)throws SQLException{
		boolean flag = false;
		String [] unaum = this.getNearOrganAndDepartment(id);
		if(unaum!=null){
			DBDataRow dbRow = null;
			DBDataField field = null;
			DBDataUtil dbDataUtil = null;
			try {
				dbDataUtil = new DBDataUtil();
				String uorder = request.getParameter("UORDER");
				dbDataUtil.setAutoPrimaryKey(false);
				dbDataUtil.openTransaction();// 默认是非事务控制方式提交
												// 对于插入包含多表操作时应采用事务方式提交
				dbRow = new DBDataRow();

				field = new DBDataField("ID", id, true);
				dbRow.add(field);

				field = new DBDataField("SID", request.getParameter("BID"));
				dbRow.add(field);

				field = new DBDataField("NAME", request.getParameter("NAME"));
				dbRow.add(field);

				field = new DBDataField("TYPE","MG");
				dbRow.add(field);
				
				field = new DBDataField("ICONCLS", "rs_gw_Cls");
				dbRow.add(field);

				field = new DBDataField("UORDER",Integer.valueOf(uorder != null && !"".equals(uorder)?Integer.parseInt(uorder):0));
				dbRow.add(field);        		
				
				field = new DBDataField("STATE",Integer.valueOf(1));
				dbRow.add(field);
				
				field = new DBDataField("REMARKS", request.getParameter("REMARKS"));
				dbRow.add(field);

				int op = dbDataUtil.buildDBOperate("RS_UNMKG", dbRow);//添加岗位表数据
				if(op==1){
					//第二张表的事务操作
					dbRow = new DBDataRow();
					field = new DBDataField("ID", UUID.randomUUID().toString(), true);
					dbRow.add(field);
					
					field = new DBDataField("SID", id);
					dbRow.add(field);
					
					field = new DBDataField("NID", unaum[0].toString());
					dbRow.add(field);
					
					field = new DBDataField("MID", unaum[1]!=null?unaum[1].toString():"");
					dbRow.add(field);
					
					// Same commit rule as the other create methods: the transaction is committed
					// only when both the RS_UNMKG and the RS_G01 insert report one row.
					op = dbDataUtil.buildDBOperate("RS_G01", dbRow);
					if(op==1){
						flag = dbDataUtil.commitTransaction();
					}
				}else{
					dbDataUtil.rollbackTransaction();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				if(dbDataUtil!=null)
					dbDataUtil.rollbackTransaction();
				flag = false;
			}
		}
		return flag;
	}
	/**
	 * Overwrites NAME, OID, ICONCLS, UORDER and REMARKS of the RS_UNMKG row with primary key id
	 * and forces TYPE to MG; SID and STATE are left unchanged. The result is whatever
	 * getDatabase().update reports.
	 */
	public boolean updateNode(HttpServletRequest request,String id){
		String uorder = request.getParameter("UORDER");
		String oid = request.getParameter("OID");
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ID");
		df.setValue(id);
		row.add(df);
	
		df = new DataField();
		df.setFieldID("NAME");
		df.setValue(request.getParameter("NAME"));
		row.add(df);
		
		df = new DataField();
		df.setFieldID("TYPE");
		df.setValue("MG");
		row.add(df);
		
		df = new DataField();
		df.setFieldID("OID");
		df.setValue(oid != null?oid:"");
		row.add(df);
		
		df = new DataField();
		df.setFieldID("ICONCLS");
		df.setValue("rs_gw_Cls");
		row.add(df);
		
 		df=new DataField();
 		df.setFieldID("UORDER");
 		// Unlike in the create methods, a non-numeric UORDER here throws NumberFormatException to
 		// the caller, because nothing in this method catches it.
 		df.setValue(uorder != null && !"".equals(uorder)?Integer.parseInt(uorder):0);
 		row.add(df);
 		
 		df=new DataField();
 		df.setFieldID("REMARKS");
 		df.setValue(request.getParameter("REMARKS"));
 		row.add(df);
 		
 		TableData td = new TableData("RS_UNMKG");		
 		td.addRow(row);
 		return this.getDatabase().update(td);
	}
	/**
	 * Returns ID, SID, STATE and TYPE of the RS_UNMK row, or null when no row matches or an SQL
	 * error occurs before a row is read; getNodeById instead returns an empty object when nothing
	 * matches.
	 */
	public JSONObject getOrganNode(String id)
	{
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject = null;
		try{
			String sql = "select t.ID, t.SID , t.STATE ,t.TYPE from RS_UNMK t where t.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1,id);
			rs=st.executeQuery();
			while(rs.next())
			{
				jObject = new JSONObject();
				jObject.accumulate("ID",rs.getString("ID"));
				jObject.accumulate("SID",rs.getString("SID"));
				jObject.accumulate("STATE",rs.getInt("STATE"));
				jObject.accumulate("TYPE",rs.getString("TYPE"));
			}
			return jObject;
		}catch(SQLException e)
		{
			e.printStackTrace();
			return jObject;
		}finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
		    }
		}

	}
	/**
	 * Same as getOrganNode, but reads from RS_UNMKG.
	 */
	public JSONObject getGangwNode(String id)
	{
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		JSONObject jObject = null;
		try{
			String sql = "select t.ID, t.SID , t.STATE ,t.TYPE from RS_UNMKG t where t.ID = ? ";
			st = con.prepareStatement(sql);
			st.setString(1,id);
			rs=st.executeQuery();
			while(rs.next())
			{
				jObject = new JSONObject();
				jObject.accumulate("ID",rs.getString("ID"));
				jObject.accumulate("SID",rs.getString("SID"));
				jObject.accumulate("STATE",rs.getInt("STATE"));
				jObject.accumulate("TYPE",rs.getString("TYPE"));
			}
			return jObject;
		}catch(SQLException e)
		{
			e.printStackTrace();
			return jObject;
		}finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
		    }
		}

	}
	/**
	 * Sets STATE of an RS_UNMK row and switches its icon class: state 1 restores the icon for type
	 * through getOrganTypeIconCls, and any other state uses "cancle". A type unknown to that
	 * mapping stores a null icon class.
	 */
	public boolean repealOrEnableNode(int state,String id,String type){
		boolean flag = false;
		String iconcls = state==1?getOrganTypeIconCls(type):"cancle";
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ID");
		df.setValue(id);
		row.add(df);
		
		df = new DataField();
		df.setFieldID("ICONCLS");
		df.setValue(iconcls);
		row.add(df);
		
		df=new DataField();
		df.setFieldID("STATE");
		df.setValue(state);
		row.add(df);
	
 		TableData td = new TableData("RS_UNMK");		
 		td.addRow(row);
 		flag = this.getDatabase().update(td);
 		return flag;
	}
	/**
	 * RS_UNMKG counterpart of repealOrEnableNode; the active icon is fixed to "rs_gw_Cls", the
	 * class createNode gives MG nodes.
	 */
	public boolean repealOrEnableGNode(int state,String id)
	{
		boolean flag = false;
		String iconcls = state==1?"rs_gw_Cls":"cancle";
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setPrimaryKey(true);
		df.setFieldID("ID");
		df.setValue(id);
		row.add(df);
		
		df = new DataField();
		df.setFieldID("ICONCLS");
		df.setValue(iconcls);
		row.add(df);
		
		df=new DataField();
		df.setFieldID("STATE");
		df.setValue(state);
		row.add(df);
	
 		TableData td = new TableData("RS_UNMKG");		
 		td.addRow(row);
 		flag = this.getDatabase().update(td);
 		return flag;
	}
		
	/**
	 * Lists IDs of UN and UM nodes with state 0 in the subtree of urootid. The root itself is
	 * included, because the prefix LIKE also matches its own ID.
	 */
	public List repealOrganNode(String urootid){
		List list=new ArrayList();
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			String sql="select t.ID  from RS_UNMK t where (t.type='UN' or t.type='UM') and t.id like ? and t.state = 0 order by  t.ID";
			st=con.prepareStatement(sql);
			st.setString(1, urootid+"%");
			rs=st.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * True only when exactly one MG row with that ID exists in RS_UNMKG; an SQL error yields
	 * false.
	 */
	public boolean checkDelNodeCondition(String id){
		boolean flag = false;
		Connection con =this.getDatabase().getConnection();
		PreparedStatement st=null;
		ResultSet rs=null;
		try{
			String sql = "select count(*)  from RS_UNMKG t where t.type = ? and  t.ID = ?";
			st=con.prepareStatement(sql);
			st.setString(1, "MG");
			st.setString(2, id);
			rs=st.executeQuery();
			while(rs.next()){
				int counts = rs.getInt(1);
				if(counts==1) flag=true;
			}	
		}catch (SQLException e) {
			flag=false;
			e.printStackTrace();
		}finally {
			try {
				if(st!=null)
					st.close();
				if(rs!=null)
					rs.close();
				if(con!=null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
		/**
		 * Deletes an MG node in one JDBC transaction: its RS_UNMKG row, its RS_G01 rows, and then
		 * the rows, in each table listed in TARGET_MANAGE under FCODE "RS_G01", whose SID equals
		 * the node's RS_G01 ID. A null or blank id returns false without touching the database,
		 * and any SQL error rolls everything back and returns false.
		 */
		public boolean deleteNode(String id) {
		boolean flag = false;
		if(id==null) return flag;
		if("".equals(id.trim())) return flag;
		
		String tsql = null;
		// Template filled in per table: #TABLE# becomes the table name and #ID# the column
		// compared with the bound value.
		String delsql = "DELETE FROM #TABLE# WHERE  #ID# = ? ";
		Connection con = null;
		PreparedStatement stmt= null;
		BaseBO bo = new BaseBO();
		try {
			con =this.getDatabase().getConnection();
			con.setAutoCommit(false); // 事务处理开始
			
			//删除RS_UNMKG(岗位表)表中数据
			tsql = delsql.replace("#TABLE#", "RS_UNMKG").replace("#ID#", "ID");
			stmt  = con.prepareStatement(tsql);
			stmt.setString(1, id);
			stmt.execute();
			
			//删除RS_G01表中数据
			tsql = delsql.replace("#TABLE#", "RS_G01").replace("#ID#", "SID");
			stmt  = con.prepareStatement(tsql);
			stmt.setString(1, id);
			stmt.execute();
			
			//查询RS_G01的子表
			Collection co = bo.output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE = ?", new String [] {"RS_G01"});
			if(co!=null){
				String zjcode = null;
				String gid = null;
				DBRow dbRow =  null;
				// Only the first RS_G01 row found for the node is used as gid, so every child
				// table is cleared for that single ID.
				Collection kidco = bo.output("SELECT T.ID FROM RS_G01 T WHERE T.SID = ?", new String[]{id});
				if(kidco!=null){
					dbRow = (DBRow) kidco.iterator().next();
					gid = String.valueOf(dbRow.getValue("ID"));
					
					Iterator itr = co.iterator();
					while(itr.hasNext()){
						dbRow = (DBRow) itr.next();
						zjcode =  String.valueOf(dbRow.getValue("CODE"));
						tsql = delsql.replace("#TABLE#", zjcode).replace("#ID#", "SID");
						stmt  = con.prepareStatement(tsql);
						stmt.setString(1, gid);
						stmt.execute();
					}
				}
			}
			//执行成功后提交事务
			con.commit();	
			//未出现异常,删除成功,添加标示
			flag = true;
		} catch (SQLException e) {
			flag=false;
			e.printStackTrace();
			try {
				con.rollback();// 删除过程发生异常则操作回滚，保证数据一致性
	
			} catch (SQLException e1) {
				System.out.println("彻底删除职位失败，事务回滚！");
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
		}
		
		
		
		/**
		 * Deletes the RS_UNMK row with this ID and every RS_K01 row whose SID equals it,
		 * committing both deletes or rolling both back. A null or blank id returns false up front.
		 */
		public boolean deletePostNode(String id) {
			boolean flag = false;
			if(id==null) return flag;
			if("".equals(id.trim())) return flag;
			Connection con = this.getDatabase().getConnection();
			PreparedStatement st1 = null;
			PreparedStatement st2 = null;
			ResultSet rs = null;
			try {
				String delSql1 = "delete  from RS_UNMK where ID = ? ";
				String delSql2 = "delete  from RS_K01  where  SID = ? ";
				con.setAutoCommit(false);
				st1 = con.prepareStatement(delSql1);
				st2 = con.prepareStatement(delSql2);
				st1.setString(1, id);
				st2.setString(1, id);
				st1.executeUpdate();
				st2.executeUpdate();
				con.commit();
				flag = true;
			} catch (SQLException e) {
				flag=false;
				e.printStackTrace();
				try {
					con.rollback();
				} catch (SQLException e1) {
					System.out.println("彻底删除职位失败，事务回滚！");
				}
			} finally {
				try {
					if (st1 != null)
						st1.close();
					if (st2 != null)
						st2.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return flag;
		}

	/**
	 * Lists IDs of RS_UNMKG MG nodes with state 0. For "0" the whole table is searched; any other
	 * urootid restricts the search to IDs starting with it. The third placeholder exists only when
	 * the LIKE clause was appended, so the two "0" checks must stay in step.
	 */
	public List repealNode(String urootid){
		List list=new ArrayList();
		Connection con = this.getDatabase().getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			String sqllike = "";
			if(!"0".equals(urootid))sqllike = " AND T.ID LIKE ? ";
			String sql="select t.ID  from RS_UNMKG t where t.type=? and  t.state = ? "+sqllike+"order by  t.ID";
			st=con.prepareStatement(sql);
			st.setString(1, "MG");
			st.setString(2, "0");
			if(!"0".equals(urootid))st.setString(3, urootid+"%");
			rs=st.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally{
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Turns a list of RS_UNMKG IDs, such as repealNode returns, into TreeNode objects ordered by
	 * ID, with the parent ID as fid and qtip built as NAME@TYPE@STATE. Null or empty input returns
	 * an empty list; the empty check also keeps deleteCharAt from running on an empty buffer.
	 */
	public List repealOrganTreeNodes(List list){
		StringBuffer buffer=new StringBuffer();
		TreeNode node=null;
		DBRow tmpRow=null;
		String code=null;
		ArrayList<TreeNode> tree=new ArrayList<TreeNode>();
		if(list!=null){
			if(list.isEmpty())
				return tree;
			for(int i=0;i<list.size();i++){
				buffer.append("?,");
			}
			buffer.deleteCharAt(buffer.length()-1);
			// The columns are aliased to the names read back below through getStringValue;
			// renaming an alias requires changing the matching key there.
			String sql="SELECT t.ID id,t.NAME text,t.SID fid,CONCAT(t.name,'@',t.type ,'@',t.state) qtip,t.iconcls iconCls  from RS_UNMKG t WHERE  t.ID in ( "+buffer.toString()+" ) ORDER BY ID ASC";
			String[] params=null;
			for(int i=0;i<list.size();i++){
				if(params==null) params=new String[list.size()];
				params[i]=list.get(i).toString();
			}
			
			Collection cols=this.getDatabase().output(sql, params);
			if(cols==null)
				return tree;
			Iterator<DBRow> its=cols.iterator();
			while(its.hasNext()){	
				tmpRow=its.next();
				node=new TreeNode();
				code=tmpRow.getStringValue("ID");
				node.setId(code);
				node.setText(tmpRow.getStringValue("TEXT"));
				node.setFid(tmpRow.getStringValue("FID"));
				node.setIconCls(tmpRow.getStringValue("ICONCLS"));
				node.setQtip(tmpRow.getStringValue("QTIP"));
				tree.add(node);
			}
			return tree;
		}else 
		    return tree;
	}
	
	//查询机构节点是否包含有人员
		public boolean checkOrgHasPerson(String id)
		{
			// True when any RS_A01 row has GID equal to id; false when there is none or on an SQL
			// error.
			boolean option = false;
			Connection con=this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			try{
				String sql = "select count(*)  from RS_A01 t where t.GID = ? ";
				int counts = 0;
				st = con.prepareStatement(sql);
				st.setString(1, id);
				rs = st.executeQuery();
				while(rs.next())
				{
					counts = rs.getInt(1);
					if(counts>0)
						option = true;
				}
				return option;
			}catch(SQLException e){
				e.printStackTrace();
				return option;
			}finally {
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
		/**
		 * Checks for UN rows whose parent ID starts with id; with prefix-built IDs these are UN
		 * nodes anywhere beneath id, direct children included. An SQL error returns true, the same
		 * answer as a match.
		 */
		public boolean checkDownOrganNodesIsOrgan(String id){
			Connection con = this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			boolean flag = false;
			String likeid = id + "%";
			try{
				String sql = "select count(*) from RS_UNMK t where t.sid like ? and t.type='UN'";
				st = con.prepareStatement(sql);
				st.setString(1, likeid);
				rs = st.executeQuery();
				while(rs.next()){
					int counts = rs.getInt(1);
					if(counts>0)
						flag = true;
				}
				return flag;
			}catch(SQLException e){
				e.printStackTrace();
				return true;
			}finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
			    }
			}
			
		}
		/**
		 * True when any ancestor of id whose ID has at least eight characters is a UM node.
		 * Ancestors are produced by dropping two characters while the id is longer than eight:
		 * "010102030405" gives "0101020304" and "01010203". An id of eight characters or fewer
		 * returns false without a query, and an SQL error returns true.
		 */
		public boolean checkUpOrganNodesIsDepartment(String id){
			PreparedStatement st = null;
			ResultSet rs = null;
			boolean flag = false;
			StringBuffer buffer = new StringBuffer();
			if(id==null) return flag;
			String tid=id;  //编号起始数
			List pids = new ArrayList();  //储存动态ID
			while(tid.length()>8){  //编号长度大于8时
				tid = tid.substring(0, tid.length()-2); //去掉末尾两位
				pids.add(tid); //缓存pids
			}
			if(pids.isEmpty()) return flag;
			for(int i=0;i<pids.size();i++){ //语句参数生成
				buffer.append("?,");
			}
			buffer.deleteCharAt(buffer.length()-1);
			Connection con=this.getDatabase().getConnection();
			try {
				String sql="SELECT count(*)  from RS_UNMK t WHERE  t.TYPE='UM' and t.ID in ( "+buffer.toString()+" )";
				st=con.prepareStatement(sql);
				for(int i=0;i<pids.size();i++){
					st.setString(i+1, pids.get(i).toString());
				}
				rs=st.executeQuery();
				while(rs.next()){
					int counts = rs.getInt(1);
					if(counts>0)
						flag = true;
				}
				return flag;
			}catch(SQLException e){
				e.printStackTrace();
				return true;
			}finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
			    }
			}
		}
		/**
		 * Returns the TYPE of the RS_UNMK row, the last one read if several match, or "" when
		 * nothing matches or the query fails.
		 */
		public String getUNMKType(String id){
			boolean option = true;
			Connection con=this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			String type = "";
			try{
				String sql = "select t.type  from RS_UNMK t where t.id=?";
				st = con.prepareStatement(sql);
				st.setString(1, id);
				rs = st.executeQuery();
				while(rs.next())
				{
					type = rs.getString(1);
				}
				return type;
			}catch(SQLException e){
				e.printStackTrace();
				return type;
			}finally {
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		}
		
		/**
		 * Deletes the RS_UNMK row; the result is true when at least one row was removed and false
		 * when none matched.
		 */
		public boolean RemoveUNMK(String ID){
			boolean option = true;
			Connection con=this.getDatabase().getConnection();
			PreparedStatement st = null;
			try{
				String sql = "delete  from RS_UNMK  where ID=?";
				st = con.prepareStatement(sql);
				st.setString(1, ID);
				int i =st.executeUpdate();
				if(i>0) 
					option =true;
				else
					option =false;
					return option;
			
			}catch(SQLException e){
				e.printStackTrace();
				return option;
			}finally {
				try {
					if (st != null)
						st.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
		/**
		 * Same as RemoveUNMK for any table with an ID column. tablename is concatenated into the
		 * SQL rather than bound, so it must be an exact table name.
		 */
		public boolean RemoveRSTable(String tablename,String ID){
			boolean option = true;
			Connection con=this.getDatabase().getConnection();
			PreparedStatement st = null;
			try{
				String sql = "delete  from "+tablename+"  where ID=?";
				st = con.prepareStatement(sql);
				st.setString(1, ID);
				int i =st.executeUpdate();
				if(i>0) 
					option =true;
				else
					option =false;
					return option;
			
			}catch(SQLException e){
				e.printStackTrace();
				return option;
			}finally {
				try {
					if (st != null)
						st.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
		/**
		 * True when an RS_UNMKG row with this ID exists; false when it is absent or on an SQL
		 * error.
		 */
		public boolean checkNodeExist(String id){
			Connection con = this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			boolean flag = false;
			try {
				String sqlKey = "select ID  from RS_UNMKG t where t.ID = ? ";
				st=con.prepareStatement(sqlKey);
				st.setString(1, id);
				rs=st.executeQuery();
				if(rs.next())
					flag = true;
			} catch (SQLException e) {
				e.printStackTrace();
				return flag;
			}finally {
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return flag;
		}
		
		/**
		 * Next two-digit child ID for a UN or UM node under sid in RS_UNMK. It returns null when
		 * sid is not an RS_UNMK row, sid+"01" for the first child, and "-1" once the counter would
		 * reach 100. Example: sid "010203" with highest child "01020309" gives "01020310". MG
		 * children live in RS_UNMKG and are not counted here.
		 */
		public String getOrganPrimaryKey(String sid){
			Connection con = this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			String maxID = null;
			boolean flag = false;
			try {
				String sqlKey = "select ID  from RS_UNMK t where t.ID = ? ";
				st=con.prepareStatement(sqlKey);
				st.setString(1, sid);
				rs=st.executeQuery();
				if(rs.next())
				   flag = true;
				if(!flag)
					return null;
				sqlKey = "select ID  from RS_UNMK t where ( t.TYPE='UN' or t.TYPE='UM' ) and t.SID=?  order by ID desc";
				st=con.prepareStatement(sqlKey);
				st.setString(1, sid);	
				rs=st.executeQuery();
				while(rs.next()){
					maxID = rs.getString(1);
					break;
				}
		    
			    if(null!=maxID){
			    	String last = maxID.substring(sid.length(),maxID.length());
			    	int lastnum = Integer.parseInt(last);
			    	lastnum++;
			    	if(lastnum<10)
			    		last = "0"+lastnum;
			    	else if(lastnum>=100)
			    		return "-1";
			    	else
			    		last = String.valueOf(lastnum);
			    	return sid+last;
			    }else{
			    	return sid+"01";
			    }
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}finally {
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Next three-digit MG child ID under sid, taken from RS_UNMKG. It returns "-2" when sid is
		 * not an RS_UNMK row, "-3" on an SQL error, "-1" once the counter would reach 1000, and
		 * sid+"001" for the first child. Example: highest child "0101009" under "0101" gives 10,
		 * padded to "010", so "0101010".
		 */
		public String createPrimaryKey(String sid){
			Connection con = this.getDatabase().getConnection();
			PreparedStatement st = null;
			ResultSet rs = null;
			String maxID = null;
			boolean flag = false;
			try {
				String sqlKey = "select ID  from RS_UNMK t where t.ID = ? ";
				st=con.prepareStatement(sqlKey);
				st.setString(1, sid);
				rs=st.executeQuery();
				if(rs.next())
					flag = true;
				if(!flag)
					return "-2";
				sqlKey = "select ID  from RS_UNMKG t where  t.TYPE=? and t.SID=?  order by t.ID desc"; 
				st=con.prepareStatement(sqlKey);
				st.setString(1,"MG");
				st.setString(2,sid);	
				rs=st.executeQuery();
				while(rs.next()){
					maxID  = rs.getString(1);
					break;
				}
			    if(null!=maxID){
			    	String last = maxID.substring(sid.length(),maxID.length());
			    	int lastnum = Integer.parseInt(last);
			    	lastnum++;
			    	// Pads the counter to exactly three digits: 7 becomes "007", 42 becomes "042",
			    	// and 500 stays "500".
			    	if(lastnum<10)
			    		last = "00"+lastnum;
			    	else if(10<=lastnum&&lastnum<100)
			    		last = "0"+lastnum;
			    	else if(100<=lastnum&&lastnum<1000)
			    		last = String.valueOf(lastnum);
			    	else
			    		return "-1";
			    	return sid+last;
			    }else{
			    	return sid+"001";
			    }
			} catch (SQLException e) {
				e.printStackTrace();
				return "-3";
			}finally {
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Seven header entries, each a label and a number joined by ";". After the leading 序号
		 * entry they follow the field order ID, NAME, TYPE, OID, UORDER, REMARKS used in the rows
		 * from getOrganTemplateData.
		 */
		public List getOrganTemplateHead(){
			List heads = new ArrayList();
			heads.add("序号;2");
			heads.add("编码;6");
			heads.add("机构名称;10");
			heads.add("机构类型;6");
			heads.add("业务编码;6");
			heads.add("排序;4");
			heads.add("备注;14");
			return heads;
		}
		/**
		 * Exports every UN and UM row whose ID starts with id, ordered by ID, as DBDataRows with
		 * ID marked as the key; a null or blank id returns an empty list.
		 */
		public List getOrganTemplateData(String id)
		{
			List list=new ArrayList();
			if(id==null) return list;
			if("".equals(id.trim())) return list;
			PreparedStatement st = null;
			ResultSet rs = null;
			DBDataRow dbRow = null;
			DBDataField dbField = null;
			Map map = new HashMap();  //类型编码与名称映射
			map.put("UN", "单位");
			map.put("UM", "部门");
			Connection con = this.getDatabase().getConnection();
			try {
				String sql="select t.ID,t.NAME,t.TYPE,t.OID,t.UORDER,t.REMARKS  from RS_UNMK t where t.ID like ? and ( t.TYPE ='UN'  or t.TYPE='UM' ) order by t.ID ";
				st=con.prepareStatement(sql);
				st.setString(1, id+"%");
				rs=st.executeQuery();
				while(rs.next()){
					dbRow = new DBDataRow();
					
					dbField = new DBDataField();
					dbField.setIsKey(true);
					dbField.setKey("ID");
					dbField.setValue(rs.getString("ID"));
					dbRow.add(dbField);
					
					dbField = new DBDataField();
					dbField.setKey("NAME");
					dbField.setValue(rs.getString("NAME"));
					dbRow.add(dbField);
					
					dbField = new DBDataField();
					dbField.setKey("TYPE");
					// TYPE is replaced by its label from map; the SQL only returns UN and UM rows,
					// so the lookup always finds an entry.
					dbField.setValue((String) map.get(rs.getString("TYPE")));
					dbRow.add(dbField);
					
					dbField = new DBDataField();
					dbField.setKey("OID");
					dbField.setValue(rs.getString("OID"));
					dbRow.add(dbField);
					
					dbField = new DBDataField();
					dbField.setKey("UORDER");
					dbField.setValue(rs.getString("UORDER"));
					dbRow.add(dbField);
					
					dbField = new DBDataField();
					dbField.setKey("REMARKS");
					dbField.setValue(rs.getString("REMARKS"));
					dbRow.add(dbField);
					
					list.add(dbRow);
				}
			return list;
			} catch (SQLException e) {
				e.printStackTrace();
				return list;
			} finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
			
		}
		
		
		private String getOrganTypeIconCls(String type){
			String iconcls = null;
			if("UN".equalsIgnoreCase(type)){
				iconcls = "rs_dw_Cls";
			}else if("UM".equalsIgnoreCase(type)){
				iconcls = "rs_bm_Cls";
			}else if("@K".equalsIgnoreCase(type)){
				iconcls = "rs_zw_Cls";
			}else{
				iconcls = null;
			}
			return iconcls;
		}
		
		
		/**
		 * Finds the deepest UN ancestor of mid. Ancestor IDs come from dropping two characters
		 * while the id is longer than six: "0102030405" gives "01020304" and "010203". It returns
		 * null when mid is null, has six characters or fewer, has no UN ancestor, or the query
		 * fails.
		 */
		public String getNearOrgan(String mid){
			PreparedStatement st = null;
			ResultSet rs = null;
			String strs=null;
			StringBuffer buffer=new StringBuffer();
			if(mid==null) return null;
			String tid=mid;
			List pids=new ArrayList();
			int weishu=2;
			while(tid.length()>6){
				tid=tid.substring(0, tid.length()-weishu);
				pids.add(tid);
			}
			if(pids.isEmpty()) return null;
			for(int i=0;i<pids.size();i++){ //语句参数生成
				buffer.append("?,");
			}
			buffer.deleteCharAt(buffer.length()-1);
			Connection con=this.getDatabase().getConnection();
			try {
				// Among IDs that are prefixes of one another, the longest sorts highest, so
				// max(id) per type picks the deepest ancestor of that type.
				String sql="SELECT max(t.id),t.type from RS_UNMK t where t.id in ( "+buffer.toString()+" ) group by t.type ";
				st=con.prepareStatement(sql);
				for(int i=0;i<pids.size();i++){
					st.setString(i+1, pids.get(i).toString());
				}
				rs=st.executeQuery();
				while(rs.next()){
					if("UN".equals(rs.getString(2))){
						strs=rs.getString(1);
					}
				}
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
			    }
			}
			return strs;
		}
		/**
		 * Returns the pair {deepest UN ancestor, deepest UM ancestor} for a node ID, with either
		 * slot possibly null. The first trim removes three characters, matching the three-digit MG
		 * suffix from createPrimaryKey, and later trims remove two: "01020304001" yields
		 * "01020304" and "010203". The result is null when id is null or too short to trim.
		 */
		public String[] getNearOrganAndDepartment(String id){
			PreparedStatement st = null;
			ResultSet rs = null;
			String[] strs=null;
			StringBuffer buffer=new StringBuffer();
			if(id==null) return null;
			String tid=id;
			List pids=new ArrayList();
			int weishu=3;
			while(tid.length()>6){
				tid=tid.substring(0, tid.length()-weishu);
				pids.add(tid);
				weishu=2;
			}
			if(pids.isEmpty()) return null;
			for(int i=0;i<pids.size();i++){ //语句参数生成
				buffer.append("?,");
			}
			buffer.deleteCharAt(buffer.length()-1);
			Connection con=this.getDatabase().getConnection();
			try {
				String sql="SELECT max(t.id),t.type from RS_UNMK t where t.id in ( "+buffer.toString()+" ) group by t.type ";
				st=con.prepareStatement(sql);
				for(int i=0;i<pids.size();i++){
					st.setString(i+1, pids.get(i).toString());
				}
				rs=st.executeQuery();
				while(rs.next()){
					// The array is created only when some ancestor row comes back; if those rows
					// are of other types, both slots stay null.
					if(strs==null) strs=new String[2];
					if("UN".equals(rs.getString(2))){
						strs[0]=rs.getString(1);
					}else if("UM".equals(rs.getString(2))){
						strs[1]=rs.getString(1);
					}
				}
				return strs;
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
			    }
			}
			// Reached only after an SQL error; it returns whatever had been filled in before the
			// failure, possibly null.
			return strs;
		}
		
		
		/**
		 * Returns the ID of an RS_G01 row linked to sid, the first one read; the result is "" when
		 * none exists and null on an SQL error.
		 */
		public String getGangWKey(String sid){
			
			String gangwid = "";
			PreparedStatement st = null;
			ResultSet rs = null;
			List list = new ArrayList();
			Connection con = this.getDatabase().getConnection();
			try{
				String sql = "SELECT ID FROM RS_G01 T WHERE T.SID =?";
				st = con.prepareStatement(sql);
				st.setString(1,sid);
				rs = st.executeQuery();
				if(rs.next()){
					gangwid = rs.getString(1);
				}
			}catch(SQLException e){
				e.printStackTrace();
				return null;
			}finally{
				try {
					if (st != null)
						st.close();
					if (rs != null)
						rs.close();
					if (con != null)
						con.close();
					con = null;
				} catch (SQLException e) {
					e.printStackTrace();
			    }
			}
			return gangwid;
		}
}
