/*
 * Stores, loads and deletes query configurations in BK_LDBZ_CX_S_C and match results in
 * BK_LDBZ_CX_HM_RESULT, and reads the filter category dictionary dic_rs_tjcxfl. Each write has a
 * pair of methods. A public wrapper gets a connection from getDatabase, turns off auto-commit,
 * calls the overload that takes a connection (or runs a delete), then commits and restores the old
 * auto-commit flag. The overload only builds a DBRow and chooses between save and update. Reads go
 * through BaseBO.getInstance() without any caller connection and copy row columns into
 * CxSearchConfig or Hm_Result beans, turning some null columns into empty strings.
 */
package com.lantaria.ldbz.dao;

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

public class LdbzDao {

	/**
	 * Builds a new factory with admin authorization on every call; if UnauthorizedException is
	 * thrown, the trace is printed and null is returned, so a caller chaining getConnection()
	 * would then throw NullPointerException.
	 */
	public DataBaseFactory getDatabase(){
        DataBaseFactory db = null;
        try{
            db = DataBaseFactory.getInstance(DBAuthorizationFactory
                    .getInstance().createAdminAuthorization());
        }
        catch(UnauthorizedException e){
            e.printStackTrace();
        }
        return db;
    }
	
	/**
	 * Deletes every configuration row with the given CXSELID in its own transaction and returns
	 * true after commit; on any exception it rolls back, and the finally block closes the
	 * connection in both cases.
	 */
	public boolean RemoveCXSCT(String cxselid){
		 Connection con = null;
	        boolean oldStatu = true;
            try{
                con = this.getDatabase().getConnection();
                // The previous auto-commit flag is kept so it can be put back after commit or
                // rollback, before the connection is closed.
                oldStatu = con.getAutoCommit();
                con.setAutoCommit(false);
                
                String deltsql="delete from BK_LDBZ_CX_S_C where CXSELID=?";
                Object[] cond = new String[] { cxselid };
                // The delete is given con, so it runs inside the transaction opened above even
                // though the factory comes from BaseBO rather than getDatabase.
                BaseBO.getInstance().getDatabase().executeQuery(new Query(deltsql.toString(), cond),con);
                con.commit();
                con.setAutoCommit(oldStatu);
                return true;
            }
            catch(Exception e){
                try{
                    con.rollback();
                    con.setAutoCommit(oldStatu);
                }
                catch(SQLException se){
                    se.printStackTrace();
                    return false;
                }
            }
            finally{
                try{
                    if(con != null)
                        con.close();
                    con = null;
                }
                catch(SQLException e){
                    e.printStackTrace();
                }
            }
        // Reached only after a successful rollback, so every failure path of this method yields
        // false.
        return false;
	}
	

	/**
	 * 保存查询配置
	 * 
	 * @param tjc
	 * @param unitcode
	 * @return
	 */
	public boolean SaveCXSC(CxSearchConfig tjc, String unitcode) {
		// Wraps the three-argument overload in one transaction: commit and true on success; on any
		// exception, including one thrown by the overload, roll back and fall through to false.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			// The separate unitcode argument is what gets written to UNITCODE; the overload does
			// not read a unit code from tjc.
			this.SaveCXSC(tjc, unitcode, con);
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
	 * 保存
	 * 
	 * @param tjc
	 * @param unitcode
	 * @param con
	 * @return
	 */
	public boolean SaveCXSC(CxSearchConfig tjc, String unitcode, Connection con) {
		// Builds one row for BK_LDBZ_CX_S_C from the bean; CXSELID is the only field created with
		// the fifth constructor argument true, and this row is what getByIdentify is given to look
		// for an existing record.
		String tbname = "BK_LDBZ_CX_S_C";
		DBRow row = new DBRow();

		row.add(new DataField(tbname, "CXSELID", "string", true, true, tjc
				.getCxselid()));
		row.add(new DataField(tbname, "CXNAME", "string", true, false, tjc
				.getCxname()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, tjc
				.getMaincode()));
		row.add(new DataField(tbname, "NMTYPE", "string", true, false, tjc
				.getNmtype()));
		row.add(new DataField(tbname, "FL", "string", true, false, tjc.getFl()));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false,
				unitcode));
		row.add(new DataField(tbname, "CXTYPE", "string", true, false, tjc
				.getCxtype()));
		row.add(new DataField(tbname, "AND_OR", "string", true, false, tjc
				.getAnd_or()));
		// The bean's getSql value is stored in the column NLSQL, and LoadCXSC reads it back from
		// that same column.
		row.add(new DataField(tbname, "NLSQL", "string", true, false, tjc
				.getSql()));
		row.add(new DataField(tbname, "SQLTEXT", "string", true, false, tjc
				.getSqltext()));
		row.add(new DataField(tbname, "FORMULA", "string", true, false, tjc
				.getFormula()));
		row.add(new DataField(tbname, "SETTING_STORE", "string", true, false,
				tjc.getSetting_store()));

		TableData td = new TableData(tbname);
		td.addRow(row);
		// The existence check is not given con. A null result means the row is inserted; otherwise
		// the whole row is updated. The method returns true whenever save or update returns
		// without throwing.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null)
			this.getDatabase().save(td, con);
		else
			this.getDatabase().update(td, con);
		return true;
	}

	/**
	 * Returns only the FL column. Because LoadCXSC never returns null, an unknown id gives
	 * whatever FL a new CxSearchConfig holds, while a stored null FL gives an empty string.
	 */
	public String LoadCXSCFL(String tjfxselid) {
		CxSearchConfig tjcal = LoadCXSC(tjfxselid);
		return tjcal.getFl();
	}

	/**
	 * 根据ID加载查询配置
	 * 
	 * @param cxselid
	 * @return
	 */
	public CxSearchConfig LoadCXSC(String cxselid) {
		// Looks the record up by CXSELID alone; when no row matches, the freshly constructed bean
		// is returned unfilled rather than null.
		String tbname = "BK_LDBZ_CX_S_C";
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
			// Only NMTYPE and FL are turned from null into empty strings here; the other fields
			// keep whatever getStringValue returns.
			tjcal.setNmtype((orow.getStringValue("NMTYPE") == null ? ""
					: orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL") == null ? "" : orow
					.getStringValue("FL")));
		}
		return tjcal;
	}

	/**
	 * 加载所有查询筛选参数类型
	 * 
	 * @return
	 */
	public Map Loadcxfl() {
		// Maps each valid dictionary CODE to its NAME. The HashMap does not keep the orderid sort,
		// and if two rows share a CODE, the later row in the result replaces the earlier one.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("dic_rs_tjcxfl where valid='1'");
		selectsql.append(" order by orderid asc ");
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[0]);
		Map mp = new HashMap();
		for (DBRow orow : co) {
			mp.put(orow.getStringValue("CODE"), orow.getStringValue("NAME"));
		}
		return mp;
	}

	/**
	 * 根据主表、机构和类型加载可使用的查询配置
	 * 
	 * @return
	 */
	public ArrayList<CxSearchConfig> LoadCxhmList(String mainCode, String unitcode,
			String nmtype) {
		// Returns configurations for mainCode that the unit may use: its own rows plus rows with
		// UNITCODE 'SYSTEM', whose NMTYPE either equals nmtype or is null. For example, unitcode
		// 'U1' with nmtype 'A' matches UNITCODE 'U1' or 'SYSTEM' with NMTYPE 'A' or null, but not
		// UNITCODE 'U2'.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_S_C");
		selectsql.append(" where ");
		selectsql
				.append(" MAINCODE=?  and (UNITCODE=? or UNITCODE='SYSTEM')  ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");
		// The parameter array follows the order of the three placeholders: MAINCODE, UNITCODE,
		// NMTYPE.
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[] { mainCode, unitcode,
						nmtype });
		ArrayList<CxSearchConfig> subnodes = new ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal
					.setNmtype((orow.getStringValue("NMTYPE") == null ? ""
							: orow.getStringValue("NMTYPE")));
			tjcal.setFl((orow.getStringValue("FL") == null ? "" : orow
					.getStringValue("FL")));
			// Unlike the two by-type loaders, this list also fills SQLTEXT, turning null into an
			// empty string.
			tjcal.setSqltext((orow.getStringValue("SQLTEXT") == null ? ""
					: orow.getStringValue("SQLTEXT")));
			subnodes.add(tjcal);
		}
		return subnodes;
	}

	/**
	 * 根据查询类别加载
	 * 
	 * @return
	 */
	public ArrayList<CxSearchConfig> LoadCxhmByTjtype(String mainCode,
			String unitcode, String cxtype, String nmtype) {
		// Same filter as LoadCxhmList plus CXTYPE, but only rows of the exact unit; rows with
		// UNITCODE 'SYSTEM' are left out.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_S_C");
		selectsql.append(" where ");
		selectsql
				.append(" MAINCODE=? and CXTYPE=? and UNITCODE=? ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		// UNITCODE and CXTYPE are both fixed by the filter, so rows come out ordered by cxname
		// alone.
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");
		// Values are ordered mainCode, cxtype, unitcode, nmtype to match the placeholders
		// MAINCODE, CXTYPE, UNITCODE, NMTYPE; swapping them would filter on the wrong columns
		// without any error.
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[] { mainCode, cxtype,
						unitcode, nmtype });
		ArrayList<CxSearchConfig> subnodes = new ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal.setNmtype((orow.getStringValue("NMTYPE") == null ? "" : orow.getStringValue("NMTYPE")));
			tjcal
					.setFl((orow.getStringValue("FL") == null ? ""
							: orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		return subnodes;
	}
	/**
	 * 根据查询类别加载（含系统配置）
	 * 
	 * @return
	 */
	public ArrayList<CxSearchConfig> LoadCxhmByTjtypeA(String mainCode,
			String unitcode, String cxtype, String nmtype) {
		// Differs from LoadCxhmByTjtype only in also accepting UNITCODE 'SYSTEM'. With unitcode
		// 'U1' and cxtype 'T', rows of 'U1' and of 'SYSTEM' with CXTYPE 'T' are returned, sorted
		// by UNITCODE first and then by cxname.
		StringBuffer selectsql = new StringBuffer();
		selectsql.append("select * from ");
		selectsql.append("BK_LDBZ_CX_S_C");
		selectsql.append(" where ");
		selectsql
				.append(" MAINCODE=? and CXTYPE=? and (UNITCODE=? or UNITCODE='SYSTEM') ");
		selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
		selectsql.append(" order by UNITCODE asc,cxname asc,CXTYPE asc ");
		Collection<DBRow> co = BaseBO.getInstance().output(
				selectsql.toString(), new String[] { mainCode, cxtype,
						unitcode, nmtype });
		ArrayList<CxSearchConfig> subnodes = new ArrayList<CxSearchConfig>();
		for (DBRow orow : co) {
			CxSearchConfig tjcal = new CxSearchConfig();
			tjcal.setCxselid(orow.getStringValue("CXSELID"));
			tjcal.setCxtype(orow.getStringValue("CXTYPE"));
			tjcal.setCxname(orow.getStringValue("CXNAME"));
			tjcal.setMaincode(orow.getStringValue("MAINCODE"));
			tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
			tjcal
					.setNmtype((orow.getStringValue("NMTYPE") == null ? ""
							: orow.getStringValue("NMTYPE")));
			tjcal
					.setFl((orow.getStringValue("FL") == null ? ""
							: orow.getStringValue("FL")));
			subnodes.add(tjcal);
		}
		return subnodes;
	}

	/**
	 * 保存
	 * 
	 * @param tjc
	 * @return
	 */
	public boolean SaveHmcResult(Hm_Result tjc) {
		// Same transaction pattern as the two-argument SaveCXSC: true after commit, false once any
		// exception has led to a rollback attempt, with the connection closed in the finally
		// block.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			this.SaveHmcResult(tjc, con);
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
	 * 保存
	 * 
	 * @param tjc
	 * @param con
	 * @return
	 */
	public boolean SaveHmcResult(Hm_Result tjc, Connection con) {
		// HMRESULTID and HMSELID are both created with the fifth argument true, while
		// LoadHmcResult builds its lookup row from HMRESULTID alone.
		String tbname = "BK_LDBZ_CX_HM_RESULT";
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMRESULTID", "string", true, true, tjc
				.getHmresultid()));
		row.add(new DataField(tbname, "HMSELID", "string", true, true, tjc
				.getHmselid()));
		row.add(new DataField(tbname, "MAINCODE", "string", true, false, tjc
				.getMaincode()));
		row.add(new DataField(tbname, "UNITCODE", "string", true, false, tjc
				.getUnitcode()));
		row.add(new DataField(tbname, "HMR_NAME", "string", true, false, tjc
				.getHmr_name()));
		row.add(new DataField(tbname, "STIME", "string", true, false, tjc
				.getStime()));
		row.add(new DataField(tbname, "RESULT", "date", true, false, tjc
				.getResult()));
		row.add(new DataField(tbname, "IDRESULT", "string", true, false, tjc
				.getIdresult()));
		TableData td = new TableData(tbname);
		td.addRow(row);
		// Inserts when getByIdentify finds no row for this DBRow and updates otherwise; true is
		// returned whenever neither call throws.
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		if (orow == null)
			this.getDatabase().save(td, con);
		else
			this.getDatabase().update(td, con);
		return true;
	}

	/**
	 * 根据ID加载
	 * 
	 * @param hmresultid
	 * @return
	 */
	public Hm_Result LoadHmcResult(String hmresultid) {
		// Returns an empty Hm_Result rather than null when no row has this HMRESULTID. Unlike the
		// configuration loaders, no null column is replaced by an empty string here.
		String tbname = "BK_LDBZ_CX_HM_RESULT";
		Hm_Result tjcal = new Hm_Result();
		DBRow row = new DBRow();
		row.add(new DataField(tbname, "HMRESULTID", "string", true, true,
				hmresultid));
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

	/**
	 * 删除结果表
	 * @param hmresultid
	 * @return
	 */
	public boolean RemoveHmcResult(String hmresultid) {
		// Deletes by HMRESULTID alone in its own transaction; success returns true, any exception
		// leads to a rollback and false, and the connection is closed either way.
		Connection con = null;
		boolean oldStatu = true;
		try {
			con = this.getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);

			String deltsql = "delete from BK_LDBZ_CX_HM_RESULT where HMRESULTID=?";
			Object[] cond = new String[] { hmresultid };
			// Passing con makes the delete part of the transaction that the commit below ends.
			BaseBO.getInstance().getDatabase().executeQuery(
					new Query(deltsql.toString(), cond), con);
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
	 * Runs a fixed query with no bind parameters, hence the empty String array, and returns
	 * oldStatu, which is initialised to true.
	 */
	public boolean getAdmin(String cxselid) {
		boolean oldStatu = true;
		String sql = "select b.* from rs_a01 b " +
				"where (b.nid ='02000080'" +
				"or b.nid= '0200008007')";
		BaseBO.getInstance().output(sql.toString(), new String[0]);
		return oldStatu;
	}
}
