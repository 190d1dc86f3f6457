/*
 * Static helpers over an organisational unit table, named by the JGlobals.sysunmk property, in
 * which each row has an id, a parent id in sid and a name, and most queries keep only type 'UN'
 * and state 1. One group stores and reads per unit, date and report selections in BK_TB_SEL_UN. A
 * second answers scope queries (the unit, its direct children, all descendants by id prefix, or
 * combinations) as lists of {id, name} arrays or as insertion-ordered id-to-name maps. A third
 * walks preset units in TB_SET_UNIT into an indented map. Methods that take a raw Connection close
 * it in a finally block and turn an SQLException into a printed trace plus a null, false or
 * partial result.
 */
package com.galdario.tb.util;

import com.galdario.udgrpm.model.UdgrpmBO;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/********************************************************************************
 * 类功能描述: (机构相关的工具类，方法都为静态方法，不需要去new对象就可以调用)
 */
public class UnitImp {
	
	/**
	 * Scope codes passed as type to getSubUnit and getSubUnitMap, where each picks one *_rp
	 * template, and to getStr for the matching label; the five values 0 to 4 are distinct, so the
	 * switches never overlap.
	 */
	public static final int SUB = 1;//直接下级单位
	public static final int ALLSUB = 2;//所有下级单位
	public static final int MY_SUB = 3;//本级及直接下级单位
	public static final int MY_ALLSUB = 4;//本级及所有下级单位
	
	public static final int MY = 0;//仅本级
	
	/**
	 * Display labels returned by getStr, one per scope code.
	 */
	public static final String SUBSTR = "直接下级单位";
	public static final String ALLSUBSTR = "所有下级单位";
	public static final String MY_SUBSTR = "本级及直接下级单位";
	public static final String MY_ALLSUBSTR = "本级及所有下级单位";
	public static final String MY_STR = "本级";
	
	/**
	 * Maps a scope code to its label; the switch has no default, so any code other than 0 to 4
	 * returns null, for example getStr(7).
	 */
	public static String getStr(int type){
		String str = null;
		switch (type) {
		case UnitImp.MY:str = UnitImp.MY_STR;break;
		case UnitImp.SUB:str = UnitImp.SUBSTR;break;
		case UnitImp.ALLSUB:str = UnitImp.ALLSUBSTR;break;
		case UnitImp.MY_SUB:str = UnitImp.MY_SUBSTR;break;
		case UnitImp.MY_ALLSUB:str = UnitImp.MY_ALLSUBSTR;break;
		}
		return str;
	}
	/*
	 * 保存已选单位
	 */
	public static boolean SaveSelUnits(String AD_UN_CODE,String AD_DATADATE,String AD_RPTID,String selunits){
		
		 // Replaces rather than merges: every saved row for the AD_UN_CODE, AD_DATADATE and
		 // AD_RPTID triple is deleted first, then one row per selected id is inserted, all inside
		 // one transaction.
		 String delsql = "delete from BK_TB_SEL_UN where AD_UN_CODE=? and AD_DATADATE=? and AD_RPTID=?";
		 String insertsql = "insert into BK_TB_SEL_UN (AD_UN_CODE,AD_DATADATE,AD_RPTID,AD_SEL_UN) VALUES (? ,? ,? ,? )";
		 Connection con = null;
		 PreparedStatement delst = null;
		 PreparedStatement insst = null;
		 // Starts as true but is overwritten with the connection's own setting before auto-commit
		 // is switched off; the finally block writes that value back before closing, so the
		 // connection leaves in the mode it arrived in.
		 boolean autoCommit = true;
		 try {
			 con = BaseBO.getInstance().getDatabase().getConnection();
			 autoCommit = con.getAutoCommit();
			 // With auto-commit off the delete and all inserts commit together, so a failure on
			 // any insert lets the rollback below bring back the previous selection instead of
			 // leaving it half replaced.
			 con.setAutoCommit(false);
			 delst = con.prepareStatement(delsql);
			 delst.setString(1, AD_UN_CODE);
			 delst.setString(2, AD_DATADATE);
			 delst.setString(3, AD_RPTID);
			 delst.executeUpdate();
			 // A null or empty selunits skips the inserts, so the call only clears the stored
			 // selection and still returns true.
			 if(selunits!=null && !"".equals(selunits)){
				 // Tokens are neither trimmed nor de-duplicated: "a,b" gives two inserts, "a,,b"
				 // gives three with an empty middle id, and a trailing comma adds nothing because
				 // split drops trailing empty strings.
				 String[] sels = selunits.split(",");
				 insst = con.prepareStatement(insertsql);
				 for( String sel:sels){
					insst.setString(1, AD_UN_CODE);
					insst.setString(2, AD_DATADATE);
					insst.setString(3, AD_RPTID);
					insst.setString(4, sel);
					// The same prepared statement is reused for each id; only parameter 4 differs
					// between executions.
					insst.executeUpdate();
				 }
			 }
			 con.commit();
			 return true;
		 } catch (SQLException e) {
			 e.printStackTrace();
			 // Only SQLException reaches this handler; the failure is printed, the open
			 // transaction is rolled back and false tells the caller nothing was saved.
			 if (con != null) {
				 try {
					 con.rollback();
				 } catch (SQLException ex) {
					 ex.printStackTrace();
				 }
			 }
			 return false;
		 } finally {
			 try {
				 if (delst != null) {
					 delst.close();
				 }
				 if (insst != null) {
					 insst.close();
				 }
				 if (con != null) {
					 con.setAutoCommit(autoCommit);
					 con.close();
				 }
				 con = null;
			 } catch (java.sql.SQLException e) {
				 e.printStackTrace();
			 }
		 }
	}
	/*
	 * 取下级单位数量
	 */
	public static long getUnitSubSize(String unitId){
		// Counts direct children through DsubunitCountsql, matching rows whose sid equals unitId
		// with type 'UN' and state 1; the -1 start value is always replaced by what getSize
		// returns.
		long subsize = -1;
		BaseBO bo = new BaseBO();
		List params = new ArrayList();
		params.add(unitId);
		subsize = bo.getSize(UnitImp.DsubunitCountsql, params.toArray());
		return subsize;
	}
	
	/*
	 * 取已选单位，多级深循环
	 */
	public static void getLoopSelUnits(ArrayList al,String AD_UN_CODE,String AD_DATADATE,String AD_RPTID){
		
		// Depth-first collection into the caller's list: each stored selection of AD_UN_CODE is
		// added and then expanded at once with that id as the new owner under the same date and
		// report, so al ends up in pre-order.
		Collection<DBRow> c = BaseBO.getInstance().output("select AD_SEL_UN from BK_TB_SEL_UN where AD_UN_CODE=? and AD_DATADATE=? and AD_RPTID=?", new String[]{AD_UN_CODE,AD_DATADATE,AD_RPTID});
		
		for(DBRow row:c){
			String id = row.getStringValue("AD_SEL_UN");
			al.add(id);
			getLoopSelUnits(al,id, AD_DATADATE,AD_RPTID);
		}
		// The test looks at the whole shared list, not this call's rows, so the fallback to direct
		// children ordered by id only runs while nothing has been collected anywhere. Example: a
		// top call with an empty al and no stored rows adds child c1 and recurses; inside, al
		// already holds c1, so no further fallback runs at any depth. A caller passing a non-empty
		// al disables the fallback entirely.
		if(al.size()==0){
			Collection<DBRow> cc = BaseBO.getInstance().output("select t.id from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and t.sid=?  order by t.id asc", new String[]{AD_UN_CODE});
			for(DBRow row:cc){
				String id = row.getStringValue("ID");
				al.add(id);
				getLoopSelUnits(al,id, AD_DATADATE,AD_RPTID);
			}
		}
	}
	/*
	 * 取已选单位
	 */
	public static String[] getSelUnits(String AD_UN_CODE,String AD_DATADATE,String AD_RPTID){
		// Single-level counterpart of getLoopSelUnits: returns the ids stored for the triple or,
		// when there are none, the direct children of AD_UN_CODE ordered by id; an empty array
		// means neither query found rows, and null means an SQLException was printed.
		PreparedStatement st = null;
        ResultSet rs = null;
        List<String>list = new ArrayList<String>();
        Connection con = null;
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
			st = con.prepareStatement("select AD_SEL_UN from BK_TB_SEL_UN where AD_UN_CODE=? and AD_DATADATE=? and AD_RPTID=?");
			st.setString(1,AD_UN_CODE);
			st.setString(2,AD_DATADATE);
			st.setString(3,AD_RPTID);
			rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				list.add(id);
			}
			// Falls back only when the stored selection for this exact triple is empty.
			if(list.size()==0){
				st = con.prepareStatement("select t.id from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and t.sid=?  order by t.id asc");
				st.setString(1,AD_UN_CODE);
				rs = st.executeQuery();
				while (rs.next()) {
					String id = rs.getString(1);
					list.add(id);
				}
			}
			String[] us = new String[list.size()];
			list.toArray(us);
			return us;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
	}
	/**
	 * The plain templates embed the property's table name once, when the class is initialised, so
	 * later changes to JGlobals.sysunmk do not reach them; the #UNTB# in each twin is filled per
	 * call with either that property or a caller-supplied table. Every row template selects id,
	 * sid and name in that order, which is why callers read columns 1 and 3.
	 */
	private static String Dsubunitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and t.sid=?  order by t.sysumporder asc";
	private static String Dsubunitsql_rp = "select t.id,t.sid,t.name from #UNTB# t where t.type='UN' and t.state=1 and t.sid=?  order by t.sysumporder asc";
	/**
	 * ALLSUB treats every unit whose id starts with the given id as a descendant and excludes the
	 * unit itself: for id "0101" it matches "010101" and "010102" but not "0101". An empty bound
	 * prefix makes LIKE '%' match every id.
	 */
	private static String Asubunitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and t.id like CONCAT(?,'%') and t.id!=?  order by t.sysumporder asc";
	private static String Asubunitsql_rp = "select t.id,t.sid,t.name from #UNTB# t where t.type='UN' and t.state=1 and t.id like CONCAT(?,'%') and t.id!=?  order by t.sysumporder asc";
	/**
	 * MY_SUB returns the unit and its direct children together, ordered by sysumporder, so the
	 * unit itself is not necessarily the first row.
	 */
	private static String M_Dsubunitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and (t.sid=? or t.id=?)  order by t.sysumporder asc";
	private static String M_Dsubunitsql_rp = "select t.id,t.sid,t.name from #UNTB# t where t.type='UN' and t.state=1 and (t.sid=? or t.id=?)  order by t.sysumporder asc";
	/**
	 * Like the other *_rp templates, M_Asubunitsql_rp carries the #UNTB# token, and only the _rp
	 * variant is used by getSubUnit and getSubUnitMap with a custom table.
	 */
	private static String M_Asubunitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and (t.id like CONCAT(?,'%') or t.id=?)  order by t.sysumporder asc";
	/**
	 * With id "0" getSubUnit and getSubUnitMap bind an empty prefix, so this template returns
	 * every unit with type 'UN' and state 1.
	 */
	private static String M_Asubunitsql_rp = "select t.id,t.sid,t.name from #UNTB# t where t.type='UN' and t.state=1 and (t.id like CONCAT(?,'%') or t.id=?)  order by t.sysumporder asc";
	/**
	 * Public because getUnitSubSize passes it to BaseBO.getSize; its single column is aliased
	 * count.
	 */
	public static String DsubunitCountsql = "select count(*) count from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+"  t where t.type='UN' and t.state=1 and t.sid=? ";
	public static String DsubunitCountsql_rp = "select count(*) count from #UNTB# t where t.type='UN' and t.state=1 and t.sid=? ";
	/**
	 * MY scope: at most the one row whose id matches, still limited to type 'UN' and state 1.
	 */
	private static String M_unitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1 and t.id=? ";
	private static String M_unitsql_rp = "select t.id,t.sid,t.name from #UNTB# t where t.type='UN' and t.state=1 and t.id=? ";
	/**
	 * 根据已选择的机构ID查询子结构ID和名称  
	 * @param unitids已选择的机构ID 
	 * @return List
	 */
	public static List getSelSubUnit(String unitids,String rootunitId,String rptid) {
		// Looks the chosen ids up in two places: the unit table, and TB_ZYHZ rows for this rptid
		// and rootunitId whose uncd is among the ids, aliased to the same ID and NAME columns so
		// both result sets are read alike. One placeholder is generated per id: "a,b,c" gives
		// "?,?,?", and an empty unitids still gives one placeholder bound to the empty string.
		String[] ids = unitids.split(",");
		// 按已选机构数生成占位符
		String[] marks = new String[ids.length];
		Arrays.fill(marks, "?");
		String wt = StringHelper.join(",", marks);
		String M_sel_unitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1  and t.id in ("+wt+") ";
		String M_zyhz_sel_unitsql = "select t.uncd id,t.unitid sid,t.nm name from TB_ZYHZ t where t.RPTID=? and t.UNITID=? and t.uncd in ("+wt+") ";
		// Parameters follow placeholder order in M_zyhz_sel_unitsql: rptid, rootunitId, then the
		// ids, so two ids give an array of length 4.
		Object[] zyhzParams = new Object[ids.length + 2];
		zyhzParams[0] = rptid;
		zyhzParams[1] = rootunitId;
		System.arraycopy(ids, 0, zyhzParams, 2, ids.length);
		DataBaseFactory db = BaseBO.getInstance().getDatabase();
		Collection cls=db.output(M_sel_unitsql, ids);
		Collection zyhzcls=db.output(M_zyhz_sel_unitsql, zyhzParams);
		DBRow dr;
		// Each entry is an Object[] {id, name}. Unit-table rows come first, then TB_ZYHZ rows, and
		// an id found in both appears twice; neither query has ORDER BY, so order within each
		// block is whatever the database returns.
		List list = new ArrayList();
		Iterator it=cls.iterator();
		while(it.hasNext()){
			dr=(DBRow)it.next();
			String id = dr.getStringValue("ID");
			String name = dr.getStringValue("NAME");
			Object [] o = {id,name};
			list.add(o);
		}
		Iterator zyhzit=zyhzcls.iterator();
		while(zyhzit.hasNext()){
			dr=(DBRow)zyhzit.next();
			String id = dr.getStringValue("ID");
			String name = dr.getStringValue("NAME");
			Object [] o = {id,name};
			list.add(o);
		}
		return list;
	}
	/**
	 * 根据已选择的机构ID查询子结构ID和名称  
	 * @param unitids已选择的机构ID 
	 * @return List
	 */
	public static List getSubUnit(String unitids) {
		// Same IN-list lookup as getSelSubUnit without the TB_ZYHZ part, returned as {id, name}
		// arrays in database order; null replaces the list when an SQLException is printed.
		String[] ids = unitids.split(",");
		// 按已选机构数生成占位符
		String[] marks = new String[ids.length];
		Arrays.fill(marks, "?");
		String wt = StringHelper.join(",", marks);
		String M_sel_unitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1  and t.id in ("+wt+") ";
		PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
			st = con.prepareStatement(M_sel_unitsql);
			// JDBC placeholders are 1-based, so id i is bound at position i + 1.
			for (int i = 0; i < ids.length; i++) {
				st.setString(i + 1, ids[i]);
			}
			rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(3);
				Object [] o = {id,name};
				list.add(o);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
	}
	/**
	 * Uses the table named by JGlobals.sysunmk.
	 */
	public static List getSubUnit(String unitid,int type){
		return getSubUnit(unitid, type, null);
	}
    public static List getSubUnit(String unitid,int type,String untb) {
    	// Any blank untb, null included, keeps the default table; otherwise untb is spliced into
    	// the SQL text because JDBC placeholders cannot stand for table names.
    	String tb = JGlobals.getInstance().getProperty("JGlobals.sysunmk");
    	if(StringUtils.isNotBlank(untb)) tb = untb;
        PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	// type must be one of the five scope codes; any other value leaves st null, so
        	// executeQuery throws a NullPointerException that the SQLException handler does not
        	// catch. For ALLSUB and MY_ALLSUB the id "0" is bound as an empty prefix, so ALLSUB
        	// returns every unit with type 'UN' and state 1 except "0", and MY_ALLSUB returns all
        	// of them.
        	switch (type) {
    		case MY: st = con.prepareStatement(M_unitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);break;
    		case SUB: st = con.prepareStatement(Dsubunitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);break;
    		case ALLSUB: st = con.prepareStatement(Asubunitsql_rp.replace("#UNTB#", tb));st.setString(1, (("0".equals(unitid))?"":unitid));st.setString(2, unitid);break;
    		case MY_SUB: st = con.prepareStatement(M_Dsubunitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);st.setString(2, unitid);break;
    		case MY_ALLSUB: st = con.prepareStatement(M_Asubunitsql_rp.replace("#UNTB#", tb));st.setString(1, (("0".equals(unitid))?"":unitid));st.setString(2, unitid);break;
    		}
            rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(3);
				Object [] o = {id,name};
				list.add(o);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    
    /**
     * 资源汇总：获取自由汇总中已绑定的机构作为选取范围
     * @param uncd
     * @param rptid
     * @return units的LinkedHashMap
     */
    public static Map getFreeSummaryUnits(String uncd,String rptid) {
        // Returns the units bound in TB_ZYHZ_UNITS for this uncd and rptid, keyed by id in
        // database order; an empty map means none are bound and null means an SQLException was
        // printed.
        PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        Map units = new LinkedHashMap();
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	String M_sel_unitsql = "select t.id,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1  and t.id in (SELECT ZYHZ_UN FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ?)";
        	st = con.prepareStatement(M_sel_unitsql);
        	st.setString(1, uncd);
			st.setString(2, rptid);
            rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(2);
				units.put(id, name);
			}
			return units;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    /**
     * Builds an id-to-name map of rootunitid and its direct children in one query; with no ORDER
     * BY the root is not guaranteed to come first.
     */
    public static Map getDirectSubUnits(String rootunitid) {
        PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        Map units = new LinkedHashMap();
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	// The id and sid matches are grouped, so both the unit and its children are filtered
        	// by type and state.
        	String M_sel_unitsql = "select t.id,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1  and (t.id = ? or t.sid = ?)";
        	st = con.prepareStatement(M_sel_unitsql);
        	st.setString(1, rootunitid);
			st.setString(2, rootunitid);
            rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(2);
				units.put(id, name);
			}
			return units;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    /**
     * 取报表预置单位
     * @param rpyear
     * @param rptid
     * @param rootunitid
     * @return
     */
    public static Map getSetUnitMap(String rpyear,String rptid,String rootunitid) {
    	// Single-level lookup, the same as passing false for bifdeepdrill.
    	return getSetUnitMap(rpyear, rptid, rootunitid, false);
    }
    /**
     * Without deep drill, returns only the direct children of rootunitid that TB_SET_UNIT presets
     * for this year and report; with it, walks the whole preset tree below rootunitid. Both modes
     * prefix names with getBlank, so each name carries its depth as leading spaces.
     */
    public static Map getSetUnitMap(String rpyear,String rptid,String rootunitid,boolean bifdeepdrill) {
    	int deep = 0;
        if(!bifdeepdrill){
        	PreparedStatement st = null;
        	ResultSet rs = null;
        	List list = new ArrayList();
        	Connection con = null;
        	Map units = new LinkedHashMap();
        	try {
        		con = BaseBO.getInstance().getDatabase().getConnection();
        		// Parameter 1 is the parent for t.SID; 2 to 4 fill the TB_SET_UNIT subquery, where
        		// RPID is the year, TBID the report and UNITID the parent. TYPE is fixed to 'UN',
        		// so ordering is in effect by UORDER, then ID.
        		String M_sel_unitsql = new StringBuilder().append("SELECT t.ID id ,t.NAME text from ").append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ").append(" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ").append(" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
        		st = con.prepareStatement(M_sel_unitsql);
        		st.setString(1, rootunitid);
        		st.setString(2, rpyear);
        		st.setString(3, rptid);
        		st.setString(4, rootunitid);
        		rs = st.executeQuery();
        		while (rs.next()) {
        			String id = rs.getString(1);
        			String name = rs.getString(2);
        			// deep is always 0 here, so every name gets getBlank(1), two leading spaces.
        			units.put(id, new StringBuilder().append(getBlank(deep+1)).append(name).toString());
        		} 
        		return units;
        	} catch (SQLException e) {
        		e.printStackTrace();
        	}finally{
        		try {
        			if (st != null) {
        				st.close();
        			}
        			if (rs != null) {
        				rs.close();
        			}
        			if (con != null) {
        				con.close();
        			}
        			con = null;
        		} catch (java.sql.SQLException e) {
        			e.printStackTrace();
        		}
        	}
        	return null;
        }else{
        	// Deep mode starts the recursion at depth 0, so top-level names get two spaces and
        	// each further level two more.
        	Map units = new LinkedHashMap();
    		getLoopSetUnitMap(rpyear, rptid, rootunitid, units, deep);
        	return units;
        }
    }
    /**
     * Appends the preset children of rootunitid to units and recurses into each child that has
     * presets of its own, so each child lands right after its parent and the map is in pre-order.
     * Each level opens its own connection while the caller's connection and result set are still
     * open, so a walk holds one connection per level of depth. An SQLException ends only that
     * level's loop; entries already added stay and the parent level carries on.
     */
    public static void getLoopSetUnitMap(String rpyear,String rptid,String rootunitid,Map units,int deep) {
    	PreparedStatement st = null;
    	ResultSet rs = null;
    	List list = new ArrayList();
    	Connection con = null;
    	try {
    		con = BaseBO.getInstance().getDatabase().getConnection();
    		// SUBSIZE counts TB_SET_UNIT rows that use this child as UNITID for the same year and
    		// report, so leaves are known without another query. Parameters 1 and 2 feed that
    		// count, 3 the SID match, and 4 to 6 the IN subquery.
    		String M_sel_unitsql = new StringBuilder().append("SELECT t.ID id ,t.NAME text, (SELECT COUNT(*) FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = T.ID) SUBSIZE  from ").append(JGlobals.getInstance().getProperty("JGlobals.sysunmk")).append(" t ").append(" WHERE t.SID=? AND t.state=1 AND t.TYPE='UN' AND T.ID IN (SELECT TBUNITID FROM TB_SET_UNIT WHERE RPID = ? AND TBID = ? AND UNITID = ?) ").append(" ORDER BY t.TYPE ASC,t.UORDER ASC,t.ID ASC").toString();
    		st = con.prepareStatement(M_sel_unitsql);
    		st.setString(1, rpyear);
    		st.setString(2, rptid);
    		st.setString(3, rootunitid);
    		st.setString(4, rpyear);
    		st.setString(5, rptid);
    		st.setString(6, rootunitid);
    		rs = st.executeQuery();
    		while (rs.next()) {
    			String id = rs.getString(1);
    			String name = rs.getString(2);
    			// Putting an id that is already present replaces its name but keeps its first
    			// position, because LinkedHashMap keeps insertion order on re-insert.
    			units.put(id, new StringBuilder().append(getBlank(deep+1)).append(name).toString());
    			long subsize = rs.getLong(3);
    			// Recursion only for children with presets of their own; depth grows by one,
    			// adding two spaces of indent.
    			if(subsize>0) getLoopSetUnitMap(rpyear, rptid, id, units, deep+1);
    		} 
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}finally{
    		try {
    			if (st != null) {
    				st.close();
    			}
    			if (rs != null) {
    				rs.close();
    			}
    			if (con != null) {
    				con.close();
    			}
    			con = null;
    		} catch (java.sql.SQLException e) {
    			e.printStackTrace();
    		}
    	}
    }
    /**
     * Two spaces per level: getBlank(3) is six spaces, and zero or a negative depth gives the
     * empty string.
     */
    public static String getBlank(int deep){
    	String fs = "";
    	for(int i=0;i<deep;i++){
    		fs = new StringBuilder().append(fs).append("  ").toString();
    	}
    	return fs;
    }
    /**
     * Reads sid for the id with no type or state filter; null comes back both when no row matches
     * and when an SQLException was printed.
     */
    public static String getParentID(String unitid){
    	PreparedStatement st = null;
        ResultSet rs = null;
        Connection con = null;
        
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	String M_sel_unitsql = "select t.sid from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where  t.id =? ";
        	st = con.prepareStatement(M_sel_unitsql);
        	st.setString(1, unitid);
			rs = st.executeQuery();
			if(rs.next()) return rs.getString(1);
			else return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    
    /**
     * Returns a List of the distinct parent ids (sid) of the given units, limited to type 'UN' and
     * state 1 and sorted by sid descending; two siblings under one parent produce a single entry.
     * Null means an SQLException was printed.
     */
    public static List getParentUnitMap(String unitids){
    	PreparedStatement st = null;
        ResultSet rs = null;
        Connection con = null;
        List lst = new ArrayList();
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	String[] ids = unitids.split(",");
        	// 按已选机构数生成占位符
        	String[] marks = new String[ids.length];
        	Arrays.fill(marks, "?");
        	String wt = StringHelper.join(",", marks);
        	String M_sel_unitsql = "select distinct t.sid from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' "
        			+ "and t.state=1  and t.id in ("+wt+") order by t.sid desc";
        	st = con.prepareStatement(M_sel_unitsql);
        	for (int i = 0; i < ids.length; i++) {
        		st.setString(i + 1, ids[i]);
        	}
			rs = st.executeQuery();
			while (rs.next()) {
				String sid = rs.getString(1);
				lst.add(sid);
			}
			return lst;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    /**
     * Same IN-list lookup as getSubUnit(String) but as an id-to-name LinkedHashMap in database
     * order; an id repeated in unitids still yields one entry, since the map is keyed by id.
     */
    public static Map getSelUnitMap(String unitids) {
        PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        Map units = new LinkedHashMap();
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	String[] ids = unitids.split(",");
        	// 按已选机构数生成占位符
        	String[] marks = new String[ids.length];
        	Arrays.fill(marks, "?");
        	String wt = StringHelper.join(",", marks);
        	String M_sel_unitsql = "select t.id,t.sid,t.name from "+JGlobals.getInstance().getProperty("JGlobals.sysunmk")+" t where t.type='UN' and t.state=1  and t.id in ("+wt+") ";
        	st = con.prepareStatement(M_sel_unitsql);
        	for (int i = 0; i < ids.length; i++) {
        		st.setString(i + 1, ids[i]);
        	}
            rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(3);
				units.put(id, name);
			}
			return units;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
    
    /**
     * Uses the table named by JGlobals.sysunmk.
     */
    public static Map getSubUnitMap(String unitid,int type) {
    	return getSubUnitMap(unitid, type, null);
    }
    /**
     * Map form of getSubUnit(String, int, String), with the same table choice, scope switch and
     * parameter binding, including the empty prefix for id "0" and the NullPointerException for an
     * unknown type; results are keyed by id in the template's row order, or null when an
     * SQLException was printed.
     */
    public static Map getSubUnitMap(String unitid,int type,String untb) {
    	String tb = JGlobals.getInstance().getProperty("JGlobals.sysunmk");
    	if(StringUtils.isNotBlank(untb)) tb = untb;
        PreparedStatement st = null;
        ResultSet rs = null;
        List list = new ArrayList();
        Connection con = null;
        Map units = new LinkedHashMap();
        try {
        	con = BaseBO.getInstance().getDatabase().getConnection();
        	switch (type) {
        	case MY: st = con.prepareStatement(M_unitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);break;
        	case SUB: st = con.prepareStatement(Dsubunitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);break;
        	case ALLSUB: st = con.prepareStatement(Asubunitsql_rp.replace("#UNTB#", tb));st.setString(1, (("0".equals(unitid))?"":unitid));st.setString(2, unitid);break;
        	case MY_SUB: st = con.prepareStatement(M_Dsubunitsql_rp.replace("#UNTB#", tb));st.setString(1, unitid);st.setString(2, unitid);break;
        	case MY_ALLSUB: st = con.prepareStatement(M_Asubunitsql_rp.replace("#UNTB#", tb));st.setString(1, (("0".equals(unitid))?"":unitid));st.setString(2, unitid);break;
        	}
        	rs = st.executeQuery();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(3);
				units.put(id, name);
			}
			return units;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
            try {
                if (st != null) {
                    st.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (con != null) {
                	con.close();
                }
                con = null;
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
			
		}
		return null;
    }
	
}
