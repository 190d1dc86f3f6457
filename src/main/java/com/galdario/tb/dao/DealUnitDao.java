/*
 * Reads and writes a configurable unit table and related settings through Spring's JdbcTemplate:
 * units, the fill-in period, per-unit table assignments, free-summary groups, search templates and
 * their items, and main-table to sub-table configuration. Unit IDs are prefix-coded. A new unit's
 * SID is its ID minus the last three characters, so a LIKE on id + "%" reaches a unit and all its
 * descendants; the delete and init methods rely on this. Most queries go through the JdbcTemplate
 * of the DataSource given to BaseDao. The init methods and deleteAllDatasByRpid send their deletes
 * through a caller-supplied DBDataUtil, and saveTblChang uses a BaseBO connection in one
 * transaction. Many methods catch DataAccessException, print it and return null or false instead
 * of throwing.
 */
package com.galdario.tb.dao;

import com.galdario.dbutil.UUID;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.bean.CSBean;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.tb.util.DataUtil;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.templateapi.DBDataUtil;
import com.spring.BaseDao;
import com.spring.ConfigManager;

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

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

/**
 * Upserts here are check-then-write: a COUNT(*) picks between INSERT and UPDATE, and the two
 * statements run as separate JdbcTemplate calls.
 */
public class DealUnitDao extends BaseDao{

	/**
	 * Uses the data source registered under "RSdataSource" in ConfigManager.
	 */
	public DealUnitDao(){
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	/**
	 * Lets a caller bind the DAO to another DataSource, for example in a test or for a second
	 * database.
	 */
	public DealUnitDao(DataSource ds) {
		super(ds);
	}

	// 用来标记多个产品时选择连接的表及操作的表
	public static String systype = JGlobals.getInstance().getProperty("JGlobals.systype");
	/**
	 * Name of the unit table, read once at class load from the JGlobals property. It is
	 * concatenated directly into the SQL text of every unit-table statement, because a table name
	 * cannot be a bind parameter.
	 */
	public static String unitTable = JGlobals.getInstance().getProperty("JGlobals.sysunmk");
	
	/**
	 * 获取单位数据
	 * @param rootunitid
	 * @return
	 */
	public Collection<DBRow> getUnitMessage(final String rootunitid){
		// This query goes through BaseBO.output rather than the JdbcTemplate. The prefix LIKE
		// returns the root and every descendant, and ordering by ID lists a parent before its
		// children, since a prefix sorts before its extensions (for example "001" before
		// "001002").
		BaseBO bo = new BaseBO();
		String sql = new StringBuilder("SELECT ID,SID,NAME,TYPE,UORDER FROM ")
				.append(unitTable).append(" WHERE ID LIKE ? ORDER BY ID").toString();
		return bo.output(sql,new Object[]{rootunitid + "%"});
	}
	
	/**
	 * 还原获取到的单位数据
	 * @param list
	 */
	public void recoveryUnit(final List<Map<String,Object>> list){
		// Re-inserts previously read unit rows in one JDBC batch, one statement per list element.
		// STATE is always written as '1', and each map must carry non-null ID, SID, NAME, TYPE and
		// UORDER or toString throws.
		String update = new StringBuilder("INSERT INTO ")
				.append(unitTable).append("(ID,SID,NAME,TYPE,ICONCLS,STATE,UORDER) VALUES(?,?,?,?,?,'1',?)").toString();
		getJdbcTemplate().batchUpdate(update, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement pStat, int i)
					throws SQLException {
				Map<String,Object> map = list.get(i);
				pStat.setString(1, map.get("ID").toString());
				pStat.setString(2, map.get("SID").toString());
				pStat.setString(3, map.get("NAME").toString());
				pStat.setString(4, map.get("TYPE").toString());
				// The icon class is derived from TYPE: "UN" maps to "rs_dw_Cls", and any other
				// type maps to "rs_bm_Cls".
				pStat.setString(5, "UN".equals(map.get("TYPE").toString()) ? "rs_dw_Cls" : "rs_bm_Cls");
				// UORDER must parse as an int; NumberFormatException is not caught, so a bad value
				// aborts the whole batch.
				pStat.setInt(6, Integer.parseInt(map.get("UORDER").toString()));
			}
			@Override
			public int getBatchSize() {
				return list.size();
			}
		});
	}
	
	/**
	 * 修改或者创建修改单表
	 * @param name
	 * @param id
	 * @param uorder
	 * @param rootunitid
	 * @return
	 */
	public boolean updateSingleUnit(final String name,final String id, final String uorder, final String rootunitid){
		boolean flag = false;
		// 判断数据库中是否含有
		String selIsExist = new StringBuilder("SELECT COUNT(*) FROM ")
				.append(unitTable).append(" WHERE ID = ?").toString();
		// This count of rows with this exact ID decides below whether the unit is inserted or
		// renamed.
		int count = getJdbcTemplate().queryForInt(selIsExist, new Object[]{id});
		
		String selIsExistName = new StringBuilder("SELECT COUNT(*) FROM ").append(unitTable).append(" WHERE NAME = ? AND ID LIKE ?").toString();
		// Rejects a name already used anywhere under the root prefix. The check also runs on
		// rename, so renaming a unit to its own current name returns false.
		int countName = getJdbcTemplate().queryForInt(selIsExistName,new Object[]{name,rootunitid + "%"});
		if(countName > 0){
			return false;
		}
		String insert = new StringBuilder("INSERT INTO ")
				.append(unitTable).append("(ID,SID,NAME,TYPE,ICONCLS,STATE,UORDER) VALUES(?,?,?,'UN','rs_dw_Cls','1',?)").toString();
		String update = new StringBuilder("UPDATE ").append(unitTable).append(" SET NAME = ? WHERE ID = ?").toString();
		try {
			if(count == 0){
				// The parent SID is the ID with its last three characters removed, for example
				// "001002003" becomes "001002". New rows get type 'UN' and icon 'rs_dw_Cls'.
				// Integer.parseInt(uorder) can throw NumberFormatException, which this catch does
				// not handle.
				getJdbcTemplate().update(insert,new Object[]{id,id.substring(0,id.length() - 3),name,Integer.parseInt(uorder)});
			}else {
				getJdbcTemplate().update(update,new Object[]{name,id});
			}
			flag = true;
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 更新根节点单位数据
	 * @param name
	 * @param rootid
	 */
	public void updateRootUnit(final String name, final String rootid){
		// Only renames the root; no duplicate-name check is made here, unlike updateSingleUnit.
		String updateSql = new StringBuilder("UPDATE ").append(unitTable).append(" SET NAME = ? WHERE ID = ?").toString();
		try {
			getJdbcTemplate().update(updateSql,new Object[]{name,rootid});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	//根据单位上级id找出最大的id
	public String getUnitid(final String sid){
		String unitid = null;
		// Returns the greatest child ID under the parent as a string. MAX compares strings, so it
		// matches numeric order only while all child IDs have equal length. With no children, the
		// single row holds NULL and the method returns null.
		String selectSql = new StringBuilder("SELECT MAX(ID) FROM ").append(unitTable).append(" WHERE SID = ?").toString();
		try {
			unitid = (String)getJdbcTemplate().queryForObject(selectSql,new Object[]{sid},new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString(1);
				}
			});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return unitid;
	}

	/**
	 * 年份列表
	 * @return
	 */
	public List getRplist(){
		// GROUP BY yields each year once, with the newest first. The method returns null if the
		// query fails.
		String selectSql = "SELECT RPTYEAR FROM BK_TB_NAVI GROUP BY RPTYEAR ORDER BY RPTYEAR DESC";
		List list = null;
		try {
			list = getJdbcTemplate().queryForList(selectSql);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 设置填报期间
	 * @param RPID
	 * @param UNITID
	 */
	
	public void setRp(String RPID, String UNITID) {
		// Per-unit upsert of the period. This count query sits outside the try, so its failure
		// propagates to the caller.
		String selectSql = "SELECT COUNT(*) FROM TB_SET_PERIOD WHERE UNITID = ?";
		int count = getJdbcTemplate().queryForInt(selectSql,new Object[]{UNITID});
		String insertSql = "INSERT INTO TB_SET_PERIOD(RPID,UNITID) VALUES(?,?)";
		String updateSql = "UPDATE TB_SET_PERIOD SET RPID = ? WHERE UNITID = ?";
		try {
			if(count == 0){
				getJdbcTemplate().update(insertSql,new Object[]{RPID,UNITID});
			}else{
				getJdbcTemplate().update(updateSql,new Object[]{RPID,UNITID});
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取单位填报期
	 * @param UNITID
	 * @return
	 */
	
	public String getRp(String UNITID) {
		try {
			String selectSql = "SELECT RPID FROM TB_SET_PERIOD WHERE UNITID = ?";
			// queryForObject throws EmptyResultDataAccessException, a DataAccessException, when
			// the unit has no period row. This is caught, so both "no row" and a database error
			// return null.
			return (String)getJdbcTemplate().queryForObject(selectSql,new Object[]{UNITID},new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString(1);
				}
			});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	//删除分户表相关联的岗位
	public void deleteRpTbUnitSet(String RPTID, String RPID, String UNITID) {
		// Parameter order differs from the SQL column order: RPID, UNITID, then RPTID bound to
		// TBID.
		String deleteSql = "DELETE FROM TB_SET_UNIT WHERE RPID = ? AND UNITID = ? AND TBID = ?";
		getJdbcTemplate().update(deleteSql,new Object[]{RPID,UNITID,RPTID});
	}
	
	/**
	 * 保存分户表岗位表相关联
	 * @param tbid
	 * @param arrs
	 * @param RPID
	 * @param UNITID
	 */
	public void saveRpTbUnitSet(final String tbid, final String[] arrs, final String RPID, final String UNITID) {
		// One row per element of arrs, sharing the same period, table and unit. An empty array
		// produces an empty batch.
		String insertSql = "INSERT INTO TB_SET_UNIT(RPID,TBID,TBUNITID,UNITID) VALUES(?,?,?,?)";
		try {
			getJdbcTemplate().batchUpdate(insertSql,new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i)
						throws SQLException {
					String arr = arrs[i];
					pStat.setString(1, RPID);
					pStat.setString(2, tbid);
					pStat.setString(3, arr);
					pStat.setString(4, UNITID);
				}
				@Override
				public int getBatchSize() {
					return arrs.length;
				}
			});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 岗位
	 * @param RPTID
	 * @param RPID
	 * @param UNITID
	 * @param arrs
	 */

	public void setRpTbUnit(String RPTID, String RPID, String UNITID, String[] arrs) {
		// Old assignments are cleared only when new ones are supplied; with an empty array the
		// existing rows stay untouched.
		if(arrs.length > 0){
			deleteRpTbUnitSet(RPTID, RPID, UNITID);
		}
		saveRpTbUnitSet(RPTID, arrs, RPID, UNITID);
	}

	/**
	 * 获取分户所填报的岗位
	 * @param RPTID
	 * @param RPID
	 * @param UNITID
	 * @return
	 */
	public List getRpTbUnit(String RPTID, String RPID, String UNITID) {
		List list = null;
		String selectSql = null;
		try{
			String selcount = "SELECT COUNT(*) FROM TB_SET_UNIT WHERE RPID = ? AND UNITID = ? AND TBID = ?";
			// Short-circuits to an empty list when nothing is assigned. After a
			// DataAccessException the method returns null instead.
			int count = getJdbcTemplate().queryForInt(selcount, new Object[]{RPID, UNITID, RPTID});
			if(count == 0){
				return new ArrayList();
			}
			// The LEFT JOIN to BK_TB_NAVI exists only to sort by its ORDERID; the selected columns
			// all come from TB_SET_UNIT.
			selectSql = "SELECT T.RPID,T.TBID,T.TBUNITID,T.UNITID FROM TB_SET_UNIT T" +
					"  LEFT JOIN BK_TB_NAVI TT ON TT.RPTID = T.TBID" +
					"  WHERE T.RPID = ? AND T.UNITID = ? AND T.TBID = ?" +
					"  ORDER BY TT.ORDERID";
			list = getJdbcTemplate().queryForList(selectSql, new Object[]{RPID, UNITID, RPTID});
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取自由汇总方式统计表
	 * @param type 
	 * @param rptid 
	 * @param unitid 
	 * @return
	 */

	public List getHzlist(String rptid, String type,String unitid) {
		// Codes are listed in descending order, so with the zero-padded suffixes from
		// saveFreeSummaryParams the newest group comes first.
		String selectSql = "SELECT UNCD,NM FROM TB_ZYHZ WHERE RPTID = ? AND TP = ? AND UNITID = ? ORDER BY UNCD DESC";
		List list = null;
		try {
			list = getJdbcTemplate().queryForList(selectSql, new Object[]{rptid,type,unitid});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取搜索模板查询列表
	 * @param rpyear
	 * @param rootunitid
	 * @param type
	 * @return
	 */
	
	public List getTplist(String rpyear, String rootunitid,String type) {
		// The rpyear argument is bound to the RPID column.
		String selectSql = "SELECT TPID,TPNAME FROM TB_SEARCH_TEMPLATE WHERE RPID = ? AND UNITID = ? AND TPTYPE = ? ORDER BY TPID DESC";
		List list = null;
		try {
			list = getJdbcTemplate().queryForList(selectSql, new Object[]{rpyear,rootunitid,type});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 保存自由汇总名称参数
	 * @param create_or_edit
	 * @param UNCD
	 * @param UNNM
	 * @param RPTID
	 * @param UNITID
	 * @param TP
	 * @return
	 */
	
	public boolean saveFreeSummaryParams(String create_or_edit,String UNCD, 
			String UNNM, String RPTID, String UNITID,String TP) {
		boolean flag = false;
		
		String selIsExistName = "SELECT COUNT(*) FROM TB_ZYHZ WHERE RPTID = ? AND UNITID = ? AND TP = ? AND NM = ?";
		// The name must be unique within RPTID, UNITID and TP in both create and edit modes, so
		// editing without changing the name returns false.
		int countName = getJdbcTemplate().queryForInt(selIsExistName,new Object[]{RPTID,UNITID,TP,UNNM});
		if(countName > 0){
			return false;
		}
		
		if("create".equals(create_or_edit)){
			// 获取UNCD名称
			String selMax = "SELECT MAX(UNCD) FROM TB_ZYHZ WHERE RPTID = ? AND UNITID = ? AND TP = ?";
			// MAX over no rows yields a single NULL row, so maxUncd is null for the first group
			// and the suffix starts empty.
			String maxUncd = (String)getJdbcTemplate().queryForObject(selMax,new Object[]{RPTID,UNITID,TP},new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString(1);
				}
			});
			String UNCD_ = "";
			if(maxUncd != null){
				// Takes the last four characters of the largest code as its sequence number, for
				// example "U01TB0007" gives "0007". This assumes every stored code ends in a
				// four-character suffix.
				UNCD_ = maxUncd.substring(maxUncd.length() - 4, maxUncd.length());
			}
			UNCD_ = createNextId(4, UNCD_);
			// In create mode the UNCD argument is ignored and replaced by UNITID + TP + the new
			// suffix. For example, UNITID "U01", TP "TB" and max suffix "0007" lead to
			// "U01TBNNNN", where NNNN is createNextId(4, "0007").
			UNCD = UNITID + TP + UNCD_;
			
			String insertSql = "INSERT INTO TB_ZYHZ(RPTID,UNITID,UNCD,NM,TP) VALUES(?,?,?,?,?)";
			try {
				getJdbcTemplate().update(insertSql,new Object[]{RPTID,UNITID,UNCD,UNNM,TP});
				flag = true;
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}else{
			// The edit path matches on RPTID, UNITID and UNCD only; TP is not part of the WHERE
			// clause.
			String updateSql = "UPDATE TB_ZYHZ SET NM = ? WHERE RPTID = ? AND UNITID = ? AND UNCD = ? ";
			try {
				getJdbcTemplate().update(updateSql,new Object[]{UNNM,RPTID,UNITID,UNCD});
				flag = true;
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * 删除自由汇总表
	 * @param UNCD
	 * @param RPTID
	 * @param UNITID
	 */
	public void deleteFreeSummaryParams(String UNCD, String RPTID,String UNITID) {
		String deleteSqlSon = "DELETE FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
		String deleteSql = "DELETE FROM TB_ZYHZ WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
		try{
			// Child unit rows are removed before the summary row itself, and both deletes use the
			// same three keys.
			getJdbcTemplate().update(deleteSqlSon,new Object[]{UNCD,RPTID,UNITID});
			getJdbcTemplate().update(deleteSql,new Object[]{UNCD,RPTID,UNITID});
		}catch(DataAccessException e){
			e.printStackTrace();
		}
	}
	/**
	 * 保存搜索模板名称参数
	 * @param create_or_edit
	 * @param TPID
	 * @param TPNAME
	 * @param UNITID
	 * @param TYPE
	 * @param RPID
	 * @return
	 */
	
	public boolean saveSearchTpParams(String create_or_edit,String TPID, 
			String TPNAME, String UNITID, String TYPE,String RPID) {
		
		boolean flag = false;
		
		String selIsExistName = "SELECT COUNT(*) FROM TB_SEARCH_TEMPLATE WHERE RPID = ? AND UNITID = ? AND TPTYPE = ? AND TPNAME = ?";
		int countName = getJdbcTemplate().queryForInt(selIsExistName,new Object[]{RPID,UNITID,TYPE,TPNAME});
		if(countName > 0){
			return false;
		}
		
		if("create".equals(create_or_edit)){
			// 获取最大TPID
			String selMax = "SELECT MAX(TPID) FROM TB_SEARCH_TEMPLATE WHERE RPID = ? AND UNITID = ? AND TPTYPE = ?";
			// Same scheme as saveFreeSummaryParams, with a three-character suffix, and the new
			// TPID is built as RPID + UNITID + TYPE + suffix.
			String maxUncd = (String)getJdbcTemplate().queryForObject(selMax,new Object[]{RPID,UNITID,TYPE},new RowMapper(){
				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString(1);
				}
			});
			String TPID_ = "";
			if(maxUncd != null){
				TPID_ = maxUncd.substring(maxUncd.length() - 3, maxUncd.length());
			}
			TPID_ = createNextId(3, TPID_);
			TPID = RPID + UNITID + TYPE + TPID_;
			
			String insertSql = "INSERT INTO TB_SEARCH_TEMPLATE(RPID,UNITID,TPID,TPNAME,TPTYPE) VALUES(?,?,?,?,?)";
			try {
				getJdbcTemplate().update(insertSql,new Object[]{RPID,UNITID,TPID,TPNAME,TYPE});
				flag = true;
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}else{
			String updateSql = "UPDATE TB_SEARCH_TEMPLATE SET TPNAME = ? WHERE RPID = ? AND UNITID = ? AND TPID = ? ";
			try {
				getJdbcTemplate().update(updateSql,new Object[]{TPNAME,RPID,UNITID,TPID});
				flag = true;
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 搜索模板对比保存
	 * @param RPID：填报期
	 * @param TPID：模板ID
	 * @param UNITID：单位ID
	 * @param pnames：指标名称（,分割）
	 * @param relations：表ID和行列（,分割）
	 * @param uorders：指标顺序（,分割）
	 */
	
	public void saveSearchTpProjectsDXParams(String RPID, String TPID, String UNITID,
											 String pnames, String relations, String uorders) {
		String deleteSql = "DELETE FROM TB_SEARCH_TP_PROJECT WHERE TPID =?";
		String insertSql = "INSERT INTO TB_SEARCH_TP_PROJECT(RPID,TPID,UNITID,PID,RELATION,PNAME,UORDER) VALUES(?,?,?,?,?,?,?)";
		try {
			// Replaces the template's whole item list: every existing item of TPID is deleted
			// first, then one row is inserted per name.
			getJdbcTemplate().update(deleteSql,new Object[]{TPID});
			// The three lists are parallel: index i of each belongs to the same item. relations
			// and uorders need at least as many entries as pnames, or
			// ArrayIndexOutOfBoundsException is thrown. String.split drops trailing empty strings,
			// so "a,b," gives two entries.
			String[] pnames_ = pnames.split(",");
			String[] relations_ = relations.split(",");
			String[] uorders_ = uorders.split(",");
			for(int i = 0; i < pnames_.length; i++){
				// Each item gets a fresh PID from UUID.randomUUID, so saving twice creates new
				// PIDs. Any PIDs kept by a caller from an earlier save no longer exist after the
				// delete above.
				getJdbcTemplate().update(insertSql,new Object[]{RPID,TPID,UNITID,UUID.randomUUID().toString(),
						relations_[i],pnames_[i],uorders_[i]});
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
			// Unlike most methods here, the exception is rethrown after printing, so the caller
			// learns that the delete or an insert failed.
			throw e;
		}
	}
	
	/**
	 * Computes the next sequence value. When maxId is given, the number is
	 * DataUtil.strToLong(maxId) plus one; when maxId is empty or null, it is 1. The number is then
	 * passed with the requested length to DataUtil.addZero.
	 */
	public static String createNextId(int length, String maxId){
		String id = null;
		long number = 1;
		if(DataUtil.isNotNull(maxId)){
			number = DataUtil.strToLong(maxId) + 1;
		}
		id = DataUtil.addZero(String.valueOf(number), length);
		return id;
	}

	/**
	 * 自由汇总方式 单位数据保存
	 * @param UNCD
	 * @param RPTID
	 * @param UNITID
	 * @param UNITS
	 */
	public void saveFreeSummaryUnitsParams(String UNCD, String RPTID,String UNITID, String UNITS, String TBS) {
		String selectSql = "SELECT COUNT(*) FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
		// Both branches insert the same rows. The delete in the else branch runs only when rows
		// exist, so the effect is a full replacement of the unit list.
		int count = getJdbcTemplate().queryForInt(selectSql,new Object[]{UNCD,RPTID,UNITID});
		// TBS is written only on summary rows whose TP is 'TB', and only when a non-null TBS is
		// passed.
		String updateSql = "UPDATE TB_ZYHZ SET TBS = ? WHERE TP = 'TB' AND UNCD = ? AND RPTID = ? AND UNITID = ?";
		String insertSql = "INSERT INTO TB_ZYHZ_UNITS(UNCD,RPTID,UNITID,ZYHZ_UN) VALUES(?,?,?,?)";
		String deleteSql = "DELETE FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
		try {
			// UNITS is a comma-separated list with one TB_ZYHZ_UNITS row per entry; an empty
			// string still inserts one row with an empty ZYHZ_UN.
			String[] units = UNITS.split(",");
			if(count == 0){
				for(int i = 0; i < units.length; i++){
					getJdbcTemplate().update(insertSql,new Object[]{UNCD,RPTID,UNITID,units[i]});
				}
			}else{
				getJdbcTemplate().update(deleteSql,new Object[]{UNCD,RPTID,UNITID});
				
				for(int i = 0; i < units.length; i++){
					getJdbcTemplate().update(insertSql,new Object[]{UNCD,RPTID,UNITID,units[i]});
				}
			}
			if(TBS != null){
				getJdbcTemplate().update(updateSql,new Object[]{TBS,UNCD,RPTID,UNITID});
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 单位数据获取
	 * @param UNCD
	 * @param RPTID
	 * @param UNITID
	 * @return
	 */
	public String getFreeSummaryUnits(String UNCD, String RPTID,String UNITID) {
		try{
			String selcount = "SELECT COUNT(*) FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
			int count = getJdbcTemplate().queryForInt(selcount,new Object[]{UNCD,RPTID,UNITID});
			if(count == 0){
				// An empty string means no units are stored, while null means the query failed.
				return "";
			}
			
			String selectSql = "SELECT ZYHZ_UN FROM TB_ZYHZ_UNITS WHERE UNCD = ? AND RPTID = ? AND UNITID = ?";
			List list = getJdbcTemplate().queryForList(selectSql,new Object[]{UNCD,RPTID,UNITID});
			String units = "";
			// Joins the ZYHZ_UN values with commas and no trailing comma, for example rows "A" and
			// "B" give "A,B". A null ZYHZ_UN would throw NullPointerException here.
			for(int i = 0; i < list.size(); i++){
				Map map = (Map) list.get(i);
				if(i == list.size() - 1){
					units += map.get("ZYHZ_UN").toString();
				}else{
					units += map.get("ZYHZ_UN").toString() + ",";
				}
			}
			return units;
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return null;
	}

	/**	获取单位数据和公式
	 * @param UNCD
	 * @param RPTID
	 * @param UNITID
	 * @return 第一位 单位组  第二位  公式（以$分隔）
	 */
	public String getFreeSummaryUnitsAndTbs(String UNCD, String RPTID, String UNITID){
		
		try{
			// The LEFT JOIN keeps a summary row that has no units. That row gives a null ZYHZ_UN,
			// which becomes "".
			String selSql = "SELECT TT.ZYHZ_UN,T.TBS FROM TB_ZYHZ T" +
					"  LEFT JOIN TB_ZYHZ_UNITS TT ON T.RPTID = TT.RPTID AND T.UNITID = TT.UNITID AND T.UNCD = TT.UNCD" +
					"  WHERE T.UNCD = ? AND T.RPTID = ? AND T.UNITID = ?";
			List list = getJdbcTemplate().queryForList(selSql,new Object[]{UNCD, RPTID, UNITID});
			String units = "";
			String tbs = "";
			for(int i = 0; i < list.size(); i++){
				Map map = (Map) list.get(i);
				// TBS is taken from the last row only; since it comes from TB_ZYHZ, it is the same
				// on every joined row.
				if(i == list.size() - 1){
					units += map.get("ZYHZ_UN") == null?"":map.get("ZYHZ_UN").toString();
					tbs = map.get("TBS") == null?"":map.get("TBS").toString();
				}else{
					// The ternary binds tighter than it looks: a null ZYHZ_UN adds nothing, not
					// even the comma, because "," only follows the toString branch.
					units += map.get("ZYHZ_UN") == null?"":map.get("ZYHZ_UN").toString() + ",";
				}
			}
			// Result format is units + "$" + tbs, for example "U1,U2$F". With no matching summary
			// row it is just "$", and on failure it is null.
			return units + "$" + tbs;
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return null;
	}

	public void saveSearchTpProjectsZHParams(String RPID, String TPID,String UNITID,
			String pnames, String relations, String tidatas, String cals, String uorders) {
		String deleteSql = "DELETE FROM TB_SEARCH_TP_PROJECT WHERE TPID =?";
		// Same replace-all pattern as saveSearchTpProjectsDXParams, with two extra parallel lists,
		// TIDATA and CAL.
		String insertSql = "INSERT INTO TB_SEARCH_TP_PROJECT(RPID,TPID,UNITID,PID,RELATION,PNAME,TIDATA,CAL,UORDER) VALUES(?,?,?,?,?,?,?,?,?)";
		try {
			getJdbcTemplate().update(deleteSql,new Object[]{TPID});
			String[] pnames_ = pnames.split(",");
			String[] relations_ = relations.split(",");
			// TIDATA entries are separated by '$', escaped because split takes a regex; the other
			// lists use commas.
			String[] tidatas_ = tidatas.split("\\$");
			String[] cals_ = cals.split(",");
			String[] uorders_ = uorders.split(",");
			for(int i = 0; i < pnames_.length; i++){
				getJdbcTemplate().update(insertSql,new Object[]{RPID,TPID,UNITID,UUID.randomUUID().toString(),
						relations_[i],pnames_[i],tidatas_[i],cals_[i],uorders_[i]});
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
			// Rethrows so a failed replace reaches the caller.
			throw e;
		}
	}
	
	/**
	 * 指标排序设置
	 * @param pidAndUorders
	 */
	public void setTpProjectOrder(final String[] pidAndUorders){
		String updateUorder = "UPDATE TB_SEARCH_TP_PROJECT SET UORDER = ? WHERE PID = ?";
		getJdbcTemplate().batchUpdate(updateUorder,new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement pStat, int i)
					throws SQLException {
				String pAndu_ = pidAndUorders[i];
				// Each entry is "pid$order", for example "ab12$3" sets UORDER 3 on PID "ab12". An
				// entry without '$' throws ArrayIndexOutOfBoundsException, and a non-numeric order
				// throws NumberFormatException; neither is caught.
				String[] pAndu = pAndu_.split("\\$");
				String pid = pAndu[0];
				int uorder = Integer.parseInt(pAndu[1]);
				pStat.setInt(1, uorder);
				pStat.setString(2, pid);
			}
			@Override
			public int getBatchSize() {
				return pidAndUorders.length;
			}
		});
	}
	
	/**
	 * 删除搜搜模板
	 * @param TPID
	 * @param RPID
	 * @param UNITID
	 */
	
	public void deleteSearchTpParams(String TPID, String RPID, String UNITID){
		String deleteSqlSon = "DELETE FROM TB_SEARCH_TP_PROJECT WHERE TPID = ? AND RPID = ? AND UNITID = ?";
		String deleteSql = "DELETE FROM TB_SEARCH_TEMPLATE WHERE TPID = ? AND RPID = ? AND UNITID = ?";
		try{
			// Template items are deleted before the template row, using the same TPID, RPID and
			// UNITID.
			getJdbcTemplate().update(deleteSqlSon,new Object[]{TPID, RPID, UNITID});
			getJdbcTemplate().update(deleteSql,new Object[]{TPID, RPID, UNITID});
		}catch(DataAccessException e){
			e.printStackTrace();
		}
	}

	/**
	 * 删除模板指标
	 * @param pids
	 */

	public void deleteTpProject(String pids) {
		// One element per comma-separated PID; the result goes through StringHelper.join and is
		// split again.
		String[] pidArr = StringHelper.join(",", pids.split(",")).split(",");
		// 每个PID一个占位符
		StringBuilder marks = new StringBuilder();
		for(int i = 0; i < pidArr.length; i++){
			// Builds one placeholder per PID, for example two PIDs give "?,?", so every ID is
			// bound as a parameter.
			marks.append(i == 0 ? "?" : ",?");
		}
		String deleteSql = new StringBuilder("DELETE FROM TB_SEARCH_TP_PROJECT WHERE PID IN (")
				.append(marks).append(") ").toString();
		try {
			// The cast passes the array as the varargs parameter list, one bind value per
			// placeholder.
			getJdbcTemplate().update(deleteSql, (Object[]) pidArr);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取tableid 信息
	 * @param tableyear
	 * @param rptid
	 * @return
	 */
	public List getTables(String tableyear,String rptid){
		// Keeps tables with no VT, an empty VT, or the VT configured in JGlobals.
		String selectSql = "SELECT TABLEID FROM BK_TB_CONFIG T WHERE TABLEYEAR = ? AND RPTID = ? AND (T.VT='' OR T.VT IS NULL  OR T.VT=?) ";
		String vt=JGlobals.getInstance().getVT();
		try {
			return getJdbcTemplate().queryForList(selectSql,new Object[]{tableyear,rptid,vt});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除 tableid表id
	 * @param tableid
	 * @param UNITID
	 */
	
	public void deleteDatas(String tableid, String UNITID,int DATADATE){
		String countSql = null ;
		// Only Oracle and MySQL catalogs are checked, and the delete runs only when the catalog
		// lists a table with this exact name.
		if(JGlobals.getInstance().isOracle()){
			countSql ="SELECT COUNT(*) FROM ALL_TABLES T WHERE TABLE_NAME = ?";
		}else if(JGlobals.getInstance().isMysql()){
			countSql ="SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
		}
		// tableid is matched as given. Oracle's ALL_TABLES normally stores names in upper case,
		// which is why deleteProofreadS upper-cases its name first.
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{tableid});
		if(count > 0){
			String deleteSql = new StringBuilder("DELETE FROM ")
					.append(tableid).append(" WHERE UNITID = ? AND DATADATE = ?").toString();
			try {
				getJdbcTemplate().update(deleteSql,new Object[]{UNITID,DATADATE});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除RS_ 表数据
	 * @param tableid
	 * @param UNITID
	 * @param rptid
	 */
	
	public void deleteProofreadS(String tableid, String UNITID, String rptid) {
		String countSql = null;
		if(JGlobals.getInstance().isOracle()){
			countSql ="SELECT COUNT(*) FROM ALL_TABLES T WHERE TABLE_NAME = ?";
		}else if(JGlobals.getInstance().isMysql()){
			countSql ="SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
		}
		// Upper-cases the name for the catalog lookup, but the DELETE below uses tableid as given.
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{tableid.toUpperCase()});
		if(count > 0){
			String deleteSql = new StringBuilder("DELETE FROM ")
					.append(tableid).append(" WHERE UNITID = ? AND RPTID = ?").toString();
			try {
				getJdbcTemplate().update(deleteSql,new Object[]{UNITID,rptid});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 初始化分户报表操作
	 * @param unitid
	 * @param rpid
	 */
	
	public void initUserConfig(String unitid, String rpid, DBDataUtil dbUtil) {
		// Clears a unit subtree's per-period settings, with each statement matching UNITID by
		// prefix. The rpid argument serves both as a year, matched against BK_TB_NAVI.RPTYEAR, and
		// as an RPID.
		String  deleteUc1 =	"DELETE FROM TB_RPT_CV_CFG WHERE UNITID LIKE ? AND RPTID IN (SELECT RPTID FROM BK_TB_NAVI WHERE RPTYEAR = ?)";
		String  deleteUc2 =	"DELETE FROM TB_SET_UNIT WHERE UNITID LIKE ? AND RPID = ?";
		String  deleteUc3 =	"DELETE FROM TB_ZYHZ_UNITS WHERE UNITID LIKE ? AND RPTID IN (SELECT RPTID FROM BK_TB_NAVI WHERE RPTYEAR = ?)";
		String  deleteUc4 =	"DELETE FROM TB_ZYHZ WHERE UNITID LIKE ? AND RPTID IN (SELECT RPTID FROM BK_TB_NAVI WHERE RPTYEAR = ?)";
		String  deleteUc5 =	"DELETE FROM BK_TB_SEL_UN WHERE AD_UN_CODE LIKE ? AND AD_DATADATE = ?";
		String  deleteUc6 =	"DELETE FROM REPORTDESC WHERE UNITID LIKE ?";
		String	deleteUc7 = "DELETE FROM REPORTALLDESC WHERE UNITID LIKE ?";
		String deleteUc8 =  "DELETE FROM PROOFREAD WHERE UNITID LIKE ? AND DATADATE = ?";
		try {
			dbUtil.buildDBOperateSQL(deleteUc1,new Object[]{unitid + "%",rpid});
			dbUtil.buildDBOperateSQL(deleteUc2,new Object[]{unitid + "%",rpid});
			dbUtil.buildDBOperateSQL(deleteUc3,new Object[]{unitid + "%",rpid});
			// TB_ZYHZ_UNITS rows go before TB_ZYHZ, the same child-first order as
			// deleteFreeSummaryParams.
			dbUtil.buildDBOperateSQL(deleteUc4,new Object[]{unitid + "%",rpid});
			// rpid must parse as an int for these two statements; a NumberFormatException escapes
			// this catch, leaving the earlier statements already passed to dbUtil.
			dbUtil.buildDBOperateSQL(deleteUc5,new Object[]{unitid + "%",Integer.parseInt(rpid)});
			// These two description tables are cleared for the subtree regardless of period.
			dbUtil.buildDBOperateSQL(deleteUc6,new Object[]{unitid + "%"});
			dbUtil.buildDBOperateSQL(deleteUc7,new Object[]{unitid + "%"});
			dbUtil.buildDBOperateSQL(deleteUc8,new Object[]{unitid + "%", Integer.parseInt(rpid)});
			
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 撤销校验
	 * @param unitid
	 * @param datadate
	 * @param dbUtil
	 */
	
	public void initVerifiy(String unitid, int datadate, DBDataUtil dbUtil) {
		String deleteUc1 = "DELETE FROM BK_TB_TABLEPROOFREAD WHERE UNITID LIKE ? AND DATADATE = ?";
		String deleteUc2 = "DELETE FROM BK_TB_TABLESPROOFREAD WHERE UNITID LIKE ? AND DATADATE = ?";
		try {
			// Both proofread tables are cleared for the unit subtree and this date.
			dbUtil.buildDBOperateSQL(deleteUc1,new Object[]{unitid + "%",datadate});
			dbUtil.buildDBOperateSQL(deleteUc2,new Object[]{unitid + "%",datadate});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化mdb数据
	 * @param unitid
	 */
	
	public void initMdb(String unitid, DBDataUtil dbUtil) {
		// 获取main表
		String maintb = "";
		// Main-table names come from the CMBean values of the MidCfgInstance hm map. In these
		// tables the unit column is UNID, not UNITID.
		HashMap<String, CMBean> hm = MidCfgInstance.getInstance().getHm();
		Iterator itH = hm.entrySet().iterator();
		long l = 0;
		while(itH.hasNext()){
			Map.Entry entry = (Map.Entry) itH.next();
			String key = (String) entry.getKey();
			CMBean cmbean = MidCfgInstance.getInstance().getHm().get(key);
			maintb = cmbean.getMaintb();
			String delete = new StringBuilder("DELETE FROM ")
					.append(maintb).append(" WHERE UNID LIKE ?").toString();
			try {
				// A failure on one table is printed and the loop continues with the next one.
				dbUtil.buildDBOperateSQL(delete,new Object[]{unitid + "%"});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		
		// For the sm map the key itself is used as the table name.
		HashMap<String, CSBean> sm = MidCfgInstance.getInstance().getSm();
		Iterator itS = sm.entrySet().iterator();
		while(itS.hasNext()){
			Map.Entry entry = (Map.Entry) itS.next();
			String tb = (String) entry.getKey();
			String delete = new StringBuilder("DELETE FROM ")
					.append(tb).append(" WHERE UNID LIKE ?").toString();
			try {
				dbUtil.buildDBOperateSQL(delete,new Object[]{unitid + "%"});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化单位
	 * @param unitid
	 * @param dbUtil
	 */
	
	public void initUnit(String unitid,DBDataUtil dbUtil) {
		// Removes every descendant of the unit but keeps the unit's own row, through the ID != ?
		// condition.
		String delete = new StringBuilder("DELETE FROM ")
				.append(unitTable).append(" WHERE ID LIKE ? AND ID != ?").toString();
		try {
			dbUtil.buildDBOperateSQL(delete,new Object[]{unitid + "%",unitid});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	public List getAllTables() {
		// Same VT filter as getTables, without restricting year or report.
		String selectSql = "SELECT TABLEID FROM BK_TB_CONFIG T WHERE (T.VT='' OR T.VT IS NULL  OR T.VT=?) ";
		String vt=JGlobals.getInstance().getVT();
		try {
			return getJdbcTemplate().queryForList(selectSql,new Object[]{vt});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 删除 tableid表id
	 * @param tableid
	 * @param UNITID
	 */
	public void deleteAllDatas(String tableid, String UNITID){
		String countSql = null ;
		if(JGlobals.getInstance().isOracle()){
			countSql ="SELECT COUNT(*) FROM ALL_TABLES T WHERE TABLE_NAME = ?";
		}else if(JGlobals.getInstance().isMysql()){
			countSql ="SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
		}
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{tableid});
		if(count > 0){
			// Prefix match, so the unit and all descendants lose rows for every date.
			String deleteSql = new StringBuilder("DELETE FROM ")
					.append(tableid).append(" WHERE UNITID LIKE ?").toString();
			try {
				getJdbcTemplate().update(deleteSql,new Object[]{UNITID + "%"});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 删除 tableid表id
	 * @param tableid
	 * @param UNITID
	 */
	public void deleteAllDatasByRpid(String tableid, String UNITID,int rpyear, DBDataUtil dbUtil){
		String countSql = null ;
		if(JGlobals.getInstance().isOracle()){
			countSql ="SELECT COUNT(*) FROM ALL_TABLES T WHERE TABLE_NAME = ?";
		}else if(JGlobals.getInstance().isMysql()){
			countSql ="SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
		}
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{tableid});
		if(count > 0){
			// Like deleteAllDatas, but limited to one DATADATE and sent through the caller's
			// DBDataUtil instead of the JdbcTemplate.
			String deleteSql = new StringBuilder("DELETE FROM ")
					.append(tableid).append(" WHERE UNITID LIKE ? AND DATADATE = ? ").toString();
			try {
				dbUtil.buildDBOperateSQL(deleteSql,new Object[]{UNITID + "%",rpyear});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 删除 tableid表id
	 * @param tableid
	 * @param UNITID
	 */
	
	public void deleteDatasByUnitid(String tableid, String UNITID){
		String countSql = null ;
		if(JGlobals.getInstance().isOracle()){
			countSql ="SELECT COUNT(*) FROM ALL_TABLES T WHERE TABLE_NAME = ?";
		}else if(JGlobals.getInstance().isMysql()){
			countSql ="SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
		}
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{tableid});
		if(count > 0){
			// Exact UNITID match, with no descendants and no date filter.
			String deleteSql = new StringBuilder("DELETE FROM ")
					.append(tableid).append(" WHERE UNITID = ?").toString();
			try {
				getJdbcTemplate().update(deleteSql,new Object[]{UNITID});
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取表操作结果
	 * @param sql 查询的语句
	 */
	public List getResultBySingle(String sql) {
		List list = null;
		try {
			// Runs the caller's SQL text as is with no bind parameters, returning one map per row,
			// or null on failure.
			list = getJdbcTemplate().queryForList(sql);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取单位CNCODE
	 * @param sql
	 * @return
	 */
	
	public List getUnCNlist(String sql) {
		List list = null;
		try {
			// Same behaviour as getResultBySingle; the caller builds the whole statement.
			list = getJdbcTemplate().queryForList(sql);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取模板指标数据
	 * @param tpid
	 * @param type
	 * @return
	 */
	public String getFieldForTpStore(String tpid, String type) {
		// Builds comma-separated object literals quoted with single quotes, in UORDER order. No
		// enclosing brackets are added, and a type other than "DX" or "ZH" gives an empty string.
		StringBuffer sb = new StringBuffer();
		String sql = "SELECT PNAME,RELATION,PID,TIDATA,CAL FROM TB_SEARCH_TP_PROJECT WHERE TPID = ? ORDER BY UORDER ASC";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{tpid});
		Map map = null;
		for(int i = 0; i < list.size(); i++){
			map = (Map) list.get(i);
			if("DX".equals(type)){
				// RELATION holds table ID, row and column joined by '_', for example "T01_3_5"
				// gives RPTID "T01", RPTXY "3,5" and RPT "行3列5". Fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String[] pas = map.get("RELATION").toString().split("_");
				String xytext = "行" + pas[1] + "列" + pas[2];
				String xy = pas[1] + "," + pas[2];
				// The last item gets no trailing comma; the else branch is identical apart from
				// the comma.
				if(i == list.size() - 1){
					sb.append("{'PNAME':'").append(map.get("PNAME")).append("', ").append("'RPTID':'").append(pas[0]).append("', ").append("'RPTXY':'").append(xy).append("', ")
					.append("'PID':'").append(map.get("PID")).append("', ").append("'RPT':'").append(xytext).append("'}");
				}else{
					sb.append("{'PNAME':'").append(map.get("PNAME")).append("', ").append("'RPTID':'").append(pas[0]).append("', ").append("'RPTXY':'").append(xy).append("', ")
					.append("'PID':'").append(map.get("PID")).append("', ").append("'RPT':'").append(xytext).append("'},");
				}
			}else if("ZH".equals(type)){
				// RELATION is written unsplit for "ZH", together with the TIDATA and CAL columns.
				String relation = map.get("RELATION").toString();
			
				if(i == list.size() - 1){
					sb.append("{'PNAME':'").append(map.get("PNAME")).append("', ")
					.append("'RPT':'").append(relation).append("', ")
					.append("'TIDATA':'").append(map.get("TIDATA")).append("', ")
					.append("'CAL':'").append(map.get("CAL")).append("', ")
					.append("'PID':'").append(map.get("PID")).append("'}");
				}else{
					sb.append("{'PNAME':'").append(map.get("PNAME")).append("', ")
					.append("'RPT':'").append(relation).append("', ")
					.append("'TIDATA':'").append(map.get("TIDATA")).append("', ")
					.append("'CAL':'").append(map.get("CAL")).append("', ")
					.append("'PID':'").append(map.get("PID")).append("'},");
				}
			}
		} 
		return sb.toString();
	}
	
	/**
	 * 获取模板指标 TIDATA
	 * @param pid
	 * @return
	 */
	
	public String getFieldForTpProjectStore(String pid) {
		StringBuffer sb = new StringBuffer();
		final String sql = "SELECT TIDATA FROM TB_SEARCH_TP_PROJECT WHERE PID = ?";
		List list = getJdbcTemplate().queryForList(sql, new Object[]{pid});
		Map map = null;
		String tidata = "";
		// Keeps the TIDATA of the last matching row. With no rows it returns "", and a null TIDATA
		// would throw NullPointerException.
		for(int i = 0; i < list.size(); i++){
			map = (Map) list.get(i);
			tidata = map.get("TIDATA").toString();
		} 
		return tidata;
	}

	/**
	 * 保存主表
	 * @param rptid
	 * @param tableid
	 * @param torder
	 */
	public void saveMainTb(String rptid, String tableid, String torder) {
		String countSql = "SELECT COUNT(*) FROM BK_TB_TBL WHERE RPTID = ? AND TABLEID = ?";
		// Upserts the main table's order; torder must parse as an int, and no exceptions are
		// caught here.
		int count = getJdbcTemplate().queryForInt(countSql,new Object[]{rptid, tableid});
		if(count == 0){
			String insert = "INSERT INTO BK_TB_TBL(RPTID,TABLEID,TORDER) VALUES(?,?,?)";
			getJdbcTemplate().update(insert,new Object[]{rptid, tableid,Integer.parseInt(torder)});
		}else{
			String update = "UPDATE BK_TB_TBL SET TORDER = ? WHERE RPTID = ? AND TABLEID = ?";
			getJdbcTemplate().update(update,new Object[]{Integer.parseInt(torder), rptid, tableid});
		}
	}

	/**
	 * 清除获取的分户表
	 * @param strs
	 * @param RPTID
	 * @param maintb
	 */
	
	public void deleteTbLcfgNotIn(String strs, String RPTID, String maintb) {
		// strs holds IDs joined by "','", for example "A','B" gives A and B. The -1 limit keeps
		// trailing empty entries, so the list is never empty and an empty input gives one ""
		// entry.
		String[] subtbs = strs.split("','", -1);
		// 每个SUBTABLEID一个占位符
		StringBuilder marks = new StringBuilder();
		// The first two parameters fill RPTID and TABLEID, and the IDs follow in placeholder
		// order. For example, two IDs give "NOT IN (?,?)" with parameters RPTID, maintb, A and B.
		Object[] params = new Object[subtbs.length + 2];
		params[0] = RPTID;
		params[1] = maintb;
		for(int i = 0; i < subtbs.length; i++){
			marks.append(i == 0 ? "?" : ",?");
			params[i + 2] = subtbs[i];
		}
		String deleteSql = new StringBuilder("DELETE FROM BK_TB_TBL_CFG WHERE RPTID = ? AND TABLEID = ? " +
				"AND SUBTABLEID NOT IN (")
				.append(marks).append(")").toString();
		getJdbcTemplate().update(deleteSql,params);
	}

	/**
	 * 删除分户表
	 * @param RPTID
	 * @param maintb
	 */
	
	public void deleteTbLcfgByRptidAndMaintb(String RPTID, String maintb) {
		String deleteSql = "DELETE FROM BK_TB_TBL_CFG WHERE RPTID = ? AND TABLEID = ?";
		getJdbcTemplate().update(deleteSql,new Object[]{RPTID, maintb});
	}

	/**
	 * 删除分户表
	 * @param RPTID
	 * @param maintb
	 */
	
	public void deleteTbForm(String RPTID, String maintb) {
		String deleteSonSql = "DELETE FROM BK_TB_TBL_CFG WHERE RPTID = ? AND TABLEID = ?";
		String deleteSql = "DELETE FROM BK_TB_TBL WHERE RPTID = ? AND TABLEID = ?";
		// Sub-table configuration is deleted before the main-table row.
		getJdbcTemplate().update(deleteSonSql,new Object[]{RPTID, maintb});
		getJdbcTemplate().update(deleteSql,new Object[]{RPTID, maintb});
	}

	/**
	 * 分户表保存
	 * @param list
	 * @param RPTID
	 * @param maintb
	 */
	
	public void saveTblChang(ArrayList<String[]> list, String RPTID,String maintb){
		TableData Utd=new TableData("BK_TB_TBL_CFG");
		TableData Itd=new TableData("BK_TB_TBL_CFG");
		// Each array holds, in order: sub-table ID, sub rows, sub columns, main rows and main
		// columns.
		for(String[] cfg:list){
			String subtb=cfg[0];
			String tbrows=cfg[1];
			String tbcols=cfg[2];
			String mainrows=cfg[3];
			String maincols=cfg[4];
			DBRow row =new DBRow();
			row.add(new DataField("BK_TB_TBL_CFG","RPTID","string",true,true,RPTID));
			row.add(new DataField("BK_TB_TBL_CFG","TABLEID","string",true,true,maintb));
			row.add(new DataField("BK_TB_TBL_CFG","SUBTABLEID","string",true,true,subtb));
			// The existence lookup runs while the row holds only RPTID, TABLEID and SUBTABLEID,
			// before the data columns are added.
			DBRow orow = BaseBO.getInstance().getByIdentify("BK_TB_TBL_CFG", row);
			row.add(new DataField("BK_TB_TBL_CFG","MTJROWS","string",true,false,mainrows));
			row.add(new DataField("BK_TB_TBL_CFG","MTJCOLS","string",true,false,maincols));
			row.add(new DataField("BK_TB_TBL_CFG","TJROWS","string",true,false,tbrows));
			row.add(new DataField("BK_TB_TBL_CFG","TJCOLS","string",true,false,tbcols));
			// Existing rows are collected for update and new rows for insert, so one call can both
			// update and insert.
			if(orow==null){//没有则添加
				Itd.addRow(row);
			}else{
				Utd.addRow(row);
			}
		}
		Connection con = null;
		boolean oldStatu=true;
		try{
			con = BaseBO.getInstance().getDatabase().getConnection();
			oldStatu=con.getAutoCommit();
			// Updates and inserts share one transaction on one connection, so either all rows are
			// written or, after rollback, none are.
			con.setAutoCommit(false);	
			if(Utd.size()>0){
				BaseBO.getInstance().getDatabase().update(Utd, con);
			}
			if(Itd.size()>0){
				BaseBO.getInstance().getDatabase().save(Itd, con);
			}
			
			con.commit();
			// The original auto-commit mode is restored on success and after rollback, before the
			// connection is closed.
			con.setAutoCommit(oldStatu);
		}catch(Exception e){
			e.printStackTrace();
			try {
				if(con!=null){
					// Any exception, including ones from the lookups' database layer, triggers a
					// rollback; the error is printed and not rethrown.
					con.rollback();
					con.setAutoCommit(oldStatu);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally{
			try {
				if(con!=null){
					con.close() ;
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取表的配置
	 * @param rptid
	 * @param tableid
	 * @return
	 */
	
	public List getTblcfgList(String rptid, String tableid) {
		// Returns the sub-table rows for one main table, or null if the query fails.
		String selectSql = "SELECT SUBTABLEID,MTJROWS,MTJCOLS,TJROWS,TJCOLS FROM BK_TB_TBL_CFG WHERE RPTID = ? AND TABLEID = ?";
		List list = null;
		try {
			list = getJdbcTemplate().queryForList(selectSql, new Object[]{rptid,tableid});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取 主表排序
	 * @param rptid
	 * @param tableid
	 * @return
	 */
	
	public List getTblTorder(String rptid, String tableid) {
		// Returns a list of at most one TORDER row per RPTID and TABLEID pair, as kept by
		// saveMainTb, or null on failure.
		String selectSql = "SELECT TORDER FROM BK_TB_TBL WHERE RPTID = ? AND TABLEID = ?";
		List list = null;
		try {
			list = getJdbcTemplate().queryForList(selectSql, new Object[]{rptid,tableid});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
