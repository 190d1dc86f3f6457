/*
 * Maps a large text column to clob on Oracle and XML and longtext on MySQL. It binds values as
 * strings and never emits a length or a precision change.
 */
package com.galdario.impexp.metainfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.StringUtils;

public class ClobMetaInfo extends BaseMetaInfo {

	public ClobMetaInfo(String tableName, String columnName, int precision) {
		super(tableName, columnName, precision);
		typeMap.put("oracle", "clob");
		typeMap.put("mysql", "longtext");
		typeMap.put("xml", "clob");
	}

	@Override
	public String buildAddColumnSql() {
		String addColumnSql = "alter table " + this.getTableName() + " add "
				+ this.getColumnName();
		// No length is written, so precision has no effect here.
		addColumnSql += " " + this.getDbTypeName() + " ";

		return addColumnSql;
	}

	@Override
	public String buildCreateSql() {
		return this.getColumnName() + " " + this.getDbTypeName();
	}

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		if (StringUtils.isNotBlank(value)) {
			ps.setString(index, value);
		} else {
			ps.setNull(index, Types.VARCHAR);
		}

	}

}
