/*
 * Reads and writes the tables of a data-check workflow: formula settings in Sys_Check_Config,
 * per-record results in SYS_CHECK_STATUS, per-region summaries in sys_check_result, and the
 * common_check flag on each data table. The formula queries build their WHERE clause step by step.
 * Each non-empty argument adds one condition and one bound value, in the same order.
 * queryCheckStatus maps a table code to a physical table through queryQcTable or queryPcTable,
 * turns a 12-digit region code into a prefix or exact match, and counts rows whose common_check is
 * '0'. updateCheckResult and queryCheckResult build on that test.
 */
package com.galdario.script.dao;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.script.bean.CheckConfigBean;
import com.galdario.script.bean.CheckResultBean;
import com.galdario.script.bean.CheckStatusBean;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

public class CheckDao extends BaseDao{

    /**
     * Without an argument the DAO uses the data source that ConfigManager registers as
     * "RSdataSource".
     */
    public CheckDao(){
        super(ConfigManager.getInstance().getDataSource("RSdataSource"));
    }
    public CheckDao(final DataSource ds){
        super(ds);
    }

    public DataSource getDataSource(){
        return this.getJdbcTemplate().getDataSource();
    }

    /**
     * One page (pageNumber counts from 0) of the rows of sql, each a column-name map.
     */
    public List queryForPage(String sql, int pageNumber, int pageSize){
        // Both branches return the same window of rows. For pageNumber 2 and pageSize 10, Oracle
        // keeps rownum 21 to 30 (rownum <= 30 and rownum_ > 20), while the other branch uses LIMIT
        // 20,10 for the same rows.
        if(com.altedor.software.tool.JGlobals.getInstance().isOracle()){
            return this.getJdbcTemplate().queryForList("select * from (select row_.*, rownum rownum_ from (" + sql
                    + ") row_ where rownum <= ?) where rownum_ > ?", (pageNumber + 1) * pageSize, pageNumber * pageSize);
        }
        return this.getJdbcTemplate().queryForList("select * from (" + sql + ") t LIMIT ?,?", pageNumber * pageSize, pageSize);
    }
    /**
     * 根据业务县和表名
     * @param tablename
     * @param addvcd
     * @param status
     * @return
     */
    public Long queryTableDataCount(final String tablename,final String addvcd,final String status) {
        StringBuffer sqlCount = new StringBuffer(200);  
        List<Object> params = new ArrayList<Object>();
        // addvcd is matched as a prefix, so a region code counts rows in all regions under it. A
        // null or empty status leaves common_check unfiltered.
        sqlCount.append("select count(*) from ")
        	.append(tablename)
        	.append(" where addvcd like ?");
        params.add(addvcd + "%");
        if(status != null && !status.equals("")){
        	sqlCount.append(" and common_check = ?");
        	params.add(status);
        }
        return this.getJdbcTemplate().queryForLong(sqlCount.toString(), params.toArray());
    }
    public List<String> queryTableByFormulaType(String formulaType){
    	List<Object> params = new ArrayList<Object>();
    	// A null formulaType still excludes rows with an empty formulatype. Otherwise the type is
    	// bound as a parameter and the literal is replaced by its placeholder.
    	if(formulaType == null){
    		formulaType = " and formulatype != '' ";
    	}else{
    		params.add(formulaType);
    		formulaType = " and formulatype = ? ";
    	}
    	// Grouping by tablecode gives each table code once.
    	String configSql = "select tablecode from sys_check_config where formulaSpecial = '0' "+formulaType +" group by tablecode ";
    	List tempList = this.getJdbcTemplate().queryForList(configSql, params.toArray());
    	ArrayList tableList = new ArrayList();
    	Iterator iterator = tempList.iterator();
    	while (iterator.hasNext()) {//遍历过程。
			Map itmap = (Map) iterator.next();
			tableList.add((String)itmap.get("tablecode"));
		}
    	return tableList;
    }
    
    /**
     * 通过表查询相关公式涉及到的其他表
     * @param table
     * @param formulaType
     * @return
     */
    public List<String> queryTableByFormulaRange(String table,String formulaType){
    	// formulaRange is matched as a prefix of table. Grouping makes each range appear once,
    	// sorted.
    	String tableSql = "select formulaRange from sys_check_config t where formulaType = ? and formulaSpecial ='0' and formulaMode ='S'  and  formulaRange like ?  GROUP BY formulaRange order by formulaRange";
    	List tempList = this.getJdbcTemplate().queryForList(tableSql, new Object[]{formulaType, table + "%"});
    	ArrayList tableList = new ArrayList();
    	Iterator iterator = tempList.iterator();
    	while (iterator.hasNext()) {//遍历过程。
			Map itmap = (Map) iterator.next();
			String tableCode = (String)itmap.get("FORMULARANGE");
			// Only ranges naming a single table (no comma) are kept.
			if(tableCode.indexOf(",") == -1){
				tableList.add(tableCode);
			}
		}
    	return tableList;
    }
    public List<String> queryTableByFormulaRange2(String table,String formulaType){
    	// Unlike queryTableByFormulaRange, this matches the owning tablecode exactly and drops the
    	// table's own code. The result is only the other single tables its formulas cover.
    	String tableSql = "select formulaRange from sys_check_config t where formulaType = ? and formulaSpecial ='0' and formulaMode ='S'  and  tablecode = ?  GROUP BY formulaRange order by formulaRange";
    	List tempList = this.getJdbcTemplate().queryForList(tableSql, new Object[]{formulaType, table});
    	ArrayList tableList = new ArrayList();
    	Iterator iterator = tempList.iterator();
    	while (iterator.hasNext()) {//遍历过程。
			Map itmap = (Map) iterator.next();
			String tableCode = (String)itmap.get("FORMULARANGE");
			if(tableCode.indexOf(",") == -1 && !tableCode.equals(table)){
				tableList.add(tableCode);
			}
		}
    	return tableList;
    }

    public List<CheckConfigBean> queryFormula(final String tableCode,String formulaType,
                                              String formulaMode, String formulaLevel,
                                              String formulaSpecial) {
        StringBuffer sql = new StringBuffer(200);
        List<Object> params = new ArrayList<Object>();
        // "where 1=1" lets every optional filter below start with " and". The params list then
        // matches the placeholders in the order they are added.
        sql.append("select * from Sys_Check_Config where 1=1 ");
        if(tableCode != null && !tableCode.equals("")){
        	sql.append(" and tableCode = ?");
        	params.add(tableCode);
        }
        if(formulaLevel != null && !formulaLevel.equals("")){
        	// Rows match when their level is at or below the given one, not only when it is equal.
        	sql.append(" and formulaLevel <= ?");
        	params.add(formulaLevel);
        }
        if(formulaType != null && !formulaType.equals("")){
        	sql.append(" and formulaType = ?");
        	params.add(formulaType);
        }
        if(formulaMode != null && !formulaMode.equals("")){
        	sql.append(" and formulaMode = ?");
        	params.add(formulaMode);
        }
        if(formulaSpecial != null && !formulaSpecial.equals("")){
        	sql.append(" and formulaSpecial = ?");
        	params.add(formulaSpecial);
        }
        return this.getJdbcTemplate().query(sql.toString(), params.toArray(),
                new CheckConfigBeanMapper());
    }
    /**
     * Uses the same filters as queryFormula, plus an exact match on formulaRange when tableRange
     * is non-empty.
     */
    public List<CheckConfigBean> queryFormula2(final String tableCode,String tableRange,String formulaType,
            String formulaMode, String formulaLevel,
            String formulaSpecial) {
	    StringBuffer sql = new StringBuffer(200);
	    List<Object> params = new ArrayList<Object>();
	    sql.append("select * from Sys_Check_Config where 1=1 ");
	    if(tableCode != null && !tableCode.equals("")){
	    	sql.append(" and tableCode = ?");
	    	params.add(tableCode);
	    }
	    if(tableRange != null && !tableRange.equals("")){
	    	sql.append(" and formulaRange = ?");
	    	params.add(tableRange);
	    }
	    if(formulaLevel != null && !formulaLevel.equals("")){
	    	sql.append(" and formulaLevel <= ?");
	    	params.add(formulaLevel);
	    }
	    if(formulaType != null && !formulaType.equals("")){
	    	sql.append(" and formulaType = ?");
	    	params.add(formulaType);
	    }
	    if(formulaMode != null && !formulaMode.equals("")){
	    	sql.append(" and formulaMode = ?");
	    	params.add(formulaMode);
	    }
	    if(formulaSpecial != null && !formulaSpecial.equals("")){
	    	sql.append(" and formulaSpecial = ?");
	    	params.add(formulaSpecial);
	    }
	    return this.getJdbcTemplate().query(sql.toString(), params.toArray(),
	            new CheckConfigBeanMapper());
	}
    public int queryFormulaCount(final String tableCode,String formulaType,
            String formulaMode, String formulaLevel,
            String formulaSpecial) {
	    // Counts the rows that the five-argument queryFormula would return for the same arguments.
	    StringBuffer sql = new StringBuffer(200);
	    List<Object> params = new ArrayList<Object>();
	    sql.append("select count(*) from Sys_Check_Config where 1=1 ");
	    if(tableCode != null && !tableCode.equals("")){
	    	sql.append(" and tableCode = ?");
	    	params.add(tableCode);
	    }
	    if(formulaLevel != null && !formulaLevel.equals("")){
	    	sql.append(" and formulaLevel <= ?");
	    	params.add(formulaLevel);
	    }
	    if(formulaType != null && !formulaType.equals("")){
	    	sql.append(" and formulaType = ?");
	    	params.add(formulaType);
	    }
	    if(formulaMode != null && !formulaMode.equals("")){
	    	sql.append(" and formulaMode = ?");
	    	params.add(formulaMode);
	    }
	    if(formulaSpecial != null && !formulaSpecial.equals("")){
	    	sql.append(" and formulaSpecial = ?");
	    	params.add(formulaSpecial);
	    }
	    return this.getJdbcTemplate().queryForInt(sql.toString(), params.toArray());
	}

    public List<CheckConfigBean> queryFormula(final String tableCode,String formulaType,
            String formulaMode, String formulaLevel,
            String formulaSpecial,String fieldName) {
        StringBuffer sql = new StringBuffer(200);
        List<Object> params = new ArrayList<Object>();
        sql.append("select * from Sys_Check_Config where 1=1 ");
        if(tableCode != null && !tableCode.equals("")){
        	sql.append(" and tableCode = ?");
        	params.add(tableCode);
        }
        if(formulaLevel != null && !formulaLevel.equals("")){
        	sql.append(" and formulaLevel <= ?");
        	params.add(formulaLevel);
        }
        if(formulaType != null && !formulaType.equals("")){
        	sql.append(" and formulaType = ?");
        	params.add(formulaType);
        }
        if(formulaMode != null && !formulaMode.equals("")){
        	sql.append(" and formulaMode = ?");
        	params.add(formulaMode);
        }
        if(formulaSpecial != null && !formulaSpecial.equals("")){
        	sql.append(" and formulaSpecial = ?");
        	params.add(formulaSpecial);
        }
        if(fieldName != null && !fieldName.equals("")){
        	// tableField is trimmed in SQL before the comparison, so stored values with padding
        	// still match fieldName.
        	sql.append(" and trim(tableField) = ?");
        	params.add(fieldName);
        }
        
        return this.getJdbcTemplate().query(sql.toString(), params.toArray(),
                new CheckConfigBeanMapper());
    }
    //通过tableCode 和 id 取到对应的公式
    public List<CheckConfigBean> queryFormulaById(final String tableCode,String formulaid) {
    	// Only input-check formulas ('IN') whose range starts with tableCode are considered. A
    	// null or empty formulaid returns all of them.
    	String formulaSql = "select * from sys_check_config t where formulaType='IN' and  formulaRange like ?";
    	List<Object> params = new ArrayList<Object>();
    	params.add(tableCode + "%");
    	if(formulaid != null && !"".equals(formulaid)){
    		// Each comma-separated id becomes one placeholder. For "'a1', b2" the ids are trimmed
    		// and their quotes removed, giving " and id in(?,?)" bound to "a1" and "b2".
    		String[] ids = formulaid.split(",");
    		StringBuffer holders = new StringBuffer();
    		for(int i = 0; i < ids.length; i++){
    			String idValue = ids[i].trim();
    			if(idValue.length() >= 2 && idValue.startsWith("'") && idValue.endsWith("'")){
    				idValue = idValue.substring(1, idValue.length() - 1);
    			}
    			if(i > 0){
    				holders.append(",");
    			}
    			holders.append("?");
    			params.add(idValue);
    		}
    		formulaSql+=" and id in("+holders.toString()+")";
    	}
        return this.getJdbcTemplate().query(formulaSql.toString(), params.toArray(),
                new CheckConfigBeanMapper());
    }
    
    /**
     * 获取公式设定表的内容
     *
     */
    protected static class CheckConfigBeanMapper implements RowMapper {
        /**
         * Every column read here must exist in the result, so queries using this mapper select *
         * from Sys_Check_Config.
         */
        public Object mapRow(ResultSet rs, int num) throws SQLException {
        	CheckConfigBean bean = new CheckConfigBean();
            bean.setId(rs.getString("id"));
            bean.setTableCode(rs.getString("TABLECODE"));
            bean.setAddvcd(rs.getString("ADDVCD"));
            bean.setFormulaContent(rs.getString("FORMULACONTENT"));
            bean.setFormulaDesc(rs.getString("FORMULADESC"));
            bean.setFormulaType(rs.getString("FORMULATYPE"));
            bean.setFormulaRange(rs.getString("FORMULARANGE"));
            bean.setFormulaLevel(rs.getString("FORMULALEVEL"));
            bean.setFormulaSpecial(rs.getString("FORMULASPECIAL"));
            bean.setTableField(rs.getString("TABLEFIELD"));
            bean.setFormulaFault(rs.getString("FORMULAFAULT"));
            bean.setFormulaMode(rs.getString("FORMULAMODE"));
            bean.setFieldName(rs.getString("FIELDNAME"));
            return bean;
        }
    }
    /**
     * 删除检查结果信息
     * @param userAddvcd
     * @param dataAddvcd
     * @param table
     * @param tableName
     * @param type
     */
    public void deleteCheckStatus(String userAddvcd,String dataAddvcd,String table,String tableName,String type) {
		// dataAddvcd is passed to LIKE as given, so the caller supplies any wildcard.
		String sqlDelete = "DELETE FROM SYS_CHECK_STATUS WHERE ADDVCD = ? AND DATAADDVCD like ? AND TABLECODE = ? AND TABLENAME = ? AND CHECKTYPE = ? ";
		String tableCode = table;
		// The table code is the part before the first underscore, so "Q601_0" deletes rows stored
		// under "Q601".
		if(table.indexOf("_") != -1){
		    tableCode = table.substring(0,table.indexOf("_"));
		}
		this.getJdbcTemplate().update(sqlDelete,new Object[]{userAddvcd,dataAddvcd,tableCode,tableName,type});
	}
    
    /**
     * 删除检查结果信息
     * @param addvcd
     * @param dataAddvcd
     * @param table
     * @param tableName
     * @param type
     * @param id
     */
    public void deleteCheckStatusById(String addvcd,String dataAddvcd,String table,String tableName,String type,String id) {
		// Narrows the delete in deleteCheckStatus to the results of one record, matched on
		// DATAFID.
		String sqlDelete = "DELETE FROM SYS_CHECK_STATUS WHERE ADDVCD = ? AND DATAADDVCD LIKE ? AND TABLECODE = ? AND TABLENAME = ? AND CHECKTYPE = ? AND DATAFID = ?";
		String tableCode = table;
		if(table.indexOf("_") != -1){
		    tableCode = table.substring(0,table.indexOf("_"));
		}
		this.getJdbcTemplate().update(sqlDelete,new Object[]{addvcd,dataAddvcd,tableCode,tableName,type,id});
	}   
    public void deleteCheckStatusByDataID(String addvcd,String dataAddvcd,String tableCode,String tableName,String dataId) {
    	// Unlike the two deletes above, tableCode is compared as given, with no underscore suffix
    	// removed, and the record is matched on DATAID.
    	String sqlDelete = "DELETE FROM SYS_CHECK_STATUS WHERE ADDVCD = ? AND DATAADDVCD like ? AND TABLECODE = ? AND TABLENAME = ? AND DATAID = ?";
       	this.getJdbcTemplate().update(sqlDelete,new Object[]{addvcd,dataAddvcd,tableCode,tableName,dataId});
    }
    public String queryQcTable(String tabCode){
    	ArrayList tableArray = new ArrayList();
    	// Q601 and Q802 read their "_0" table, and every other code reads "_1". The trailing space
    	// keeps the name apart from the alias that queryCheckStatus appends.
    	tableArray.add("Q601");
    	tableArray.add("Q802");
    	String ret = null;
    	if(tableArray.contains(tabCode)){
    		ret = tabCode+"_0 ";
    	}else{
    		ret = tabCode+"_1 ";
    	}
    	return ret;
    }
    public String queryPcTable(String tabCode){
    	ArrayList tableArray = new ArrayList();
    	// This is the reverse of queryQcTable: the listed P codes use their "_1" table and all
    	// others use "_0", again with a trailing space.
    	tableArray.add("P2072");
    	tableArray.add("P4012");
    	tableArray.add("P507");
    	tableArray.add("P7022");
    	tableArray.add("P7023");
    	tableArray.add("P7024");
    	String ret = null;
    	if(tableArray.contains(tabCode)){
    		ret = tabCode+"_1 ";
    	}else{
    		ret = tabCode+"_0 ";
    	}
    	return ret;
    }
   /**
    * 查询录入检查状态
    * @param addvcd
    * @param table
    * @param checkType
    */
   public boolean queryCheckStatus(String addvcd,String table,String checkType) {
	   // A missing table, region or check type returns false, which callers treat as "checks not
	   // finished".
	   if(table == null || table.equals("")){
		   return false;
	   }
	   if(addvcd == null || addvcd.equals("")){
		   return false;
	   }
	   if(checkType == null || checkType.equals("")){
		   return false;
	   }
	   String addvcdCondition = "";
	   String addvcdParam = null;
	   // The width of the region filter depends on the code's trailing zeros. "320000000000" gives
	   // "32%", "320500000000" gives "3205%", "320581000000" gives an exact match, and
	   // "320581000001" gives "320581%". A code that is not 12 characters adds no region filter,
	   // so all rows are counted.
	   if(addvcd.length() == 12){
		   if(addvcd.substring(6, 12).equals("000000")){
			   if(addvcd.substring(4, 6).equals("00") && !addvcd.substring(2, 4).equals("00")){
				   addvcdCondition = " and pc.addvcd like ?";
				   addvcdParam = addvcd.substring(0, 4)+"%";
			   }else if(addvcd.substring(2, 4).equals("00")){
				   addvcdCondition = " and pc.addvcd like ?";
				   addvcdParam = addvcd.substring(0, 2)+"%";
			   }else{
				   addvcdCondition = " and pc.addvcd = ?";
				   addvcdParam = addvcd;
			   }
		   }else{
		   	   addvcdCondition = " and pc.addvcd like ?";
		   	   addvcdParam = addvcd.substring(0, 6)+"%";
		   }
	   }
	   List<Object> params = new ArrayList<Object>();
	   if(addvcdParam != null){
		   params.add(addvcdParam);
	   }
	   String tableName = table;
	   //按表名前缀选择实际的数据表
	   if(table.startsWith("Q")){
		   tableName = queryQcTable(table);
	   }else{
		   tableName = queryPcTable(table);
	   }
	   // Only rows still marked '0' in common_check are counted.
	   String sql = "select count(pc.common_check) count from "+tableName+" pc where pc.common_check = '0' "+addvcdCondition;
	   if(table.startsWith("P")){
		   // For P tables outside this list, a dictionary entry under FC_APPLEYTYPE switches the
		   // count to pc_ml_total rows of that object type.
		   String pcTables = "P2072,P208,P308,P3091,P3092,P4012,P507,P508,P701,P802";
		   if(pcTables.indexOf(table) == -1){
			   String objtype = DictionaryInstanse.getName("FC_APPLEYTYPE", table);
			   if(objtype != null && !"".equals(objtype)){
				   sql = "SELECT count(ml.id) as count FROM pc_ml_total ml LEFT JOIN " +tableName +" pc ON  ml.id = pc.id where ml.objtype = ?"+
						 	addvcdCondition+"  and pc.common_check = '0'";
				   // The objtype placeholder comes before the region placeholder in the joined
				   // SQL, so its value is inserted at the front of params.
				   params.add(0, objtype);
			   }   
		   }
	   }
	   long count = this.getJdbcTemplate().queryForInt(sql, params.toArray());
	   // true means no rows are waiting for a check in the chosen scope.
	   if(count == 0){
		   return true;
	   }
	   return false;
   	}
   
   /**
    * 获取检查状态信息
    */
   protected static class CheckStatusBeanMapper implements RowMapper{

	public Object mapRow(ResultSet rs, int num) throws SQLException {
		// Maps one SYS_CHECK_STATUS row, reading CHECKTIME as a timestamp and every other column
		// as a string.
		CheckStatusBean bean = new CheckStatusBean();
		bean.setId(rs.getString("ID"));
		bean.setTableCode(rs.getString("TABLECODE"));
		bean.setTableName(rs.getString("TABLENAME"));
		bean.setDataId(rs.getString("DATAID"));
		bean.setAddvcd(rs.getString("ADDVCD"));
		bean.setCheckType(rs.getString("CHECKTYPE"));
		bean.setCheckTime(rs.getTimestamp("CHECKTIME"));
		bean.setCheckSpecial(rs.getString("CHECKSPECIAL"));
		bean.setCheckStatus(rs.getString("CHECKSTATUS"));
		bean.setCheckFault(rs.getString("CHECKFAULT"));
		bean.setCheckResult(rs.getString("CHECKRESULT"));
		bean.setFormulaId(rs.getString("FORMULAID"));
		bean.setDataFid(rs.getString("DATAFID"));
		bean.setDataAddvcd(rs.getString("DATAADDVCD"));
		return bean;
	};
}
   	/**
	 * 更新录入检查状态
	 * @param tablename
	 * @param uuid
	 * @param status
	 */
	public void updateCheckStatus(String tablename, String uuid, String status) {
		// Sets the check flag of the single row whose id is uuid. tablename must already be the
		// physical table, with its suffix.
		String updateTable = "UPDATE "+tablename+" SET COMMON_CHECK = ? WHERE id = ?";
		this.getJdbcTemplate().update(updateTable, new Object[]{status, uuid});
	}
	/**
	 * 查询结果检查后，更新到结果表中相应的监测状态
	 * @param addvcd
	 * @param table
	 * @param checkType 		录入检查还是全部入库
	 */
	public void updateCheckResult(String addvcd,String table,String checkType){
		// A null or empty table returns before any query. Otherwise a suffix like "_0" is removed
		// to get the table code used in sys_check_result.
		String tableid = table;
		if(table!=null&&!table.equals("")){
			if(table.indexOf("_")!=-1)
				tableid = table.substring(0,table.indexOf("_"));
		}else{
			return;
		}
		// The status is computed with the caller's full region code, before it is widened below.
		boolean result = queryCheckStatus(addvcd,tableid,checkType);
		// Summaries are kept at the six-digit level, so "320581000001" is stored as
		// "320581000000".
		if(addvcd.length()==12&&!addvcd.substring(6, 12).equals("000000"))
			addvcd = addvcd.substring(0, 6)+"000000";
		String insertSql = "insert into sys_check_result(tablecode,addvcd,checkType,checkStatus) values(?,?,?,?)";
		String updateSql ="update sys_check_result set checkStatus = ?" +
				 " where tablecode=? and addvcd=? and checkType = ?";
		String querySql = "select count(checkStatus) count from sys_check_result where tablecode=? and addvcd=? and checkType = ?";
		// The row is updated if one already exists and inserted if not. The stored status is "1"
		// when queryCheckStatus found nothing pending and "0" otherwise.
		int count = this.getJdbcTemplate().queryForInt(querySql, new Object[]{tableid, addvcd, checkType});
		if(count==0)
			this.jdbcTemplate.update(insertSql, new Object[]{tableid, addvcd, checkType, (result?"1":"0")});
		else
			this.jdbcTemplate.update(updateSql, new Object[]{(result?"1":"0"), tableid, addvcd, checkType});
	}
	
	/**
	 * 查询录入检查结果
	 * @param addvcd
	 */
	public boolean queryCheckResult(String addvcd){ 
		boolean result = true;
		boolean status = false;
		String table = "";
		// Each distinct fc not starting with "T" is a table that must pass the input check.
		String sql = "SELECT  DISTINCT fc FROM bk_sys_f_cf_cells WHERE fc NOT LIKE 'T%'";
		try{
			List tableList = this.jdbcTemplate.queryForList(sql);
			Iterator iterator = tableList.iterator();
			while (iterator.hasNext()) {//遍历过程。
				Map itmap = (Map) iterator.next();
				table = (String)itmap.get("fc");
				// The loop stops at the first table that still has unchecked rows. An empty table
				// list leaves result true.
				status = queryCheckStatus(addvcd,table,"IN");
				if(!status){
					result = false;
					break;
				}
			}
			return result;	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	protected static class CheckResultBeanMapper implements RowMapper {
	    public Object mapRow(ResultSet rs, int num) throws SQLException {
	        CheckResultBean bean = new CheckResultBean();
	        bean.setAddvcd(rs.getString("addvcd"));
	        bean.setTableCode(rs.getString("tableCode"));
	        // The result column "status" fills checkStatus, so a query using this mapper must
	        // alias the column to that name.
	        bean.setCheckStatus(rs.getString("status"));
	        return bean;
	    }
	}
    public static void main(String[] args) {
        System.out.println("320581000001".substring(0, 6));
    }

	
}
