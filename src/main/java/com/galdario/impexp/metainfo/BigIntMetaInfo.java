/*
 * Maps a whole-number column to BIGINT on MySQL, NUMBER on Oracle and BIGINT in XML. When this
 * column is narrower than a matching source column, it builds a statement that widens it to the
 * source precision.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.StringUtils;

public class BigIntMetaInfo extends BaseMetaInfo {

	public BigIntMetaInfo(String tableName, String columnName, int precision) {
		super(tableName, columnName, precision);
		typeMap.put("oracle", "NUMBER");
		typeMap.put("mysql", "BIGINT");
		typeMap.put("xml", "BIGINT");
	}

	/**
	 * Takes a scale as well; the scale is stored but does not appear in the SQL this class builds.
	 */
	public BigIntMetaInfo(String tableName, String columnName, int precision,
			int scale) {
		this(tableName, columnName, precision);
		this.scale = scale;
	}

	/**
	 * The value is bound as a BigDecimal, so large integers keep all their digits.
	 */
	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		if (StringUtils.isNotBlank(value)) {
			ps.setBigDecimal(index, new BigDecimal(value));
		} else {
			// Blank input binds a NULL typed as Types.DOUBLE.
			ps.setNull(index, Types.DOUBLE);
		}
	}

	@Override
	public String buildAddColumnSql() {
		String addColumnSql = "alter table " + this.getTableName() + " add "
				+ this.getColumnName();
		// For table T, column C, precision 19 on MySQL: "alter table T add C BIGINT(19)".
		addColumnSql += " " + this.getDbTypeName() + "(" + this.getPrecision()
				+ ")";
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bmetaInfo)
			throws MetaTypeNotMatchException {
		if (!this.typeEquals(bmetaInfo)) {
			throw new MetaTypeNotMatchException("不同列类型" + " 表： "
					+ this.getTableName() + " 字段：" + this.getColumnName());
		}
		// Nothing is returned when the column is already as wide as the source column. Otherwise
		// the precision comes from the source column. MySQL uses "MODIFY col", while Oracle wraps
		// the column in "MODIFY( ... )".
		if (this.getPrecision() >= bmetaInfo.getPrecision()) {
			return "";// 足够长
		}
		if (JGlobals.isMysql()) {
			String addColumnPreSql = "alter table " + this.getTableName()
					+ " MODIFY " + this.getColumnName();
			// A source precision of 0 is written as 4. Example: this 10, source 20 gives "alter
			// table T MODIFY C BIGINT(20)".
			addColumnPreSql += " " + this.getDbTypeName() + "("
					+ (bmetaInfo.getPrecision() == 0 ? 4 : bmetaInfo.getPrecision()) + ")";
			return addColumnPreSql;
		} else {
			String addColumnPreSql = "alter table " + this.getTableName()
					+ " MODIFY( " + this.getColumnName();
			// Same example on Oracle: "alter table T MODIFY( C NUMBER(20) )".
			addColumnPreSql += " " + this.getDbTypeName() + "("
					+ (bmetaInfo.getPrecision() == 0 ? 4 : bmetaInfo.getPrecision())+ ") )";
			return addColumnPreSql;
		}

	}

	@Override
	public String buildCreateSql() {
		// Yields a column fragment such as "C NUMBER( 19) " for use inside a CREATE TABLE list.
		return this.getColumnName() + " " + this.getDbTypeName() + "( "
				+ this.getPrecision() + ") ";
	}
	public boolean typeEquals(BaseMetaInfo other) {
		if (other == null) {
			return false;
		}
		// Accepts BIGINT in any case, or exactly "NUMBER" when the other column's scale is 0 or
		// less; NUMBER(10,2) is rejected.
		if ("BIGINT".equalsIgnoreCase(other.getXmlTypeName()) || ("NUMBER".equals(other.getXmlTypeName())&&other.getScale()<=0)) {
			return true;
		}
		return false;
	}
}
