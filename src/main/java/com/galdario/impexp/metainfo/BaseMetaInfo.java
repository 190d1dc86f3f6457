/*
 * Describes one table column (table, column name, precision, scale) so that its definition and
 * data can be moved between Oracle, MySQL and an XML description. The two static factories build
 * the matching subclass, one from JDBC result-set metadata and one from XML attributes. Each
 * subclass constructor fills typeMap with one type name per dialect plus an "xml" name.
 * getDbTypeName and getXmlTypeName read those names to build CREATE fragments and ALTER ADD/MODIFY
 * statements, and typeEquals compares them. The subclasses also bind string values into insert
 * statements and read them back as strings.
 */
package com.galdario.impexp.metainfo;

import com.galdario.impexp.CommonUtils;
import com.galdario.impexp.processor.MetaTypeNotMatchException;
import com.altedor.software.tool.JGlobals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于保存列信息，作为统一数据库访问层
 * 
 * 
 * 
 */
public abstract class BaseMetaInfo {
	private String tableName;
	private String columnName;
	/**
	 * Protected rather than private so subclass constructors and overrides can set scale and read
	 * precision directly.
	 */
	protected int precision;
	protected int scale;
	// 用于xml to db语句创建
	protected Map<String, String> typeMap = new HashMap<String, String>();

	/**
	 * Binds the string value at the given parameter index; each shown subclass binds SQL NULL when
	 * the value is blank.
	 */
	abstract public void initInsertPs(PreparedStatement ps, int index,
			String value) throws SQLException;

	public String getValue(ResultSet rs) throws SQLException {
		// Reads by column name, not position, so the ResultSet must expose a column named
		// getColumnName(); the string is passed through CommonUtils.null2Black.
		return CommonUtils.null2Black(rs.getString(getColumnName()));
	}

	public abstract String buildCreateSql();

	/**
	 * 获取精度不一致时的修改语句
	 * 
	 * @param bmetaInfo
	 * @return
	 * @throws MetaTypeNotMatchException
	 */
	public String buildAddPrecisionSql(BaseMetaInfo bmetaInfo)
			throws MetaTypeNotMatchException {
		if (!this.typeEquals(bmetaInfo)) {
			throw new MetaTypeNotMatchException("不同列类型" + " 表： "
					+ this.getTableName() + " 字段：" + this.getColumnName());
		}
		// After the type check the base version returns null, whereas the shown overrides return
		// "" when no change is needed.
		return null;
	}

	/**
	 * 获取添加语句，总是重写
	 * 
	 * @return
	 */
	public abstract String buildAddColumnSql();

	/**
	 * Leaves scale at 0 and typeMap empty; subclasses set both.
	 */
	public BaseMetaInfo(String tableName, String columnName, int precision) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName
	 *            the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * @param precision
	 *            the precision to set
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public static BaseMetaInfo buildMetaInfoFromRsmd(ResultSetMetaData rsmd,
			String tableName, int columnIndex) throws SQLException {
		// Dispatches first on dialect, then on the type name, ignoring case; an unlisted type
		// throws a RuntimeException naming it.
		String columnName = rsmd.getColumnName(columnIndex);
		String typeName = rsmd.getColumnTypeName(columnIndex);
		int precision = rsmd.getPrecision(columnIndex);
		int scale = rsmd.getScale(columnIndex);
		if (JGlobals.isOracle()) {
			// Split at 2000: varchar2 with precision 1999 becomes Varchar, 2000 becomes Text.
			if ("varchar2".equalsIgnoreCase(typeName) && precision >= 2000) {
				return new TextMetaInfo(tableName, columnName, precision);
			} else if ("varchar2".equalsIgnoreCase(typeName)) {
				return new VarcharMetaInfo(tableName, columnName, precision);
			} else if ("date".equalsIgnoreCase(typeName)) {
				return new DateMetaInfo(tableName, columnName, precision);
			} else if ("number".equalsIgnoreCase(typeName)) {
				// NUMBER(19,0) gives BigInt; NUMBER(10,2) and NUMBER(15,2) give Double, because
				// scale above 0 always goes to Double whatever the precision.
				if (precision > 12 && scale <= 0) {// oracle号码
					return new BigIntMetaInfo(tableName, columnName, precision);
				} else {
					return new DoubleMetaInfo(tableName, columnName, precision,
							scale);
				}
			} else if ("timestamp".equalsIgnoreCase(typeName)) {
				return new TimestampMetaInfo(tableName, columnName, precision);
			} else if ("clob".equalsIgnoreCase(typeName)) {
				return new ClobMetaInfo(tableName, columnName, precision);
			} else {
				throw new RuntimeException("不支持的oracle  数据类型" + typeName);
			}
		} else if (JGlobals.isMysql()) {
			// MySQL varchar is split three ways by precision: below 2000 it is Varchar, from 2000
			// up to but not including 700000000 it is Text, and from 700000000 up it is Clob.
			// VARBINARY and TEXT are always Text, LONGTEXT Clob (the types these classes create on MySQL).
			if ((("varchar".equalsIgnoreCase(typeName) && (precision < 700000000 && precision >= 2000))||"VARBINARY".equalsIgnoreCase(typeName)||"TEXT".equalsIgnoreCase(typeName))) {
				return new TextMetaInfo(tableName, columnName, precision);
			} else if ("varchar".equalsIgnoreCase(typeName) && precision < 2000) {
				return new VarcharMetaInfo(tableName, columnName, precision);
			} else if ("varchar".equalsIgnoreCase(typeName)
					&& precision >= 700000000 || "LONGTEXT".equalsIgnoreCase(typeName)) {
				return new ClobMetaInfo(tableName, columnName, precision);
			} else if ("DATE".equalsIgnoreCase(typeName)) {
				return new DateMetaInfo(tableName, columnName, precision);
			} else if ("DECIMAL".equalsIgnoreCase(typeName) || "INT".equalsIgnoreCase(typeName)) {

				return new DoubleMetaInfo(tableName, columnName, precision,
						scale);
			} else if ("TIMESTAMP".equalsIgnoreCase(typeName)||"DATETIME".equalsIgnoreCase(typeName)) {
				return new TimestampMetaInfo(tableName, columnName, precision);
			} else if ("bigint".equalsIgnoreCase(typeName)) {
				return new BigIntMetaInfo(tableName, columnName, precision);
			} else {
				throw new RuntimeException("不支持的mysql  数据类型" + typeName);
			}

		} else {
			// Reached when JGlobals reports neither Oracle nor MySQL.
			throw new RuntimeException("不支持的数据库类型");
		}
	}

	/**
	 * 从xml信息中获取产生MetaInfo对象，作为比较库的源数据
	 * 
	 * @param tableName
	 * @param columnName
	 * @param typeName
	 * @param precision
	 * @param scale
	 * @return
	 */
	public static BaseMetaInfo buildMetaInfoFromXml(String tableName,
			String columnName, String typeName, int precision, int scale) {
		// Only NUMBER uses the scale argument; VARCHAR 1999 gives Varchar, 2000 gives Text, and an
		// unknown name throws.
		if ("VARCHAR".equalsIgnoreCase(typeName) && precision < 2000) {
			return new VarcharMetaInfo(tableName, columnName, precision);
		} else if ("VARCHAR".equalsIgnoreCase(typeName) && precision >= 2000) {
			return new TextMetaInfo(tableName, columnName, precision);
		} else if ("TEXT".equalsIgnoreCase(typeName)) {
			return new TextMetaInfo(tableName, columnName, precision);
		} else if ("DATE".equalsIgnoreCase(typeName)) {
			return new DateMetaInfo(tableName, columnName, precision);
		} else if ("NUMBER".equalsIgnoreCase(typeName)) {

			return new DoubleMetaInfo(tableName, columnName, precision, scale);

		} else if ("TIMESTAMP".equalsIgnoreCase(typeName)) {
			return new TimestampMetaInfo(tableName, columnName, precision);
		} else if ("clob".equalsIgnoreCase(typeName)) {
			return new ClobMetaInfo(tableName, columnName, precision);
		} else if ("BIGINT".equalsIgnoreCase(typeName)) {
			return new BigIntMetaInfo(tableName, columnName, precision);
		} else {
			throw new RuntimeException("错误的xml数据信息");
		}
	}

	/**
	 * 获取出xml类型(xml中定义的类型) 例如： TEXT NUMBER DATE　　 与数据库类型不同，返回不同的类型值
	 * 
	 * @return
	 */
	public String getXmlTypeName() {
		return typeMap.get("xml");
	}

	public String getDbTypeName() {
		// Any dialect other than MySQL reads the "oracle" entry.
		String dbtype = JGlobals.isMysql() ? "mysql" : "oracle";
		return typeMap.get(dbtype);
	}

	public String getSrcDbTypeName(BaseMetaInfo bseInfo) {
		String dbtype = JGlobals.isMysql() ? "mysql" : "oracle";
		// Reads the argument's map, not this object's, giving the source column's type name in the
		// current dialect.
		return bseInfo.typeMap.get(dbtype);
	}

	public boolean typeEquals(BaseMetaInfo other) {
		if (other == null) {
			return false;
		}
		// Compares the "xml" names ignoring case; several subclasses override this with looser
		// matches.
		return this.getXmlTypeName().equalsIgnoreCase(other.getXmlTypeName());
	}
}
