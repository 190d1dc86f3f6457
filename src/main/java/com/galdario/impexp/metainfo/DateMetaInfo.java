/*
 * Maps a date column to date on both databases and DATE in XML. Values move as strings in
 * "yyyy-MM-dd HH:mm:ss" form: a string is parsed into a Timestamp when inserting, and a Timestamp
 * is formatted back when reading.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public class DateMetaInfo extends BaseMetaInfo {

	public DateMetaInfo(String tableName, String columnName, int precision) {
		super(tableName, columnName, precision);
		typeMap.put("oracle", "date");
		typeMap.put("mysql", "date");
		typeMap.put("xml", "DATE");
	}

	/**
	 * A single static formatter is shared by every instance, both for parsing on insert and for
	 * formatting on read.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		if (StringUtils.isNotBlank(value)) {
			try {
				// A string not in the pattern throws ParseException, which is rethrown unchecked;
				// only the time part that the pattern holds is kept.
				ps.setTimestamp(index,
						new Timestamp(df.parse(value).getTime()));
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		} else {
			// Blank input binds a NULL typed as Types.DATE.
			ps.setNull(index, Types.DATE);
		}

	}

	@Override
	public String getValue(ResultSet rs) throws SQLException {
		// Read through getTimestamp, so the time of day survives; SQL NULL becomes "".
		Timestamp date = rs.getTimestamp(this.getColumnName());
		if (date == null) {
			return "";
		}
		return df.format(date) + "";
	}

	@Override
	public String buildAddColumnSql() {
		String addColumnSql = "alter table " + this.getTableName() + " add "
				+ this.getColumnName();
		addColumnSql += " " + this.getDbTypeName() + " ";
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bmetaInfo)
			throws MetaTypeNotMatchException {
		// Does no type or precision check and always returns a MODIFY statement using the source
		// column's type name in the current dialect, in the same form on both dialects.
		String addColumnPreSql = "alter table " + this.getTableName()
				+ " MODIFY " + this.getColumnName();
		addColumnPreSql += " " + bmetaInfo.getDbTypeName() + " ";
		return addColumnPreSql;
	}

	@Override
	public String buildCreateSql() {
		return this.getColumnName() + " " + this.getDbTypeName();
	}

	@Override
	public boolean typeEquals(BaseMetaInfo other) {
		if (other == null) {
			return false;
		}
		// Matches a DATE or TIMESTAMP source, so a date column can be altered to the source's
		// timestamp type.
		if ("DATE".equalsIgnoreCase(other.getXmlTypeName()) ||"TIMESTAMP".equalsIgnoreCase(other.getXmlTypeName())) {
			return true;
		}
		return false;
	}
}
