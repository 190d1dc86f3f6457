/*
 * Describes a varchar column. It binds text values, builds create and add-column DDL, and produces
 * a statement that widens the target column when the source column is longer. buildAddPrecisionSql
 * first requires typeEquals. It then compares the raw precision fields and picks a MySQL or
 * Oracle-style MODIFY. The overridden getPrecision caps the length used in DDL.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VarcharMetaInfo extends BaseMetaInfo {

	protected static Logger logger = Logger.getLogger(VarcharMetaInfo.class);
	
	public VarcharMetaInfo(String tableName, String columnName,int precision) {
		super(tableName, columnName,precision);
		this.typeMap.put("oracle","varchar2");
		this.typeMap.put("mysql","varchar");
		this.typeMap.put("xml","VARCHAR");
	}

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		// Whitespace-only text counts as blank, so it is stored as NULL.
		if (StringUtils.isNotBlank(value)) {
			ps.setString(index, value);
		} else {
			ps.setNull(index, java.sql.Types.VARCHAR);
		}
	}

	@Override
	public String buildAddColumnSql() {
		//alter table table_name add 
		String addColumnSql="alter table "+getTableName()+" add "+getColumnName();
		// getPrecision caps the length, so precision 3000 yields "(2000)".
		addColumnSql+=" "+getDbTypeName()+"("+getPrecision()+")";
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bi) throws MetaTypeNotMatchException {
		// The message carries the table and column names for the caller.
		if(!this.typeEquals(bi)){
			throw new MetaTypeNotMatchException("不同列类型 表： "+this.getTableName()+" 字段："+this.getColumnName());
		}
		// When this column is at least as long as the source, no widening is needed and the empty
		// string is returned.
		if (this.precision < bi.precision) {
			logger.warn("表"+getTableName()+"的字段"+getColumnName()+"长度太小，长度为("+getPrecision()+","+getScale()+"),需要("+bi.getPrecision()+","+bi.getScale()+")");
			//mysql 长度小于2000时直接修改长度，否则使用源类型
			if(JGlobals.isMysql()) {
				// Example: a source length of 1500 gives "alter table t MODIFY c" followed by this
				// column's type name with "(1500)".
				if (bi.getPrecision()<2000) {
					logger.warn("表"+getTableName()+"的字段"+getColumnName()+"长度太小，长度为("+getPrecision()+","+getScale()+"),需要("+bi.getPrecision()+","+bi.getScale()+")");
					String addColumnPreSql="alter table "+getTableName()+" MODIFY "+getColumnName();
					addColumnPreSql+=" "+getDbTypeName()+"("+(bi.getPrecision())+")";
					return addColumnPreSql;
				}else{
					String addColumnPreSql="alter table "+getTableName()+" MODIFY "+getColumnName();
					// From 2000 upward no length is appended. The type text comes from
					// getSrcDbTypeName for the source.
					addColumnPreSql+=" "+getSrcDbTypeName(bi);
					return addColumnPreSql;
				}
			}else{
				
				// Other databases use the parenthesised "MODIFY( col type(n))" form, with lengths
				// up to and including 4000 taken as they are.
				if (bi.precision <= 4000) {
					logger.warn("表"+getTableName()+"的字段"+getColumnName()+"长度太小，长度为("+getPrecision()+","+getScale()+"),需要("+bi.getPrecision()+","+bi.getScale()+")");
					String addColumnPreSql="alter table "+getTableName()+" MODIFY( "+getColumnName();
					addColumnPreSql+=" "+getDbTypeName()+"("+(bi.precision)+"))";
					return addColumnPreSql;
				} else {
					// The source object itself is changed to 4000, so later reads of bi's
					// precision see 4000. A source of 6000 still produces "(4000))".
					bi.setPrecision(4000);
					String addColumnPreSql="alter table "+getTableName()+" MODIFY( "+getColumnName();
					addColumnPreSql+=" "+getDbTypeName()+"(4000))";
					return addColumnPreSql;
				}
			}
		} else {
			return "";
		}
		
	}
	  @Override
	  public int getPrecision()
	  {
		// Reported precision is capped at 2000, so the create and add statements never ask for
		// more; the widening check compares the uncapped values.
		if(this.precision>2000){
			return 2000;
		}else{			
			return this.precision;
		}
	  }


	@Override
	public String buildCreateSql() {
		// The capped precision is used, so a column never asks for more than 2000 here.
		return getColumnName()+" "+getDbTypeName()+"( "+getPrecision()+") ";
	}
	
	@Override
	public boolean typeEquals(BaseMetaInfo bi){
		if(bi==null){
			return false;
		}else{
			// Only a TEXT source for a VARCHAR column counts as a match across names. Otherwise
			// the XML type names must be equal, ignoring case.
			if("TEXT".equalsIgnoreCase(bi.getXmlTypeName())
				&&"VARCHAR".equalsIgnoreCase(this.getXmlTypeName())){
				return true;
			}
			return this.getXmlTypeName().equalsIgnoreCase(bi.getXmlTypeName());
		}
	}
}
