/*
 * Maps a long string column to varchar2 on Oracle, text on MySQL and TEXT in XML. When the source
 * column is longer, it builds a widening statement, capped at 4000 on Oracle.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TextMetaInfo extends BaseMetaInfo {
	protected static Logger logger = Logger.getLogger(VarcharMetaInfo.class);

	public TextMetaInfo(String tableName, String columnName, int precision) {
		super(tableName, columnName, precision);
		typeMap.put("oracle", "varchar2");
		typeMap.put("mysql", "text");
		typeMap.put("xml", "TEXT");
	}

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		if (StringUtils.isNotBlank(value)) {
			// Blank input binds a NULL typed as Types.VARCHAR.
			ps.setString(index, value);
		} else {
			ps.setNull(index, Types.VARCHAR);
		}

	}

	@Override
	public String buildAddColumnSql() {
		String addColumnSql = "alter table " + this.getTableName() + " add "
				+ this.getColumnName();
		// Precision is written in parentheses on both dialects, e.g. "alter table T add C
		// text(3000)".
		addColumnSql += " " + this.getDbTypeName() + "(" + this.getPrecision()
				+ ")";
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bmetaInfo)
			throws MetaTypeNotMatchException {
		// No type check is done here; only the lengths are compared, and an equal or longer column
		// yields "".
		if (this.getPrecision() < bmetaInfo.getPrecision()) {
			if (JGlobals.isMysql()) {
				String addColumnPreSql = "alter table " + this.getTableName()
						+ " MODIFY " + this.getColumnName();
				// On MySQL the column is modified to text with no length, whatever the source
				// precision.
				addColumnPreSql += " " + this.getDbTypeName();
				return addColumnPreSql;
			} else {
				if (bmetaInfo.getPrecision() <= 4000) {
					logger.warn("表" + this.getTableName() + "的字段"
							+ this.getColumnName() + "长度太小，长度为("
							+ this.getPrecision() + "," + this.getScale() + ")"
							+ "," + "需要(" + bmetaInfo.getPrecision() + ","
							+ bmetaInfo.getScale() + ")");
					String addColumnPreSql = "alter table " + this.getTableName()
							+ " MODIFY( " + this.getColumnName();
					// Example: this 2000, source 3000 gives "alter table T MODIFY( C
					// varchar2(3000))".
					addColumnPreSql += " " + this.getDbTypeName() + "("
							+ bmetaInfo.getPrecision() + "))";
					return addColumnPreSql;
				} else {
					// The source object passed in is changed: a source of 5000 has its precision
					// set to 4000, and the statement uses varchar2(4000).
					bmetaInfo.setPrecision(4000);
					String addColumnPreSql = "alter table " + this.getTableName()
							+ " MODIFY( " + this.getColumnName();
					addColumnPreSql += " " + this.getDbTypeName() + "(4000))";
					return addColumnPreSql;
				}
			}
		} else {
			return "";// 长度足够
		}

	}

	@Override
	public int getPrecision() {
		// Returns the stored field directly, the same value the base getter gives.
		return precision;
	}

	@Override
	public String buildCreateSql() {
		// Yields a fragment such as "C varchar2( 3000) ".
		return this.getColumnName() + " " + this.getDbTypeName() + "( "
				+ this.getPrecision() + ") ";
	}
}
