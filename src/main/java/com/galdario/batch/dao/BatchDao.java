/*
 * Reads a table's field definitions from targetment_manage through Spring's JdbcTemplate and maps
 * each row to a TableFieldBean with a nested row mapper. The no-argument constructor uses the data
 * source ConfigManager returns for the name RSdataSource; the other constructor accepts any
 * DataSource. main runs the lookup for one table code, assembles an INSERT statement from the
 * resulting fields plus an ID and SID column, and prints it.
 */
package com.galdario.batch.dao;

import com.galdario.batch.bean.TableFieldBean;
import com.galdario.dbutil.UUID;
import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

public class BatchDao extends BaseDao {

	public BatchDao() {
		super(ConfigManager.getInstance()
				.getDataSource("RSdataSource"));
	}

	public BatchDao(DataSource ds) {
		super(ds);
	}

	public List<TableFieldBean> queryFieldList(String tablename) {
		StringBuffer sql = new StringBuffer(200);
		// Only rows flagged isvali = 'true' for the given table code are returned, ordered by
		// ORDERID. The alias INDEXDECISION is split across two appended pieces, so an edit to one
		// piece must keep the other in step.
		sql
				.append(
						"select t.fcode TABLECODE,t.code INDEXCODE,t.code CNAME,t.name INDEXNAME,t.type ")
				.append(
						"INDEXTYPE,t.maxlength INDEXLENGTH,t.tagscale INDEXDECIS")
				.append(
						"ION,t.formtype CELLTYPE,t.ismultiple ISMULTIPLE,t.aboutcode INDEXCONST").append(
						",t.format DATEFORMAT,t.isempty MO").append(
						" from targetment_manage t where isvali = 'true' and fcode = ?");
		sql.append(" ORDER BY ORDERID ASC");
		return this.getJdbcTemplate().query(sql.toString(),
				new Object[] { tablename }, new TableFieldBeanMapper());
	}

	/**
	 * Reads only five of the selected aliases: TABLECODE, INDEXCODE, INDEXTYPE, INDEXLENGTH and
	 * INDEXDECISION. The other columns the query returns are not copied into the bean.
	 */
	protected static class TableFieldBeanMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int num) throws SQLException {
			TableFieldBean bean = new TableFieldBean();
			bean.setTableName(rs.getString("TABLECODE"));
			bean.setFieldCode(rs.getString("INDEXCODE"));
			bean.setFieldType(rs.getString("INDEXTYPE"));
			bean.setFieldLength(rs.getString("INDEXLENGTH"));
			bean.setFieldDecision(rs.getString("INDEXDECISION"));
			return bean;
		}
	}

	/**
	 * Joins the field code and field type with one space, so code A0101 with type VARCHAR2 yields
	 * "A0101 VARCHAR2".
	 */
	public String createInsertSql(TableFieldBean bean) {
		StringBuffer sb = new StringBuffer();
		sb.append(bean.getFieldCode()).append(" ");
		sb.append(bean.getFieldType());
		return sb.toString();
	}

	public static void main(String[] args) {

		String unitCode ="320581000001";
		System.out.println(unitCode.substring(0,6));
		String tableCode="RS_A04";
		BatchDao dao = new BatchDao();
		List<TableFieldBean> fieldList = dao.queryFieldList(tableCode);
		Hashtable fieldHS = new Hashtable();
		for(TableFieldBean fieldBean:fieldList){
			String paramName =fieldBean.getFieldCode();
			String paramValue = "";
			String paramType = fieldBean.getFieldType();
			if(paramValue != null && !"".equals(paramValue)){
				if(paramType.equals("VARCHAR2")||paramType.equals("VARCHAR")){
					fieldHS.put(paramName, paramValue);
				}
				// Date-like types are parsed as yyyy-MM-dd and rendered through
				// Timestamp.toString, so 2020-01-05 becomes TO_TIMESTAMP('2020-01-05 00:00:00.0',
				// ...). A parse failure is printed and that field is left out.
				if(paramType.equals("TIMESTAMP")||paramType.equals("DATETIME")||paramType.equals("DATE")){
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date=sdf.parse(paramValue);
						Timestamp tempTime=new Timestamp(date.getTime());	
						String time = "";
						time = new StringBuilder("TO_TIMESTAMP('").append(tempTime.toString())
						.append("','YYYY-fmMMfm-fmDDfm fmHH24fm:MI:SS.FF')")
						.toString();
						fieldHS.put(paramName, time);
					} catch (ParseException e) {			
						e.printStackTrace();
					}
				}
				if(paramType.equals("NUMBER")){
					fieldHS.put(paramName, paramValue);
				}
			}
			
		}
		//统计表没有主键且非唯一，手工添加主键ID以及SID为空
		fieldHS.put("ID", UUID.randomUUID().toString());
		fieldHS.put("SID", "");
		String columnStr = "";
		String valueStr = "";
		// Hashtable iteration order is not insertion order, but each column and its value come
		// from the same entry, so the two lists stay aligned position by position.
		Iterator it = fieldHS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnStr += (columnStr.equals("") ? "" : ",") + (String)entry.getKey();
			valueStr += (valueStr.equals("") ? "" : ",") + "'"+(String)entry.getValue()+"'" ;
		}

		String insertSql = new StringBuilder(" INSERT INTO  ").append(tableCode)
				.append(" ( ").append(columnStr).append(") VALUES (").append(valueStr).append(")")
				.toString();
		System.out.println(new StringBuilder("insertSql ").append(insertSql)
				.toString());
	}
}
