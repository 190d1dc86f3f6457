/*
 * Loads and saves salary standard configurations, each made of a master row in BK_SAL_STD,
 * horizontal and vertical selection rows in BK_SAL_STD_H_SEL and BK_SAL_STD_V_SEL, and value rows
 * in BK_SAL_STD_VAL. LoadStdConfig fills a stdBean in a fixed order: master row, then both
 * selection lists, then the values, which are placed into a matrix indexed by the selection
 * positions. SaveStdConfig and RemoveStdConfig run their steps on one connection with auto-commit
 * off, committing at the end or rolling back on any exception. Reads go through BaseBO, while
 * writes go through the admin database factory from getDatabase.
 */
package com.galdario.sal.std.model;

import com.galdario.dbutil.UUID;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.std.bean.stdSelBean;
import com.galdario.sal.std.bean.stdVal;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class stdDAO {
	
	/**
	 * Returns null, after printing the stack trace, when the admin authorization raises
	 * UnauthorizedException.
	 */
	public DataBaseFactory getDatabase() {
		DataBaseFactory db;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Values must be loaded last, because LoadStdVal sizes its matrix from the selection lists and
	 * finds each cell through the selection position maps filled by the two LoadStdSel calls.
	 */
	public stdBean LoadStdConfig(String std_code) throws Exception{
		stdBean std=new stdBean();
		// If no master row matches std_code, the bean keeps its default fields, but the selection
		// and value loads below still run.
		this.LoadStd(std, std_code);
			//载入横向选择对照
		this.LoadStdSel(std, std_code, "SEL_H_CODE");
				//载入纵向选择对照
		this.LoadStdSel(std, std_code, "SEL_V_CODE");
			//载入标准值
		this.LoadStdVal(std, std_code);
		
		return std;
	}
	
	//列出所有标准
	public ArrayList<stdBean> loadStdList() {
		StringBuffer selectsql=new StringBuffer();
		
		selectsql.append(" select * from ");
		selectsql.append(" BK_SAL_STD ");
		selectsql.append(" order by std_name asc ");
		
		// Every standard is returned regardless of STATUS, sorted by name; an empty table yields
		// an empty list.
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString());
		ArrayList<stdBean> subnodes=new ArrayList<stdBean>();
		for (DBRow orow: co){
			stdBean std=new stdBean();
			std.setStd_code(orow.getStringValue("STD_CODE"));
			std.setStd_name(orow.getStringValue("STD_NAME"));
			std.setStd_h_tab(orow.getStringValue("STD_H_TAB"));
    		std.setStd_h_index(orow.getStringValue("STD_H_INDEX"));
    		std.setStd_v_tab(orow.getStringValue("STD_V_TAB"));
    		std.setStd_v_index(orow.getStringValue("STD_V_INDEX"));
    		std.setStd_tab(orow.getStringValue("STD_TAB"));
    		std.setStd_index(orow.getStringValue("STD_INDEX"));
    		std.setStatus(orow.getStringValue("STATUS"));
    		// The order column is spelled SOERDER; Integer.parseInt throws NumberFormatException
    		// if that column is null or not an integer string.
    		std.setSorder(Integer.parseInt(orow.getStringValue("SOERDER")));
    		
			subnodes.add(std);
		}
		return subnodes;
	}
	
	//根据标准配置代码，装载标准配置的主体标准配置表
	public void LoadStd(stdBean std,String std_code) throws Exception{
		String tbname="BK_SAL_STD";
		DBRow row=new DBRow();
		 // This key field is the only one built with both boolean flags true, matching the
		 // STD_CODE key field written by SaveStd, so getByIdentify looks the row up by code.
		 row.add(
		            new DataField(
		            		tbname,
		            		"STD_CODE",
		                    "string",
		                    true,
		                    true,
		                    std_code));
		 // A null result means no matching standard, and the bean is left unchanged.
		 DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
		 if (orow!=null){
			 std.setStd_code(orow.getStringValue("STD_CODE"));
			 std.setStd_name(orow.getStringValue("STD_NAME"));
			 std.setStd_h_tab(orow.getStringValue("STD_H_TAB"));
			 std.setStd_h_index(orow.getStringValue("STD_H_INDEX"));
			 std.setStd_v_tab(orow.getStringValue("STD_V_TAB"));
			 std.setStd_v_index(orow.getStringValue("STD_V_INDEX"));
			 std.setStd_tab(orow.getStringValue("STD_TAB"));
			 std.setStd_index(orow.getStringValue("STD_INDEX"));
			 std.setStatus(orow.getStringValue("STATUS"));
			 std.setSorder(Integer.parseInt(orow.getStringValue("SOERDER")));
		 }
	}
	
	//根据标准配置代码和类别，装载对应的横向/纵向的标准配置表
	public void LoadStdSel(stdBean std,String std_code,String type){
		
		String tbname=null;
		// Any type other than SEL_H_CODE, compared ignoring case, is treated as vertical, so a
		// misspelled type reads the vertical table.
		if ("SEL_H_CODE".equalsIgnoreCase(type))
			tbname="BK_SAL_STD_H_SEL";
		else
			tbname="BK_SAL_STD_V_SEL";
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		// Rows come back in SOERDER order, which sets the order in which they are added to the
		// bean's lists.
		selectsql.append(" STD_CODE=? order by SOERDER asc ");
		
		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),std_code);
		for (DBRow dr: co) {
			stdSelBean stdSels=new stdSelBean();
			stdSels.setStd_code(dr.getStringValue("STD_CODE"));
			// The type argument is also the column name read for the selection code, so it must be
			// exactly SEL_H_CODE or SEL_V_CODE.
			stdSels.setSel_hv_code(dr.getStringValue(type));
			stdSels.setStatus(dr.getStringValue("STATUS"));
			stdSels.setSorder(Integer.parseInt(dr.getStringValue("SOERDER")));
			
			if ("SEL_H_CODE".equalsIgnoreCase(type))
				std.addHstdSels(stdSels);
			else
				std.addVstdSels(stdSels);
		}
	}
	
	//根据标准配置代码，装载全部标准值
	public void LoadStdVal(stdBean std,String std_code){
		ArrayList v_stdSels=std.getV_stdSels();
		ArrayList h_stdSels=std.getH_stdSels();
		//构建结果矩阵，横向或纵向没有选择对照时按一个值处理
		stdVal[][] stdVals=new stdVal[v_stdSels.size()==0?1:v_stdSels.size()][h_stdSels.size()==0?1:h_stdSels.size()];
		
		String tbname="BK_SAL_STD_VAL";
		
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append(tbname);
		selectsql.append(" where ");
		selectsql.append(" STD_CODE=? ");

		Collection<DBRow> co=BaseBO.getInstance().output(selectsql.toString(),std_code);
		// Cells with no stored row stay null, and SaveStdVals skips null cells when writing back.
		for (DBRow dr: co) {
			stdVal val=new stdVal();
			val.setStd_code(dr.getStringValue("STD_CODE"));
			val.setSel_h_code(dr.getStringValue("SEL_H_CODE"));
			val.setSel_v_code(dr.getStringValue("SEL_V_CODE"));
			// Double.parseDouble throws if STD_VAL is null or not numeric, and the exception ends
			// the whole load.
			val.setStd_val(Double.parseDouble(dr.getStringValue("STD_VAL")));
			//定位：
			Integer hi=std.getH_stdSels_Pos().get(val.getSel_h_code());
			// A horizontal code missing from the position map, such as the code on an axis with no
			// selections, lands in column 0.
			int hpos=(hi==null)?0:hi.intValue();
			Integer vi=std.getV_stdSels_Pos().get(val.getSel_v_code());
			int vpos=(vi==null)?0:vi.intValue();
			
			// When two rows resolve to the same cell, the row read later replaces the earlier one.
			stdVals[vpos][hpos]=val;
		}
		
		std.setStdVals(stdVals);
	}
	
	//删除标准配置，含相关子项
	public boolean RemoveStdConfig(String std_code){
		Connection con=null;
		boolean oldStatu=true;
		try {
			con=this.getDatabase().getConnection();
			// The connection's auto-commit setting is saved so it can be restored after commit or
			// rollback.
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
			
			String delvalsql="delete from BK_SAL_STD_VAL where STD_CODE=?";
			String delhsql="delete from BK_SAL_STD_H_SEL where STD_CODE=?";
			String delvsql="delete from BK_SAL_STD_V_SEL where STD_CODE=?";
			String delstdsql="delete from BK_SAL_STD where STD_CODE=?";
			String[] cond=new String[]{std_code};
			// Values and both selection tables are deleted before the master row, and all four
			// statements share con, so a rollback undoes every delete together.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delvalsql,cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delhsql,cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delvsql,cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(delstdsql,cond),con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
		
			return true;
		} catch (Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally{
			try {
				if (con!=null)
					con.close();
				con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//保存标准配置及其选择对照和标准值
	public boolean SaveStdConfig(stdBean std){
		Connection con=null;
		boolean oldStatu=true;
		try {
			// The same connection is passed to every save step below, so the master row,
			// selections and values commit or roll back as one unit.
			con=this.getDatabase().getConnection();
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
		
				//设置配置主表
			this.SaveStd(std,con);

				//设置横向选择对照
			if (std.getH_stdSels().size()>0){
				this.SaveStdSel(std.getH_stdSels(),con,"SEL_H_CODE","BK_SAL_STD_H_SEL");
			}
				//设置纵向选择对照
			if (std.getV_stdSels().size()>0){
				this.SaveStdSel(std.getV_stdSels(),con,"SEL_V_CODE","BK_SAL_STD_V_SEL");
			}
				//设置配置值
			this.SaveStdVals(std,con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
		
			return true;
		} catch (Exception e){
			// Any failure in the save steps is printed, rolled back and reported as false instead
			// of being rethrown.
			e.printStackTrace();
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally{
			try {
				if (con!=null)
					con.close();
				con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//根据输入值，设置database
		public boolean SaveStd(stdBean std,Connection con){
			String tbname="BK_SAL_STD";
			
			DBRow row= new DBRow();
	        row.add(
	            new DataField(
	            		tbname,
	            		"STD_CODE",
	                    "string",
	                    true,
	                    true,
	                    std.getStd_code()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_NAME",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_name()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_TAB",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_tab()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_INDEX",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_index()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_H_TAB",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_h_tab()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_H_INDEX",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_h_index()));
	        
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_V_TAB",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_v_tab()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STD_V_INDEX",
		                    "string",
		                    true,
		                    false,
		                    std.getStd_v_index()));
	        
	        row.add(
		            new DataField(
		            		tbname,
		            		"STATUS",
		                    "string",
		                    true,
		                    false,
		                    std.getStatus()));
	        
	        row.add(
		            new DataField(
		            		tbname,
		            		"SOERDER",
		                    "string",
		                    true,
		                    false,
		                    std.getSorder()));
	        TableData td=new TableData(tbname);
	        td.addRow(row);
	        
	        // This lookup goes through BaseBO without con, so it does not see uncommitted changes
	        // made on the transaction connection.
	        DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
	        if (orow==null)
	        	this.getDatabase().save(td,con);
	        else
	        	this.getDatabase().update(td,con);
	        
			return true;
		}
	
	//设置横向或纵向选择对照
	public boolean SaveStdSel(ArrayList<stdSelBean> stdSels,Connection con,String Fcodename,String tbname){
		for (stdSelBean stdsel:stdSels){
			//选择值表
			TableData td=new TableData(tbname);
	        DBRow row= new DBRow();
	        row.add(
	            new DataField(
	            		tbname,
	            		"STD_CODE",
	                    "string",
	                    true,
	                    true,
	                    stdsel.getStd_code()));
	        row.add(
		            new DataField(
		            		tbname,
		            		Fcodename,
		                    "string",
		                    true,
		                    true,
		                    stdsel.getSel_hv_code()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"STATUS",
		                    "string",
		                    true,
		                    false,
		                    stdsel.getStatus()));
	        row.add(
		            new DataField(
		            		tbname,
		            		"SOERDER",
		                    "string",
		                    true,
		                    false,
		                    stdsel.getSorder()));
	        td.addRow(row);
	        DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
	        if(orow==null)
	        	this.getDatabase().save(td,con);
	        else
	        	this.getDatabase().update(td,con);
		}
		return true;
	}
	
	//设置标准值
	public boolean SaveStdVals(stdBean std){
		Connection con=null;
		boolean oldStatu=true;
		try {
			con=this.getDatabase().getConnection();
			oldStatu=con.getAutoCommit();
			con.setAutoCommit(false);
		
			this.SaveStdVals(std,con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
		
			return true;
		} catch (Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally{
			try {
				if (con!=null)
					con.close();
				con=null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//设置标准值
	public void SaveStdVals(stdBean std,Connection con){
		String tbname="BK_SAL_STD_VAL";
		
		stdVal[][] vals=std.getStdVals();
		// All rows are collected into one TableData and written with a single save call at the
		// end.
		TableData td=new TableData(tbname);
		// Every filled cell of the matrix is written. Cells without a stored value are skipped.
		for (stdVal[] valRow:vals)
			for (stdVal val:valRow){
				if (val==null)
					continue;
				DBRow row= new DBRow();
				row.add(
			            new DataField(
			            		tbname,
			            		"UUID",
			                    "string",
			                    true,
			                    true,
			                    UUID.randomUUID().toString()));
				row.add(
			            new DataField(
			            		tbname,
			            		"STD_CODE",
			                    "string",
			                    true,
			                    false,
			                    val.getStd_code()));
				row.add(
			            new DataField(
			            		tbname,
			            		"SEL_H_CODE",
			                    "string",
			                    true,
			                    false,
			                    val.getSel_h_code()));
				row.add(
			            new DataField(
			            		tbname,
			            		"SEL_V_CODE",
			                    "string",
			                    true,
			                    false,
			                    val.getSel_v_code()));
				row.add(
			            new DataField(
			            		tbname,
			            		"STD_VAL",
			                    "string",
			                    true,
			                    false,
			                    val.getStd_val()));
			    
			    td.addRow(row);
			}
		// If every cell is null, the TableData passed here has no rows.
		this.getDatabase().save(td,con);
	}

}
