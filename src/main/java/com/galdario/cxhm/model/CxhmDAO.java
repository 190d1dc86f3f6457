/*
 * Reads and writes query configurations in BK_CX_S_C and results in BK_CX_HM_RESULT through BaseBO
 * and an admin-authorised DataBaseFactory. The standalone write methods share one pattern: open a
 * connection, turn auto-commit off, do the work, commit, restore the old auto-commit, and on any
 * exception roll back and return false; the finally block closes the connection. The overloads
 * that take a Connection do the work inside the caller's transaction and never commit. Saves are
 * upserts: a lookup by the key fields picks save or update. Loads return a new bean even when no
 * row matches.
 */
package com.galdario.cxhm.model;

import com.galdario.cxhm.bean.CxSearchConfig;
import com.galdario.cxhm.bean.Hm_Result;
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
import java.util.Map;

public class CxhmDAO {

	// 获取数据库
	public DataBaseFactory getDatabase() {
		// A new factory is requested on every call. If authorization fails, the trace is printed
		// and null is returned, so callers that chain getConnection() get an exception instead of
		// a connection.
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
	// 删除查询对象
	public boolean RemoveCXSCT(String cxselid) {	
		
		// Returns true once the delete commits, even when no row has that CXSELID.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			// The previous auto-commit mode is saved here so it can be put back after either
			// commit or rollback.
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);

			String deltsql = "delete from BK_CX_S_C where CXSELID=?";
			Object[] cond = new String[] { cxselid };
			// The statement runs through BaseBO's database object but on this connection, so it
			// stays inside this transaction.
			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(), cond), con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			try {
				// This runs on success and on failure, so the connection is closed on every path.
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	
	// 保存查询对象
	public boolean SaveCXSC(CxSearchConfig tjc, String unitcode) {

		// Wraps the Connection overload in its own transaction. Any exception it throws, including
		// one from save or update, ends in rollback and a false result.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);

			SaveCXSC(tjc, unitcode, con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * CXSELID is the only field built with a true fifth argument, and the whole row is passed to
	 * getByIdentify to find an existing record. UNITCODE comes from the unitcode parameter, not
	 * from tjc. This overload always returns true, so failures surface only as exceptions, and it
	 * leaves commit to the caller.
	 */
	public boolean SaveCXSC(CxSearchConfig tjc, String unitcode,Connection con) {

		String tbname = "BK_CX_S_C";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CXSELID", "string", true, true, tjc.getCxselid()));
		row.add(new DataField(tbname, "CXNAME", "string", true, false, tjc.getCxname()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, tjc
				.getMaincode()));
		row.add(new DataField(tbname, "NMTYPE", "string", true, false, tjc
				.getNmtype()));
		row.add(new DataField(tbname, "FL", "string", true, false, tjc
				.getFl()));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false, unitcode));

		row.add(new DataField(tbname, "CXTYPE", "string", true, false, tjc
				.getCxtype()));
		row.add(new DataField(tbname, "AND_OR", "string", true, false, tjc
				.getAnd_or()));
		row.add(new DataField(tbname, "NLSQL", "string", true, false, tjc
				.getSql()));
		row.add(new DataField(tbname, "SQLTEXT", "string", true, false, tjc
				.getSqltext()));
		row.add(new DataField(tbname, "FORMULA", "string", true, false, tjc
				.getFormula()));
		row.add(new DataField(tbname, "SETTING_STORE", "string", true,
				false, tjc.getSetting_store()));

		TableData td = new TableData(tbname);
		td.addRow(row);
		// A null result means no row matches yet, so the row is inserted; otherwise the same row
		// replaces the stored one.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		
		if (orow == null) {
			this.getDatabase().save(td, con);
		}else{
			this.getDatabase().update(td, con);
		}
		
		return true;
	}
	
	//加载分类
	public String LoadCXSCFL(String tjfxselid){
		// LoadCXSC never returns null, so this does not fail on an unknown id. A stored null FL
		// comes back as "", and an unknown id gives whatever a fresh CxSearchConfig holds.
		CxSearchConfig tjcal = this.LoadCXSC(tjfxselid);
		
		return tjcal.getFl();
	}
	//加载查询对象
	public CxSearchConfig LoadCXSC(String cxselid) {
		// Looks up one row by CXSELID. Only when a row exists are its fields copied in, and a null
		// NMTYPE or FL becomes "". FL is the value LoadCXSCFL returns.
		String tbname = "BK_CX_S_C";
		CxSearchConfig tjcal = new CxSearchConfig();
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "CXSELID", "string", true, true, cxselid));
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setAnd_or(orow.getStringValue("AND_OR"));

			tjcal.setSql(orow.getStringValue("NLSQL"));
			tjcal.setSqltext(orow.getStringValue("SQLTEXT"));
			tjcal.setFormula(orow.getStringValue("FORMULA"));
			tjcal.setSetting_store(orow.getStringValue("SETTING_STORE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE") == null ? "" : orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL") == null ? "" : orow.getStringValue("FL"));

		}
		return tjcal;
	}
	
	//加载查询分类
	public Map Loadcxfl(){
		// Maps CODE to NAME for rows with valid = '1'. HashMap drops the orderid order of the
		// query, and if two rows share a CODE, the later row's NAME wins.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("dic_rs_tjcxfl where valid='1'");
		selectsql.append(" order by orderid asc ");

		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] {});
		Map mp = new HashMap();
		for (DBRow orow : co) {
			mp.put(orow.getStringValue("CODE"),orow.getStringValue("NAME"));
		}
		return mp;		
	}
	public  ArrayList<CxSearchConfig>  LoadCxhmList( String mainCode,String unitcode,String nmtype) {
		// Matches the unit's own rows plus rows with UNITCODE 'SYSTEM', and rows whose NMTYPE
		// equals nmtype or is null. Only the listed columns are copied; NLSQL, FORMULA, AND_OR and
		// SETTING_STORE are not loaded here.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_CX_S_C");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=?  and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");

		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { mainCode,unitcode,nmtype });
		ArrayList<CxSearchConfig> subnodes = new  ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE") == null ? "" : orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL") == null ? "" : orow.getStringValue("FL"));
			// SQLTEXT is copied only in this list method, and a null value becomes "".
			tjcal.setSqltext(orow.getStringValue("SQLTEXT") == null ? "" : orow.getStringValue("SQLTEXT"));
			subnodes.add(tjcal);
		}

		return subnodes;
	}
	//通过分类加载条件配置
	public  ArrayList<CxSearchConfig> LoadCxhmByTjtype(String mainCode,String unitcode,String cxtype,String nmtype) {
		// Unlike the A variant below, only rows with exactly this UNITCODE match, so 'SYSTEM' rows
		// are left out.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_CX_S_C");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? and CXTYPE=? and UNITCODE=? ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");

		// The array follows the placeholder order (maincode, cxtype, unitcode, nmtype), not the
		// order of the method's parameters. Swapping them would bind the wrong values.
		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { mainCode,cxtype,unitcode,nmtype });
		ArrayList<CxSearchConfig> subnodes = new  ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE") == null ? "" : orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL") == null ? "" : orow.getStringValue("FL"));
			
			subnodes.add(tjcal);
		}

		return subnodes;
	}	
	//通过分类加载条件配置
	public  ArrayList<CxSearchConfig> LoadCxhmByTjtypeA(String mainCode,String unitcode,String cxtype,String nmtype) {
		// Same as LoadCxhmByTjtype except that rows with UNITCODE 'SYSTEM' are also returned. They
		// sort with the unit's rows by UNITCODE.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_CX_S_C");
		selectsql.append(" where ");
		selectsql.append(" MAINCODE=? and CXTYPE=? and (UNITCODE=? or UNITCODE='SYSTEM') ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");

		Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[] { mainCode,cxtype,unitcode,nmtype });
		ArrayList<CxSearchConfig> subnodes = new  ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype(orow.getStringValue("NMTYPE") == null ? "" : orow.getStringValue("NMTYPE"));
			tjcal.setFl(orow.getStringValue("FL") == null ? "" : orow.getStringValue("FL"));
			
			subnodes.add(tjcal);
		}

		return subnodes;
	}		


	public boolean SaveHmcResult(Hm_Result tjc) {
		// Same transaction pattern as SaveCXSC, applied to one result row.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			SaveHmcResult(tjc, con);
			con.commit();
			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * HMRESULTID and HMSELID are both built with a true fifth argument. The lookup below therefore
	 * gets both values, while LoadHmcResult and RemoveHmcResult use HMRESULTID alone.
	 */
	public boolean SaveHmcResult(Hm_Result tjc,Connection con) {
		String tbname = "BK_CX_HM_RESULT";

		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMRESULTID", "string", true, true, tjc.getHmresultid()));
		row.add(new DataField(tbname, "HMSELID", "string", true, true, tjc.getHmselid()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, tjc.getMaincode()));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false, tjc.getUnitcode()));
		
		row.add(new DataField(tbname, "HMR_NAME", "string", true, false, tjc.getHmr_name()));
		// The timestamp is passed with type "date" and the result text with type "string". How
		// they are written depends on DataField.
		row.add(new DataField(tbname, "STIME", "date", true, false, tjc.getStime()));

		row.add(new DataField(tbname, "RESULT", "string", true, false, tjc.getResult()));
		row.add(new DataField(tbname, "IDRESULT", "string", true, false, tjc.getIdresult()));

		TableData td = new TableData(tbname);
		td.addRow(row);
		// If no existing row is found, the result is inserted; otherwise it is updated in place
		// within the caller's connection.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		
		if (orow == null) {
			this.getDatabase().save(td, con);
		}else{
			this.getDatabase().update(td, con);
		}
		
		return true;
	}
	
	public Hm_Result LoadHmcResult(String hmresultid) {
		String tbname = "BK_CX_HM_RESULT";
		// When no row matches, the caller gets this bean with null text fields and the
		// construction-time stime.
		Hm_Result tjcal = new Hm_Result();
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMRESULTID", "string", true, true, hmresultid));
		// Only HMRESULTID is supplied here, and STIME is not copied back into the bean.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow != null) {
			tjcal.setHmresultid(orow.getStringValue("HMRESULTID"));
			tjcal.setHmselid(orow.getStringValue("HMSELID"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setHmr_name(orow.getStringValue("HMR_NAME"));
			tjcal.setResult(orow.getStringValue("RESULT"));
			tjcal.setIdresult(orow.getStringValue("IDRESULT"));

		}
		return tjcal;
	}
	public boolean RemoveHmcResult(String hmresultid) {
		// Deletes by HMRESULTID alone, so every row with that id is removed whatever its HMSELID.
		// It returns true even when no row matched.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);

			String deltsql = "delete from BK_CX_HM_RESULT where HMRESULTID=?";
			Object[] cond = new String[] { hmresultid };

			BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(), cond), con);
			con.commit();

			con.setAutoCommit(oldStatu);
			return true;
		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		} finally {
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
