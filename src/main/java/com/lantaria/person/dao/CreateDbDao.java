/*
 * Keeps the records behind prefixed copies of the RS_ tables and runs the DDL that builds and
 * removes those copies. saveDbInfo writes one BK_RS_HISTORY_INFO row, and saveDbTables adds
 * BK_RS_HISTORY_TABLES rows under the same ID; getSourceTablesByDelete, deleteHtables and
 * deleteHtableInfo later find them by that ID. Catalog queries branch on JGlobals.isMysql and
 * JGlobals.isOracle. The MySQL branch reads INFORMATION_SCHEMA for the configured database name,
 * and the Oracle branch reads the USER_ views. createDbAndData copies columns and rows but no
 * primary key, so getTablePkList and setTablePk give the copies back their keys.
 */
package com.lantaria.person.dao;

import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;

public class CreateDbDao extends BaseDao {

	/**
	 * Binds to the data source that ConfigManager holds under "RSdataSource".
	 */
	public CreateDbDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}
	public CreateDbDao(DataSource ds) {
		super(ds);
	}
	
	/**
	 * @Description: 保存创建高职的基本信息
	 * @param name
	 * @param suffix
	 * @param ucode
	 * @param id	    
	 * @return: void
	 */
	public void saveDbInfo(String name,String suffix,String ucode,String id){
		String insertSql = "INSERT INTO BK_RS_HISTORY_INFO(ID,NAME,PREFIX,UCODE,CREATETIME) VALUES(?,?,?,?,?)";
		// The suffix argument is stored in the PREFIX column, which getHTableList filters on and
		// updateHdbname matches. CREATETIME comes from the application's clock.
		this.getJdbcTemplate().update(insertSql, new Object[]{id,name,suffix,ucode,new Date()});
	}
	
	/**
	 * @Description: 保存高职的表信息
	 * @param tablecode
	 * @param id
	 * @param type
	 * @return: void
	 */
	public void saveDbTables(String tablecode, String id,String type) {
		String insertSql = "INSERT INTO BK_RS_HISTORY_TABLES(TABLECODE,ID,TYPE) VALUES(?,?,?)";
		// ID ties this table row to its BK_RS_HISTORY_INFO row; each call records one table.
		this.getJdbcTemplate().update(insertSql,new Object[]{tablecode,id,type});
	}

	/**
	 * @Description: 判断要创建的后缀是否已存在[oracle or mysql]
	 * @param prefix	    
	 * @return: int
	 */
	public int getPrefixCount(String prefix) {
		// A non-zero count means the prefix is already in use. The pattern is the prefix followed
		// by RS and %: prefix "AB" gives "ABRS%", which matches a table such as ABRS_A01. Both
		// branches wrap the pattern in BKUPPER.
		StringBuffer sb = new StringBuffer();
		if (JGlobals.isMysql()) {
			String databasename = JGlobals.getInstance().getDatabasename();
			sb.append("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? ");
			sb.append(" AND TABLE_NAME LIKE BKUPPER(?)");
			return this.getJdbcTemplate().queryForInt(sb.toString(),new Object[]{databasename,prefix + "RS%"});
		} else if(JGlobals.isOracle()){
			sb.append("SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME LIKE BKUPPER(?)");
			return this.getJdbcTemplate().queryForInt(sb.toString(),new Object[]{prefix + "RS%"});
		}
		// With neither MySQL nor Oracle detected, 1 is returned, the same answer as one existing
		// match.
		return 1;
	}
	
	/**
	 * @Description: 获取定义的后缀列表
	 * @return: Collection
	 */
	public Collection getHTableList() {
		StringBuffer sb = new StringBuffer();
		// Rows with no PREFIX are left out, and the newest come first. The query runs through a
		// new BaseBO rather than this DAO's JdbcTemplate.
		sb.append("SELECT ID,NAME,PREFIX,CREATETIME FROM BK_RS_HISTORY_INFO WHERE PREFIX IS NOT NULL ORDER BY CREATETIME DESC");
		BaseBO bo = new BaseBO();
		return bo.output(sb.toString());
	}

	/**
	 * @Description: 获取后缀的名称
	 * @return: List
	 */
	public List getNTableList() {
		String selectSql = "SELECT NAME FROM BK_RS_HISTORY_INFO GROUP BY NAME ORDER BY NAME DESC";
		try {
			return this.getJdbcTemplate().queryForList(selectSql);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		// Reached only after a DataAccessException, so callers get null rather than an empty list
		// on failure.
		return null;
	}

	/**
	 * @Description: 获取所有后缀的名称、创建时间和前缀
	 * @return: List
	 */
	public List getIDTableList() {
		// Unlike getHTableList, rows with a null PREFIX are included here.
		String selectSql = "SELECT NAME ,CREATETIME,PREFIX FROM BK_RS_HISTORY_INFO   ORDER BY CREATETIME DESC";
		try {
			return this.getJdbcTemplate().queryForList(selectSql);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @Description: 更新高职数据库的名称
	 * @param name
	 * @param prefix	    
	 * @return: void
	 */
	public void updateHdbname(String name, String prefix) {
		String update = "UPDATE BK_RS_HISTORY_INFO SET NAME = ? WHERE PREFIX = ?";
		// Every info row with that prefix is renamed; an unknown prefix changes nothing and raises
		// no error.
		this.getJdbcTemplate().update(update,new Object[]{name,prefix});
	}

	/**
	 * @Description: 创建高职表和数据
	 * @param newHTablecode
	 * @param tablecode
	 * @return: void
	 */
	public void createDbAndData(String newHTablecode, String tablecode) {
		// Builds CREATE TABLE new AS SELECT * FROM source from the two names exactly as given, so
		// both must be bare table names. The new table gets the source's columns and rows but not
		// its primary key.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ");
		sb.append(newHTablecode);
		sb.append(" AS ");
		sb.append(" SELECT * FROM ");
		sb.append(tablecode);
		this.getJdbcTemplate().update(sb.toString());
	}

	/**
	 * @Description: 获取所有表的主键
	 * @return: List
	 */
	public List getTablePkList() {
		// Returns one TABLECODE/COLUMNCODE row per primary key column of each table matching RS_%,
		// which is the input setTablePk needs.
		StringBuffer sb = new StringBuffer();
		if (JGlobals.isMysql()) {
			String databasename = JGlobals.getInstance().getDatabasename();
			sb.append("SELECT T.TABLE_NAME AS TABLECODE,C.COLUMN_NAME AS COLUMNCODE");
			sb.append(" FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T ");
			// The join matches schema, table and constraint name; one row is returned per key
			// column, so composite keys come out as several rows.
			sb.append(" LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE C ON T.TABLE_NAME = C.TABLE_NAME ");
			sb.append(" AND T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.CONSTRAINT_NAME = C.CONSTRAINT_NAME ");
			sb.append(" WHERE T.TABLE_SCHEMA = BKUPPER('").append(databasename).append("')");
			sb.append(" AND T.TABLE_NAME LIKE BKUPPER('RS_%') AND T.CONSTRAINT_TYPE = BKUPPER('PRIMARY KEY')");
		} else if(JGlobals.isOracle()){
			// USER_CONSTRAINTS and USER_CONS_COLUMNS cover only the current schema, where
			// constraint names are unique, so the join uses the constraint name alone.
			sb.append("SELECT T.TABLE_NAME AS TABLECODE,UCC.COLUMN_NAME AS COLUMNCODE FROM USER_CONSTRAINTS T ");
			sb.append(" LEFT JOIN USER_CONS_COLUMNS UCC ON UCC.CONSTRAINT_NAME = T.CONSTRAINT_NAME ");
			sb.append(" WHERE T.TABLE_NAME LIKE BKUPPER('RS_%') AND T.CONSTRAINT_TYPE = BKUPPER('P')");
		}
		return this.getJdbcTemplate().queryForList(sb.toString());
	}

	/**
	 * @Description: 设置主键
	 * @param newHTablecode
	 * @param pkname
	 * @param pkcolumn	    
	 * @return: void
	 */
	public void setTablePk(String newHTablecode, String pkname, String pkcolumn) {
		// Example: ABRS_A01, PK_ABRS_A01 and ID yield ALTER TABLE ABRS_A01 ADD CONSTRAINT
		// PK_ABRS_A01 PRIMARY KEY (ID). pkcolumn goes inside the parentheses verbatim, so a
		// comma-separated list gives a composite key.
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(newHTablecode);
		sb.append(" ADD CONSTRAINT ");
		sb.append(pkname);
		sb.append(" PRIMARY KEY (");
		sb.append(pkcolumn);
		sb.append(")");
		this.getJdbcTemplate().update(sb.toString());
	}

	/**
	 * @Description: 获取视图列表
	 * @return: List
	 */
	public List getViewList() {
		// Only views named in BK_RS_HISTORY_VIEW are listed. The Oracle branch also returns each
		// definition in TEXT; the MySQL branch returns only VIEW_NAME, so getViewMap must fetch
		// the definition.
		StringBuffer sb = new StringBuffer();
		if (JGlobals.isMysql()) {
			String databasename = JGlobals.getInstance().getDatabasename();
			sb.append("SELECT T.TABLE_NAME VIEW_NAME FROM INFORMATION_SCHEMA.TABLES T ");
			sb.append(" WHERE T.TABLE_SCHEMA = BKUPPER('").append(databasename).append("') ");
			sb.append(" AND T.TABLE_TYPE = BKUPPER('VIEW') ");
			sb.append(" AND T.TABLE_NAME IN (SELECT VIEW_CODE FROM BK_RS_HISTORY_VIEW) ");
		} else if(JGlobals.isOracle()){
			sb.append("SELECT VIEW_NAME,TEXT FROM USER_VIEWS WHERE VIEW_NAME ");
			sb.append(" IN (SELECT VIEW_CODE FROM BK_RS_HISTORY_VIEW)");
		}
		return this.getJdbcTemplate().queryForList(sb.toString());
	}

	/**
	 * @Description: 获取视图的SQL
	 * @param viewcode
	 * @return: Map
	 */
	public Map getViewMap(String viewcode) {
		// SHOW CREATE VIEW is MySQL syntax. queryForMap expects exactly one result row and throws
		// otherwise.
		String select = "SHOW CREATE VIEW " + viewcode;
		return this.getJdbcTemplate().queryForMap(select);
	}

	/**
	 * @Description: 创建高职的视图
	 * @param newViewcode
	 * @param sqltext
	 * @return: void
	 */
	public void createDbView(String newViewcode, String sqltext) {
		StringBuffer sb = new StringBuffer();
		// sqltext is appended after AS, so it must be the view's SELECT body, not a whole CREATE
		// VIEW statement.
		sb.append("CREATE VIEW ");
		sb.append(newViewcode);
		sb.append(" AS ");
		sb.append(sqltext);
		this.getJdbcTemplate().update(sb.toString());
	}

	/**
	 * @Description: 获取所有的源表列表
	 * @return: List
	 */
	public List getSourceTablesByCreate() {
		// The MySQL TABLE_TYPE filter keeps base tables and drops views. With neither database
		// detected, the method returns null.
		StringBuffer sb = new StringBuffer();
		if (JGlobals.isMysql()) {
			String databasename = JGlobals.getInstance().getDatabasename();
			sb.append("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES ");
			sb.append(" WHERE TABLE_SCHEMA = ? AND TABLE_NAME LIKE BKUPPER('RS_%')");
			sb.append(" AND TABLE_TYPE LIKE BKUPPER('%TABLE%')");
			return this.getJdbcTemplate().queryForList(sb.toString(),new Object[]{databasename});
		} else if(JGlobals.isOracle()){
			sb.append("SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME LIKE BKUPPER('RS_%')");
			return this.getJdbcTemplate().queryForList(sb.toString());
		}
		return null;
	}

	/**
	 * @Description: 获取需要删除的表列表
	 * @param id
	 * @return: List
	 */
	public List getSourceTablesByDelete(String id) {
		String select ="SELECT TABLECODE,TYPE FROM BK_RS_HISTORY_TABLES WHERE ID = ? ORDER BY TYPE";
		// Rows come ordered by TYPE, so one ID's tables and views are grouped. Read them before
		// deleteHtables removes these rows.
		return this.getJdbcTemplate().queryForList(select,new Object[]{id});
	}

	/**
	 * @Description: 删除表或视图
	 * @param executeSql
	 * @return void
	 */
	public void dropTableOrView(String executeSql) {
		this.getJdbcTemplate().update(executeSql);
	}

	/**
	 * @Description: 删除高职表记录
	 * @param id	    
	 * @return: void
	 */
	public void deleteHtables(String id) {
		String sql = "DELETE FROM BK_RS_HISTORY_TABLES WHERE ID = ?";
		// Removes only the bookkeeping rows for this ID, not the tables they name.
		this.getJdbcTemplate().update(sql,new Object[]{id});
	}

	/**
	 * @Description: 删除高职INFO记录
	 * @param id	    
	 * @return: void
	 */
	public void deleteHtableInfo(String id) {
		String sql = "DELETE FROM BK_RS_HISTORY_INFO WHERE ID = ?";
		// Leaves any BK_RS_HISTORY_TABLES rows with the same ID in place; deleteHtables clears
		// those.
		this.getJdbcTemplate().update(sql,new Object[]{id});
	}

}
