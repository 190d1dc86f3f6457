/*
 * Reads and writes person records in RS_A01, their attached tables, and the unit tree in RS_UNMK,
 * mostly one Spring JdbcTemplate statement per method. Lists shown to users go through
 * BaseBO.output, while saveBaseMsg and saveUserPic take a connection from getDatabase() and open
 * and close it themselves. Some methods work in pairs. getLunit starts the recursion in
 * collectUnitIds, orderByptm computes an order and hands it to updtOrder, and saveBaseMsg asks
 * ifExistPerson whether to insert or update. The ldbz/dbfx methods only return SQL text for the
 * caller to run; they execute nothing.
 */
package com.lantaria.formtemplate;

import com.galdario.dbutil.UUID;
import com.galdario.dictionary.util.DictionaryException;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.lantaria.formtemplate.map.BaseMap;
import com.lantaria.personnel.model.PersonSql;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * getJdbcTemplate() calls use the DataSource given to the constructor. getDatabase() reaches the
 * database through a separate factory, so the two paths do not share a connection or a
 * transaction.
 */
public class FormEditDao extends BaseDao {

	/**
	 * A new factory is built with admin authorization on every call. If authorization is refused,
	 * the exception is printed and null is returned, so callers receive no factory.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return 
				DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance()
															.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}

   	/**
   	 * Looks up the data source registered under the name "RSdataSource" in the ConfigManager
   	 * singleton.
   	 */
   	public FormEditDao(){
   		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
   	}
   	/**
   	 * Lets a caller bind this DAO to any DataSource, for example a test pool, in place of the
   	 * configured one.
   	 */
   	public FormEditDao(DataSource ds){
   		super(ds);
   	}
   	/**
   	 * Returns unit IDs from the starting unit upward through parent links, child first. For
   	 * example, U3 with SID U2 and U2 with SID U1, where U1 has B0198 "1", gives [U3, U2, U1]. An
   	 * unknown sid gives an empty list.
   	 */
   	public List<String> getLunit(String sid){
   		List<String> listIds = new ArrayList<String>();
   		collectUnitIds(sid,listIds);
   		return listIds;
   	}
   	/**
   	 * Each call adds the current unit's ID before it recurses, which is what puts the result in
   	 * child-to-root order. The recursion is one call deep for each level walked.
   	 */
   	public void collectUnitIds(String sid,List<String> listIds){
   		String select = "SELECT ID,B0198,SID FROM RS_UNMK WHERE ID = ? ";
   		// Only the first row is read, so ID is treated as unique. If no row matches, for example
   		// when the parent SID is null, the walk ends quietly.
   		List list = this.getJdbcTemplate().queryForList(select,new Object[]{sid});
   		if(list.size() > 0){
   			Map map = (Map)list.get(0);
   			String unitProp = (String)map.get("B0198");
   			String id = (String)map.get("ID");
   			listIds.add(id);
   			// The constant is compared with equals, so a null B0198 does not stop the walk; only
   			// the exact text "1" ends the climb, after that unit's own ID has been added.
   			if(!"1".equals(unitProp)){
   				String sid_ = (String)map.get("SID");
   				this.collectUnitIds(sid_,listIds);
   			}
   		}
   	}
   	/**
   	 * The column name comes from BaseMap.zgzwcc and is aliased ZWCC, so callers always read the
   	 * key "ZWCC". queryForMap throws unless exactly one row matches.
   	 */
   	public Map getZgzwcc(String ID) {
		String select = new StringBuilder("SELECT ").append(BaseMap.zgzwcc)
						.append(" ZWCC FROM RS_A01 WHERE ID = ?").toString();
		return this.getJdbcTemplate().queryForMap(select, new Object[]{ID});
	}
   	/**
   	 * Single-row lookup. Spring throws EmptyResultDataAccessException if the ID is absent, and
   	 * IncorrectResultSizeDataAccessException if it matches more than one row.
   	 */
   	public Map getUnitMsg(String ID) {
		String select = "SELECT ID,NAME,B0198,TYPE,ICONCLS FROM RS_UNMK WHERE ID = ?";
		return this.getJdbcTemplate().queryForMap(select, new Object[]{ID});
	}
	/**
	 * Table and column names go into the SQL text itself; only the value and the ID are bound. For
	 * example, tabCode RS_A01 and metaCode A0101 produce "UPDATE RS_A01 set A0101 = ? WHERE ID =
	 * ?". Callers must pass real identifiers.
	 */
	public void updateData(String tabCode,String metaCode,String metaValue,String id){
   		String updatesql = new StringBuilder("UPDATE ").append(tabCode)
   								.append(" set ").append(metaCode)
   								.append(" = ? WHERE ID = ?").toString();
   		this.getJdbcTemplate().update(updatesql, new Object[]{metaValue,id});
   	}
   	/**
   	 * Adds val years, not days, to a yyyy-MM-dd date; a negative val goes back in time. Calendar
   	 * clamps invalid days: "2020-02-29" plus 1 gives "2021-02-28".
   	 */
   	public String getNday(String date,int val){
   		
		// A new formatter is built on each call, so the non-thread-safe SimpleDateFormat is never
		// shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			// If the text cannot be parsed, the exception is printed and cal keeps the current
			// time. The result is then today's date shifted by val years.
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		};
		cal.add(Calendar.YEAR, val);
		return sdf.format(cal.getTime());
   	}  	
   	public String getUnitPostData(String uuid){
   		String uptxt = "";
		// Joins the names of the person's NID unit and MID unit with A0704 of the RS_A07 row
		// flagged SYS001 = '1', using the database function BKCONCAT. The LEFT JOIN keeps the
		// person when no such row exists. Two flagged rows would make queryForMap throw.
		String select = "SELECT BKCONCAT(BKCONCAT((SELECT NAME FROM RS_UNMK WHERE ID = T.NID), (SELECT NAME FROM RS_UNMK WHERE ID = T.MID)),TT.A0704) UPOST  FROM RS_A01 T LEFT JOIN RS_A07 TT ON TT.SID = T.ID AND TT.SYS001 = '1'  WHERE T.ID = ?";
		Map map = this.getJdbcTemplate().queryForMap(select,new Object[]{uuid});
		// A null UPOST gives the empty string, so callers never receive null.
		if(map.get("UPOST") != null){
			uptxt = map.get("UPOST").toString();
		}
   		return uptxt;
   	}  	
   	public Map getMData(String id){
   		// Exactly one row must match the ID, or queryForMap throws. The map holds the single key
   		// A0197.
   		String selectsql = "SELECT A0197 FROM RS_A01 WHERE ID = ?";
   		return this.getJdbcTemplate().queryForMap(selectsql,new Object[]{id});
   	}
   	
   	/*
   	 * 获取附表(RS_A02/RS_A39)en中的ID
   	 * en_tabCode 附表代码
   	 * sid
   	 */
   	public String getSubid(String tabCode,String sid){
   		
   		// The table name comes from the caller; every such table is expected to have SID and ID
   		// columns.
   		String sql = new StringBuilder("SELECT ID FROM ").append(tabCode)
   								.append(" WHERE SID = ?").toString();
   		List list = this.getJdbcTemplate().queryForList(sql,new Object[]{sid});
   		// The loop always returns on its first pass, so the first row wins. Without an ORDER BY,
   		// which row comes first among several is up to the database. No rows returns null.
   		for(int i=0;i<list.size();i++){
   			Map map = (Map)list.get(i);
   			return map.get("ID").toString();
   		}
   		return null;
   	}
   	
   	/* 1-3.是否输出
   	 * en_tabCode 附表代码
   	 * en_metaCode 元数据CODE（必为ISOUTPUT）
   	 * id
   	 */
   	public void setOutput(String tabCode,String metaCode,String id,boolean ischecked){
   		// Maps the checkbox state onto the two flag values stored in the column: true gives "Y",
   		// false gives "N".
   		String isoutput = "";
   		if(ischecked)
   			isoutput = "Y";
   		else
   			isoutput = "N";
   		String updtsql = new StringBuilder("UPDATE ").append(tabCode).append(" SET ").append(metaCode).append(" = ? WHERE ID = ?").toString();
   		this.getJdbcTemplate().update(updtsql, new Object[]{isoutput,id});
   	}
   	
	/*
	 * 1-7.变动后更新相关主表数据
	 * code_table 表代码
	 * en_id 主键
	 */
	public void updateMT(String tabCode,String id){
		String update = "";
		// Recomputes a summary column on RS_A01 from a child table. For RS_A02, A0172 gets the
		// smallest A0221 of the person's rows; for RS_A39, A0171 gets the smallest A0141. Any
		// other table code leaves update empty.
		if("RS_A02".equals(tabCode)){
			update = "UPDATE RS_A01 SET A0172 = (SELECT MIN(A0221) FROM RS_A02 WHERE SID = ?) WHERE ID = ? ";
		}else if("RS_A39".equals(tabCode)){
			update = "UPDATE RS_A01 SET A0171 = (SELECT MIN(A0141) FROM RS_A39 WHERE SID = ?) WHERE ID = ? ";
		}
		// The same id is bound twice, once as the child rows' SID and once as the RS_A01 ID, so
		// the person's ID must be the children's SID. If the person has no child rows, MIN yields
		// NULL and the column is cleared.
		this.getJdbcTemplate().update(update,new Object[]{id,id});
	}
	
	
	public void updateMTState(String state,String id){
		// The status column name is taken from BaseMap.state and placed into the SQL text; only
		// the value and the ID are bound.
		String update = new StringBuilder("UPDATE RS_A01 SET ").append(BaseMap.state)
									.append(" = ? WHERE ID = ? ").toString();
		this.getJdbcTemplate().update(update,new Object[]{state,id});
	}
	
	/*
	 * 1-6.处理简历格式
	 */
	public void dealResume(String id){
		// Rebuilds A1701 from the person's RS_A19 rows, one line per row in SYS002 order. Each
		// line holds A1905 as 'YYYY.MM', then '--', then A1910 the same way (or seven spaces when
		// it is empty), then two spaces, A1915 followed by A1920, and finally A19A0 in full-width
		// brackets when present.
		String update = "";
		// MySQL uses GROUP_CONCAT with its own ORDER BY, and its derived table needs the alias B.
		// Oracle uses WM_CONCAT over an ordered inline view. Both dialects swap the ',' separator
		// for CR LF. On any other database the statement stays empty.
		if(JGlobals.isMysql()){
			update = "UPDATE RS_A01 " +
					"SET A1701 = (  " +
					"SELECT REPLACE(GROUP_CONCAT(JL ORDER BY SYS002),',',CONCAT(char(13),char(10))) JL " +
					" FROM (  SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKTOCHAR(A1905,'YYYY.MM'),'--'),CASE WHEN A1910 IS NULL OR A1910 = '' THEN '       ' ELSE BKTOCHAR(A1910,'YYYY.MM') END),'  '),BKCONCAT(A1915,A1920)),CASE WHEN A19A0 IS NULL OR A19A0 = '' THEN '' ELSE BKCONCAT('（',BKCONCAT(A19A0,'）')) END) JL, SYS002  FROM RS_A19 WHERE SID = ? ORDER BY SYS002 ) " +
					" B  " +
					" ) " +
					"  WHERE ID = ?";
		}else if(JGlobals.isOracle()){
			update = "UPDATE RS_A01 " +
					"SET A1701 = (  " +
					"SELECT REPLACE(WM_CONCAT(JL),',',CHR(13)||CHR(10)) JL " +
					" FROM (  SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKTOCHAR(A1905,'YYYY.MM'),'--'),CASE WHEN A1910 IS NULL OR A1910 = '' THEN '       ' ELSE BKTOCHAR(A1910,'YYYY.MM') END),'  '),BKCONCAT(A1915,A1920)),CASE WHEN A19A0 IS NULL OR A19A0 = '' THEN '' ELSE BKCONCAT('（',BKCONCAT(A19A0,'）')) END) JL  FROM RS_A19 WHERE SID = ? ORDER BY SYS002 ) " +
					" " +
					" ) " +
					" WHERE ID = ?";
		}
		// The id fills both placeholders: the RS_A19 SID filter and the RS_A01 row being updated.
		// With no RS_A19 rows the aggregate returns NULL, so A1701 is set to NULL.
		this.getJdbcTemplate().update(update,new Object[]{id,id});
	} 
	/**
	 * Runs the same resume rebuild as dealResume for every person in RS_A01, sent as one JDBC
	 * batch.
	 */
	public void dealResumeAll(){
		String select = "SELECT ID FROM RS_A01";
		// The list is declared final because the anonymous setter reads it. Its size fixes the
		// batch length, and element i supplies the ID for statement i.
		final List list = this.getJdbcTemplate().queryForList(select);
		String update = "";
		if(JGlobals.isMysql()){
			update = "UPDATE RS_A01 " +
					"SET A1701 = (  " +
					"SELECT REPLACE(GROUP_CONCAT(JL ORDER BY SYS002),',',CONCAT(char(13),char(10))) JL " +
					" FROM (  SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKTOCHAR(A1905,'YYYY.MM'),'--'),CASE WHEN A1910 IS NULL OR A1910 = '' THEN '       ' ELSE BKTOCHAR(A1910,'YYYY.MM') END),'  '),BKCONCAT(A1915,A1920)),CASE WHEN A19A0 IS NULL OR A19A0 = '' THEN '' ELSE BKCONCAT('（',BKCONCAT(A19A0,'）')) END) JL, SYS002  FROM RS_A19 WHERE SID = ? ORDER BY SYS002 ) " +
					" B  " +
					" ) " +
					"  WHERE ID = ?";
		}else if(JGlobals.isOracle()){
			update = "UPDATE RS_A01 " +
					"SET A1701 = (  " +
					"SELECT REPLACE(WM_CONCAT(JL),',',CHR(13)||CHR(10)) JL " +
					" FROM (  SELECT BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKCONCAT(BKTOCHAR(A1905,'YYYY.MM'),'--'),CASE WHEN A1910 IS NULL OR A1910 = '' THEN '       ' ELSE BKTOCHAR(A1910,'YYYY.MM') END),'  '),BKCONCAT(A1915,A1920)),CASE WHEN A19A0 IS NULL OR A19A0 = '' THEN '' ELSE BKCONCAT('（',BKCONCAT(A19A0,'）')) END) JL  FROM RS_A19 WHERE SID = ? ORDER BY SYS002 ) " +
					" " +
					" ) " +
					" WHERE ID = ?";
		}
		try{
			// Spring calls setValues once for each index from 0 to getBatchSize()-1. Each call
			// binds that person's ID twice, matching the two placeholders in dealResume.
			this.getJdbcTemplate().batchUpdate(update,new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i)
						throws SQLException {
					Map map = (Map)list.get(i);
					pStat.setString(1, (String)map.get("ID"));
					pStat.setString(2, (String)map.get("ID"));
				}
				
				@Override
				public int getBatchSize() {
					return list.size();
				}
			});
		}catch(DataAccessException e){
			e.printStackTrace();
		}
	}
	/**
	 * Marks for output only the checked rows of a person. The column is ISOUTPUT except for the
	 * table named by BaseMap.unitTable, which uses BaseMap.postIsoutput.
	 */
	public void setOutputRMB(String tabCode,String sid){
		String metaCode = "ISOUTPUT";
		if(BaseMap.unitTable.equals(tabCode)){
			metaCode = BaseMap.postIsoutput;
		}
		String resetsql = new StringBuilder("UPDATE ").append(tabCode).append(" SET ")
						.append(metaCode).append(" = '' WHERE SID = ? ").toString();
		// Clearing every row of the sid first means a row that was unchecked since the last run
		// does not keep an old 'Y'. On Oracle the empty string is stored as NULL.
		this.getJdbcTemplate().update(resetsql,new Object[]{sid});
		// The inner select is wrapped in the derived table A because MySQL rejects an UPDATE whose
		// subquery reads the same table directly. Only rows with ISCHECKED = 'Y' get 'Y'.
		String updtsql = new StringBuilder("UPDATE ").append(tabCode).append(" SET ")
						.append(metaCode).append(" = 'Y' WHERE ID IN (")
						.append("SELECT ID FROM (")
						.append("SELECT ID FROM ").append(tabCode)
						.append(" WHERE ISCHECKED = 'Y' AND SID = ?) A) ").toString();
		this.getJdbcTemplate().update(updtsql,new Object[]{sid});
	}
	
	
	/*
	 * 数据初始化：获取任免职
	 * en_sid 主键 
	 */
	public Collection<DBRow> getUnitPost(String sid){
		// Reads the person's RS_A02 rows with A0281 = 'Y' in ORDERNUM order, joined to their unit
		// by A0201B. The LEFT JOIN keeps a post whose unit is missing, with null B0198 and SID.
		String selectSql = "SELECT R.A0201B,R.A0215A,R.A0255,K.B0198,K.SID FROM RS_A02 R " +
							" LEFT JOIN RS_UNMK K ON K.ID = R.A0201B " +              
							" WHERE R.SID = ? AND R.A0281 = 'Y' ORDER BY R.ORDERNUM ASC";
		// BaseBO runs the statement with the bound sid and returns the rows as DBRow objects, not
		// maps.
		BaseBO bo = new BaseBO();
		return bo.output(selectSql,new Object[]{sid});
	}
	public void updtName(String id,String txt,String item){//A0192
		// Item "J" writes A0192 and item "Q" writes A0192A. Any other item, including null, writes
		// nothing and raises no error.
		String selectJ = "UPDATE RS_A01 SET A0192 = ? WHERE ID = ?";
		String selectQ = "UPDATE RS_A01 SET A0192A = ? WHERE ID = ?"; 
		if("J".equals(item)){
			this.getJdbcTemplate().update(selectJ,new Object[]{txt,id});
		}else if("Q".equals(item)){
			this.getJdbcTemplate().update(selectQ, new Object[]{txt,id});
		}
		
	}
	public void updtDescName(String id,String txt,String metaCode){
		// The caller chooses which RS_A01 column receives the text; that name is placed into the
		// SQL text, and only txt and id are bound.
		String updtsql =  new StringBuilder("UPDATE RS_A01 SET ").append(metaCode).append(" = ? WHERE ID = ?").toString(); 
		this.getJdbcTemplate().update(updtsql,new Object[]{txt,id});
	}
	
	/*
	 * 数据初始化：获取名号
	 */
	public Map getUpname(String id){
		// Exactly one person row must match, or queryForMap throws.
		String select = "SELECT A0192,A0192A,A14Z101,A15Z101 FROM RS_A01 WHERE ID = ?";
		return this.getJdbcTemplate().queryForMap(select,new Object[]{id});
	}
	/*
	 * 数据初始化：获取简历信息
	 */
	public String getResumeMsg(String id){
		String select = "SELECT A1701 FROM RS_A01 WHERE ID = ?";
		Map map = this.getJdbcTemplate().queryForMap(select,new Object[]{id});
		// Returns the text built by dealResume. It is null when that column is empty, and an
		// exception is thrown when the ID does not exist.
		return (String)map.get("A1701");
	}
	/*
	 * 每行数据以$分隔，值为N时存空
	 */
	public void saveRp(final String sid,final String [] rowdata){
		// Each row string holds eight fields in this order: A1404B, A1404A, A1407 as a yyyy-MM-dd
		// date, A1411A, A1414, A1415, A1428, then A1424 as a date. The ID and SID are not in the
		// string; they are supplied by the code.
		String insert = "INSERT INTO RS_A14 (ID,SID,A1404B,A1404A,A1407,A1411A,A1414,A1415,A1428,A1424) VALUES (?,?,?,?,?,?,?,?,?,?) ";
		// One formatter is shared by every row of the batch. The batch sets its values on the
		// calling thread, one row at a time.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try{
			this.getJdbcTemplate().batchUpdate(insert,new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i)
						throws SQLException {
					// Every field must be present and non-empty, which is what the "N" placeholder
					// allows. String.split drops trailing empty strings, so "a$b$N$c$d$e$f$" would
					// give only seven parts, and reading arr[7] would throw.
					String[] arr = rowdata[i].split("\\$");
					// Each inserted row gets a fresh random UUID as its key, so saving the same
					// data twice creates two rows.
					pStat.setString(1, UUID.randomUUID().toString());
					pStat.setString(2, sid);
					pStat.setString(3, "N".equals(arr[0])?null:arr[0]);
					pStat.setString(4, "N".equals(arr[1])?null:arr[1]);
					if("N".equals(arr[2])){
						pStat.setDate(5, null);
					}else{
						try{
							// SimpleDateFormat is lenient by default, so an out-of-range value
							// rolls over; for example, "2019-13-01" is stored as 2020-01-01. Text
							// that cannot be parsed at all is printed, and this row does not set
							// parameter 5.
							pStat.setDate(5, new Date(sdf.parse(arr[2]).getTime()));
						}catch(ParseException e){
							e.printStackTrace();
						}
					}
					pStat.setString(6, "N".equals(arr[3])?null:arr[3]);
					pStat.setString(7, "N".equals(arr[4])?null:arr[4]);
					pStat.setString(8, "N".equals(arr[5])?null:arr[5]);
					pStat.setString(9, "N".equals(arr[6])?null:arr[6]);
					if("N".equals(arr[7])){
						pStat.setDate(10, null);
					}else{
						try{
							pStat.setDate(10, new Date(sdf.parse(arr[7]).getTime()));
						}catch(ParseException e){
							e.printStackTrace();
						}
					}
				}
				@Override
				public int getBatchSize() {
					return rowdata.length;
				}
			});
		}catch(DataAccessException e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/*
	 * 2、保存考核情况
	 */
	public void saveAssess(final String sid,final String[] rowdata){
		// Each row string carries two fields: arr[0] goes to A1521 and arr[1] to A1517. "N" stores
		// NULL. Each row gets a new UUID and shares the given sid.
		String insert = "INSERT INTO RS_A15 (ID,SID,A1521,A1517) VALUES (?,?,?,?) ";
		try{
			this.getJdbcTemplate().batchUpdate(insert,new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement pStat, int i)
						throws SQLException {
					String[] arr = rowdata[i].split("\\$");

					pStat.setString(1, UUID.randomUUID().toString());
					pStat.setString(2, sid);
					pStat.setString(3, "N".equals(arr[0])?null:arr[0]);
					pStat.setString(4, "N".equals(arr[1])?null:arr[1]);
					
				}
				@Override
				public int getBatchSize() {
					return rowdata.length;
				}
			});
		}catch(DataAccessException e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sets every row of the sid to 'Y' without first clearing flags, using the same column choice
	 * as setOutputRMB. This makes the output mark independent of ISCHECKED.
	 */
	public void repAll(String tabCode,String sid){
		String metaCode = "ISOUTPUT";
		if(BaseMap.unitTable.equals(tabCode)){
			metaCode = BaseMap.postIsoutput;
		}
		String updtsql = new StringBuilder("UPDATE ").append(tabCode).append(" SET ").append(metaCode).append(" = 'Y' WHERE SID = ?").toString();
		this.getJdbcTemplate().update(updtsql,new Object[]{sid});
	}
	
	/*
	 * 数据初始化：获取数据
	 */
	public Collection<DBRow> searchData(String tabCode,String metaCode,String id){
		// The table and the filter column come from the caller, but the A14xx column names are
		// fixed, so the table must have them. Only rows with ISOUTPUT = 'Y' are returned, with
		// A1407 returned as TM.
		String select = new StringBuilder("SELECT A1404B,BKTOCHAR(A1407,'yyyy-MM-dd') TM,A1404A,A1411A FROM ")
						.append(tabCode).append(" ").append(" WHERE ").append(metaCode).append(" = ? AND ISOUTPUT = 'Y' ")
						.append(" ORDER BY (CASE WHEN A1407 IS NULL THEN BKTOCHAR('1900-01-01','yyyy-MM-dd') ELSE BKTOCHAR(A1407,'YYYY-MM-DD') END) DESC").toString();
		BaseBO bo = new BaseBO();
		return bo.output(select,new String[]{id});
	}
	/*
	 * 数据初始化：获取考核情况
	 */
	public void assessAll(String sid,int count){
		// The flags are cleared first so that only the rows picked below end up marked. On Oracle,
		// '' is stored as NULL.
		String updtsql = "UPDATE RS_A15 SET ISOUTPUT = '' WHERE SID = ?";
		this.getJdbcTemplate().update(updtsql,new Object[]{sid});
		String usql = "";
		// Keeps the count rows with the largest A1521. Oracle applies ROWNUM to an already ordered
		// inline view; MySQL uses LIMIT 0,count inside two derived tables, because it rejects
		// LIMIT directly in an IN subquery. For example, count 3 with A1521 values 2021, 2020,
		// 2019 and 2018 marks the first three. Any other database leaves usql empty.
		if(JGlobals.isOracle()){
			usql = new StringBuilder("UPDATE RS_A15 SET ISOUTPUT = 'Y' WHERE ID IN  ")
						.append("( SELECT ID FROM  ")
						.append("( SELECT ID FROM RS_A15 WHERE SID = ? ORDER BY A1521 DESC ) WHERE ROWNUM <= ").append(count).append(" ) ").toString();
		}else if(JGlobals.isMysql()){
			usql = new StringBuilder("UPDATE RS_A15 SET ISOUTPUT = 'Y' ").append("WHERE ID IN  ")
					.append("(SELECT ID FROM ( SELECT ID FROM ( SELECT ID FROM RS_A15 WHERE SID = ? ")
					.append("ORDER BY A1521 DESC LIMIT 0,").append(count).append(") A ) B ) ").toString();
		}
		
		// A count of 0 marks nothing on either database. Because count is an int, only a number
		// can reach the SQL text.
		this.getJdbcTemplate().update(usql,new Object[]{sid});
	}
	
	/**
	 * Each element has the form "ID$order"; for example, "abc$2" sets ORDERNUM 2 on row abc. All
	 * elements go out in one batch. Errors are not caught here and reach the caller.
	 */
	public void updtOrder(final String[] idAndordernum){
		String  updateUorder= "UPDATE RS_A02 SET ORDERNUM = ? "
								+ "WHERE ID = ?";
		this.getJdbcTemplate().batchUpdate(updateUorder, new BatchPreparedStatementSetter(){
			@Override
			public void setValues(PreparedStatement pStat, int i)
					throws SQLException {
				String pAndu_ = idAndordernum[i];
				String[] pAndu = pAndu_.split("\\$");
				String pid = pAndu[0];
				// A part that is not an integer throws NumberFormatException while the batch is
				// being built. A string without "$" throws ArrayIndexOutOfBoundsException.
				int uorder = Integer.parseInt(pAndu[1]);
				pStat.setInt(1, uorder);
				pStat.setString(2, pid);
			}
			@Override
			public int getBatchSize() {
				return idAndordernum.length;
			}
			
		});
	}
	public void orderByptm(String sid){
		// Sorts the person's RS_A02 rows by A0255 descending, then by A0243 descending. A null
		// A0243 becomes 1900-01-01 through BKTODATE, so undated rows fall after dated ones within
		// the same A0255.
		String select = "SELECT ID FROM RS_A02 WHERE SID = ?  " +
							"ORDER BY A0255 DESC," +
							"(CASE WHEN A0243 IS NULL THEN BKTODATE('1900-01-01','YYYY-MM-DD') ELSE A0243 END) DESC";
		List list = this.getJdbcTemplate().queryForList(select,new Object[]{sid});
		String idAndordernum[] = new String[list.size()];
		for(int i=0;i<list.size();i++){
			Map map = (Map)list.get(i);
			String id = (String)map.get("ID");
			// Assigns consecutive orders starting at 1 in query order; for example, three rows
			// give "id1$1", "id2$2" and "id3$3". String.valueOf turns a null ID into the text
			// "null".
			idAndordernum[i] = new StringBuilder(String.valueOf(id)).append("$").append(i+1).toString();
		}
		// The new orders are written through updtOrder. An empty result sends an empty batch.
		this.updtOrder(idAndordernum);
	}
	
	public Collection<DBRow> searchAccessData(String sid){
		// Reads only the rows that assessAll marked 'Y', returned oldest first by A1521, which is
		// the reverse of the order used to pick them.
		String select = "SELECT A1521,A1517 FROM RS_A15 "
							+ " WHERE SID = ? AND ISOUTPUT = 'Y' "
							+ " ORDER BY A1521 ASC";
		BaseBO bo = new BaseBO();
		return bo.output(select,new String[]{sid});
	}
	/*
	 * 同名人员相关操作
	 */
	/*
	 * 检测是否重名
	 */
	public Collection detectName(String name){
		// Lists every person whose name column, as named by BaseMap.name, equals the given text
		// exactly. The result carries the sex, birthday and unitPostS columns that BaseMap names.
		String select = new StringBuilder("SELECT ID,").append(BaseMap.name).append(",").append(BaseMap.sex)
							.append(",").append(BaseMap.birthday).append(",").append(BaseMap.unitPostS)
							.append(" FROM RS_A01 WHERE ").append(BaseMap.name).append(" = ?").toString();
		BaseBO bo = new BaseBO();
		return bo.output(select,new String[]{name});
	}
	/*
	 * 检测是否同名
	 */
	public Collection detectAndDeal(boolean xbckd,boolean csrqckd,PersonSql personsql){
		// Finds people within the caller's scope whose name, optionally together with sex and
		// birthday, is shared by more than one person in that same scope. For example, xbckd true
		// and csrqckd false compare the pair (name, sex).
		StringBuffer sb = new StringBuffer();
		String selectMeta = BaseMap.name;
		if(xbckd)
			selectMeta += "," + BaseMap.sex;
		if(csrqckd)
			selectMeta += "," + BaseMap.birthday;
		sb.append(new StringBuilder("SELECT DISTINCT RS_A01.ID,RS_A01.").append(BaseMap.name).append(",RS_A01.").append(BaseMap.sex)
				.append(",RS_A01.").append(BaseMap.birthday).append(",RS_A01.").append(BaseMap.unitPostS)
				.append(" FROM RS_A01 ").toString());
		// The left-join and where fragments from PersonSql are inserted verbatim, both in the
		// outer query and in the inner one. getWhereSql must give a complete condition, because "
		// AND (" follows it directly.
		sb.append(personsql.getLeftSql());
		sb.append(" WHERE ");
		sb.append(personsql.getWhereSql());
		sb.append(" AND ( ");
		sb.append(selectMeta);
		sb.append(" ) IN ");
		sb.append(" (SELECT ");
		sb.append(selectMeta);
		sb.append(" FROM ");
		// The inner SELECT DISTINCT by ID makes a person who joins to several rows through leftSql
		// count once in the GROUP BY.
		sb.append(new StringBuilder(" ( SELECT DISTINCT RS_A01.ID,RS_A01.").append(BaseMap.name).append(",RS_A01.").append(BaseMap.sex)
				.append(",RS_A01.").append(BaseMap.birthday).append(",RS_A01.").append(BaseMap.unitPostS)
				.append(" FROM RS_A01 ").toString());
		sb.append(personsql.getLeftSql());
		sb.append(" WHERE ");
		sb.append(personsql.getWhereSql());
		sb.append(" ) A ");
		sb.append(" GROUP BY ");
		sb.append(selectMeta);
		// Only tuples that occur two or more times pass. Ordering by the same columns places the
		// members of each duplicate group next to each other.
		sb.append(" HAVING COUNT(*) > 1 ) ");
		sb.append(" ORDER BY ");
		sb.append(selectMeta);
		BaseBO bo = new BaseBO();
		return bo.output(sb.toString());
	}
	
	
	/*
	 * public 质量数据检测
	 */
	public Collection checkCondition(boolean mandatory,boolean rationality){
		// "WHERE 1 = 1" lets each optional filter start with AND. Both flags select types M and O,
		// one flag selects only its type, and neither flag returns every type. The LEFT JOIN keeps
		// checks without a TARGET_MANAGE row, with a null TABNAME.
		String select = "SELECT T.*,M.NAME AS TABNAME FROM BK_TB_CHECK_DATA T LEFT JOIN TARGET_MANAGE M ON M.CODE = T.TABLECODE WHERE 1 = 1 ";
		if(mandatory && rationality){
			select += " AND (T.TYPE = 'M' OR T.TYPE = 'O') ";
		}else{
			if(mandatory)
				select += " AND T.TYPE = 'M' ";
			if(rationality)
				select += " AND T.TYPE = 'O' ";
		}
		select += " ORDER BY T.TABLECODE,T.METACODE ";
		BaseBO bo = new BaseBO();
		return bo.output(select);
	}
	
	/*
	 * public 质量数据错误检测详情
	 */
	public Collection checkErrCondition(String type,String usernid){
		String select = "";
		Object[] params = null;
		// A type counts as absent when it is null, empty, or the literal text "null". Comparing
		// against the constant first keeps a null type from throwing.
		if(!"null".equals(type)&&type!=null&&!"".equals(type)){
			// ERRNUM counts every error row with the same person id across all tb values. DISTINCT
			// collapses the repeated rows that t.id produces.
			select = new StringBuilder("select distinct t.id ID,t.tb TB,rs_a01.a0101 TABNAME,(select count(*) from bk_tb_check_err er where er.id=t.id )ERRNUM,(SELECT NAME FROM RS_UNMK WHERE ID=T.NID AND T.ID is not null) NID ").append(" from bk_tb_check_err  t left join rs_a01 rs_a01 on rs_a01.id=t.id"
					+ " where t.id is not null and t.tb=? and USERNID LIKE ? ").toString();
			// usernid is matched with LIKE, so the caller supplies any wildcards. For example,
			// "U01%" matches every USERNID starting with U01, and text without % behaves as an
			// exact match.
			params = new Object[]{type,usernid};
		}else{
			select= new StringBuilder("select distinct t.id ID,t.tb TB,rs_a01.a0101 TABNAME,(select count(*) from bk_tb_check_err er where er.id=t.id )ERRNUM,(SELECT NAME FROM RS_UNMK WHERE ID=T.NID AND T.ID is not null) NID ")
					.append(" from bk_tb_check_err  t left join rs_a01 rs_a01 on rs_a01.id=t.id"
					+ " where t.id is not null and USERNID LIKE ? ").toString();
			params = new Object[]{usernid};
		}
		BaseBO bo = new BaseBO();
		return bo.output(select,params);
	}
	
	/*
	 * public 质量数据错误检测接口
	 */
	public Collection ErrCondition(String id,String type,String usernid){
		// Returns every error row for one person and one tb, ordered by tp and then by table code.
		// NIDNAME and M.NAME are looked up for display, and rows are limited to USERNID values
		// that match the LIKE pattern.
		String select = new StringBuilder("select  rs_a01.a0101 TABNAME,M.NAME,(SELECT NAME FROM RS_UNMK WHERE ID=e.NID AND e.ID is not null) NIDNAME ,e.* from bk_tb_check_err e "
				+ "LEFT JOIN TARGET_MANAGE M ON M.CODE = e.TABLECODE left join rs_a01 rs_a01 on rs_a01.id=E.id "
				+ "where E.ID=?")
				.append(" AND E.TB=?")
				.append(" and e.id is not null and USERNID LIKE ?").append(" order by E.tp, E.TABLECODE   ").toString();
		BaseBO bo = new BaseBO();
		return bo.output(select,new Object[]{id,type,usernid});
	}
	/*
	 * public 领导班子数据检测
	 */

	private static String sqlText(String value){
		// Doubles each single quote, so text placed between quotes in SQL stays one literal; for
		// example, O'Neil becomes O''Neil. A null input returns null, which is appended to SQL as
		// the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds and returns SQL text without running it. SHIFO is 1 when A0727 is in the first code
	 * list and the person's total A3725 is below 450, or in the second list and below 550; nvl
	 * counts a person with no RS_A37 rows as 0.
	 */
	public String ldbzCondition(String selectType,String id,String state){
		String select = "";
		id = sqlText(id);
		state = sqlText(state);
	// selectType is compared by calling equals on it, so a null selectType throws
	// NullPointerException. Type "1" limits A0727 to BK07 and BK08.
	if(selectType.equals("1")){
		select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid and t.type = 'UN') nid,(select name from rs_unmk t where t.id = rs_a01.mid and t.type = 'UM') MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
									.append(" , (CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450 then 1 ")
									.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550 then 1  else 0 END) end) SHIFO ")
									.append("FROM RS_A01 RS_A01 ")
									.append("LEFT JOIN RS_A07 ON RS_A07.SID = RS_A01.ID ")
									.append("left join RS_UNMK on RS_UNMK.ID = RS_A01.NID ")
									.append("WHERE   RS_A07.SYS001 = 1 ")
									.append("AND (RS_A07.A0760=1 OR RS_A07.A0770=2) ")
									.append("and RS_A07.A0727 IN('BK07','BK08') ")
									.append("and rs_a01.state='").append(state).append("'  and rs_a01.nid like '").append(id).append("%'")
									.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC").toString();	
	}else if(selectType.equals("2")){
		
		// Type "2" keeps A0727 codes BK01 to BK06 and applies no total filter.
		select = new StringBuilder("select RS_A01.ID R1,rs_a01.id ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid and t.type = 'UN') nid,(select name from rs_unmk t where t.id = rs_a01.mid and t.type = 'UM') MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
									.append(" , (CASE WHEN RS_A07.A0727 IN('BK06','BK07','BK08','BK09') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450 then 1 ")
									.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550 then 1  else 0 END) end) SHIFO ")
									.append("FROM RS_A01 RS_A01 ")
									.append("LEFT JOIN RS_A07 ON RS_A07.SID = RS_A01.ID ")
									.append("left join RS_UNMK on RS_UNMK.ID = RS_A01.NID ")
									.append("WHERE   RS_A07.SYS001 = 1 ")
									.append("AND (RS_A07.A0760=1 OR RS_A07.A0770='2') ")
									.append("and RS_A07.A0727 IN('BK05','BK04','BK03','BK02','BK01','BK06') ")
									.append("and rs_a01.state='").append(state).append("'  ")
									.append("  and rs_a01.nid like '").append(id).append("%'")
									.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC").toString();	
	}else if(selectType.equals("3")){
		// Type "3" keeps BK07 and BK08 only when the person's nvl-adjusted A3725 total is below
		// 450.
		select = new StringBuilder("select RS_A01.ID R1,rs_a01.id ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid and t.type = 'UN') nid,(select name from rs_unmk t where t.id = rs_a01.mid and t.type = 'UM') MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
									.append(" , (CASE WHEN RS_A07.A0727 IN('BK06','BK07','BK08','BK09') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450 then 1 ")
									.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550 then 1  else 0 END) end) SHIFO ")
				    				.append("FROM RS_A01 RS_A01 ")
									.append("LEFT JOIN RS_A07 ON RS_A07.SID = RS_A01.ID ")
									.append("left join RS_UNMK on RS_UNMK.ID = RS_A01.NID ")
									.append("WHERE   RS_A07.SYS001 = 1 ")
									.append("AND (RS_A07.A0760=1 OR RS_A07.A0770=2) ")
									.append("and RS_A07.A0727 IN('BK07','BK08') ")
									.append("and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450")
									.append("  and rs_a01.state='").append(state).append("'")
									.append(" and rs_a01.nid like '").append(id).append("%'")
									.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC").toString();	
	}else if(selectType.equals("4")){
		// Type "4" keeps codes BK02 to BK06 only when the person's total is below 550.
		select = new StringBuilder("select RS_A01.ID R1,rs_a01.id ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid and t.type = 'UN') nid,(select name from rs_unmk t where t.id = rs_a01.mid and t.type = 'UM') MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
									.append(" , (CASE WHEN RS_A07.A0727 IN('BK06','BK07','BK08','BK09') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450 then 1 ")
									.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550 then 1  else 0 END) end) SHIFO ")
									.append("FROM RS_A01 RS_A01 ")
									.append("LEFT JOIN RS_A07 ON RS_A07.SID = RS_A01.ID ")
									.append("left join RS_UNMK on RS_UNMK.ID = RS_A01.NID ")
									.append("WHERE   RS_A07.SYS001 = 1 ")
									.append("AND (RS_A07.A0760=1 OR RS_A07.A0770=2) ")
									.append("and RS_A07.A0727 IN('BK06','BK05','BK04','BK03','BK02') ")
									.append("and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550")
									.append("  and rs_a01.state='").append(state).append("'")
									.append(" and rs_a01.nid like '").append(id).append("%'")
									.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC").toString();	
	}else{
		// Any other type keeps every code and adds no total filter, but still requires STATE to
		// equal the given state and the nid prefix to match.
		select = new StringBuilder("select RS_A01.ID R1,rs_a01.id ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid and t.type = 'UN') nid,(select name from rs_unmk t where t.id = rs_a01.mid and t.type = 'UM') MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
									.append(" , (CASE WHEN RS_A07.A0727 IN('BK06','BK07','BK08','BK09') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<450 then 1 ")
									.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select nvl(sum(rs_a37.A3725),0) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id)<550 then 1  else 0 END) end) SHIFO ")
									.append("FROM RS_A01 RS_A01 ")
									.append("LEFT JOIN RS_A07 ON RS_A07.SID = RS_A01.ID ")
									.append("left join RS_UNMK on RS_UNMK.ID = RS_A01.NID ")
									.append("WHERE   RS_A07.SYS001 = 1 ")
									.append("AND (RS_A07.A0760=1 OR RS_A07.A0770=2) ")
									.append("  and rs_a01.state='").append(state).append("'").append("  and rs_a01.nid like '").append(id).append("%'")
									.append(" ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC").toString();
	}
		return select ;
	}
	/*
	 * public 班子梯次数据检测
	 */
	public String dbfxCondition(String selectType,String id,String mid,String selectYear){
		String select = "";
		Calendar cal = java.util.Calendar.getInstance();
		int year = cal.get(Calendar.YEAR)-1;
		id = sqlText(id);
		mid = sqlText(mid);
		// For types 0, 1 and 2 the year is parsed to an int and formatted back, so only an integer
		// reaches the SQL text; " 2023 " becomes "2023", and text that is not a number throws
		// NumberFormatException. Other types match no branch and return "".
		if("0".equals(selectType)||"1".equals(selectType)||"2".equals(selectType)){
			selectYear = String.valueOf(Integer.parseInt(selectYear.trim()));
		}
	// Type "0" lists all people with STATE 1. XUESHI sums A3725 over rows whose A3715 year equals
	// selectYear, and DABIAO is 90 for the first code list, otherwise 110. SHIFO is 0 once the sum
	// reaches that mark; for example, BK08 with 95 gives 0 and BK03 with 100 gives 1. A NULL sum
	// also gives 1.
	if(selectType.equals("0")){
		select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
			.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='").append(selectYear).append("') XUESHI,")
			.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END)  DABIAO,")
			.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=90 then 0 ")
			.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=110 then 0  else 1 END) end) SHIFO")
			.append(" FROM RS_A01 RS_A01")
			.append(" LEFT JOIN RS_A07")
			.append(" ON RS_A07.SID = RS_A01.ID")
			.append(" left join RS_UNMK")
			.append(" on RS_UNMK.ID = RS_A01.NID")
			.append(" WHERE ")
			.append("  RS_A07.SYS001 = 1") 			
			.append(" AND RS_A01.STATE=1 ")				
			.toString();	
			// A non-empty mid filters by department prefix and takes priority; otherwise the
			// filter is the unit prefix id. The ORDER BY is appended after the filter because it
			// has to come last.
			if(mid!=null &&!"".equals(mid)){
				select +=" and rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}	

	}else if(selectType.equals("1")){
		// Type "1" keeps only people who reach their mark. There is no nvl here, so a person with
		// no rows for that year has a NULL sum, fails the >= test, and is left out.
		select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
			.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='").append(selectYear).append("') XUESHI,")
			.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END)  DABIAO,")
			.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=90 then 0 ")
			.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=110 then 0  else 1 END) end) SHIFO")
			.append(" FROM RS_A01 RS_A01")
			.append(" LEFT JOIN RS_A07")
			.append(" ON RS_A07.SID = RS_A01.ID")
			.append(" left join RS_UNMK")
			.append(" on RS_UNMK.ID = RS_A01.NID")
			.append(" WHERE ")
			.append("  RS_A07.SYS001 = 1") 			
			.append(" AND RS_A01.STATE=1 ")
			.append(" and  ((")
			.append(" RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02')")
			.append(" and")
			.append("(select sum(rs_a37.A3725) A3725 ")
			.append("  from rs_a37 rs_a37 ")
			.append("  where rs_a37.sid = rs_a01.id ")
			.append("   and to_char(A3715, 'yyyy') = ").append(selectYear).append(") >= 110")
			.append(" ) OR")
			.append("(")
			.append(" RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09')")
			.append(" and ")
			.append(" (select sum(rs_a37.A3725) A3725 ")
			.append(" from rs_a37 rs_a37 ")
			.append(" where rs_a37.sid = rs_a01.id ")
			.append(" and to_char(A3715, 'yyyy') = ").append(selectYear).append(") >= 90")
			.append("))")
			.toString();	
			if(mid!=null &&!"".equals(mid)){
				select +=" and rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}	
	}else if(selectType.equals("2")){
		// Type "2" keeps those below their mark. nvl turns a missing sum into 0, so people with no
		// rows for that year are included, which is the opposite outcome to type "1".
		select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
			.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')='").append(selectYear).append("') XUESHI,")
			.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 90 ELSE 110 END)  DABIAO,")
			.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=90 then 0 ")
			.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
			.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')=").append(selectYear).append(")>=110 then 0  else 1 END) end) SHIFO")
			.append(" FROM RS_A01 RS_A01")
			.append(" LEFT JOIN RS_A07")
			.append(" ON RS_A07.SID = RS_A01.ID")
			.append(" left join RS_UNMK")
			.append(" on RS_UNMK.ID = RS_A01.NID")
			.append(" WHERE ")
			.append("  RS_A07.SYS001 = 1") 			
			.append(" AND RS_A01.STATE=1 ")
			.append(" and  ((")
			.append(" RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02')")
			.append(" and")
			.append("(select nvl(sum(rs_a37.A3725),0) A3725 ")
			.append("  from rs_a37 rs_a37 ")
			.append("  where rs_a37.sid = rs_a01.id ")
			.append("   and to_char(A3715, 'yyyy') = ").append(selectYear).append(") < 110")
			.append(" ) OR")
			.append("(")
			.append(" RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09')")
			.append(" and ")
			.append(" (select nvl(sum(rs_a37.A3725),0) A3725 ")
			.append(" from rs_a37 rs_a37 ")
			.append(" where rs_a37.sid = rs_a01.id ")
			.append("  and to_char(A3715, 'yyyy') = ").append(selectYear).append(") < 90")
			.append("))")
			.toString();	
			if(mid!=null &&!"".equals(mid)){
				select +=" and  rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}else{
				select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
			}	
	}
	

		return select ;
	}
	
	/*
	 * public 五年班子梯次数据检测
	 */
	public String dbfxfiveCondition(String selectType,String id,String mid,String selectYear){
		// The same three list types as dbfxCondition, but summed over five years with marks of 450
		// and 550.
		String select = "";
		Calendar cal = java.util.Calendar.getInstance();
		// The year is parsed without trimming, so " 2023" throws NumberFormatException. It is
		// parsed before selectType is checked, so even types that build no SQL need a numeric
		// year.
		int yern = Integer.parseInt(selectYear);
		selectYear = String.valueOf(yern);
		id = sqlText(id);
		mid = sqlText(mid);
		// The window covers the selected year and the four before it, both ends included; for
		// example, 2023 gives 2019 to 2023.
		int nextyear = yern - 4; 
		// Type "0" lists everyone. SHIFO is 0 when the five-year sum reaches 450 for the first
		// code list or 550 for the second, and 1 otherwise, including when the sum is NULL.
		if(selectType.equals("0")){
			select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
				.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(") XUESHI,")
				.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END)  DABIAO,")
				.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=450 then 0 ")
				.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=550 then 0  else 1 END) end) SHIFO")
				.append(" FROM RS_A01 RS_A01")
				.append(" LEFT JOIN RS_A07")
				.append(" ON RS_A07.SID = RS_A01.ID")
				.append(" left join RS_UNMK")
				.append(" on RS_UNMK.ID = RS_A01.NID")
				.append(" WHERE ")
				.append("  RS_A07.SYS001 = 1") 			
				.append(" AND RS_A01.STATE=1 ")				
				.toString();	
				if(mid!=null &&!"".equals(mid)){
					select +=" and rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}else{
					select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}	

		}else if(selectType.equals("1")){
			// Type "1" keeps those who reach their mark. Without nvl, a person with no rows in the
			// window has a NULL sum and is excluded.
			select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
				.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append("  and to_char(A3715, 'yyyy')<=").append(selectYear).append(") XUESHI,")
				.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END)  DABIAO,")
				.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append("  and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=450 then 0 ")
				.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=550 then 0  else 1 END) end) SHIFO")
				.append(" FROM RS_A01 RS_A01")
				.append(" LEFT JOIN RS_A07")
				.append(" ON RS_A07.SID = RS_A01.ID")
				.append(" left join RS_UNMK")
				.append(" on RS_UNMK.ID = RS_A01.NID")
				.append(" WHERE ")
				.append("  RS_A07.SYS001 = 1") 			
				.append(" AND RS_A01.STATE=1 ")
				.append(" and  ((")
				.append(" RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02')")
				.append(" and")
				.append("(select sum(rs_a37.A3725) A3725 ")
				.append("  from rs_a37 rs_a37 ")
				.append("  where rs_a37.sid = rs_a01.id ")
				.append("  and to_char(A3715, 'yyyy')>=").append(nextyear).append("  and to_char(A3715, 'yyyy') <= ").append(selectYear).append(") >= 550")
				.append(" ) OR")
				.append("(")
				.append(" RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09')")
				.append(" and ")
				.append(" (select sum(rs_a37.A3725) A3725 ")
				.append(" from rs_a37 rs_a37 ")
				.append(" where rs_a37.sid = rs_a01.id ")
				.append("  and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy') <= ").append(selectYear).append(") >= 450")
				.append("))")
				.toString();	
				if(mid!=null &&!"".equals(mid)){
					select +=" and rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}else{
					select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}	
		}else if(selectType.equals("2")){
			// Type "2" keeps those below their mark. nvl counts a person with no rows as 0, so
			// such a person is included. Any other type returns "".
			select = new StringBuilder("select RS_A01.ID R1,RS_A01.ID ID,rs_a01.a0101 NAME,(select name from rs_unmk t where t.id = rs_a01.nid ) nid,(select name from rs_unmk t where t.id = rs_a01.mid ) MID,(SELECT NAME FROM DIC_RS_AX B WHERE B.CODE = RS_A01.A0107) SEX,(SELECT NAME FROM DIC_RS_AE C WHERE C.CODE = RS_A01.A0121) NATUAR,RS_A01.A0177 IDCARD, RS_A01.A0188 JOB,(select t.sysumporder from rs_unmk t where t.id = rs_a01.nid) UNORDER,(case when rs_a01.mid is not null then (select t.sysumporder from rs_unmk t where t.id = rs_a01.mid)else 0 end) UMORDER ")
				.append(" ,(select sum(rs_a37.A3725) A3725 from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(") XUESHI,")
				.append(" ( CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09')  THEN 450 ELSE 550 END)  DABIAO,")
				.append("(CASE WHEN RS_A07.A0727 IN('BK10','BK07','BK08','BK09') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=450 then 0 ")
				.append("ELSE (CASE WHEN RS_A07.A0727  IN('BK06','BK05','BK04','BK03','BK02') and(select sum(rs_a37.A3725) A3725")
				.append(" from rs_a37 rs_a37 where rs_a37.sid = rs_a01.id and to_char(A3715, 'yyyy')>=").append(nextyear).append(" and to_char(A3715, 'yyyy')<=").append(selectYear).append(")>=550 then 0  else 1 END) end) SHIFO")
				.append(" FROM RS_A01 RS_A01")
				.append(" LEFT JOIN RS_A07")
				.append(" ON RS_A07.SID = RS_A01.ID")
				.append(" left join RS_UNMK")
				.append(" on RS_UNMK.ID = RS_A01.NID")
				.append(" WHERE ")
				.append("  RS_A07.SYS001 = 1") 			
				.append(" AND RS_A01.STATE=1 ")
				.append(" and  ((")
				.append(" RS_A07.A0727 IN ('BK06', 'BK05', 'BK04', 'BK03', 'BK02')")
				.append(" and")
				.append("(select nvl(sum(rs_a37.A3725),0) A3725 ")
				.append("  from rs_a37 rs_a37 ")
				.append("  where rs_a37.sid = rs_a01.id ")
				.append("  and to_char(A3715, 'yyyy')>=").append(nextyear).append("  and to_char(A3715, 'yyyy') <= ").append(selectYear).append(") < 550")
				.append(" ) OR")
				.append("(")
				.append(" RS_A07.A0727 IN ('BK10', 'BK07', 'BK08', 'BK09')")
				.append(" and ")
				.append(" (select nvl(sum(rs_a37.A3725),0) A3725 ")
				.append(" from rs_a37 rs_a37 ")
				.append(" where rs_a37.sid = rs_a01.id ")
				.append(" and to_char(A3715, 'yyyy')>=").append(nextyear).append("  and to_char(A3715, 'yyyy') <= ").append(selectYear).append(") < 450")
				.append("))")
				.toString();	
				if(mid!=null &&!"".equals(mid)){
					select +=" and  rs_a01.mid like '" + mid + "%'" + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}else{
					select +=" and rs_a01.nid like '" + id + "%' " + " ORDER BY UNORDER ASC, UMORDER ASC, RS_A01.AORDER ASC, R1 ASC";
				}	
		}
		

			return select ;
		}

	
	/*
	 * public 质量——强制性检测
	 */
	public Collection checkQzCondition(String TP,String type,String usernid){
		// Lists the error rows for one tp and tb, restricted to USERNID values matching the LIKE
		// pattern and to rows with an id. Results are ordered by tp and then table code.
		String select = new StringBuilder("select  rs_a01.a0101 TABNAME,M.NAME,e.* from bk_tb_check_err e "
				+ "LEFT JOIN TARGET_MANAGE M ON M.CODE = e.TABLECODE left join rs_a01 rs_a01 on rs_a01.id=E.id "
				+ "where E.tp=?")
				.append(" AND E.TB=?")
				.append(" and e.id is not null and USERNID LIKE ?").append("  order by E.tp, E.TABLECODE   ").toString();
		BaseBO bo = new BaseBO();
		return bo.output(select,new Object[]{TP,type,usernid});
	}
	
	public List getPinyinList(String select){
		// Runs the caller's SQL exactly as given, with no parameters. Each row comes back as a map
		// of column name to value.
		return this.getJdbcTemplate().queryForList(select);
	}
	public void toPinyin(final List<Map<String,String>> listcp,String update){
		// The update must have exactly two placeholders. For each map, the value under "P" fills
		// the first and the value under "C" fills the second, and all rows go out in one batch.
		this.getJdbcTemplate().batchUpdate(update, new BatchPreparedStatementSetter(){

			@Override
			public void setValues(PreparedStatement pStat, int i)
					throws SQLException {
				Map<String,String> map = listcp.get(i);
				pStat.setString(1, map.get("P"));
				pStat.setString(2, map.get("C"));
			}

			@Override
			public int getBatchSize() {
				return listcp.size();
			}});
	}
	
	/*
	 * 保存、更新人员基本信息
	 */
	public String saveBaseMsg(String idcard,String name,String sex,String birthday,
			String nation,String state,String nid){
		// Inserts a new person, or updates the person who already has this ID card, inside one
		// manual transaction. Auto-commit is saved, switched off, and restored after the commit or
		// the rollback.
		String ID = "";
		Connection con = null;
		boolean oldStatu = true;
		try{
			con = getDatabase().getConnection();
			oldStatu = con.getAutoCommit();
			con.setAutoCommit(false);
			String tbname = "RS_A01";
			DBRow row = new DBRow();
			// A fresh UUID is prepared up front. It is kept only on the insert path; an update
			// replaces it with the existing ID, which is what the method returns.
			ID = UUID.randomUUID().toString();
			row.add(new DataField(tbname,BaseMap.idcard,"string",true,false,idcard));
			row.add(new DataField(tbname,BaseMap.name,"string",true,false,name));
			row.add(new DataField(tbname,BaseMap.sex,"string",true,false,sex));
			// The birthday must be in yyyyMMdd form, for example "19800115". A ParseException
			// reaches the catch block, causing a rollback and a RuntimeException.
			row.add(new DataField(tbname,BaseMap.birthday,"date",true,false,new Timestamp(new SimpleDateFormat("yyyyMMdd").parse(birthday).getTime())));
			row.add(new DataField(tbname,BaseMap.nation,"string",true,false,nation));
			TableData td = new TableData(tbname);
			td.addRow(row);
			// The existence check runs through the JdbcTemplate, outside the transaction on con.
			List list = this.ifExistPerson(idcard); 
			// Both tests check the same thing. NID and state are added only for a new person, so
			// an update leaves the stored unit and state unchanged.
			if(list.isEmpty()&&list.size()==0){
				row.add(new DataField(tbname,"ID","string",true,true,ID));
				row.add(new DataField(tbname,BaseMap.nid,"string",true,false,nid));
				row.add(new DataField(tbname,BaseMap.state,"string",true,false,state));
				getDatabase().save(td, con);
			}else{
				// When several people share the ID card, the first row returned decides which
				// record is updated.
				Map map = (Map)list.get(0);
				ID = (String)map.get("ID");
				row.add(new DataField(tbname,"ID","string",true,true,ID));
				getDatabase().update(td, con);
			}
			con.commit();
			con.setAutoCommit(oldStatu);
		}catch(Exception e){
			try {
				con.rollback();
				con.setAutoCommit(oldStatu);
			} catch (SQLException se) {
				se.printStackTrace();
			}
			throw new RuntimeException(e);
		} finally {
			// The connection is always closed, whether the save succeeded or failed.
			try {
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ID;
	}
	
	public List ifExistPerson(String idcard){
		// Matches on the A0184 column. The result is an empty list when nobody matches, or one map
		// per match, each holding only ID.
		String select = "SELECT ID FROM RS_A01 WHERE A0184 = ?";
		return this.getJdbcTemplate().queryForList(select,new Object[]{idcard});
	}
	
	/*
	 * 保存、更新上传的照片
	 */
	public void saveUserPic(String userID, String idCard,String BASE64PHOTO
			,String rpath) throws DictionaryException{
		// Derives the date folders from the ID card. A 15-character card uses "19" plus characters
		// 7-8 for the year, 9-10 for the month and 11-12 for the day. An 18-character card uses
		// 7-10, 11-12 and 13-14; for example, xxxxxx19900307xxxx gives 1990/03/07. Any other
		// length leaves the parts null, and they appear as "null" folders.
		String idCardYear = null;
		String idCardMonth = null;
		String idCardDay = null;
		if (idCard.length() == 15) {
			idCardYear = new StringBuilder("19").append(idCard.substring(6,8)).toString();
			idCardMonth = idCard.substring(8,10);
			idCardDay = idCard.substring(10,12);
		} else if (idCard.length() == 18){
			idCardYear = idCard.substring(6,10);
			idCardMonth = idCard.substring(10,12);
			idCardDay = idCard.substring(12,14);
		}
		// The relative path images/userPhoto/year/month/day/idCard is stored in the database
		// without rpath.
		String savepath = new StringBuilder("images").append(File.separator).append("userPhoto")
									.append(File.separator).append(idCardYear).append(File.separator)
									.append(idCardMonth).append(File.separator).append(idCardDay)
									.append(File.separator).append(idCard).toString();
		// rpath is joined with no separator, so it must end with one. A null rpath becomes the
		// text "null".
		String r_spath = new StringBuilder(String.valueOf(rpath)).append(savepath).toString();
		File uploadFile = new File(r_spath);
		// mkdirs creates every missing level of the dated folder in one call.
		if (!uploadFile.exists()){
			uploadFile.mkdirs();
		}
		// Passes the Base64 text and the b.jpg target to FormEditService.
		FormEditService.generateImage(BASE64PHOTO,r_spath+File.separator+"b.jpg");

		java.util.Date date = new java.util.Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// A single timestamp in yyyyMMddHHmmss form is passed to both copy calls, so the two
		// copies made in this call share it.
		String nowdateStr = sdf.format(date);
		FormEditService.copyOriginalImage(r_spath,nowdateStr);
		FormEditService.copySmallImage(r_spath,nowdateStr);

		DataBaseFactory factory = getDatabase();
		String sql = "";
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Inserts or updates by usersid: an existing row has its picpath set to x.jpg under
			// savepath, and a new row stores userID as both USERSID and SID, with SYS001 "1".
			sql = "select usersid,picpath from rs_a01_userpic where usersid=?";
			con = factory.getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1, userID);
			rs = ps.executeQuery();
			if(rs != null){
				if(rs.next()){
					sql = "update rs_a01_userpic set  picpath = ? where usersid = ? ";
					ps = con.prepareStatement(sql);
					ps.setString(1,savepath+File.separator+"x.jpg");
					ps.setString(2, userID);
					ps.execute();
				}else{
					sql = "insert into rs_a01_userpic(USERSID,PICPATH,SID,SYS001) values (?, ?, ?, ?)";
					ps = con.prepareStatement(sql);
					ps.setString(1, userID);
					ps.setString(2,savepath+File.separator+"x.jpg");
					ps.setString(3, userID);
					ps.setString(4, "1");
					ps.execute();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			// The ResultSet is closed first, then the statement, then the connection. Closing
			// errors are printed.
			try{
				if(rs != null)rs.close();
				if(ps != null)ps.close();
				if(con != null)con.close();
				con = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 管理员配置部门同名提示
	 */
	public String getUnitMap(String nid){
		// Returns B0131 for the unit, or "" when it is null. queryForMap still throws if the unit
		// ID is unknown.
		String select = "SELECT B0131 FROM RS_UNMK WHERE ID = ?";
		Map map = this.getJdbcTemplate().queryForMap(select, new Object[]{nid});
		return map.get("B0131") == null?"":map.get("B0131").toString();
	}
	
	/*
	 * 人员dao方法
	 */
	public Map getMainTbMap(String ID){
		Map map = new HashMap();
		// The sex column is aliased A0104, and BKAGE applied to the birthday column is aliased
		// A0107, so callers read those fixed keys whatever BaseMap names. The empty HashMap
		// created above is simply replaced by the query result.
		String select = new StringBuilder("SELECT ID,A0101,").append(BaseMap.sex)
						.append(" A0104 ,BKAGE(").append(BaseMap.birthday).append(") A0107 FROM RS_A01 WHERE ID = ?").toString();
		map = this.getJdbcTemplate().queryForMap(select, new Object[]{ID});
		return map;
	}
	/*
	 * 单位dao方法
	 */
	public Map getUnitTbMap(String ID){
		Map map = new HashMap();
		// Exactly one unit row must match, or queryForMap throws. SID holds the parent link that
		// collectUnitIds follows.
		String select = "SELECT ID,SID,NAME,B0198 FROM RS_UNMK WHERE ID = ?";
		map = this.getJdbcTemplate().queryForMap(select, new Object[]{ID});
		return map;
	}
	
	public List<Map<String,Object>> getPersonTbMap(String leftsql,String wheresql){
		String sfz = BaseMap.idcard;
		List<Map<String,Object>> map = new ArrayList<Map<String,Object>>();
		// RS_A01 is aliased to its own name so that leftsql and wheresql can refer to RS_A01
		// columns. Both fragments are inserted verbatim, and wheresql must be a complete
		// condition.
		String select = new StringBuilder("SELECT RS_A01.ID,RS_A01.").append(sfz)
						.append(" FROM RS_A01 RS_A01 ")
						.append(leftsql)
						.append(" WHERE ").append(wheresql).toString();
		// The empty parameter array means the built SQL must contain no placeholders. An empty
		// result gives an empty list.
		map = this.getJdbcTemplate().queryForList(select, new Object[0]);
		return map;
	}
}
