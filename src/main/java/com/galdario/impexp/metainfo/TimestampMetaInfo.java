/*
 * Describes a timestamp column for import and export. It moves values between text in one fixed
 * pattern and JDBC Timestamp objects, and builds column DDL fragments. The constructor registers
 * the Oracle, MySQL and XML type names in the inherited typeMap. initInsertPs parses text into a
 * statement parameter, and getValue formats a result column back into the same pattern, so
 * exported text can be imported again. typeEquals accepts DATE or TIMESTAMP sources.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public class TimestampMetaInfo extends BaseMetaInfo {

	public TimestampMetaInfo(String tableName, String columnName,int precision) {
		super(tableName, columnName,precision);
		this.typeMap.put("oracle","TIMESTAMP");
		this.typeMap.put("mysql","datetime");
		this.typeMap.put("xml","TIMESTAMP");
	}
	
	/**
	 * The milliseconds follow the seconds after a space, so only text in exactly this layout
	 * parses.
	 */
	private static DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		// Null, empty or whitespace-only text binds SQL NULL instead of being parsed.
		if(StringUtils.isNotBlank(value)){
			try {
				ps.setTimestamp(index, new Timestamp(df.parse(value).getTime()));
			} catch (ParseException e) {
				// A parse failure is wrapped unchecked because the method only declares
				// SQLException; it ends the insert.
				throw new RuntimeException(e);
			}
		}else{
			ps.setNull(index, Types.TIMESTAMP);
		}
		
	}

	@Override
	public String getValue(ResultSet rs) throws SQLException {
		Timestamp t=rs.getTimestamp(getColumnName());
		if(t==null){
			// A NULL column becomes the empty string, which initInsertPs turns back into NULL.
			return "";
		}else{
			return df.format(t)+"";
		}
	}

	@Override
	public String buildAddColumnSql() {
		//alter table table_name add 
		String addColumnSql="alter table "+getTableName()+" add "+getColumnName();
		addColumnSql+=" "+getDbTypeName()+" ";
		
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bi) throws MetaTypeNotMatchException {
		String addColumnPreSql="alter table "+getTableName()+" MODIFY "+getColumnName();
		// Only on Oracle a precision is appended: the own precision if nonzero, otherwise 8, so
		// precision 0 gives "(8) ". The type name comes from bi.
		addColumnPreSql+=" "+bi.getDbTypeName()+(JGlobals.isOracle()?"("+((getPrecision()!=0)?getPrecision():8)+") ":" ");
		return addColumnPreSql;
	}

	@Override
	public String buildCreateSql() {
		return getColumnName()+" "+getDbTypeName()+" ";
	}
	
	@Override
	public boolean typeEquals(BaseMetaInfo bi){
		if(bi==null){
			return false;
		}else{
			// Only bi's XML type name is checked, so a DATE or TIMESTAMP source matches whatever
			// this column is.
			if("DATE".equalsIgnoreCase(bi.getXmlTypeName())
					||"TIMESTAMP".equalsIgnoreCase(bi.getXmlTypeName())){
				return true;
			}else{
				return false;
			}
		}
	}


}
