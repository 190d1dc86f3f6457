/*
 * Stores and reads saved query configurations keyed by HMSELID. Each one has a header row in
 * BK_CX_HM_CONFIG and ordered child rows in BK_CX_HM_COLS and BK_CX_HM_ORDERS. Write methods open
 * an admin-authorized connection, turn auto-commit off, run every statement on that connection,
 * then commit or roll back, restore the earlier auto-commit flag and close it. The Save helpers
 * and the two-argument RemoveT run on a connection the caller passes in, so SaveHmC can group them
 * into one transaction. Read methods query through BaseBO without a connection and copy each DBRow
 * into bean setters; Loadhmcfl turns a dictionary table into a code-to-name map.
 */
package com.galdario.cxhm.model;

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
import java.util.Map;

public class HmDAO {
    public HmDAO() {
        super();
    }

    /**
     * Builds a factory with an admin authorization on every call; if authorization is refused it
     * prints the trace and returns null instead of throwing.
     */
    public DataBaseFactory getDatabase() {
        try {
            return DataBaseFactory.getInstance(  DBAuthorizationFactory.getInstance().createAdminAuthorization());
        } catch (UnauthorizedException e) {
            e.printStackTrace();
            return null;
        }
    }
    

    /**
     * Deletes all rows for one HMSELID from the orders, cols, result and config tables in one
     * transaction. Returns true only after the commit, and false after any failure, whether or not
     * the rollback worked.
     */
    public   boolean RemoveT(String hmselid) {
        Connection con = null;
        boolean oldStatu = true;

        try {
            con = getDatabase().getConnection();
            // Keeps the earlier setting so the connection goes back with the auto-commit state it
            // came with.
            oldStatu = con.getAutoCommit();
            con.setAutoCommit(false);

            // Child tables come first and the config header last.
            String deltOrderssSql = "delete from BK_CX_HM_ORDERS where HMSELID=?";
            String deltColsSql = "delete from BK_CX_HM_COLS where HMSELID=?";
            String deltResultsSql = "delete from BK_CX_HM_RESULT where HMSELID=?";
            String deltConfigSql = "delete from BK_CX_HM_CONFIG where HMSELID=?";

            // One parameter array serves all four statements because each binds only the HMSELID.
            Object[] obs = new String[]{hmselid };
            
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltOrderssSql.toString(), obs), con);
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltColsSql.toString(), obs), con);
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltResultsSql.toString(), obs), con);
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltConfigSql.toString(), obs), con);
            con.commit();
            con.setAutoCommit(oldStatu);
            return true;

        } catch (Exception e) {
            // Undoing the partial deletes means either all four tables lose this id's rows or none
            // do.
            try {
                con.rollback();
                con.setAutoCommit(oldStatu);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                con = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return false;

    }
    /**
     * Clears only the orders and cols rows for the id, leaving config and result rows. Runs on the
     * caller's connection and neither commits nor rolls back, so the caller's transaction decides.
     * Any exception becomes a false return.
     */
    public   boolean RemoveT(String hmselid,Connection con) {
        try {
            String deltOrderssSql = "delete from BK_CX_HM_ORDERS where HMSELID=?";
            String deltColsSql = "delete from BK_CX_HM_COLS where HMSELID=?";
            Object[] obs = new String[]{hmselid };
            
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltOrderssSql.toString(), obs), con);
            BaseBO.getInstance().getDatabase().executeQuery(new Query(deltColsSql.toString(), obs), con);
            return true;
        } catch (Exception e) {
           
        } 
        return false;
    }
   
    /**
     * Replaces a whole configuration on one connection with a single commit. It clears the old
     * child rows, upserts the header, then inserts each column row and each order row. On failure
     * everything is rolled back and false is returned.
     */
    public   boolean SaveHmC(HmConfig tjc, ArrayList<HmCol> subcols,ArrayList<HmOrder> suborders,String unitcode) {
        Connection con = null;
        boolean oldStatu = true;

        try {
            con = getDatabase().getConnection();
            oldStatu = con.getAutoCommit();
            con.setAutoCommit(false);
            // SaveHmCol and SaveHmOrder only insert and never update, so the existing child rows
            // for this id must be removed first.
            RemoveT(tjc.getHmselid(),con);
            // The header is not deleted here; SaveHmConfig chooses between insert and update
            // itself.
            SaveHmConfig(tjc,unitcode,con);
            // An empty list skips its loop. A null list throws inside the try, which rolls the
            // whole save back.
            for(HmCol sub:subcols){
                SaveHmCol(sub,unitcode,con);
            }
            for(HmOrder sub:suborders){
                SaveHmOrder(sub,unitcode,con);
            }
        
            
            con.commit();
            con.setAutoCommit(oldStatu);
            return true;

        } catch (Exception e) {
            try {
                con.rollback();
                con.setAutoCommit(oldStatu);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                con = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return false;

    }
    /**
     * Sets FL on one config row in its own transaction. Returns true whenever the statement runs,
     * whether or not a row matched.
     */
    public   boolean MoveHmcNode(String hmselid,String FL) {
        Connection con = null;
        boolean oldStatu = true;

        try {
            con = getDatabase().getConnection();
            oldStatu = con.getAutoCommit();
            con.setAutoCommit(false);
            String movesql = "update BK_CX_HM_CONFIG set FL=? where HMSELID=?";
            // The array order matches the placeholders: FL for SET first, then the id for WHERE.
            Object[] obs = new String[]{ FL, hmselid };
        
            
            BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(), obs), con);
            con.commit();
            con.setAutoCommit(oldStatu);
            return true;

        } catch (Exception e) {
            try {
                con.rollback();
                con.setAutoCommit(oldStatu);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                con = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return false;

    }
    /**
     * Upserts one header row. HMSELID is the only field with the fifth DataField flag set, the
     * same flag LoadHmConfig uses for its key-only lookup row. The row is looked up by that key,
     * then passed to save if absent or update if present.
     */
    public boolean SaveHmConfig(HmConfig tjc,String unitcode,Connection con){
         String tbname = "BK_CX_HM_CONFIG";
        DBRow row = new DBRow();
        row.add(new DataField(tbname, "HMSELID",  "string",true,true, tjc.getHmselid()));
        row.add(new DataField(tbname, "CXNAME","string",true,false,tjc.getCxname()));
        row.add(new DataField(tbname, "MAINCODE","string",true,false,tjc.getMaincode()));
        // UNITCODE is taken from the bean; the unitcode argument is not read in this method.
        row.add(new DataField(tbname, "UNITCODE","string",true,false,tjc.getUnitcode()));
        row.add(new DataField(tbname, "NMTYPE","string",true,false,tjc.getNmtype()));
         row.add(new DataField(tbname, "TIMEFORMAT","string",true,false,tjc.getTimeformat()));
        row.add(new DataField(tbname, "FL","string",true,false,tjc.getFl()));
        TableData td = new TableData(tbname);
        td.addRow(row);
        DBRow orow=BaseBO.getInstance().getByIdentify(tbname, row);
        if(orow==null)
            getDatabase().save(td,con);
        else
            getDatabase().update(td,con);
        return true;
    }
    /**
     * Always inserts one row with HMSELID, FCODE and CODE flagged as key fields. Existing rows for
     * the id must already be cleared, as SaveHmC does through RemoveT.
     */
    public boolean SaveHmCol(HmCol tjc,String unitcode,Connection con){
          String tbname = "BK_CX_HM_COLS";
         DBRow row = new DBRow();
                   row.add(new DataField(tbname, "HMSELID",  "string",true,true, tjc.getHmselid()));
                   row.add(new DataField(tbname, "FCODE","string",true,true,tjc.getFcode()));
                    row.add(new DataField(tbname, "CODE","string",true,true,tjc.getCode()));
                   row.add(new DataField(tbname, "SORDER","string",true,false,tjc.getSorder()));
                   TableData td = new TableData(tbname);
                   td.addRow(row);
                  
                   getDatabase().save(td,con);
       
        return true;
    }
    /**
     * Follows the same insert-only pattern as SaveHmCol, with an extra DA column.
     */
    public boolean SaveHmOrder(HmOrder tjc,String unitcode,Connection con){
         String tbname = "BK_CX_HM_ORDERS";
        DBRow row = new DBRow();
                  row.add(new DataField(tbname, "HMSELID",  "string",true,true, tjc.getHmselid()));
                  row.add(new DataField(tbname, "FCODE","string",true,true,tjc.getFcode()));
                  row.add(new DataField(tbname, "CODE","string",true,true,tjc.getCode()));
                  row.add(new DataField(tbname, "DA","string",true,false,tjc.getDa()));
                  row.add(new DataField(tbname, "SORDER","string",true,false,tjc.getSorder()));
                  TableData td = new TableData(tbname);
                  td.addRow(row);
                  
                  getDatabase().save(td,con);
        return true;
    }
    /**
     * Loads the order rows for one id as beans, in ascending SORDER order as returned by the
     * query.
     */
    public ArrayList<HmOrder> LoadHmOrder(String hmselid) {
        StringBuffer selectsql = new StringBuffer();
        selectsql.append("select * from ");
        selectsql.append("BK_CX_HM_ORDERS");
        selectsql.append(" where ");
        selectsql.append(" HMSELID=? ");
        selectsql.append( " order by SORDER asc ");
    
        Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{hmselid});
        ArrayList<HmOrder> subnodes = new ArrayList<HmOrder>();
        for (DBRow orow : co) {
            HmOrder tjcal = new HmOrder();
            tjcal.setHmselid(orow.getStringValue("HMSELID"));
            tjcal.setFcode(orow.getStringValue("FCODE"));
            tjcal.setCode(orow.getStringValue("CODE"));
            tjcal.setDa(orow.getStringValue("DA"));
            // A null or non-numeric SORDER makes parseInt throw NumberFormatException. Nothing
            // catches it, so the whole load fails.
            tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
            subnodes.add(tjcal);
    
        }
        return subnodes;
    }
    /**
     * Builds a full configuration: the header from LoadHmConfig, then its order and column lists
     * attached. LoadHmConfig never returns null, so hc is safe to call setters on even for an
     * unknown id.
     */
    public HmConfig LoadHmC(String hmselid){
        HmConfig hc=LoadHmConfig(hmselid);
        ArrayList<HmOrder> subOrders=LoadHmOrder(hmselid);
        ArrayList<HmCol> subCols=LoadHmCol(hmselid);
        hc.setSubOrders(subOrders);
        hc.setSubCols(subCols);
        return hc;
        
    }
    /**
     * For a stored row a null FL comes back as "". For an unknown id the bean is untouched, so the
     * result is HmConfig's default FL.
     */
    public String LoadHmConfigFL(String hmselid){
        HmConfig tjcal=LoadHmConfig(hmselid);
       return tjcal.getFl();
        
    }
    /**
     * Looks up a row by its HMSELID key. The new bean is filled only when a row is found;
     * otherwise it is returned unfilled.
     */
    public HmConfig LoadHmConfig(String hmselid) {
        String tbname = "BK_CX_HM_CONFIG";
       
        HmConfig tjcal = new HmConfig();  
        DBRow row = new DBRow();
        row.add(new DataField(tbname, "HMSELID", "string", true, true, hmselid));
     
        DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
        if (orow != null) {
    
            tjcal.setHmselid(orow.getStringValue("HMSELID"));
            tjcal.setCxname(orow.getStringValue("CXNAME"));
            tjcal.setMaincode(orow.getStringValue("MAINCODE"));
            tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
           
           
           
            // Null defaults: NMTYPE and FL become "", and TIMEFORMAT becomes yyyy-MM-dd.
            tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
            tjcal.setTimeformat((orow.getStringValue("TIMEFORMAT")==null?"yyyy-MM-dd":orow.getStringValue("TIMEFORMAT")));
            tjcal.setFl((orow.getStringValue("FL") ==null?"":orow.getStringValue("FL")));
        }
        return tjcal;
    }
    /**
     * Follows the same pattern as LoadHmOrder without the DA column, including the parseInt
     * failure on a bad SORDER.
     */
    public ArrayList<HmCol> LoadHmCol(String hmselid) {
        StringBuffer selectsql = new StringBuffer();
        selectsql.append("select * from ");
        selectsql.append("BK_CX_HM_COLS");
        selectsql.append(" where ");
        selectsql.append(" HMSELID=? ");
        selectsql.append( " order by SORDER asc ");
    
        Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{hmselid});
        ArrayList<HmCol> subnodes = new ArrayList<HmCol>();
        for (DBRow orow : co) {
            HmCol tjcal = new HmCol();
            tjcal.setHmselid(orow.getStringValue("HMSELID"));
            tjcal.setFcode(orow.getStringValue("FCODE"));
            tjcal.setCode(orow.getStringValue("CODE"));
         
            tjcal.setSorder(Integer.parseInt(orow.getStringValue("SORDER")));
            subnodes.add(tjcal);
    
        }
        return subnodes;
    }
    /**
     * Uses the same transaction pattern as MoveHmcNode, but updates BK_CX_S_C and binds the
     * hmselid argument to the CXSELID column.
     */
    public  boolean MoveNode(String hmselid,String FL) {
        Connection con = null;
        boolean oldStatu = true;

        try {
            con = getDatabase().getConnection();
            oldStatu = con.getAutoCommit();
            con.setAutoCommit(false);
            String movesql = "update BK_CX_S_C set FL=? where CXSELID=?";
            Object[] obs = new String[]{ FL, hmselid };
        
            
            BaseBO.getInstance().getDatabase().executeQuery(new Query(movesql.toString(), obs), con);
            con.commit();
            con.setAutoCommit(oldStatu);
            return true;

        } catch (Exception e) {
            try {
                con.rollback();
                con.setAutoCommit(oldStatu);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                con = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    
    }
    /**
     * Lists the config headers for a main code that a unit can see, sorted by UNITCODE and then
     * CXNAME. Example: for unitcode U1 and nmtype A, rows match when UNITCODE is U1 or SYSTEM and
     * NMTYPE is A or null. If nmtype is null, NMTYPE=? matches nothing in SQL, so only null-NMTYPE
     * rows return.
     */
    public ArrayList<HmConfig> LoadHmcList(String mainCode, String unitcode,String nmtype) {
        StringBuffer selectsql = new StringBuffer();
        selectsql.append("select * from ");
        selectsql.append("BK_CX_HM_CONFIG");
        selectsql.append(" where ");
        selectsql.append(" MAINCODE=? ");
        selectsql.append(" and (UNITCODE=? or UNITCODE='SYSTEM') ");
        selectsql.append(" and (NMTYPE=? or NMTYPE is null) ");
        selectsql.append(" order by UNITCODE asc,CXNAME asc ");
    
        Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{mainCode, unitcode,nmtype});
        ArrayList<HmConfig> subnodes = new ArrayList<HmConfig>();
        for (DBRow orow : co) {
            HmConfig tjcal = new HmConfig();
            tjcal.setHmselid(orow.getStringValue("HMSELID"));
            tjcal.setCxname(orow.getStringValue("CXNAME"));
            tjcal.setMaincode(orow.getStringValue("MAINCODE"));
            tjcal.setUnitcode(orow.getStringValue("UNITCODE"));
            // TIMEFORMAT and the child lists are not loaded here; use LoadHmC for a full
            // configuration.
            tjcal.setNmtype((orow.getStringValue("NMTYPE")==null?"":orow.getStringValue("NMTYPE")));
            tjcal.setFl((orow.getStringValue("FL") ==null?"":orow.getStringValue("FL")));
            subnodes.add(tjcal);
    
        }
        return subnodes;
    }
    
    /**
     * Reads the valid rows of dic_rs_hmcfl, ordered by orderid, into a raw map from CODE to NAME.
     * If two rows share a CODE, the one read later overwrites the earlier NAME.
     */
    public Map Loadhmcfl() {
        StringBuffer selectsql = new StringBuffer();
        selectsql.append("select * from ");
        selectsql.append("dic_rs_hmcfl where valid='1'");
        selectsql.append(" order by orderid asc ");
                
        // The parameter array is empty because this SQL has no placeholders.
        Collection<DBRow> co = BaseBO.getInstance().output(selectsql.toString(), new String[]{});
        Map mp=new HashMap();
        
        for (DBRow orow : co) {
            mp.put(orow.getStringValue("CODE"), orow.getStringValue("NAME"));
        }
        return mp;
    }
   
}
