/*
 * Copies personnel and organisation data from a source database, reached through KingbaseInstance
 * connections, into target tables reached through BaseBO connections and the inherited
 * JdbcTemplate. Configuration tables ZK_TABLE_CONFIG, TARGETMENT_MANAGE, ZK_DIC_CONFIG and
 * ZK_JGSZH say which source column feeds which target column, what type it has and which code
 * dictionary translates it. Source rows are read page by page into lists of string maps.
 * insertRsdata or updateRsdata then write them in committed batches, converting numbers and dates,
 * translating codes through the static dicMapAll and rebuilding organisation codes with getJgcode.
 * The static maps are shared by all instances, so setDicValAll must fill dicMapAll before the
 * batch writers run, or values pass through untranslated; photo records follow a simpler read,
 * insert and update path.
 */
package com.galdario.yjtb.dao;

import com.galdario.yjtb.base.KingbaseInstance;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DealYjtbDao extends BaseDao {
	private static Logger log = Logger.getLogger(DealYjtbDao.class.getName());

	public DataBaseFactory getDatabase(){
		// 创建DAO对象
		try {
			// Builds a DataBaseFactory under an admin authorization; when authorization is refused
			// the trace is printed and null is returned, so callers must check for null.
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The no-argument form takes the data source registered as "RSdataSource" in ConfigManager;
	 * that source backs getJdbcTemplate, which every JdbcTemplate query in this class uses against
	 * the target side.
	 */
	public DealYjtbDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public DealYjtbDao(DataSource ds) {
		super(ds);
	}
	
	// 分页显示控制(此处设置分页大小)
	public static int pageSize = 200;
	
	// 数据提交控制(此处设置提交大小)
	public static int commitSize = 200;
	
	/**
	 * 所有代码对照关系
	 */
	public static Map<String, String> dicMapAll = new HashMap<String, String>();
	/**
	 * Replaces the shared map with a new empty one rather than clearing it, so code still holding
	 * the old reference keeps the old entries; call it before setDicValAll to reload.
	 */
	public static void initDicMapAll (){
	    dicMapAll = new HashMap<String, String>();
	}
	
	/**
	 * 所有字段对照关系
	 */
	public static Map<String, String> tableMetaMapAll = new HashMap<String, String>();
	/**
	 * Same reset pattern for the field map that setTargetmentAll fills.
	 */
	public static void initTableMetaMapAll() {
	    tableMetaMapAll = new HashMap<String, String>();
	}
	
	/**
	 * 所有字段所属集
	 */
	public static Map<String, String> MetaTypeMapAll = new HashMap<String, String>();
	/**
	 * Same reset pattern for the field-type map that setTargetmentTypeAll fills.
	 */
	public static void initMetaTypeMapAll() {
	    MetaTypeMapAll = new HashMap<String, String>();
	}
	
	/**
	 * 关闭所有连接池资源
	 *
	 */
	public static void closeResource(Connection conn, Statement pstmt, ResultSet rs){
		// Closes in reverse order of opening (result set, statement, connection); each close
		// failure is only printed, so the later closes still run.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The connection is closed here, so use this only for connections owned by the caller,
		// such as those from BaseBO.getDatabaseConn.
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 关闭结果集和语句资源（不关闭连接）
	 *
	 */
	public static void closeKingbaseResource(Connection conn, Statement pstmt, ResultSet rs){
		// Leaves the connection open; every source-side reader that gets its connection from
		// KingbaseInstance releases only the statement and result set through this method.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得源和目标对应表数据
	 */
	public List<Map<String, Object>> getTabledata(String dbtype){
		// Lists the valid source/target table pairs for one dbtype, with the target's display name
		// from TARGET_MANAGE; the GROUP BY folds the per-column config rows into one row per pair.
		String Sql = new StringBuilder()
		.append(" SELECT T.WTABLE,T.RTABLE,A.NAME WNAME FROM ZK_TABLE_CONFIG T LEFT JOIN TARGET_MANAGE A ON T.WTABLE = A.CODE ")
		.append(" WHERE T.ISVALI = '1' AND T.DBTYPE = ? GROUP BY T.WTABLE,T.RTABLE,A.NAME ")
		.append("ORDER BY T.WTABLE   ")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql, dbtype);
	}
	
	/**
	 * 获得数据集ID信息
	 */
	public List<Map<String, Object>> getid(String dbtype){
		// Finds, per target table, the column marked ISKEY = 'KEY' and the source column that
		// feeds it; the WHERE on A.DBTYPE drops target columns with no config row despite the LEFT
		// JOIN.
		String Sql = new StringBuilder()
		.append(" SELECT T.CODE,A.RFIELD,A.WTABLE,A.RTABLE FROM TARGETMENT_MANAGE T LEFT JOIN ZK_TABLE_CONFIG A ON T.FCODE = A.WTABLE AND T.CODE = A.WFIELD ")
		.append(" WHERE A.DBTYPE = ? AND T.ISKEY = 'KEY'")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql, dbtype);
	}
	
	/**
	 * 获得所有字段名
	 */
	public List<Map<String, Object>> getRfiel(String rname,String dbtype){
		// Returns the valid column mappings of one source table in ORD order; getKingbaseData
		// relies on this order for its SELECT list.
		String Sql = new StringBuilder()
		.append(" SELECT RFIELD,WFIELD FROM ZK_TABLE_CONFIG WHERE ISVALI = '1' AND RTABLE = ?")
		.append(" AND DBTYPE = ? ORDER BY ORD ASC ")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql, rname, dbtype);
	}
	

	/**
	 * 数据类添加
	 */
	public void setDataList(Connection conn, PreparedStatement ps, ResultSet rs, 
			List<Map<String, Object>> list, int start, int end, String sql) throws SQLException{
		try {
			// The ps parameter is reassigned here, so the statement prepared and closed in this
			// method is a different object from the one the caller passed in.
			ps = conn.prepareStatement(sql);
			// Parameter 1 is the inner ROWNUM upper bound and parameter 2 the outer RN lower
			// bound, matching the subquery shape built in getKingbaseData and getRpicdata.
			ps.setInt(1, end);
			ps.setInt(2, start);
			rs = ps.executeQuery();
			while (rs.next()){
				int colnum = rs.getMetaData().getColumnCount();
				Map<String, Object> resultmap = new HashMap<String, Object>();
				for(int j=1;j<=colnum;j++){
					// Every column is read as a string and keyed by its label, so aliases chosen
					// in the SELECT become the map keys that the writers later look up.
					String zd = rs.getMetaData().getColumnLabel(j);
					String info = rs.getString(zd);
					resultmap.put(zd, info);
				}
				list.add(resultmap);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// The exception is rethrown after printing, so a failing page stops the whole paged
			// read in the caller.
			throw e1;
		}finally{
			try {  
				if (ps != null)  
				ps.close();  
				} catch (Exception e1) {  
				System.out.println("PreparedStatement:关闭异常！");
				}
		}
	}
	
	/**
	 * 从原旧库按表获取数据
	 */
	public List<Map<String, Object>> getKingbaseData(String wname, String rname, String dbtype, Map<String, Integer> kbCount){
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The column list comes from getRfiel; each source column is aliased to its target name,
		// so the row maps are keyed by target column names.
		List<Map<String, Object>> listzd = getRfiel(rname,dbtype);
		StringBuffer metas = new StringBuffer();
		for(int i = 0;i < listzd.size();i ++){
			String rzd = (String) listzd.get(i).get("RFIELD");
			String wzd = (String) listzd.get(i).get("WFIELD");
			// For B01 the NAME target is aliased B0101 instead; insertRsdata and updateRsdata read
			// B0101 when they fill NAME of RS_UNMK.
			if(rname.equals("B01") && wzd.equals("NAME")){
				wzd = "B0101";
			}
			// ROWNUM is exposed as RN after the last column so the outer query can cut a page; an
			// empty column list would leave the SELECT without columns.
			if(i == listzd.size() - 1){
				metas.append(rzd + " " + wzd + ",ROWNUM RN ");
			}else{
				metas.append(rzd + " " + wzd + ",");
			}
		}
		
		StringBuffer sql_1 = new StringBuffer();
		sql_1.append("SELECT * FROM ( ");
		sql_1.append(" SELECT ");
		sql_1.append(metas);
        sql_1.append(" FROM  ").append(rname).append(" WHERE 1=1  ") ;
        // Row filters per source table; the B01, A36 and A60 filters are the same as those getTnum
        // adds when counting, so a count from there lines up with the pages read here.
        if(rname.equals("B01")){ 
        	sql_1.append(" AND B0111!='XXX' ");
        }else if(rname.equals("A36")){
        	sql_1.append("  AND	(A3601 !='' OR A3604A !='' OR A3607 !='' OR A3611 !='' OR A3627 !='')  ");
        }else if(rname.equals("A60")){
        	sql_1.append("  AND	(A6003 !='' OR A6001 !='' OR A6005 !='' OR A6009 !='' OR A6007 !='')  ");
        }else if(wname.equals("RS_A39")){
        	if("1".equals(dbtype)){
        		sql_1.append("  AND	A0141 != ''  ");
        	}else{
        		sql_1.append("  AND	A0141A != ''  ");
        	}
        }
        if(rname.equals("B01") || rname.equals("A01")){
        	// Both branches append the same upper bound, bound to the page's end row by
        	// setDataList.
        	sql_1.append(" AND 1=1 AND ROWNUM <= ? ");
        }else{
        	sql_1.append(" AND 1=1 AND ROWNUM <= ? ");
        }
        if(rname.equals("B01")){
        	sql_1.append(" ORDER BY B0111  ");
        }
        // The outer filter keeps rows from the page's start row onward; with start 201 and end 400
        // the page holds rows 201 to 400.
        sql_1.append(" ) WHERE RN >= ? ");
        String sql = sql_1.toString();
        try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			// kbCount must hold an entry for rname; a missing entry unboxes null and throws a
			// NullPointerException before any row is read.
			int cou = kbCount.get(rname);
			// Worked example with pageSize 200 and cou 450: two full pages cover rows 1 to 200 and
			// 201 to 400, then the remainder 50 gives a last page of 401 to 450.
			int cou_ = cou / pageSize;
			if(cou_ != 0){
			    int k = cou % pageSize;
		        for(int ij = 1;ij <= cou / pageSize;ij ++){
		        	if(ij == 1){
					    log.info(rname + "开始放入数据..."); 
				    }
		        	// Page ij covers rows pageSize*(ij-1)+1 through pageSize*ij; progress is
		        	// logged every 25 pages.
		        	setDataList(conn, ps, rs, list, (pageSize * (ij - 1)) + 1, ( pageSize * ij), sql);
		        	if(ij % 25 == 0){
		        		log.info(rname + "表已经放入集合" +  ij * pageSize + "条数据");
		        	}
		        }
		        if(k > 0){
		        	// cou - (cou % pageSize) is the last row of the final full page, so this reads
		        	// the leftover rows; when cou divides evenly (k is 0) no extra page is read.
		        	setDataList(conn, ps, rs, list, (cou - (cou % pageSize)) + 1, cou, sql);
				}
		        return list;
			}else{
		        // With fewer rows than one page, a single read covers 1 to cou; when cou is 0 the
		        // query asks for ROWNUM <= 0 and adds nothing.
		        setDataList(conn, ps, rs, list, 1, cou, sql);
			}
        } catch (SQLException e1) {
        	e1.printStackTrace();
        	throw new RuntimeException(e1);
        } finally {
        	// Only the statement and result set are released; the source connection stays open.
        	closeKingbaseResource(conn, ps, rs);
        }
        return list;
	}
	
	/**
	 * 查询目标表指定字段数据
	 */
	public List<Map<String, Object>> queryDe_Rsdata(String tname, String qid){
		String Sql = new StringBuilder()
		.append(" SELECT ").append(qid).append(" FROM ").append(tname).append(" ")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql);
	}
	
	/**
	 * 从目标数据库获取已存在ID值
	 */
	public Set<String> queryUp_Rsdata(String tname, String wid){
		// Collects the existing values of column wid in target table tname into a set, so
		// duplicate values collapse; null is returned on any failure rather than an empty set.
		Set<String> set = new HashSet<String>();
		String asql = new StringBuilder()
		.append(" SELECT ").append(wid).append(" FROM ").append(tname).append(" ")
		.toString();
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = BaseBO.getDatabaseConn();
			ps = conn.prepareStatement(asql);
			rs = ps.executeQuery();
			while (rs.next()){
				// The value is read by column name, so wid must be a plain column name and not an
				// expression.
				String info = rs.getString(wid);
				set.add(info);
			}
			return set;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	closeResource(conn, ps, rs);
        }
	}
	
	/**
	 * 获取字段名和字段类型
	 */
	public List<Map<String, Object>> getTablezd(String tname, String othersql, String dbtype){
		// Joins each target column's type and dictionary code for table tname; othersql is
		// inserted into the WHERE as raw SQL, which insertRsdata sets to " 1=1 " and updateRsdata
		// uses to exclude the key column.
		String Sql = new StringBuilder()
		.append(" SELECT T.CODE,T.TYPE,A.WDIC FROM TARGETMENT_MANAGE T LEFT JOIN ZK_TABLE_CONFIG A ON T.CODE = A.WFIELD  AND T.FCODE = A.WTABLE ")
		.append("WHERE A.ISVALI = '1' AND T.FCODE = ?")
		.append(" AND A.DBTYPE = ? AND ").append(othersql)
		.append(" ORDER BY A.ORD ASC  ")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql, tname, dbtype);
	}
	
	/**
	 * 根据条件生成对应关系表KEY
	 */
	public String generateKey(String dic, String rval, String dbtype){
		// Builds the dicMapAll lookup key as dic$rval$3; only DIC_RS_ZB131 with dbtype "2" keeps
		// the dbtype, e.g. ("DIC_A","05","1") gives "DIC_A$05$3" while ("DIC_RS_ZB131","05","2")
		// gives "DIC_RS_ZB131$05$2".
		String key = "";
		if("DIC_RS_ZB131".equals(dic) && "2".equals(dbtype)){
			key = dic + "$" + rval + "$" + dbtype ;
		}else{
			key = dic + "$" + rval + "$3";
		}
		return key;
	}
	
	/**
	 * 根据传入条件查找对应关系表
	 */
	public String matchDic(String rval, String key){
	    // Values stored by setDicValAll have the form WDIC$WDICVAL$DBTYPE; a missing or empty
	    // entry returns the source value rval unchanged.
	    String wval = dicMapAll.get(key);
        if (wval == null || "".equals(wval)) {
            wval = rval;
        } else {
            // Takes the middle part, so a stored value "DIC_A$X1$3" returns "X1".
            wval = wval.split("\\$")[1];
        }
		return wval;
	}
	
	/**
	 * 初始化所有对照关系表
	 */
	public void setDicValAll(){
		// Keys are built from the source code (WDIC$RDICVAL$DBTYPE) and values from the target
		// code (WDIC$WDICVAL$DBTYPE), so generateKey plus matchDic map a source code to its target
		// code; a later row with the same key overwrites an earlier one.
		String select = "SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(WDIC,'$'),WDICVAL),'$'),DBTYPE) WVAL, "
		+ " BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(WDIC,'$'),RDICVAL),'$'),DBTYPE) RVAL " 
		+ " FROM ZK_DIC_CONFIG ";
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(select);
		for(Map<String, Object> map: list){
			dicMapAll.put((String)map.get("RVAL"),(String)map.get("WVAL"));
		}
	}
	
	/**
	 * 初始化所有字段对照关系表
	 */
	public void setTargetmentAll() {
		// Fills tableMetaMapAll with keys RTABLE$RFIELD$DBTYPE mapped to
		// WTABLE$WFIELD$DBTYPE$WDIC, where a null WDIC becomes an empty last part.
		String select = "SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(RTABLE,'$'),RFIELD),'$'),DBTYPE) RVAL, "
		+" BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(WTABLE,'$'),WFIELD),'$'),DBTYPE),'$'),"
		+" CASE WHEN WDIC IS NULL THEN '' ELSE WDIC END) WVAL "
		+" FROM ZK_TABLE_CONFIG WHERE ISVALI = '1'" ;
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(select);
		for (Map<String, Object> map: list){
			tableMetaMapAll.put((String) map.get("RVAL"), (String) map.get("WVAL"));
		}
	}
	
	/**
	 * 初始化所有字段所属集
	 */
	public void setTargetmentTypeAll(){
		// Fills MetaTypeMapAll with keys WTABLE$CODE$DBTYPE mapped to TYPE$WDIC for valid config
		// rows.
		String select = "SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(A.WTABLE,'$'),T.CODE),'$'),A.DBTYPE) SKEY, "
		+" BKCONCAT(BKCONCAT(T.TYPE,'$'),CASE WHEN A.WDIC IS NULL THEN '' ELSE A.WDIC END) STYPE "
		+" FROM TARGETMENT_MANAGE T  LEFT JOIN ZK_TABLE_CONFIG A ON T.CODE = A.WFIELD  AND T.FCODE = A.WTABLE " 
	    +"WHERE A.ISVALI = '1'";
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(select);
		for (Map<String, Object> map: list){
			MetaTypeMapAll.put((String) map.get("SKEY"), (String) map.get("STYPE"));
		}
	}
	
	/**
	 * 获取根级机构ID
	 */
	public String getRootid(){
		// Root organisations are B01 rows whose parent B0121 is empty, excluding the placeholder
		// id 'XXX'.
		String sql = " select B0111 from B01 where B0121 = '' AND B0111 !='XXX' " ;
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			String rootid = "";
			// With several roots the last row read wins; no rows give "" and a failure gives null.
			while (rs.next()){
				rootid = rs.getString("B0111");
			}
			return rootid;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	closeKingbaseResource(conn, ps, rs);
        }
	}
	
	/**
	 * 获取最大单位ID
	 */
	public String getMaxsid(String nid){
        // Yields the largest existing child ID under parent nid; the aggregate always returns one
        // row, so CODE is null when nid has no children.
        String Sql = " SELECT MAX(ID) CODE FROM RS_UNMK T WHERE SID = ? ";
        List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(Sql, nid);
        // The cast assumes ID is returned as a string.
        return (String) list.get(0).get("CODE");
	}
	
	/**
	 * 获得ID对应的新机构码
	 */
	public String getJgcode(String val ,String nid ,String rootidKingbase, List<Map<String, Object>> jgcodeCfglist, 
			boolean dwfggx, boolean dwxzgx){
	    String jgcode = "";
	    String rootcode = "";
        // With no root id, or a placeholder value of 'XXX', no code is built and "" is returned.
        if(!rootidKingbase.equals("") && !val.equals("XXX")){
        	String gjd_ = "";
        	// With the first flag set and the second clear, the new prefix is nid itself;
        	// otherwise a new sibling code is allocated under nid from the current maximum child
        	// ID.
        	if(dwfggx && !dwxzgx){
    			gjd_ = nid;
    		}else{
		        // Each call queries the target, so codes allocated within one uncommitted batch
		        // are not yet visible to this lookup.
		        String maxsid = getMaxsid(nid);
		        int val_ = 0;
			    if(maxsid == null){
			    	// With no children yet, the first child is nid followed by "001".
			    	gjd_ = nid + "001";
			    }else{
			    	// For longer IDs the last three digits are incremented and zero-padded, e.g.
			    	// maxsid "001004" gives prefix "001" and value 5, so gjd_ becomes "001005".
			    	if(maxsid.length() > 4){
			    		gjd_ = maxsid.substring(0,maxsid.length() - 3);
				    	val_ = Integer.parseInt(maxsid.substring(maxsid.length() - 3,maxsid.length())) + 1;
			    	    if(val_ < 10){
			    		    gjd_ = gjd_ +("00" + String.valueOf(val_));
			    	    }else if(val_ < 100 && val_ >= 10){
			    		    gjd_ = gjd_ +("0" + String.valueOf(val_));
			    	    }else{
			    		    gjd_ = gjd_ +(String.valueOf(val_));
			    	    }
			    	}else{
				    	// IDs of four or fewer characters are incremented as a whole number and
				    	// padded to four digits, e.g. "0012" becomes "0013"; a non-numeric ID
				    	// throws NumberFormatException.
				    	val_ = Integer.parseInt(maxsid.substring(0,maxsid.length())) + 1;
				    	if(val_ < 10){
				    		gjd_ = "000" +(String.valueOf(val_));
			    		}else if(val_ < 100 && val_ >= 10){
			    	    	gjd_ = "00" +(String.valueOf(val_));
				    	}else if(val_ < 1000 && val_ >= 100){
				    		gjd_ = "0" +(String.valueOf(val_));
				    	}else{
				    		gjd_ = String.valueOf(val_);
				    	}
				    }
			    }
        	}
	        String[] rootjgs_ = null;
		    // The root id is split on dots and each segment becomes a three-digit number, forming
		    // rootcode.
		    rootjgs_ = rootidKingbase.split("\\.");
		    for(int k=0;k<rootjgs_.length;k++){
			    int a = 0;
			    for(int j=0;j<jgcodeCfglist.size();j++){
				    String yjgs = (String)jgcodeCfglist.get(j).get("YJGS");
				    String jgs = (String)jgcodeCfglist.get(j).get("JGS");
				    // Characters 1, 2 and 3 of a segment add JGS times 100, 36 and 1 for each
				    // config row whose YJGS equals that character; with config A=1 and B=2,
				    // segment "AB" gives 100 + 72 = 172.
				    if(rootjgs_[k].length() >= 1 && rootjgs_[k].substring(0, 1).equals(yjgs)){
					    a += Integer.parseInt(jgs) * 100;
				    }
				    if(rootjgs_[k].length() >= 2 && rootjgs_[k].substring(1, 2).equals(yjgs)){
				    	a += Integer.parseInt(jgs) * 36;
				    }
				    if(rootjgs_[k].length() >= 3 && rootjgs_[k].substring(2, 3).equals(yjgs)){
					    a += Integer.parseInt(jgs) * 1;
				    }
			    }
			    // Each segment sum is left-padded to three digits, e.g. 5 becomes "005"; sums of
			    // 1000 or more keep all their digits and lengthen the code.
			    if(a < 10){
					rootcode += "00"+String.valueOf(a);
				}else if(a < 100 && a >= 10){
					rootcode += "0"+String.valueOf(a);
				}else{
					rootcode += String.valueOf(a);
				}
			}
		    // The organisation id val is encoded segment by segment in the same way; when it
		    // equals the root, its code is simply rootcode.
		    if(!val.equals(rootidKingbase)){
		    	String[] jgs_ = null;
				jgs_ = val.split("\\.");
		        for(int k=0;k<jgs_.length;k++){
				    int b = 0;
				    for(int j=0;j<jgcodeCfglist.size();j++){
				        String yjgs = (String)jgcodeCfglist.get(j).get("YJGS");
					    String jgs = (String)jgcodeCfglist.get(j).get("JGS");
					    if(jgs_[k].length() >= 1 && jgs_[k].substring(0, 1).equals(yjgs)){
						    b += Integer.parseInt(jgs) * 100;
					    }
					    if(jgs_[k].length() >= 2 && jgs_[k].substring(1, 2).equals(yjgs)){
						    b +=  Integer.parseInt(jgs) * 36;
					    }
					    if(jgs_[k].length() >= 3 && jgs_[k].substring(2, 3).equals(yjgs)){
						    b +=  Integer.parseInt(jgs) * 1;
					    }
				    }
				    if(b < 10){
				    	jgcode += "00"+String.valueOf(b);
				    }else if(b < 100 && b >= 10){
				    	jgcode += "0"+String.valueOf(b);
				    }else{
				    	jgcode += String.valueOf(b);
				    }
			    }
		    }else{
		    	jgcode = rootcode;
		    }
		    int jglength = jgcode.length();
	        int rootlength = rootcode.length();
	        // The root's code at the front is swapped for the new prefix, e.g. jgcode "172005",
	        // rootcode "172" and gjd_ "001003" give "001003005".
	        if(jglength >= rootlength){
	            return jgcode = jgcode.substring(0,rootcode.length()).replace(rootcode, gjd_) + jgcode.substring(rootcode.length(),jgcode.length());
	        }else{
	        	// When the organisation code is shorter than the root code, any occurrence of
	        	// rootcode in it is replaced and the missing tail of rootcode is appended.
	        	return jgcode = jgcode.substring(0,jgcode.length()).replace(rootcode, gjd_) + rootcode.substring(jgcode.length(),rootcode.length());
	        }
        }else{
        	 // Reached only when rootidKingbase is empty or val is 'XXX'.
        	 return jgcode;
        }
	}
	
	/**
	 * 获得人员全日制学历学位信息
	 */
	public String getQrz(String a0000){
		// Returns the full-time degree fields of one person joined into one string; when several
		// rows match, the last wins, no match gives "" and any failure gives null.
		String asql = " select QRZXL,QRZXW,QRZXLXX from a01 where A0000 = ?  ";
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(asql);
			ps.setString(1, a0000);
			rs = ps.executeQuery();
			String qrzxx = "";
			while (rs.next()){
				String qrzxl = rs.getString("QRZXL");
				String qrzxw = rs.getString("QRZXW");
				// A null QRZXLXX throws here and the method returns null; the word removed by
				// replaceAll is stripped so the result can be compared with the concatenated
				// fields in the RS_A08 writers.
				String qrzxlxx = rs.getString("QRZXLXX").replaceAll("专业", "");
				qrzxx = qrzxl + qrzxw + qrzxlxx;
			}
			return qrzxx;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	closeKingbaseResource(conn, ps, rs);
        }
	}
	
	/**
	 * 获得人员在职学历学位信息
	 */
	public String getZz(String a0000){
		String asql = " select ZZXL,ZZXW,ZZXLXX from a01 where A0000 = ?  ";
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(asql);
			ps.setString(1, a0000);
			rs = ps.executeQuery();
			String zzxx = "";
			while (rs.next()){
				String zzxl = rs.getString("ZZXL");
				String zzxw = rs.getString("ZZXW");
				String zzxlxx = rs.getString("ZZXLXX").replaceAll("专业", "");
				zzxx = zzxl + zzxw + zzxlxx;
			}
			return zzxx;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	closeKingbaseResource(conn, ps, rs);
        }
	}
	
	/**
	 * 根据所在机构类别匹配职务名称
	 */
	public String getZwnm(String id, String val, String dbtype){
		// Finds the organisation category B0131 of the unit referenced by the A02 row whose A0200
		// is id; dbtype "1" reads the unit id from A0201B instead of A0201.
		String asql = " SELECT B0131 from B01 WHERE B0111 =  (SELECT A0201 FROM A02 WHERE A0200 = ?)  ";
		if("1".equals(dbtype)){
			asql = " SELECT B0131 from B01 WHERE B0111 =  (SELECT A0201B FROM A02 WHERE A0200 = ?)  ";
		}
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(asql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			String jglb = "";
			while (rs.next()){
				jglb = rs.getString("B0131");
			}
			String zwnm = "";
			String key = "";
			// The value is upper-cased before building the key, so dictionary entries must hold
			// upper-case source codes to match.
			val = val.toUpperCase();
			// Each category code selects a dictionary prefix; with no match the key stays empty
			// and matchDic returns the upper-cased val unless dicMapAll holds an entry for that
			// empty key.
			if("1001".equals(jglb)){
    			key = "DIC_DW$" + val + "$3";
    		}else if("1002".equals(jglb)){
    			key = "DIC_DDJW$" + val + "$3";
    		}else if("1003".equals(jglb)){
    			key = "DIC_RD$" + val + "$3";
    		}else if("1004".equals(jglb)){
    			key = "DIC_ZF$" + val + "$3";
    		}else if("1005".equals(jglb)){
    			key = "DIC_ZX$" + val + "$3";
    		}else if("36".equals(jglb)){
    			key = "DIC_FY$" + val + "$3";
    		}else if("37".equals(jglb)){
    			key = "DIC_JCY$" + val + "$3";
    		}
			zwnm = matchDic(val, key);
			return zwnm;
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	closeKingbaseResource(conn, ps, rs);
        }
	}
	
	
	/**
	 * 获得机构码转换配置
	 */
	public List<Map<String, Object>> getJgsCode(){
	    // Rows pair a source character YJGS with a numeric weight JGS; getJgcode parses JGS as an
	    // integer, so a non-numeric JGS throws there.
	    String Sql = " SELECT YJGS,JGS,ORD FROM ZK_JGSZH ORDER BY ORD ";
	    return this.getJdbcTemplate().queryForList(Sql);
	}
	
	//批量新增
	public void doBatchInsert(List<Map<String, Object>> iparamList) {
		
	}
	
	//批量修改
	public void doBatchUpdate() {
		
	}

	public void insertRsdata(List<Map<String, Object>> iparamList, String wname, String dbtype,
			String nid, String rootidKingbase, List<Map<String, Object>> jgcodeCfglist, boolean dwfggx, boolean dwxzgx) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = BaseBO.getDatabaseConn();
			// Autocommit is turned off so rows are committed in batches; the finally block turns
			// it back on before the connection is closed.
			con.setAutoCommit(false); 
			
			StringBuffer sql_1 = new StringBuffer();
			// Passing " 1=1 " as the extra condition keeps every configured column, including the
			// key column.
			String othersql = " 1=1 ";
			List<Map<String, Object>> listzd = getTablezd(wname, othersql, dbtype);
			sql_1.append("INSERT INTO ").append(wname).append(" ( ");
			StringBuffer sql_2 = new StringBuffer(" VALUES ( ");
			for(int i = 0; i < listzd.size();i ++){
				String zd = (String) listzd.get(i).get("CODE");
				if (i != 0) {
					sql_1.append(",");
					sql_2.append(",");
				}
				sql_1.append(zd);
				sql_2.append("?");
			}
			// Extra columns follow the configured ones, so parameter n+1 (n being the configured
			// column count) is ICONCLS for RS_UNMK and ISOUTPUT for RS_A08; the other extras are
			// literal values.
			if(wname.equals("RS_UNMK")){
					sql_1.append(",ICONCLS,TYPE,ISROOT,STATE");
					sql_2.append(",?,'UN','0','1'");
			}
			if(wname.equals("RS_A08")){
				sql_1.append(",ISOUTPUT");
				sql_2.append(",?");
			}
			if(wname.equals("RS_A14") || wname.equals("RS_A15")){
				sql_1.append(",ISOUTPUT");
				sql_2.append(",'Y'");
			}
			sql_2.append(")");
			sql_1.append(")").append(sql_2.toString());
			
			String sql = sql_1.toString();
			pstmt = con.prepareStatement(sql);
			int batchCount = 0;
			int outPutCount = 0;
			// Parameters are bound in the order of the columns in listzd, so index i+1 always
			// matches the i-th column in the INSERT.
			for (Map<String, Object> map_i : iparamList) {
				for(int i = 0; i < listzd.size();i ++){
					
					String zd = (String) listzd.get(i).get("CODE");
					String type = (String) listzd.get(i).get("TYPE");
					String wdic = (String) listzd.get(i).get("WDIC");
	
					// Blank numbers and text that BigDecimal cannot parse are both stored as SQL
					// NULL.
					if(type.equals("NUMBER")){
						String zd_ = (String) map_i.get(zd);
						if(map_i.get(zd) == null || zd_.length() == 0){
							pstmt.setBigDecimal(i + 1, null);
						}else{
							//字段值转为BigDecimal
							String tempnb = (String) map_i.get(zd);
							BigDecimal tempnb_ = null;
							try {
								tempnb_ = new BigDecimal(tempnb);
								pstmt.setBigDecimal(i + 1, tempnb_);
							} catch (Exception e){
								pstmt.setBigDecimal(i + 1, null);
							}
						}
					}else if(type.equals("DATE")){
						String zd_ = (String) map_i.get(zd);
						// Dates must be six characters (yyyyMM, day set to 01) or eight
						// (yyyyMMdd); any other length is NULL, e.g. "199805" becomes 1998-05-01.
						if(map_i.get(zd) == null || zd_.length() != 6 && zd_.length() != 8){
							pstmt.setDate(i + 1, null);
						}else{
							//字段值转为Date类型
							String yr = zd_.substring(0, 4);
							String mn = "";
							String dy = "";
							if(zd_.length() == 6){
								mn = zd_.substring(4, 6);
								dy = "01";
							}else if(zd_.length() == 8){
								mn = zd_.substring(4, 6);
								dy = zd_.substring(6, 8);
							}
							if("".equals(mn) && "".equals(dy)){
								pstmt.setDate(i + 1, null);
							}else{
								zd_ = yr + "-" + mn + "-" + dy;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
								Date tempd = null;
								try {
									tempd = sdf.parse(zd_);
									pstmt.setDate(i + 1, new java.sql.Date(tempd.getTime()));
								} catch (Exception e){
									pstmt.setDate(i + 1, null);
								}
							}
						}
					}else {
						// The NAME value of RS_UNMK is read from the B0101 key that
						// getKingbaseData aliases for B01.
						if(wname.equals("RS_UNMK") && zd.equals("NAME")){
							zd = "B0101";
						}
						String temps = (String) map_i.get(zd) == null ?  "" : (String) map_i.get(zd);
						// An empty B0101B falls back to the B0101 value.
						if(wname.equals("RS_UNMK") && zd.equals("B0101B") && (temps.equals("") || temps.length() == 0)){
							temps = (String) map_i.get("B0101");
						}
						// Only non-empty values of dictionary-coded columns are translated;
						// unmatched codes keep their source value.
						if(wdic != null && !"".equals(wdic) && !"".equals(temps)){
							String key = generateKey(wdic, temps, dbtype);
							temps  = matchDic(temps, key);
						}
						// Line breaks are removed from these two RS_A01 text columns.
						if(wname.equals("RS_A01") && (zd.equals("A14Z101") || zd.equals("A15Z101")) && !"".equals(temps)){
							Pattern p= Pattern.compile("\r|\n");
							Matcher m = p.matcher(temps);
							temps = m.replaceAll("");
						}
						if(wname.equals("RS_A01") && zd.equals("A0197")){
							if("1".equals(dbtype)){
								// A0197 becomes the flag "1" or "0": for dbtype "1" the threshold
								// is 24, otherwise 2; a non-numeric value throws and aborts the
								// whole call.
								if(!"".equals(temps) && (Integer.parseInt(temps) >= 24)){
									temps = "1";
								}else{
									temps = "0";
								}
							}else{
								if(!"".equals(temps) && (Integer.parseInt(temps) >= 2)){
									temps = "1";
								}else{
									temps = "0";
								}
							}
						}
				        // For A0215A the raw source value replaces the dictionary result, so this
				        // column is inserted untranslated.
				        if(wname.equals("RS_A02") && zd.equals("A0215A") && !temps.equals("")){
				    	    temps = (String) map_i.get("A0215A");
				        }
				        // For dbtype "2", A0194 is multiplied by 12, e.g. "3" becomes "36".
				        if(wname.equals("RS_A01") && zd.equals("A0194") && "2".equals(dbtype) && !"".equals(temps)){
				    	    int temps_int = Integer.parseInt(temps) * 12;
				    	    temps = String.valueOf(temps_int) ;
				        }
				        String jgcode = "";
						// Organisation-id columns are rewritten to new codes through getJgcode.
						if((wname.equals("RS_A01") && zd.equals("NID")) ||
								(wname.equals("RS_UNMK") && (zd.equals("ID") || zd.equals("SID"))) ||
								wname.equals("RS_A02") && zd.equals("A0201B")){
							if(!"".equals(temps)){
								jgcode = getJgcode(temps,nid,rootidKingbase,jgcodeCfglist, dwfggx, dwxzgx);
								pstmt.setString(i + 1, jgcode);
							}else{
								// An empty SID on insert is filled with nid, attaching the row
								// under that parent.
								if(zd.equals("SID")){
					    			pstmt.setString(i + 1, nid);
						    	}else{
						    		pstmt.setString(i + 1, temps);
						    	}
							}
						}else{
							pstmt.setString(i + 1, temps);
						}
					}
					// Runs once per row after the last configured column; ISOUTPUT is "Y" only
					// when the four degree fields joined together equal the source's full-time
					// (A0837 "1") or in-service (A0837 "2") string.
					if(wname.equals("RS_A08") && i == listzd.size()-1){
						String a0000 = (String) map_i.get("SID");
						String a0837 = (String) map_i.get("A0837");
						String Rdjcxx = "";
						if(a0837.equals("1")){
							Rdjcxx = getQrz(a0000);
						}else if(a0837.equals("2")){
							Rdjcxx = getZz(a0000);
						}
						String xwxlxx = (String) map_i.get("A0801A") + (String) map_i.get("A0901A") +(String) map_i.get("A0814")
						+ (String) map_i.get("A0824");
						// If a field is missing the join contains "null", and if getQrz or getZz
						// return null the comparison is false, so ISOUTPUT is "".
						if(xwxlxx .equals(Rdjcxx)){
							pstmt.setString(listzd.size() + 1, "Y");
						}else{
							pstmt.setString(listzd.size() + 1, "");
						}
					}
					// ICONCLS is picked from B0198 codes 1 to 3; other values give "", and a
					// missing B0198 throws and aborts the call.
					if(wname.equals("RS_UNMK") && i == listzd.size()-1){
						String b0198 = (String) map_i.get("B0198");
						String iconcls = "";
						if(b0198.equals("1")){
							iconcls = "rs_dw_Cls";
						}else if(b0198.equals("2")){
							iconcls = "dash_Cls";
						}else if(b0198.equals("3")){
							iconcls = "zzxlxwjygl_Cls";
						}
						pstmt.setString(listzd.size() + 1, iconcls);
					}
				}
				pstmt.addBatch();
				batchCount++;
				outPutCount ++;
				// A batch is flushed and committed once it holds more than commitSize rows, so
				// with 200 the first commit comes after 201 rows.
				if (batchCount > commitSize) {
                    pstmt.executeBatch();  
                    con.commit();  
                    pstmt.clearBatch();
                    batchCount = 0;
                    log.info(wname + "表数据已插入" + outPutCount + "条...");          
                }
			}
			// Sends and commits the final partial batch.
			pstmt.executeBatch();  
            con.commit();  
		} catch (Exception e) {
			// A failure rolls back only the uncommitted batch; earlier batches stay committed. The
			// exception is printed and not rethrown, so callers see a normal return.
			try {
				con.rollback();
				e.printStackTrace();
			} catch (SQLException e1) {

			}
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResource(con, pstmt, null);
		}
	}

	public void updateRsdata(List<Map<String, Object>> uparamList, String wname, String wid, String dbtype, 
			String nid, String rootidKingbase, List<Map<String, Object>> jgcodeCfglist, boolean coverOrg, boolean createOrg) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = BaseBO.getDatabaseConn();
			con.setAutoCommit(false); 
			
			// The key column wid is excluded from SET and used in WHERE; its name is put into the
			// SQL text directly.
			String othersql = new StringBuilder()
			.append(" T.CODE != '").append(wid).append("' ")
			.toString();
			List<Map<String, Object>> listzd = getTablezd(wname, othersql, dbtype);
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("UPDATE ").append(wname).append(" SET ");
			for(int i = 0; i < listzd.size();i ++){
				String zd = (String) listzd.get(i).get("CODE");
				if(i == listzd.size() - 1){
					sql_1.append(new StringBuilder().append(" ").append(zd).append(" = ?").toString());
				}else{
					sql_1.append(new StringBuilder().append(" ").append(zd).append(" = ?,").toString());
				}
			}
			// Extras follow the SET list, so ICONCLS or ISOUTPUT binds to n+1 and the WHERE key to
			// n+2 for RS_UNMK and RS_A08; for every other table the key binds to n+1.
			if(wname.equals("RS_UNMK")){
				sql_1.append(",ICONCLS=?,TYPE='UN',ISROOT='0',STATE='1'");
			}
			if(wname.equals("RS_A08")){
				sql_1.append(",ISOUTPUT=?");
			}
			if(wname.equals("RS_A14") || wname.equals("RS_A15")){
				sql_1.append(",ISOUTPUT='Y'");
			}
			// Each row updates the target rows whose wid equals the row's own value of wid.
			sql_1.append(new StringBuilder().append(" WHERE  ").append(wid).append(" = ? ").toString());
			String sql = sql_1.toString();
			pstmt = con.prepareStatement(sql);
			int batchCount = 0;
			for (Map<String, Object> map_u : uparamList) {
				for(int i = 0; i < listzd.size();i ++){
					
					String zd = (String) listzd.get(i).get("CODE");
					String type = (String) listzd.get(i).get("TYPE");
					String wdic = (String) listzd.get(i).get("WDIC");
	
					if(type.equals("NUMBER")){
						String zd_ = (String) map_u.get(zd);
						if(map_u.get(zd) == null || zd_.length() == 0){
							pstmt.setBigDecimal(i + 1, null);
						}else{
							//字段值转为BigDecimal
							String tempnb = (String) map_u.get(zd);
							BigDecimal tempnb_ = null;
							try {
								tempnb_ = new BigDecimal(tempnb);
								pstmt.setBigDecimal(i + 1, tempnb_);
							} catch (Exception e){
								pstmt.setBigDecimal(i + 1, null);
							}
						}
					}else if(type.equals("DATE")){
						String zd_ = (String) map_u.get(zd);
						if(map_u.get(zd) == null || zd_.length() != 6 && zd_.length() != 8){
							pstmt.setDate(i + 1, null);
						}else{
							//字段值转为Date类型
							String yr = zd_.substring(0, 4);
							String mn = "";
							String dy = "";
							if(zd_.length() == 6){
								mn = zd_.substring(4, 6);
								dy = "01";
							}else if(zd_.length() == 8){
								mn = zd_.substring(4, 6);
								dy = zd_.substring(6, 8);
							}
							if("".equals(mn) && "".equals(dy)){
								pstmt.setDate(i + 1, null);
							}else{
								zd_ = yr + "-" + mn + "-" + dy;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
								Date tempd = null;
								try {
									tempd = sdf.parse(zd_);
									pstmt.setDate(i + 1, new java.sql.Date(tempd.getTime()));
								} catch (Exception e){
									pstmt.setDate(i + 1, null);
								}
							}
						}
					}else {
						if(wname.equals("RS_UNMK") && zd.equals("NAME")){
							zd = "B0101";
						}
						String temps = (String) map_u.get(zd) == null ?  "" : (String) map_u.get(zd);
						if(wname.equals("RS_UNMK") && zd.equals("B0101B") && (temps.equals("") || temps.length() == 0)){
							temps = (String) map_u.get("B0101");
						}
						if(wdic != null && !"".equals(wdic) && !"".equals(temps)){
							String key = generateKey(wdic, temps, dbtype);
							temps  = matchDic(temps, key);
						}
						if(wname.equals("RS_A01") && (zd.equals("A14Z101") || zd.equals("A15Z101")) && !"".equals(temps)){
							Pattern p= Pattern.compile("\r|\n");
							Matcher m = p.matcher(temps);
							temps = m.replaceAll("");
						}
						if(wname.equals("RS_A01") && zd.equals("A0197")){
							if("1".equals(dbtype)){
								if(!"".equals(temps) && (Integer.parseInt(temps) >= 24)){
									temps = "1";
								}else{
									temps = "0";
								}
							}else{
								if(!"".equals(temps) && (Integer.parseInt(temps) >= 2)){
									temps = "1";
								}else{
									temps = "0";
								}
							}
						}
				        if(wname.equals("RS_A01") && zd.equals("A0194") && "2".equals(dbtype) && !"".equals(temps)){
							int temps_int = Integer.parseInt(temps) * 12;
							temps = String.valueOf(temps_int) ;
		            	}  
				        // Unlike insert, A0215A is matched through getZwnm using the A02 id, so
				        // the dictionary depends on the organisation category.
				        if(wname.equals("RS_A02") && zd.equals("A0215A") && !temps.equals("")){
				    	    String id = (String) map_u.get("ID");
				    	    temps = getZwnm(id, temps, dbtype);
				        }
						String jgcode = "";
						if((wname.equals("RS_A01") && zd.equals("NID")) || 
									(wname.equals("RS_UNMK") && (zd.equals("ID") || zd.equals("SID"))) ||
										wname.equals("RS_A02") && zd.equals("A0201B")){
							if(!"".equals(temps)){
								jgcode = getJgcode(temps,nid,rootidKingbase,jgcodeCfglist, coverOrg, createOrg);
								pstmt.setString(i + 1, jgcode);
							}else{
								// An empty SID on update becomes the parent of nid by dropping its
								// last three digits, e.g. "001003" gives "001"; nid "0" gives
								// "-1".
								if(zd.equals("SID")){
									if(nid.equals("0")){
										pstmt.setString(i + 1, "-1");
									}else{
										pstmt.setString(i + 1, nid.substring(0, nid.length()-3));
									}
								}else{
									pstmt.setString(i + 1, temps);
								}
							}
						}else{
							pstmt.setString(i + 1, temps);
						}
					}
					// Extra and key parameters are bound after the last configured column so their
					// indexes do not collide with the SET values.
					if(i == listzd.size()-1){
						if(wname.equals("RS_A08")){
						    String a0000 = (String) map_u.get("SID");
							String a0837 = (String) map_u.get("A0837");
							String Rdjcxx = "";
							if(a0837.equals("1")){
								Rdjcxx = getQrz(a0000);
							}else if(a0837.equals("2")){
								Rdjcxx = getZz(a0000);
							}
							String xwxlxx = (String) map_u.get("A0801A") + (String) map_u.get("A0901A") + (String) map_u.get("A0814")
							+ (String) map_u.get("A0824");
							if(xwxlxx .equals(Rdjcxx)){
								pstmt.setString(listzd.size() + 1, "Y");
							}else{
								pstmt.setString(listzd.size() + 1, "");
							}
								// For RS_A08 the key is bound unchanged after ISOUTPUT.
								String key = (String) map_u.get(wid);
					    		pstmt.setString(listzd.size() + 2, key);
						}else if(wname.equals("RS_UNMK")){
							String b0198 = (String) map_u.get("B0198");
							String iconcls = "";
							if(b0198.equals("1")){
								iconcls = "rs_dw_Cls";
							}else if(b0198.equals("2")){
								iconcls = "dash_Cls";
							}else if(b0198.equals("3")){
								iconcls = "zzxlxwjygl_Cls";
							}
							pstmt.setString(listzd.size() + 1, iconcls);
							String key = (String) map_u.get(wid);
							// For RS_UNMK the key itself is an organisation id, so it is converted
							// with getJgcode to match the codes written on insert.
							key = getJgcode(key,nid,rootidKingbase,jgcodeCfglist, coverOrg, createOrg);
							pstmt.setString(listzd.size() + 2, key);
						}else{
						    // For RS_A14 and RS_A15 ISOUTPUT is a literal, so the key still binds
						    // to n+1.
						    String key = (String) map_u.get(wid);
					    	pstmt.setString(listzd.size() + 1, key);
						}
					}
				}
				pstmt.addBatch();
				batchCount++;
				// Same flush rule as insert: commit once a batch exceeds commitSize rows; no
				// progress is logged here.
				if (batchCount > commitSize) {
                    pstmt.executeBatch();  
                    con.commit();  
                    pstmt.clearBatch();
                    batchCount = 0;
                }
			}
			pstmt.executeBatch();  
            con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
				e.printStackTrace();
			} catch (SQLException e1) {

			}
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResource(con, pstmt, null);
		}
	}
	

	public int getPicTnum(){
		// Counts source people with a non-empty photo field A0198; 0 is returned both for no rows
		// and for any failure.
		String asql = " SELECT COUNT(*) NUM FROM A01 WHERE A0198 !='' ";
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(asql);
			rs = ps.executeQuery();
			int tnum_str = 0;
			while (rs.next()){
				tnum_str = rs.getInt("NUM");
			}
			return tnum_str;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeKingbaseResource(conn, ps, rs);
		}
	}
	
	/**
	 * 数据类添加
	 */
	public void setPicDataList(Connection conn, PreparedStatement ps, ResultSet rs, 
			List<Map<String, Object>> list, int start, int end, String sql) throws SQLException{
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, end);
			ps.setInt(2, start);
			rs = ps.executeQuery();
			while (rs.next()){
				int colnum = rs.getMetaData().getColumnCount();
				Map<String, Object> resultmap = new HashMap<String, Object>();
				for(int j=1;j<=colnum;j++){
					String zd = rs.getMetaData().getColumnLabel(j);
					String info = rs.getString(zd);
					resultmap.put(zd, info);
				}
				list.add(resultmap);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}finally{
			try {  
				if (ps != null)  
				ps.close();  
				} catch (Exception e1) {  
				System.out.println("PreparedStatement:关闭异常！");
				}
		}
	}
	
	/**
	 * Reads photo rows (A0000, A0184, A0198) in pages of pageSize using the count from getPicTnum,
	 * logging every five pages; paging works as in getKingbaseData.
	 */
	public List<Map<String, Object>> getRpicdata() {
		int count = getPicTnum();
	    String asql = "SELECT * FROM  ( SELECT A0000,A0184,A0198,ROWNUM RN FROM A01 WHERE A0198 !='' AND ROWNUM <= ? ) " + 
	    		" WHERE RN >= ? ";
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			int cou = count;
			int cou_ = cou / pageSize;
			if(cou_ != 0){
			    int k = cou % pageSize;
		        for(int ij = 1;ij <= cou / pageSize;ij ++){
		        	if(ij == 1){
					    log.info("开始放入数据..."); 
				    }
		        	setPicDataList(conn, ps, rs, list, (pageSize * (ij - 1)) + 1, ( pageSize * ij), asql);
		        	if(ij % 5 == 0){
		        		log.info("照片子集已经放入集合" +  ij * pageSize + "条数据");
		        	}
		        }
		        if(k > 0){
		        	// The final partial page is read through setDataList, which binds the bounds
		        	// and collects rows the same way.
		        	setDataList(conn, ps, rs, list, (cou - (cou % pageSize)) + 1, cou, asql);
				}
		        return list;
			}else{
		        setPicDataList(conn, ps, rs, list, 1, cou, asql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeKingbaseResource(conn, ps, rs);
		}
		return list;
	}
	
	/**
	 * Maps each existing photo's SID to the person's A0101; with the LEFT JOIN a photo without a
	 * person maps to null, and duplicate SIDs keep the last row.
	 */
	public Map<String,String> getWpicdata(){
		String Sql = new StringBuilder()
		.append(" SELECT P.SID,A.A0101 FROM RS_A01_USERPIC P LEFT JOIN RS_A01 A ON A.ID = P.SID")
		.toString();
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(Sql);
		Map<String,String> rmap = new HashMap<String,String>();
		for(Map<String, Object> map: list){
			rmap.put((String)map.get("SID"), (String)map.get("A0101"));
		}
		return rmap;
	}
	
	//新增照片
	public void insertRspic(List<Map<String, Object>> iparamList) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = BaseBO.getDatabaseConn();
			con.setAutoCommit(false); 
			
			// SYS001 is always '1' and the same USERSID fills both USERSID and SID; null map
			// values become "".
			String sql = " INSERT INTO RS_A01_USERPIC (USERSID,PICPATH,SYS001,SID) VALUES (?,?,'1',?)  " ;
			pstmt = con.prepareStatement(sql);
			int batchCount = 0;
			for (Map<String, Object> map_i : iparamList) {
				String usersid =  (String) map_i.get("USERSID") == null ? "" : (String) map_i.get("USERSID");
				String picpath =  (String) map_i.get("PICPATH") == null ? "" : (String) map_i.get("PICPATH");
				pstmt.setString(1, usersid);
				pstmt.setString(2, picpath);
				// Parameter 3 is the SID column, set to the same id as USERSID.
				pstmt.setString(3, usersid);
				pstmt.addBatch();
				batchCount++;
				if (batchCount > commitSize) {
                    pstmt.executeBatch();  
                    con.commit();  
                    pstmt.clearBatch();
                    batchCount = 0; 
                }
			}
			pstmt.executeBatch();  
            con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
				e.printStackTrace();
			} catch (SQLException e1) {

			}
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResource(con, pstmt, null);
		}
	}

	//修改照片
	public void updateRspic(List<Map<String, Object>> uparamList) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = BaseBO.getDatabaseConn();
			con.setAutoCommit(false); 
			
			// Rows are matched by USERSID, and SID is reset to that id on each update.
			String sql = " UPDATE RS_A01_USERPIC SET PICPATH = ?,SID = ? ,SYS001 = '1' WHERE USERSID = ?  " ;
			pstmt = con.prepareStatement(sql);
			int batchCount = 0;
			for (Map<String, Object> map_u : uparamList) {
				String usersid =  (String) map_u.get("USERSID") == null ? "" : (String) map_u.get("USERSID");
				String picpath =  (String) map_u.get("PICPATH") == null ? "" : (String) map_u.get("PICPATH");
				pstmt.setString(1, picpath);
				pstmt.setString(2, usersid);
				pstmt.setString(3, usersid);
				pstmt.addBatch();
				batchCount++;
				if (batchCount > commitSize) {
                    pstmt.executeBatch();  
                    con.commit();  
                    pstmt.clearBatch();
                    batchCount = 0;
                }
			}
			pstmt.executeBatch();  
            con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
				e.printStackTrace();
			} catch (SQLException e1) {

			}
		} finally {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResource(con, pstmt, null);
		}
	}
	
	/**
	 * Lists the distinct source table names configured for one dbtype, in name order.
	 */
	public List<Map<String, Object>> getTable(String dbtype){
		String Sql = new StringBuilder()
		.append(" SELECT RTABLE FROM ZK_TABLE_CONFIG WHERE DBTYPE = ? GROUP BY RTABLE ORDER BY RTABLE ")
		.toString();
		return this.getJdbcTemplate().queryForList(Sql, dbtype);
	}
	
	/**
	 * Counts the rows in a source table that getKingbaseData would read; the table name is put
	 * into the SQL text directly, and null is returned on failure.
	 */
	public String getTnum(String rtable, String dbtype){
		String asql = new StringBuilder()
		.append(" SELECT COUNT(*) NUM FROM ").append(rtable).append(" WHERE 1=1 ")
		.toString();
		// RS_A39 and RS_A01_USERPIC are not source tables, so their counts are taken from A01 with
		// the same field filters used when those rows are read.
		if(rtable.equals("RS_A39")){
			if("1".equals(dbtype)){
				asql = " SELECT COUNT(*) NUM FROM A01 WHERE A0141 != '' ";
    		}else{
    			asql = " SELECT COUNT(*) NUM FROM A01 WHERE A0141A != '' ";
    		}
    	}else if(rtable.equals("RS_A01_USERPIC")){
    		asql = " SELECT COUNT(*) NUM FROM A01 WHERE A0198 != '' ";
    	}else if(rtable.equals("A36")){
    		asql += "AND (A3601 !='' OR A3604A !='' OR A3607 !='' OR A3611 !='' OR A3627 !='') " ;
    	}else if(rtable.equals("A60")){
    		asql += " AND (A6003 !='' OR A6001 !='' OR A6005 !='' OR A6009 !='' OR A6007 !='') " ;
    	}
        // Applied on top of the earlier branches, matching the B01 filter used when reading.
        if(rtable.equals("B01")){
        	asql += " AND B0111!='XXX' ";
        }
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(asql);
			rs = ps.executeQuery();
			int tnum_str = 0;
			while (rs.next()){
				tnum_str = rs.getInt("NUM");
			}
			return tnum_str + "";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeKingbaseResource(conn, ps, rs);
		}
	}

	/**
	 * Counts rows in target table wcode; the number is returned as text, or "" when the query
	 * gives no row.
	 */
	public String getWnum(String nid, String wcode) {
	    String Sql = new StringBuilder().append("SELECT COUNT(*) NUM FROM ").append(wcode).toString();
		List<Map<String, Object>> list = this.getJdbcTemplate().queryForList(Sql);
		String wnum_str = "";
	    if (!list.isEmpty()){
		    Object wnum_bd = list.get(0).get("NUM");
		    wnum_str = wnum_bd.toString();
	    }
	    return wnum_str;
	}
	
	public List<Map<String, Object>> getErrpdata(){
		PreparedStatement ps = null;
		Connection conn =  null;
		ResultSet rs = null;
		StringBuffer sql_1 = new StringBuffer();
        // Selects source people whose A0195 is empty, returning name and A0184 as string maps;
        // null is returned on failure.
        sql_1.append(" SELECT A0101,A0184 FROM A01 WHERE A0195 ='' ");
        String sql = sql_1.toString();
		try {
			conn = KingbaseInstance.getInstance().getKingbaseDbconnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			while (rs.next()){
				int colnum = rs.getMetaData().getColumnCount();
				Map<String, Object> resultmap = new HashMap<String, Object>();
				for(int j=1;j<=colnum;j++){
					String zd = rs.getMetaData().getColumnLabel(j);
					String info = rs.getString(zd);
					resultmap.put(zd, info);
				}
				list.add(resultmap);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// closeResource also closes the source connection here.
			closeResource(conn, ps, rs);
		}
	}

	/**
	 * Finds the source database install directory from the Windows registry by running reg query;
	 * on any failure "" is returned.
	 */
	public String getBslj() {
		String bslj = "";
		Runtime runtime = Runtime.getRuntime();
	    BufferedReader br = null;
		try {
			//从注册表查询KingbaseES安装目录
			Process p = runtime.exec("reg query HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\金仓数据库KingbaseES\\ /v InstallLocation");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			String path = "";
			// Lines without "InstallLocation" are skipped; if several match, the last one is kept.
			while((line = br.readLine()) != null){
				if(line.indexOf("InstallLocation") == -1){
					continue;
				}else{
					path = line;
				}
			}
			p.destroy();
			// The path is whatever follows "REG_SZ", trimmed; if no line matched, the split has
			// one part, the index throws, and bslj stays "".
			bslj = path.split("REG_SZ")[1].trim();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error!");
		}
		
		return bslj;
	}
}
