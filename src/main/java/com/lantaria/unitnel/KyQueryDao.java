/*
 * Counts personnel rows in RS_A01 by four category codes held in a0170, for units in rs_unmk, and
 * exposes the counts as four extra query fields. GetAllQueryItemTargetMentPermission appends four
 * field descriptors to the parent's list, and the counting methods return maps keyed by element 2
 * of the same LYLB arrays, so both sides share the column names. getNSJgCountPerson and
 * getXJDWTotal either bind one parent code five times, or split a code list with splitUnitCodes,
 * widen each "(?)" with expandInClause and bind the list with bindInClause. Each counting method
 * opens its own connection and closes it in its finally block.
 */
package com.lantaria.unitnel;

import com.galdario.target.model.QueryDAO;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 干部管理数据查询对象封装
 */
public class KyQueryDao extends QueryDAO{
	
	/**
	 * Takes nine parameters: for each of the four subqueries, a unit pattern then a category
	 * pattern, then the outer unit pattern. It yields one row per unit whose id matches the last
	 * pattern.
	 */
	private static final String LYLB_SQL = 
		" select  (select count(1) from RS_A01 rs where  rs.nid like ? and rs.a0170 like ? and rs.nid = unmk.id) as KSLYRY,  " +
		"(select count(1) from RS_A01 rs where  rs.nid like ? and rs.a0170 like ? and rs.nid = unmk.id )as XDS,  " +
		"(select count(1) from RS_A01 rs where  rs.nid like ? and rs.a0170 like ? and rs.nid = unmk.id )as GKXD,  " +
		"(select count(1) from RS_A01 rs where  rs.nid like ? and rs.a0170 like ? and rs.nid = unmk.id )as GKLX  " +
		"from rs_unmk unmk where unmk.id like ? " ;
	
	/**
	 * Keeps the parent's descriptors and adds the four count columns after them, with order ids 8
	 * to 11.
	 */
	public List GetAllQueryItemTargetMentPermission(String orgcode,
			HttpServletRequest req) throws TargetException {
		List list = super.GetAllQueryItemTargetMentPermission(orgcode,req);
		list.add(getUnitAddFields(LYLB_KSLYRY, Long.valueOf(8L)));
		list.add(getUnitAddFields(LYLB_XDS, Long.valueOf(9L)));
		list.add(getUnitAddFields(LYLB_GKXD, Long.valueOf(10L)));
		list.add(getUnitAddFields(LYLB_GKLX, Long.valueOf(11L)));
		return list;
	}
	
	/**
	 * Element 2 of the array becomes the field code and element 1 the name and description; the
	 * table code is always RS_UNMK and the default value is "0".
	 */
	private TargetmentManage getUnitAddFields(String[] target, Long orderBy)
	  {
	    TargetmentManage mana = new TargetmentManage();
	    TargetmentManageId manaid = new TargetmentManageId();
	    manaid.setCode(target[2]);
	    manaid.setFcode("RS_UNMK");
	    mana.setId(manaid);
	    mana.setName(target[1]);
	    mana.setType("VARCHAR2");
	    mana.setTdesc(target[1]);
	    mana.setTaglength(Long.valueOf(10L));
	    mana.setTagprecision(Long.valueOf(0L));
	    mana.setTagscale(Long.valueOf(0L));
	    mana.setOrderid(orderBy);
	    mana.setIsvali("true");
	    mana.setFormtype("TEXT");
	    mana.setAboutcode(null);
	    mana.setVtype(null);
	    mana.setFormat(null);
	    mana.setMinlength(Long.valueOf(1L));
	    mana.setMaxlength(Long.valueOf(8L));
	    mana.setIsempty("true");
	    mana.setDefaultvalue("0");
	    mana.setIsdisabled("false");
	    mana.setIsreadonly(null);
	    mana.setIsmultiple("falseleaf");
	    mana.setGroupid(null);
	    mana.setIskey("NOTKEY");
	    mana.setIsorder("false");
	    mana.setGridwidth(Long.valueOf(100L));
	    return mana;
	  }
	
	
	/**
	 * Index 0 is the category code matched inside a0170, index 1 the display label, and index 2
	 * the SQL column alias and result map key.
	 */
	static final String[] LYLB_KSLYRY = new String[] {"1","考试录用人员","KSLYRY" };

	static final String[] LYLB_XDS = new String[] {"2", "选调生", "XDS"};
	
	static final String[] LYLB_GKXD = new String[] {"3","公开选调", "GKXD" };

	static final String[] LYLB_GKLX = new String[] {"4","公开遴选", "GKLX" };


	
	/**
	 * 通过单位代码查询 单位的 各人员类别数
	 * @param unitCode
	 * @return 各人员类别人数
	 * @throws TargetException
	 */
	public Map<String,String> getCountPerson(String unitCode) throws TargetException{
		// Returns counts for the first unit matching unitCode, which is used as a LIKE pattern.
		Map<String,String> retMap = new HashMap<String, String>();
		Connection con =null;
		PreparedStatement st = null;
		ResultSet rs = null;
		List selectTarget=new ArrayList();
		 con = getDatabase().getConnection();
		try{
			st = con.prepareStatement(LYLB_SQL);
			// Binding order must follow LYLB_SQL: unit, category, and so on for each of the four
			// subqueries, then unit. For example, LYLB_XDS gives "%2%" at index 4. Because this is
			// a substring match, an a0170 of "12" is counted under both categories 1 and 2.
			st.setString(1, unitCode);
			st.setString(2, ("%" + LYLB_KSLYRY[0] + "%"));
			st.setString(3, unitCode);
			st.setString(4, ("%" + LYLB_XDS[0] + "%"));
			st.setString(5, unitCode);
			st.setString(6, ("%" + LYLB_GKXD[0] + "%"));
			st.setString(7, unitCode);
			st.setString(8, ("%" + LYLB_GKLX[0] + "%"));
			st.setString(9,unitCode);
			rs = st.executeQuery();
			// Only the first row is read; if no unit matches, the map comes back empty rather than
			// holding zeros.
			if(rs.next()){
			    retMap.put(LYLB_KSLYRY[2],rs.getString(1));
			    retMap.put(LYLB_XDS[2],rs.getString(2));
			    retMap.put(LYLB_GKXD[2],rs.getString(3));
			    retMap.put(LYLB_GKLX[2],rs.getString(4));
	
			}
			// The finally block still runs after this return, so the connection is closed before
			// the map reaches the caller.
			return retMap;
		}catch(SQLException e){
			e.printStackTrace();
			throw new TargetException(e);
		}finally{
			// A failure while closing is only printed and does not replace the result or the
			// exception already being thrown.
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
	}

	
	/**
	 * All five parameters take the parent unit code (sid). Only child units with B0198 = 2 are
	 * counted, and the group by sid collapses them into one row of sums. If the parent has no such
	 * children, no row is returned.
	 */
	public static final String NSJG_SQL = "select sum(KSLYRY), sum(XDS), sum(GKXD), sum(GKLX) from (" +
			"select unmk.sid, (select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid = ? "+
			"     where rs.a0170 like '%1%' and ru.B0198 = 2 and rs.nid = unmk.id) as KSLYRY, " +
			"     (select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid = ? " +
			"      where rs.a0170 like '%2%' and ru.B0198 = 2 and rs.nid = unmk.id) as XDS, " +
			"      (select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid = ? " +
			"    where rs.a0170 like '%3%' and ru.B0198 = 2 and rs.nid = unmk.id) as GKXD, " +
			"    (select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid = ? " +
			"    where rs.a0170 like '%4%' and ru.B0198 = 2 and rs.nid = unmk.id) as GKLX " +
			"    from rs_unmk unmk where unmk.sid = ? and unmk.B0198 = 2) a group by a.sid";
	
	/**
	 * Each of the five "(?)" groups is widened to the size of the unit list before preparing. The
	 * constant sid of 1 makes the group by produce a single summed row, and no B0198 filter
	 * applies here.
	 */
	public static final String NSJG_SQLS = " select sum(KSLYRY), sum(XDS), sum(GKXD), sum(GKLX) from (" +
			" select 1 as sid, ( " +
			"select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%1%' and rs.nid = unmk.id) as KSLYRY, ( " +
			"select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%2%' and rs.nid = unmk.id)as XDS, ( " +
			"select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%3%' and rs.nid = unmk.id)as GKXD, ( " +
			"select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%4%' and rs.nid = unmk.id) as GKLX " +
			"from rs_unmk unmk where unmk.id in (?)) a group by a.sid " ;

	
	/**
	 * 通过单位代码查询 单位的 汇总结果人员类别数
	 * @param unitCode
	 * @param flag true 按上级单位查询，false 按单位列表查询
	 * @return 各人员类别人数汇总
	 * @throws TargetException
	 */
	public Map<String, String> getNSJgCountPerson(String unitCode, boolean flag) throws TargetException{
		Map<String,String> retMap = new HashMap<String, String>();
		Connection con =null;
		PreparedStatement st = null;
		ResultSet rs = null;
		List selectTarget=new ArrayList();
		String sql = "";
		 con = getDatabase().getConnection();
		try{
			List<String> unitCodes = null;
			// A false flag means unitCode holds a comma-separated list of unit ids, not one parent
			// code.
			if(!flag){//多单位
				unitCodes = splitUnitCodes(unitCode);
				sql = expandInClause(NSJG_SQLS, unitCodes.size());
			}else{//单单位
				sql = NSJG_SQL;
			}
			st = con.prepareStatement(sql);
			if(flag){
				st.setString(1, unitCode);
				st.setString(2, unitCode);
				st.setString(3, unitCode);
				st.setString(4, unitCode);
				st.setString(5, unitCode);
			}else{
				// Five groups match the five "(?)" occurrences. For codes "a,b", parameters 1 to
				// 10 become a,b,a,b,a,b,a,b,a,b.
				bindInClause(st, unitCodes, 5);
			}
			rs = st.executeQuery();
			// The sums arrive as strings; with no matching row the map stays empty.
			if(rs.next()){
			    retMap.put(LYLB_KSLYRY[2],rs.getString(1));
			    retMap.put(LYLB_XDS[2],rs.getString(2));
			    retMap.put(LYLB_GKXD[2],rs.getString(3));
			    retMap.put(LYLB_GKLX[2],rs.getString(4));
			}
		}catch(SQLException e){
			e.printStackTrace();
			throw new TargetException(e);
		}finally{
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
		return retMap;
	}
	
	/**
	 * Returns one row per child unit, with its name first. The outer filter compares sid with
	 * LIKE, so wildcard characters in the code apply there, while the four subqueries compare
	 * ru.sid by equality.
	 */
	public static final String XJDW_SQL = " select unmk.name, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid=? " +
			"where rs.a0170 like '%1%' and ru.B0198 = 2 and rs.nid = unmk.id) as KSLYRY, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid=? " +
			"where rs.a0170 like '%2%' and ru.B0198 = 2 and rs.nid = unmk.id)as XDS, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid=? " +
			"where rs.a0170 like '%3%' and ru.B0198 = 2 and rs.nid = unmk.id)as GKXD, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.sid=? " +
			"where rs.a0170 like '%4%' and ru.B0198 = 2 and rs.nid = unmk.id)as GKLX " +
			"from rs_unmk unmk where unmk.sid like ? and unmk.B0198 = 2";
	
	/**
	 * This is the list form of XJDW_SQL: units are matched by id in the widened lists, and there
	 * is no B0198 filter.
	 */
	public static final String XJDW_SQLS = " select unmk.name, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%1%' and rs.nid = unmk.id) as KSLYRY, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%2%' and rs.nid = unmk.id)as XDS, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%3%' and rs.nid = unmk.id)as GKXD, " +
			"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
			"where rs.a0170 like '%4%' and rs.nid = unmk.id) as GKLX " +
			"from rs_unmk unmk where unmk.id in (?)";
	
	/**
	 * Prints a copy of the list query with every placeholder replaced by a quoted sample value, so
	 * the SQL text can be read or run by hand.
	 */
	public static void main(String[] args) {
		String sql = " select unmk.name, " +
		"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
		"where rs.a0170 like '%1%' and rs.nid = unmk.id) as KSLYRY, " +
		"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
		"where rs.a0170 like '%2%' and rs.nid = unmk.id)as XDS, " +
		"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
		"where rs.a0170 like '%3%' and rs.nid = unmk.id)as GKXD, " +
		"( select count(1) from RS_A01 rs inner join Rs_Unmk ru on rs.nid = ru.id and ru.id in (?) " +
		"where rs.a0170 like '%4%' and rs.nid = unmk.id) as GKLX " +
		"from rs_unmk unmk where unmk.id in (?)";
	
	
	System.out.println(sql.replaceAll("\\?", "'sampleunit'"));
	}
	
	/**
	 * 通过单位代码查询 各单位的 详细结果人员类别数
	 * @param unitCode
	 * @param flag true 按上级单位查询，false 按单位列表查询
	 * @return 各单位的人员类别人数
	 * @throws TargetException
	 */
	public List<Map<String, String>> getXJDWTotal(String unitCode, boolean flag) throws TargetException{
		List<Map<String,String>> retList = new ArrayList<Map<String,String>>();
		Connection con =null;
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "";
		con = getDatabase().getConnection();
		try{
			List<String> unitCodes = null;
			if(!flag){//多单位
				unitCodes = splitUnitCodes(unitCode);
				sql = expandInClause(XJDW_SQLS, unitCodes.size());
			}else{
				sql = XJDW_SQL;
			}
			st = con.prepareStatement(sql);
			if(flag){
				st.setString(1, unitCode);
				st.setString(2, unitCode);
				st.setString(3, unitCode);
				st.setString(4, unitCode);
				st.setString(5, unitCode);
			}else{
				bindInClause(st, unitCodes, 5);
			}
			rs = st.executeQuery();
			// Each row gets its own map, with the unit name under "NAME" and the four counts under
			// the LYLB keys. With no rows the list is empty.
			while(rs.next()){
				Map<String,String> retMap = new HashMap<String, String>();
			     retMap.put("NAME",rs.getString(1));
			    retMap.put(LYLB_KSLYRY[2],rs.getString(2));
			    retMap.put(LYLB_XDS[2],rs.getString(3));
			    retMap.put(LYLB_GKXD[2],rs.getString(4));
			    retMap.put(LYLB_GKLX[2],rs.getString(5));
			    retList.add(retMap);
			}
		}catch(SQLException e){
			e.printStackTrace();
			throw new TargetException(e);
		}finally{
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
		return retList;
	}
	
	/**
	 * Splits on commas outside single quotes, drops the quotes and trims each part. A doubled
	 * quote inside quotes becomes one quote. For example, "'a','b''c', d" gives [a, b'c, d]. Null
	 * or empty input gives one empty string, so the caller always binds at least one value.
	 */
	private static List<String> splitUnitCodes(String unitCode) {
		List<String> codes = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		String text = unitCode == null ? "" : unitCode;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				// The look-ahead applies only while quoted; a doubled quote outside quotes just
				// closes and reopens quoting, adding no character.
				if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
					cur.append('\'');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == ',' && !quoted) {
				codes.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		// The text after the last comma is always added, so a trailing comma yields a final empty
		// code.
		codes.add(cur.toString().trim());
		return codes;
	}
	
	/**
	 * Replaces every literal "(?)" in the SQL text; count 3 turns each one into "(?,?,?)". Any
	 * other parenthesised placeholder in the text would be widened as well.
	 */
	private static String expandInClause(String sql, int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		return sql.replace("(?)", "(" + marks + ")");
	}
	
	/**
	 * Parameter indexes run from 1 to groups times codes.size(), repeating the list once per
	 * group. This matches the widened placeholders from left to right only if each group has the
	 * same count.
	 */
	private static void bindInClause(PreparedStatement st, List<String> codes, int groups) throws SQLException {
		int idx = 1;
		for (int g = 0; g < groups; g++) {
			for (String code : codes) {
				st.setString(idx++, code);
			}
		}
	}
	
}
