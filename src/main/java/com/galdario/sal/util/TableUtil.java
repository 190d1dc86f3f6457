/*
 * Keeps one database table per salary scheme in step with that scheme's indexes, and reads and
 * writes one row per employee and change id in it. alterOrCreateDataTable checks for the table
 * with isExist. It then builds either a single CREATE TABLE through DealOracle or DealMysql, or a
 * list of ALTER statements through DealAlterOracle or DealAlterMysql, which compare getColumnNames
 * with the scheme. All statements run as one batch, and the index step runs only if that batch
 * succeeds. Table names are TBPRE plus the upper-cased scheme table name and data columns are TPRE
 * plus the index column name, so every method here must derive names the same way. Rows are keyed
 * by EMPID and CHANGID, EMPVARS holds the serialized variable map, and multi-value indexes are
 * stored as JSON array text.
 */
package com.galdario.sal.util;

import com.galdario.nrp.util.NrpUtils;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.target.export.Column;
import com.galdario.target.util.TargetException;
import com.galdario.util.AgentLogger;
import com.galdario.util.CloneUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;

/**
 * Only static helpers; the two prefix fields are public, static and not final, so changing them at
 * runtime changes every table and column name derived afterwards.
 */
public class TableUtil {
	
	//salary 数据表前缀
	public static String TPRE="SAL";
	//薪酬项目数据存储表名前缀
	public static String TBPRE="BK_SAL_CHANG_";
	
	
	/***
	 *  检查表是否存在
	 * @param tablename 表名
	 * @return true存在 ， false不存在
	 */
	public static boolean isExist(String tablename) //
	{
		// If the database is neither Oracle nor MySQL, sql stays empty and is still passed to
		// output.
		String sql = "";
		if( JGlobals.getInstance().isOracle()) {
			//oracle数据库
			sql = "select tname from tab where tname = ? ";
		}

		if( JGlobals.getInstance().isMysql()) {
			//mysql数据库
			String databasename = JGlobals.getInstance().getDatabasename();
			// SHOW TABLES names its single result column tables_in_<database>, so the WHERE clause
			// filters on that generated column name.
			sql = "SHOW TABLES FROM " + databasename + " WHERE tables_in_" + databasename + " = ?" ;
		}
		//表名统一大写
		String[] tablenames=new String[1];
		// Oracle stores unquoted table names in upper case, and callers build names as TBPRE plus
		// an upper-cased name, so the lookup is upper-cased to match.
		tablenames[0]= tablename.toUpperCase();
		Collection coll = BaseBO.getInstance().getDatabase().output(sql, tablenames);
		// Any returned row counts as existing; an empty result means the table is absent.
		return coll.isEmpty()? false:true;
	}
	
	/**
	 * 获取表列名
	 * @param tablename 表名
	 * @return 列名集合
	 */
	public static Set getColumnNames(String tablename) { //
		String sql = "";
		Set set = new HashSet();
		// Oracle needs only the table name; the MySQL branch replaces this with name plus schema
		// so columns of same-named tables in other databases are excluded.
		String[] params = new String[]{tablename};
		if( JGlobals.getInstance().isOracle()) {
			//oracle数据库
			sql = "SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME = UPPER( ? )";
		}

		if( JGlobals.getInstance().isMysql()) {
			//mysql数据库
			String databasename = JGlobals.getInstance().getDatabasename();
			sql = "SELECT COLUMN_NAME FROM information_schema.columns "+
				 "WHERE table_name = ? AND table_schema = ?";
			params = new String[]{tablename, databasename};
		}
		Collection coll = BaseBO.getInstance().getDatabase().output(sql, params);
		// No rows yields an empty set, which the alter methods then treat as a table with no
		// columns, so every index becomes an ADD.
		if(coll==null || coll.isEmpty())
			return set;
		Iterator iter = coll.iterator();
		DBRow dbRow = null;
		while (iter.hasNext())
		{
			dbRow = (DBRow) iter.next();
			// Names are returned as the dictionary stores them; callers match them against TPRE
			// plus col_name, so the casing must agree.
			set.add((String)dbRow.getValue("COLUMN_NAME"));
		}
		
		return set;
	}
	
	
	
	
	/**
	 * 删除表
	 * @param tablename Oracle数据库表 或  mysql数据库表
	 */
	public static boolean DropTable(String tablename) {
		// Expects the bare scheme table name and applies the prefix itself, as
		// alterOrCreateDataTable does; passing an already prefixed name would prefix it twice.
		String realtbname = TBPRE + tablename.toUpperCase();
		
		//检查数据表是否存在
		boolean exists = TableUtil.isExist( realtbname);
		// A missing table skips all work and the method returns true, so "already gone" counts as
		// success.
		if(exists){
			String sql = "";
			if( JGlobals.getInstance().isOracle()) {
					//oracle数据库  
					sql = " DROP TABLE " + realtbname;
			}
			else if( JGlobals.getInstance().isMysql()) {
					//mysql数据库  
				sql = " DROP TABLE " + realtbname;
			}
			Statement stmt = null;
			Connection con = null;
			boolean result = false;
			try {
				 
				con = BaseBO.getInstance().getDatabase().getConnection();
				// DROP TABLE is DDL, which both Oracle and MySQL commit implicitly, so the
				// rollback in the catch block cannot restore a dropped table.
				con.setAutoCommit(false);
				stmt = con.createStatement();
				stmt.execute(sql);
				con.commit();
				result = true;
			} catch (Exception e) {
				AgentLogger.error(e);
				e.printStackTrace();
				try {
					con.rollback();
				} catch (SQLException e1) {
					AgentLogger.error(e1);
					e1.printStackTrace();
				}
				result = false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					
					if (con != null) {
						con.close();
					}
					con = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// Returns false only when the drop itself threw; the exception is logged, not
			// rethrown.
			return result;
		}
		return true;
	}
	
	/**
	 * 自动建表或修改表
	 * @param tmp 方案
	 */
	public static boolean alterOrCreateDataTable(SalTmp tmp )
	{
		String tablename=tmp.getTbname();
		String name= tmp.getTmp_name();
		ArrayList<SalTmpIndex> tmpindexs = tmp.getTmpindexs();
		ArrayList<SalTmpVar> tmpvars = tmp.getTmpvars();
		
		// Must match the prefixing used by DropTable, LoadData and SaveData, or they will address
		// a different table.
		String realtbname = TBPRE + tablename.toUpperCase();
		//检查数据表是否存在
		boolean exists = TableUtil.isExist( realtbname);
		// sql is filled only on the create path and ddlList only on the alter path; the try block
		// below picks one by the same exists flag.
		StringBuffer sql = new StringBuffer();
		List<String> ddlList = new ArrayList<String>();
		if(!exists){
		//create table
			if( JGlobals.getInstance().isOracle()) {
				DealOracle( sql, realtbname, tmpindexs,tmpvars);
			}
			else if( JGlobals.getInstance().isMysql()) {
				DealMysql(sql, realtbname, tmpindexs,tmpvars);
			}
		}else{
			if( JGlobals.getInstance().isOracle()) {
					DealAlterOracle(realtbname, tmpindexs, ddlList,tmpvars);
			}
			else if( JGlobals.getInstance().isMysql()) {
					DealAlterMysql( realtbname, tmpindexs, ddlList,tmpvars);
			}
			
		}
		
		
		Statement stmt = null;
		Connection con = null;
		boolean result = false;
		try {
			 
			con = BaseBO.getInstance().getDatabase().getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			if(exists){
				for(String _sql:ddlList){
					// Blank entries are skipped so an empty generated statement is never sent to
					// the batch.
					if(StringUtils.isBlank( _sql)) continue;
					stmt.addBatch(_sql);
					System.out.println(_sql);
				}
			}else{
				if(!StringUtils.isBlank( sql.toString())) stmt.addBatch(sql.toString());
				System.out.println(sql.toString());
			}
			// On the alter path with nothing to change, the batch is empty and the call still
			// commits and reports success.
			stmt.executeBatch();
			con.commit();
			result = true;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			try {
				con.rollback();
				
			} catch (SQLException e1) {
				AgentLogger.error(e1);
				e1.printStackTrace();
			}
			result = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		
		//索引处理
		try {
			// Indexes are created or altered only after the table DDL succeeded; a TargetException
			// there is printed and does not change the returned result.
			if(result){
				ChangTargetUtil.alterOrCreateDataIndex( realtbname, tmp, name);
			}
		} catch (TargetException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Queries the Oracle user dictionary only, collecting columns whose type is CLOB;
	 * DealAlterOracle uses this to leave such columns out of MODIFY, since Oracle rejects changing
	 * a LOB column's type that way.
	 */
	private static Set<String> getClobColumnNames(String tablename) {
		Set<String> set = new HashSet<String>();
		Collection coll = BaseBO.getInstance().getDatabase().output(
				"SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME = UPPER( ? ) AND DATA_TYPE = 'CLOB'", new String[]{tablename});
		// A null result is treated as "no CLOB columns", so every existing column is then eligible
		// for MODIFY.
		if(coll==null) return set;
		for(Object o : coll) set.add((String)((DBRow)o).getValue("COLUMN_NAME"));
		return set;
	}
	
	/**
	 * Three passes share the mutable cols set: missing index columns get ADD, existing ones get
	 * MODIFY and are removed from the set, and whatever remains is dropped. Example: the table has
	 * EMPID, CHANGID, EMPVARS, SALA and SALB, and the scheme has indexes A and C; the result is
	 * ADD SALC, MODIFY SALA and drop SALB.
	 */
	public static void DealAlterOracle( String tablename, ArrayList<SalTmpIndex> tmpindexs,List<String> ddlList,ArrayList<SalTmpVar> tmpvars){
			//获取字段名
			Set<String> cols = TableUtil.getColumnNames( tablename);
			Set<String> clobCols = getClobColumnNames( tablename);
			//新增列
			for( SalTmpIndex index : tmpindexs){
				String colname = TPRE + index.getCol_name();
				if(!cols.contains(colname)){
					StringBuffer lrsql = new StringBuffer();
					lrsql.append(" ALTER TABLE " + tablename + " ADD (" );
					lrsql.append(getGenColumFOracle(index));
					lrsql.append(")");
					//执行默认语句
					ddlList.add(lrsql.toString());
					//锁定字段
					cols.remove(colname);
				}
			}
			//修改列
			for(SalTmpIndex index : tmpindexs){
				String colname = TPRE + index.getCol_name();
				// A CLOB column is left unchanged but still removed from cols, so the drop pass
				// keeps it.
				if(cols.contains(colname) && clobCols.contains(colname)){
					cols.remove(colname);
					continue;
				}
				if(cols.contains(colname)){
					StringBuffer lrsql = new StringBuffer();
					lrsql.append(" ALTER TABLE " + tablename + " MODIFY (" );
					lrsql.append(getGenColumFOracle(index));
					lrsql.append(")");
					//执行默认语句
					ddlList.add(lrsql.toString());
					//锁定字段
					cols.remove(colname);
				}
			}
			//删除列
			for(String colname : cols){
				if(!inDefalut(colname)){
					StringBuffer lrsql = new StringBuffer();
					lrsql.append(" ALTER TABLE " + tablename + " drop column ");
					lrsql.append(colname);
					//执行默认语句
					ddlList.add(lrsql.toString());
				}
			}
			
	}
	
	/**
	 * Same three passes as the Oracle version, but without the CLOB exception, so every existing
	 * index column is re-declared.
	 */
	public static void DealAlterMysql( String tablename, ArrayList<SalTmpIndex> tmpindexs,List<String> ddlList,ArrayList<SalTmpVar> tmpvars){
		//获取字段名
		Set<String> cols = TableUtil.getColumnNames( tablename);
		//新增列
		for( SalTmpIndex index : tmpindexs){
			String colname = TPRE + index.getCol_name();
			if(!cols.contains(colname)){
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " ADD (" );
				lrsql.append(getGenColumFMysql(index));
				lrsql.append(")");
				//执行默认语句
				ddlList.add(lrsql.toString());
				//锁定字段
				cols.remove(colname);
			}
		}
		//修改列
		for(SalTmpIndex index : tmpindexs){
			String colname = TPRE + index.getCol_name();
			if(cols.contains(colname)){
				StringBuffer lrsql = new StringBuffer();
				// MySQL's MODIFY takes a single column definition without parentheses, unlike the
				// Oracle form above.
				lrsql.append(" ALTER TABLE " + tablename + " MODIFY ");
				lrsql.append(getGenColumFMysql(index));
				//执行默认语句
				ddlList.add(lrsql.toString());
				//锁定字段
				cols.remove(colname);
			}
		}
		//删除列
		for(String colname : cols){
			if(!inDefalut(colname)){
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " drop column ");
				lrsql.append(colname);
				//执行默认语句
				ddlList.add(lrsql.toString());
			}
		}
		
	}
	
	/**
	 * The fixed key and storage columns that DealOracle and DealMysql always create; the alter
	 * methods never drop them.
	 */
	private static String[] DEFALUT_D = {"EMPID","CHANGID","EMPVARS" };
	private static boolean inDefalut( String colname){
		for(String s:DEFALUT_D){
			// Compared ignoring case, so dictionary casing does not matter for these three names.
			if(s.equalsIgnoreCase(colname)) return true;
		}
		return false;
	}
	
	/**
	 * 创建mysql表
	 * @param sql 建表sql语句
	 */
	public static void DealMysql(StringBuffer sql,String tablename, ArrayList<SalTmpIndex> tmpindexs,ArrayList<SalTmpVar> tmpvars){
		// Fixed columns come first, then one column per index in list order, then the composite
		// primary key on EMPID and CHANGID.
		sql.append(" CREATE TABLE " + tablename + " (" );
		sql.append(" EMPID   VARCHAR(64) " ); // 员工
		sql.append(",CHANGID   VARCHAR(64)" );// 版本号
		sql.append(",EMPVARS   TEXT" ); // 变量对象 存储
		int i=0;
		for( SalTmpIndex index : tmpindexs){
			sql.append(",");
			sql.append(getGenColumFMysql(index));
		}
		
		//主键string
		sql.append(",");
		sql.append("PRIMARY KEY (EMPID,CHANGID)");
		sql.append(") ");
		// The table is created as InnoDB with utf8 as its default charset.
		sql.append("ENGINE=innodb DEFAULT CHARSET=utf8");
	}
	
	/***
	 *  建数据表
	 * @param sql
	 * @param tablename
	 * @param tmpindexs
	 */
	public static void DealOracle(StringBuffer sql,String tablename, ArrayList<SalTmpIndex> tmpindexs,ArrayList<SalTmpVar> tmpvars){
		sql.append(" CREATE TABLE " + tablename + " (" );
		sql.append(" EMPID   VARCHAR2(64)" ); // 员工
		sql.append(",CHANGID   VARCHAR2(64)" );// 版本号
		// On Oracle the serialized variable map is limited to 4000 characters here, while MySQL
		// uses TEXT.
		sql.append(",EMPVARS   VARCHAR2(4000)" ); // 变量对象 存储
		int i=0;
		for( SalTmpIndex index:tmpindexs){
			sql.append(",");
			sql.append(getGenColumFOracle(index));
		}
		//主键string
		sql.append(",");
		sql.append("PRIMARY KEY (EMPID,CHANGID)");
		sql.append(")");
	}
	
	public static StringBuffer getGenColumFMysql( SalTmpIndex index){
		// The index code is split on dots and the first two parts are swapped, upper-cased and
		// joined with an underscore, so "emp.salary" looks up "SALARY_EMP"; a code without a dot
		// throws ArrayIndexOutOfBoundsException.
		String [] indexcode = index.getIndex_code().split("\\.");
		String index_key = indexcode[1].toUpperCase() + "_" + indexcode[0].toUpperCase();
		Column c = NrpUtils.getColumn(index_key);
		StringBuffer cs = new StringBuffer();
		
		String colname = TPRE + index.getCol_name();
		
		// Multi-value indexes hold JSON array text, so they become TEXT whatever the underlying
		// column type is.
		if(index.isK()){
			//多列数量 ,直接建 TEXT
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("TEXT"); 
			return cs;
		}
		
		if("DATE".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType()); 
		} else if("TIMESTAMP".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("DATETIME"); 
		}else if("CLOB".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("LONGTEXT"); 
		}else if("NUMBER".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("DECIMAL"); 
			cs.append("(");
			cs.append(c.getTagprecision() + c.getTagscale() );
			cs.append(",");
			cs.append(c.getTagscale() );
			cs.append(")");
		}else if("VARCHAR2".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("VARCHAR"); 
			cs.append("(");
			cs.append(c.getTaglength());
			cs.append(")");
		}else{
			//ignore
		}
		// An unrecognised type returns an empty buffer, which callers append as it is.
		return cs;
	}
	
	public static StringBuffer getGenColumFOracle( SalTmpIndex index){
		String [] indexcode = index.getIndex_code().split("\\.");
		String index_key = indexcode[1].toUpperCase() + "_" + indexcode[0].toUpperCase();
		Column c = NrpUtils.getColumn(index_key);
		StringBuffer cs = new StringBuffer();
		
		String colname = TPRE + index.getCol_name();
		
		// A multi-value column is sized by element count. Example: VARCHAR2 length 50 with ctr_num
		// 10 gives (50+5)*10+10 = 560, so VARCHAR2(560); DATE with ctr_num 300 gives 15*300+10 =
		// 4510, so CLOB.
		if(index.isK()){
			int lsize = c.getTaglength();
			int ssize= 0;
			if("DATE".equalsIgnoreCase(c.getType())){
				lsize  = 15;
				ssize  = lsize * index.getCtr_num() + 10;
			} else if("TIMESTAMP".equalsIgnoreCase(c.getType())){
				lsize  = 25;
				ssize  = lsize * index.getCtr_num() + 10;
			}else{
				ssize  = (c.getTaglength() + 5) * index.getCtr_num() + 10;
			}
			//多列数量 ,直接建clob 长度4000 oracle 限制 
			if( 4000 <=  ssize ){
				cs.append(" ");
				cs.append(colname);
				cs.append(" ");
				cs.append("CLOB");
			}else{
				cs.append(" ");
				cs.append(colname);
				cs.append(" ");
				cs.append("VARCHAR2"); 
				cs.append("(");
				cs.append( ssize );
				cs.append(")");
			}
			return cs;
		}
		
		if("DATE".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType()); 
		} else if("TIMESTAMP".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType()); 
			// TIMESTAMP(0) keeps whole seconds only, with no fractional part.
			cs.append("(0)");
		}else if("CLOB".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("CLOB");
		}else if("NUMBER".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType()); 
			cs.append("(");
			cs.append(c.getTagprecision() + c.getTagscale() );
			cs.append(",");
			cs.append(c.getTagscale() );
			cs.append(")");
		}else if("VARCHAR2".equalsIgnoreCase(c.getType())){
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType()); 
			cs.append("(");
			cs.append(c.getTaglength());
			cs.append(")");
		}else{
			//ignore
		}
		// As in the MySQL version, an unrecognised type yields an empty definition.
		return cs;
	}

	/***
	 *  删除 数据表的 一条记录
	 * @param tablename
	 * @param empid
	 * @param changid
	 */
	public static boolean removeData(String tablename,String empid,String changid){
		// The delete row carries only the two key fields, so exactly the row for this employee and
		// change id is targeted.
		String realtbname = TBPRE + tablename.toUpperCase();
		DBRow row = new DBRow();
		row.add(new DataField(realtbname, "EMPID", "string", true, true, empid));
		row.add(new DataField(realtbname, "CHANGID", "string", true, true, changid));
		TableData td = new TableData(realtbname);
		td.addRow(row);
		return BaseBO.getInstance().getDatabase().delete(td);
	}
	
	
	/***
	 *  加载 数据表的  的变量 值
	 * @param tablename
	 * @param empid
	 * @param changid
	 * @param dataIndex
	 * @param varl
	 */
	@SuppressWarnings("unchecked")
	public static boolean LoadData(String tablename,String empid,String changid,ArrayList<SalTmpIndex> dataIndex,ArrayList varl) throws ParseException{
		String realtbname = TBPRE + tablename.toUpperCase();
		DBRow row = new DBRow();
		row.add(new DataField(realtbname, "EMPID", "string", true, true, empid));
		row.add(new DataField(realtbname, "CHANGID", "string", true, true, changid));
		// Looks the row up by the EMPID and CHANGID fields built above.
		DBRow orow = BaseBO.getInstance().getByIdentify(realtbname, row);
		
		// Returns false when no row exists; in that case neither varl nor any index values are
		// touched.
		if(orow== null) return false;
		else {
			// A blank EMPVARS adds nothing to varl, so callers cannot assume varl gained an
			// element.
			String objstr = orow.getStringValue("EMPVARS");
			if(StringUtils.isNotBlank(objstr)){
				HashMap varH = null;
				Object loaded =  CloneUtil.getObjectFromString(objstr, HashMap.class);
				// Stored maps may deserialize as HashMap or as Hashtable; a Hashtable is copied
				// into a new HashMap so varl always receives a HashMap.
				if(loaded instanceof HashMap){
					varH = (HashMap)loaded;
				}else{
					varH = new HashMap();
					varH.putAll((Hashtable)loaded);
				}
				varl.add(varH);
			}
		}
		
		for(SalTmpIndex index:dataIndex){
			String colname = TPRE + index.getCol_name();
			if(index.isK()){
				// The array has ctr_num slots, or one slot when ctr_num is 0; JSON elements beyond
				// that length are ignored, and missing ones stay null.
				Object[] values = new Object[index.getCtr_num()==0 ?1:index.getCtr_num()];
				String v= orow.getStringValue(colname);
				if(!StringUtils.isBlank(v)){
					Object[] os = JSONArray.fromObject(v).toArray();
					int i=0;
					for(Object s:os){
						if(i >= values.length) break;
						// Null and JSONObject elements become null; any other element is cast to
						// String and converted by Util.convertValue using the index type and form
						// type.
						if(  s != null && !(s instanceof JSONObject)){
							values[i] = Util.convertValue(index.getType(), index.getFormtype(),(String) s);
						}else {
							values[i] = null;
						}
						i++;
					}
				}
				index.setValues(values);
			}else {
				Object[] values = new Object[1];
				// Single-value indexes take the raw column value without conversion.
				values[0]= orow.getValue(colname);
				index.setValues(values);
			}
		}
		return true;
	}
	
	
	/***
	 *  保存 数据表 一条值
	 * @param tablename
	 * @param empid
	 * @param changid
	 * @param dataIndex
	 * @param varH
	 */
	@SuppressWarnings("unchecked")
	public static boolean SaveData(String tablename,String empid,String changid,ArrayList<SalTmpIndex> dataIndex, HashMap varH){
		
		String realtbname = TBPRE + tablename.toUpperCase();
		DBRow row = new DBRow();
		row.add(new DataField(realtbname, "EMPID", "string", true, true, empid));
		row.add(new DataField(realtbname, "CHANGID", "string", true, true, changid));
		// The variable map is serialized with CloneUtil.object2String, matching the
		// CloneUtil.getObjectFromString call in LoadData.
		String objstr =  CloneUtil.object2String(varH);
		row.add(new DataField(realtbname, "EMPVARS", "string", true, false, objstr));

		for(SalTmpIndex index: dataIndex){
			String colname = TPRE + index.getCol_name();
			Object o = null;
			if(index.isK()){
				// In the JSON text, Date values are written as yyyy-MM-dd and Timestamp values as
				// yyyy-MM-dd HH:mm:ss.
				JsonConfig jsonConfig = new JsonConfig();
				jsonConfig.registerJsonValueProcessor(Date.class,
				new DateJsonValueProcessor("yyyy-MM-dd"));
				jsonConfig.registerJsonValueProcessor(Timestamp.class,
				new DateTimeJsonValueProcessor("yyyy-MM-dd HH:mm:ss"));
				JSONArray jsonList = JSONArray.fromObject(index.getValues(),jsonConfig);
				o = jsonList.toString();
				
			}else{
				// Single-value indexes store only the first element; a null values array is
				// written as an empty string.
				o = index.getValues()==null? "" : index.getValues()[0];
			}
			
					
			// Oracle treats an empty string as NULL itself, so only other databases get the
			// explicit null for empty or null values.
			if(JGlobals.getInstance().isOracle()){
				row.add(new DataField(realtbname, colname, "string", true, false,o));
			}else{
				if ( o==null || "".equals(o.toString())) {
					row.add(new DataField(realtbname, colname, "string", true, false, null));
				} else {
					row.add(new DataField(realtbname, colname, "string", true, false, o));
				}
			}
		}
		TableData td = new TableData(realtbname);
		td.addRow(row);
		//先查询是否存在
		DBRow orow = BaseBO.getInstance().getByIdentify(realtbname, row);
		//存在update, 不存在 save新增记录
		if(orow ==null)
			BaseBO.getInstance().getDatabase().save(td);
		else
			BaseBO.getInstance().getDatabase().update(td);
		// Returns true whatever save or update returned.
		return true;
	}
	
	/***
	 *  批量保存 数据表 一条值
	 * @param tablename
	 * @param empid
	 * @param changid
	 * @param dataIndex
	 * @param varH
	 * @param Itd 待新增记录
	 * @param Utd 待更新记录
	 */
	@SuppressWarnings("unchecked")
	public static boolean batchSaveData(String tablename,String empid,String changid,ArrayList<SalTmpIndex> dataIndex, HashMap varH,TableData Itd,TableData Utd){
		
		// Builds the row exactly as SaveData does; only the write is deferred.
		String realtbname = TBPRE + tablename.toUpperCase();
		DBRow row = new DBRow();
		row.add(new DataField(realtbname, "EMPID", "string", true, true, empid));
		row.add(new DataField(realtbname, "CHANGID", "string", true, true, changid));
		String objstr =  CloneUtil.object2String(varH);
		row.add(new DataField(realtbname, "EMPVARS", "string", true, false, objstr));

		for(SalTmpIndex index: dataIndex){
			String colname = TPRE + index.getCol_name();
			Object o = null;
			if(index.isK()){
				JsonConfig jsonConfig = new JsonConfig();
				jsonConfig.registerJsonValueProcessor(Date.class,
				new DateJsonValueProcessor("yyyy-MM-dd"));
				jsonConfig.registerJsonValueProcessor(Timestamp.class,
				new DateTimeJsonValueProcessor("yyyy-MM-dd HH:mm:ss"));
				JSONArray jsonList = JSONArray.fromObject(index.getValues(),jsonConfig);
				o = jsonList.toString();
				
			}else{
				o = index.getValues()==null? "" : index.getValues()[0];
			}
			
					
			if(JGlobals.getInstance().isOracle()){
				row.add(new DataField(realtbname, colname, "string", true, false,o));
			}else{
				if ( o==null || "".equals(o.toString())) {
					row.add(new DataField(realtbname, colname, "string", true, false, null));
				} else {
					row.add(new DataField(realtbname, colname, "string", true, false, o));
				}
			}
		}
		
		
		//先查询是否存在
		DBRow orow = BaseBO.getInstance().getByIdentify(realtbname, row);
		//存在update, 不存在 save新增记录
		if(orow ==null){
			// Itd and Utd belong to the caller and accumulate rows across calls; a buffer is
			// flushed once it passes 100 rows, that is, on its 101st row, and then cleared.
			Itd.addRow(row);
			if(Itd.size() > 100){
				BaseBO.getInstance().getDatabase().save(Itd); //插入
				Itd.clear();	
			}
		}else{
			Utd.addRow(row);
			if( Utd.size() > 100){
				BaseBO.getInstance().getDatabase().update(Utd);
				Utd.clear();	
			}
		}
		// Up to 100 rows can remain in each buffer after the last call, so the caller must save
		// Itd and update Utd itself afterwards.
		return true;
	
	}

	
}
