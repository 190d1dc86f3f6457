/*
 * Maps a fixed-point column to NUMBER on Oracle, decimal on MySQL and NUMBER in XML. Precision and
 * scale appear in every statement it builds. Values are bound as doubles.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DoubleMetaInfo extends BaseMetaInfo {
	protected static Logger logger = Logger.getLogger(VarcharMetaInfo.class);

	public DoubleMetaInfo(String tableName, String columnName, int precision) {
		super(tableName, columnName, precision);
		typeMap.put("oracle", "NUMBER");
		typeMap.put("mysql", "decimal");
		typeMap.put("xml", "NUMBER");
	}

	public DoubleMetaInfo(String tableName, String columnName, int precision,
			int scale) {
		// The three-argument constructor leaves scale at 0, so this overload is how a scale from
		// metadata or XML reaches the column.
		this(tableName, columnName, precision);
		this.scale = scale;
	}

	@Override
	public void initInsertPs(PreparedStatement ps, int index, String value)
			throws SQLException {
		if (StringUtils.isNotBlank(value)) {
			// Non-numeric text throws NumberFormatException; blank input binds a NULL typed as
			// Types.DOUBLE.
			ps.setDouble(index, Double.parseDouble(value));
		} else {
			ps.setNull(index, Types.DOUBLE);
		}

	}

	@Override
	public String buildAddColumnSql() {
		String addColumnSql = "alter table " + this.getTableName() + " add "
				+ this.getColumnName();
		// For precision 10 and scale 2 on MySQL: "alter table T add C decimal(10,2)".
		addColumnSql += " " + this.getDbTypeName() + "(" + this.getPrecision()
				+ "," + this.getScale() + ")";
		return addColumnSql;
	}

	@Override
	public String buildAddPrecisionSql(BaseMetaInfo bmetaInfo)
			throws MetaTypeNotMatchException {
		// Nothing is returned when both precision and scale already cover the source. Otherwise
		// the column is widened to the larger scale and the larger count of integer digits of
		// the two columns.
		if (!this.typeEquals(bmetaInfo)) {
			throw new MetaTypeNotMatchException("不同列类型" + " 表： "
					+ this.getTableName() + " 字段：" + this.getColumnName());
		}
		if (this.getPrecision() >= bmetaInfo.getPrecision()
				&& this.getScale() >= bmetaInfo.getScale()) {
			return "";// 足够长
		}
		logger.warn("表" + this.getTableName() + "的字段" + this.getColumnName()
				+ "长度太小，长度为(" + this.getPrecision() + "," + this.getScale()
				+ ")," + "需要(" + bmetaInfo.getPrecision() + ","
				+ bmetaInfo.getScale() + ")");
		// Example: this (10,2), source (8,4). newScale = max(2,4) = 4; integer digits = max(10-2,
		// 8-4) = 8; newPrecision = 8+4 = 12, giving decimal(12,4). No integer digits or decimals
		// are lost.
		int newScale = Math.max(this.getScale(), bmetaInfo.getScale());
		int newPrecision = Math.max(this.getPrecision() - this.getScale(),
				bmetaInfo.getPrecision() - bmetaInfo.getScale()) + newScale;
		if (JGlobals.isMysql()) {
			String addColumnPreSql = "alter table " + this.getTableName()
					+ " MODIFY " + this.getColumnName();
			addColumnPreSql += " " + this.getDbTypeName() + "("
					+ newPrecision + "," + newScale
					+ ")";
			return addColumnPreSql;
		} else {
			String addColumnPreSql = "alter table " + this.getTableName()
					+ " MODIFY( " + this.getColumnName();
			// Oracle needs the column wrapped in MODIFY( ... ), e.g. "alter table T MODIFY( C
			// NUMBER(12,4))".
			addColumnPreSql += " " + this.getDbTypeName() + "("
					+ newPrecision + "," + newScale
					+ "))";
			return addColumnPreSql;
		}
	}

	@Override
	public String buildCreateSql() {
		// Yields a fragment such as "C decimal( 10,2) ".
		return this.getColumnName() + " " + this.getDbTypeName() + "( "
				+ this.getPrecision() + "," + this.getScale() + ") ";
	}

	public boolean typeEquals(BaseMetaInfo other) {
		if (other == null) {
			return false;
		}
		// Accepts NUMBER in any case, or exactly "BIGINT" when this column's own scale is 0 or
		// less, so a decimal(10,2) does not match a BIGINT source.
		if ("NUMBER".equalsIgnoreCase(other.getXmlTypeName()) || ("BIGINT".equals(other.getXmlTypeName())&&this.getScale()<=0)) {
			return true;
		}
		return false;
	}
}
