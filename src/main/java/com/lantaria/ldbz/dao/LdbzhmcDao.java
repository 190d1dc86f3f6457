/*
 * Reads and writes the configuration for one HMSELID across a config table and its column, order
 * and result tables, through the shared database layer. Each writer that opens its own connection
 * turns off autocommit, runs its statements, commits and restores the old setting. On any
 * exception it rolls back instead, and in both cases it closes the connection. SaveHmC chains the
 * helpers that take a connection: it clears the old orders and columns, upserts the config row,
 * then inserts each new column and order, all in one transaction. LoadHmC reads the config row and
 * its sorted children back into one HmConfig.
 */
package com.lantaria.ldbz.dao;

import com.galdario.cxhm.bean.HmCol;
import com.galdario.cxhm.bean.HmConfig;
import com.galdario.cxhm.bean.HmOrder;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 横向表配置处理dao
 */
public class LdbzhmcDao {
	/**
	 * Builds the database factory from an admin authorization on every call; if authorization
	 * fails it prints the trace and returns null.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	} 
	/*
	 * 根据selid删除指定配置节点
	 */
	public boolean RemoveT(String hmselid){
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			// The prior autocommit value is kept so it can be put back after commit or rollback,
			// before the connection is closed.
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			String deltOrderssSql = "delete from BK_LDBZ_CX_HM_ORDERS where HMSELID=?";
			String deltColsSql = "delete from BK_LDBZ_CX_HM_COLS where HMSELID=?";
			String deltResultsSql = "delete from BK_LDBZ_CX_HM_RESULT where HMSELID=?";
			String deltConfigSql = "delete from BK_LDBZ_CX_HM_CONFIG where HMSELID=?";
			// One bound value serves all four deletes, and each runs on con, so the four deletes
			// form one transaction.
			Object[] cond=new String[]{hmselid};
			 
			// Orders, columns and results are deleted before the config row itself.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltOrderssSql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltColsSql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltResultsSql.toString(),cond),con);
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltConfigSql.toString(),cond),con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			// On failure all four deletes are undone and control falls through to the final return
			// false; if the rollback itself throws, false is returned directly.
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				
				se.printStackTrace();
				return false;
			}
		} finally {
			// Runs on success and failure alike, so the connection is closed on every path.
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				con=null;
			}
		}
		return false;
	}
	/*
	 * 根据selid删除指定配置的排序和列（使用传入的连接）
	 */
	public boolean RemoveT(String hmselid,Connection con){
		 
			// No commit or rollback here, because the caller owns con and its transaction. Any
			// exception is caught and reported only as false, so it does not abort the caller's
			// work. Results and the config row are left in place.
			try {
				
				String deltOrderssSql = "delete from BK_LDBZ_CX_HM_ORDERS where HMSELID=?";
				String deltColsSql = "delete from BK_LDBZ_CX_HM_COLS where HMSELID=?";
				Object[] cond=new String[]{hmselid};
				 
				BaseBO.getInstance().getDatabase().executeQuery(new Query(deltOrderssSql.toString(),cond),con);
				BaseBO.getInstance().getDatabase().executeQuery(new Query(deltColsSql.toString(),cond),con);
				 
				return true;
			} catch (Exception e) {
				 
				return false;
			}
		 
	
	}
 	/*
	 * 保存主配置
	 */
	public boolean SaveHmC(HmConfig tjc,ArrayList<HmCol> subcols,ArrayList<HmOrder> suborders,String unitcode){
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// Clearing the old orders and columns first lets the loops below insert plain rows,
			// since SaveHmCol and SaveHmOrder always save and never update.
			RemoveT(tjc.getHmselid(),con);
			 
			// The config row is upserted rather than deleted, so an existing row is updated in
			// place.
			SaveHmConfig(tjc,unitcode,con);
			
			// An exception from any insert skips the commit and rolls back the removal and the
			// config write as well.
			for(HmCol sub:subcols){
				this.SaveHmCol(sub, unitcode, con);
			}
			for(HmOrder sub:suborders){
				this.SaveHmOrder(sub, unitcode, con);
			}
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				
				se.printStackTrace();
				return false;
			}
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				con=null;
			}
		}
		return false;
	}
	
	/*
	 * 节点移动
	 */
	public boolean MoveHmcNode(String hmselid,String FL){
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// Only the FL column of the config row matching hmselid changes.
			String movesql="update BK_LDBZ_CX_HM_CONFIG set FL=? where HMSELID=?";
			Object[] cond=new String[]{FL,hmselid};
			BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(),cond),con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				con=null;
			}
		}
		return false;
	}
	public boolean SaveHmConfig(HmConfig tjc,String unitcode,Connection con){
		 
		String tbname="BK_LDBZ_CX_HM_CONFIG";
		DBRow row = new DBRow();
		// HMSELID is the only field here with the fifth flag set. It is also the single field
		// LoadHmConfig passes to getByIdentify, so the lookup below searches by id.
		row.add(new DataField(tbname, "HMSELID", "string", true, true, tjc.getHmselid()));
		row.add(new DataField(tbname, "CXNAME", "string", true, false, tjc.getCxname()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, tjc.getMaincode()));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false, tjc.getUnitcode()));
		row.add(new DataField(tbname, "NMTYPE", "string", true, false, tjc.getNmtype()));
		row.add(new DataField(tbname, "TIMEFORMAT", "string", true, false, tjc.getTimeformat()));
		row.add(new DataField(tbname, "FL", "string", true, false, tjc.getFl()));
		 
		TableData td = new TableData(tbname);
		td.addRow(row);
		// No existing row means insert; otherwise the row is updated from tjc, including FL.
		DBRow orow= BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow==null){
			this.getDatabase().save(td,con);
		}
		else{
			this.getDatabase().update(td,con);
		}
		
		 
		 // Returns true whenever no exception escapes save or update.
		 return true;
	}
	public boolean SaveHmCol(HmCol tjc,String unitcode,Connection con){
		 
		String tbname="BK_LDBZ_CX_HM_COLS";
		DBRow row = new DBRow();
		// Three fields carry the fifth flag here, against one in the config row.
		row.add(new DataField(tbname, "HMSELID", "string", true, true, tjc.getHmselid()));
		row.add(new DataField(tbname, "FCODE", "string", true, true, tjc.getFcode()));
		row.add(new DataField(tbname, "CODE", "string", true, true, tjc.getCode()));
		row.add(new DataField(tbname, "SORDER", "string", true, false, tjc.getSorder()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// Plain insert; rows already present for this HMSELID are avoided only because SaveHmC
		// clears the table first.
		this.getDatabase().save(td,con);
		 return true;
	}
	public boolean SaveHmOrder(HmOrder tjc,String unitcode,Connection con){
		 
		String tbname="BK_LDBZ_CX_HM_ORDERS";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMSELID", "string", true, true, tjc.getHmselid()));
		row.add(new DataField(tbname, "FCODE", "string", true, true, tjc.getFcode()));
		row.add(new DataField(tbname, "CODE", "string", true, true, tjc.getCode()));
		row.add(new DataField(tbname, "DA", "string", true, false, tjc.getDa()));
		row.add(new DataField(tbname, "SORDER", "string", true, false, tjc.getSorder()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		this.getDatabase().save(td,con);
		 
		 return true;
	}
	public ArrayList<HmOrder> LoadHmOrder(String hmselid){
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_HM_ORDERS");
		selectsql.append(" where ");
		selectsql.append(" HMSELID=? ");
		// Rows come back sorted by SORDER. Each value is then parsed with Integer.parseInt, which
		// throws NumberFormatException for null or non-numeric text, so one bad row fails the
		// whole load.
		selectsql.append(" order by SORDER asc ");
		Collection<DBRow>co=BaseBO.getInstance().output(selectsql.toString(),new String[]{hmselid});
		
		ArrayList<HmOrder> subnodes = new ArrayList<HmOrder>();
		Iterator<DBRow> iter=co.iterator();
		while(iter.hasNext()){
			DBRow orow=iter.next();
			HmOrder tjcal = new HmOrder();
			tjcal.setHmselid(orow.getStringValue("HMSELID"));
			tjcal.setFcode(orow.getStringValue("FCODE"));
			tjcal.setCode(orow.getStringValue("CODE"));
			tjcal.setDa(orow.getStringValue("DA"));
			tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			subnodes.add(tjcal);
		}
		  
		 return subnodes;
	}
	/*
	 * 加载横向表配置
	 */
	public HmConfig LoadHmC(String hmselid){
		// LoadHmConfig always returns an object, even when no row exists, so an unknown id yields
		// an HmConfig whose config fields stay unset.
		HmConfig hc=LoadHmConfig(hmselid);
		ArrayList<HmOrder> subOrders = LoadHmOrder( hmselid) ;
		ArrayList<HmCol> subCols = LoadHmCol(hmselid);
		
		hc.setSubOrders(subOrders);
		hc.setSubCols(subCols);
		
		return hc;
	}
	/*
	 * 根据分析表主id获取分类父节点
	 */
	public String LoadHmConfigFL(String hmselid){
		HmConfig tjcal = LoadHmConfig(hmselid);
		 
		// For an unknown id this returns the unset FL of a new HmConfig, not the empty string that
		// a stored row with null FL gives.
		return tjcal.getFl();
		 
	}
	public HmConfig LoadHmConfig(String hmselid){
		String tbname="BK_LDBZ_CX_HM_CONFIG";
		HmConfig tjcal = new HmConfig();
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMSELID", "string", true, true, hmselid));
	 
		DBRow orow= BaseBO.getInstance().getByIdentify(tbname, row);
		if(orow!=null){
			tjcal.setHmselid(orow.getStringValue("HMSELID"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode( orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			// Missing NMTYPE and FL become empty strings and a missing TIMEFORMAT becomes
			// yyyy-MM-dd, so callers get non-null values for these three whenever a row exists.
			tjcal.setNmtype( orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			 
			tjcal.setTimeformat(orow.getStringValue("TIMEFORMAT")==null?"yyyy-MM-dd":orow.getStringValue("TIMEFORMAT"));
			tjcal.setFl(orow.getStringValue("FL")==null?"": orow.getStringValue("FL"));
			 
		}
		 // When no row matches, the fresh HmConfig is returned with nothing set.
		 return tjcal;
	}
	public ArrayList<HmCol> LoadHmCol(String hmselid){
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_HM_COLS");
		selectsql.append(" where ");
		selectsql.append(" HMSELID=? ");
		selectsql.append(" order by SORDER asc ");
		Collection<DBRow>co=BaseBO.getInstance().output(selectsql.toString(),new String[]{hmselid});
		
		ArrayList<HmCol> subnodes = new ArrayList<HmCol>();
		Iterator<DBRow> iter=co.iterator();
		while(iter.hasNext()){
			DBRow orow=iter.next();
			HmCol tjcal = new HmCol();
			tjcal.setHmselid(orow.getStringValue("HMSELID"));
			tjcal.setFcode(orow.getStringValue("FCODE"));
			tjcal.setCode(orow.getStringValue("CODE"));
			 
			// Same rule as in LoadHmOrder: SORDER must hold an integer string or the load throws.
			tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
			subnodes.add(tjcal);
		}
		  
		 return subnodes;
	}
	/*
	 * 节点移动
	 */
	public boolean MoveNode(String hmselid,String FL){
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// Updates BK_LDBZ_CX_S_C keyed by CXSELID, using hmselid as that value, rather than
			// the config table that MoveHmcNode changes. The transaction handling is the same.
			String movesql="update BK_LDBZ_CX_S_C set FL=? where CXSELID=?";
			Object[] cond=new String[]{FL,hmselid};
			BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(),cond),con);
			
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
				return false;
			}
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				con=null;
			}
		}
		return false;
	}
	public ArrayList<HmConfig> LoadHmcList(String mainCode,String unitcode,String nmtype){
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_HM_CONFIG");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? ");
		// Example: mainCode M, unitcode U1 and nmtype T return the rows for M owned by U1 or by
		// SYSTEM whose NMTYPE is T or null. They are ordered by UNITCODE, then CXNAME.
		selectsql.append(" and (UNITCODE=? or UNITCODE='SYSTEM') ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,CXNAME asc ");
		Collection<DBRow>co=BaseBO.getInstance().output(selectsql.toString(),new String[]{mainCode,unitcode,nmtype});
		
		ArrayList<HmConfig> subnodes = new ArrayList<HmConfig>();
		Iterator<DBRow> iter=co.iterator();
		while(iter.hasNext()){
			DBRow orow=iter.next();
			HmConfig tjcal = new HmConfig();
			tjcal.setHmselid(orow.getStringValue("HMSELID"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode( orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			// TIMEFORMAT is not read for list entries, unlike in LoadHmConfig, and has no default
			// here.
			tjcal.setNmtype( orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE"));
			 
			 
			tjcal.setFl(orow.getStringValue("FL")==null?"": orow.getStringValue("FL"));
			subnodes.add(tjcal);
		}
		  
		 return subnodes;
	}

	public Map Loadhmcfl(){
		StringBuffer selectsql=new StringBuffer();
		selectsql.append("select * from ");
		// Only rows with valid='1' are read, sorted by orderid.
		selectsql.append("dic_rs_hmcfl where valid='1'");
		selectsql.append(" order by orderid asc ");
		Collection<DBRow>co=BaseBO.getInstance().output(selectsql.toString(),new String[]{});
		
		// A HashMap does not keep that order when iterated, and a repeated CODE keeps the NAME of
		// the last row read.
		Map mp=new HashMap();
		Iterator<DBRow> iter=co.iterator();
		while(iter.hasNext()){
			DBRow orow=iter.next();
			
			mp.put(orow.getStringValue("CODE"),orow.getStringValue("NAME"));
			
		}
		  
		 return mp;
	}
}
