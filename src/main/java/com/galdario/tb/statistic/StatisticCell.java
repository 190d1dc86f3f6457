/*
 * Represents one cell of a statistics table, keyed by report, table, row and column ids, with a
 * unit id and a year selecting which data record holds its value. getValue and setValue go through
 * a lazily created DataManager. It looks up the table's data table name through StatisticTable,
 * adds a "J" prefix to the column id when it is missing, and reads or writes that column in the
 * row matched by unitId, datadate (the year) and rowsId. delete works on a separate
 * XSStatisticCell record matched by the four ids. Every literal passes through format before being
 * joined into SQL.
 */
package com.galdario.tb.statistic;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.Collection;
import java.util.Iterator;

/**
 * 单元格类
 * 
 * 
 */
public class StatisticCell
{

	// 所在报告id
	private String rptId;

	// 所在表格id
	private String tableId;

	// 所在行id
	private String rowId;

	// 所在列id
	private String colId;
	// 所在单位id
	private String unitId;
	// 所在年份
	private int year;

	// 值
	private Object value;
	// 存储
	private Storage storage;
	// 数据管理
	private DataManager dataManager;
	// 数据库
	private DataBaseFactory db = null;
	// 数据库表名称
	private String DB_TABLE_NAME = "XSStatisticCell";

/**
 * Removes the XSStatisticCell row matched by all four ids; the row id is compared against the
 * column named rowsId, not rowId.
 */
public boolean delete()
{

	String sql = "DELETE FROM " + DB_TABLE_NAME + " WHERE rptId = "
			+ format(rptId) + " AND tableId = " + format(tableId)
			+ " AND rowsId = " + format(rowId) + " AND colId = "
			+ format(colId);
	Query query = new Query(sql, null);
	return getDatabase().executeQuery(query);

}

/**
 * Sets every key field, so this is the form under which getValue can reach a data row.
 */
public StatisticCell(String rptId, String tableId, String rowId, String colId,
		String unitId, int year)
{
	this.rptId = rptId;
	this.tableId = tableId;
	this.rowId = rowId;
	this.colId = colId;
	this.unitId = unitId;
	this.year = year;
}
// 传入id属性值
public StatisticCell(String rptId, String tableId, String rowId, String colId)
{
	// unitId stays null and year stays 0, so getValue returns null until setUnitId is called.
	this.rptId = rptId;
	this.tableId = tableId;
	this.rowId = rowId;
	this.colId = colId;
}

/**
 * @param rptId
 *            the rptId to set
 */
private void setRptId(String rptId)
{
	this.rptId = rptId;
}

/**
 * @return the rptId
 */
public String getRptId()
{
	return rptId;
}

/**
 * @param tableId
 *            the tableId to set
 */
private void setTableId(String tableId)
{
	this.tableId = tableId;
}

/**
 * @return the tableId
 */
public String getTableId()
{
	return tableId;
}

/**
 * @param rowId
 *            the rowId to set
 */
private void setRowId(String rowId)
{
	this.rowId = rowId;
}

/**
 * @return the rowId
 */
public String getRowId()
{
	return rowId;
}

/**
 * @param colId
 *            the colId to set
 */
private void setColId(String colId)
{
	this.colId = colId;
}

/**
 * @return the colId
 */
public String getColId()
{
	return colId;
}

/**
 * Reads once and caches; a null result is not cached, so the next call queries again. setValue
 * writes straight to the data table and leaves this cached value unchanged.
 */
public Object getValue()
{
	if (value == null)
	{
		value = getDataManager().readValue();
	}
	return value;
}

/**
 * Returns false when the data table name is unknown or the prefixed column id is not a plain
 * identifier, without touching the database.
 */
public boolean setValue(String value)
{
	return getDataManager().writeValue(value);
}
private Storage getStorage()
{
	if (storage == null)
	{
		storage = new Storage();
	}
	return storage;
}
/**
 * Created on first use, so its cached data table name lives as long as this cell.
 */
private DataManager getDataManager()
{
	if (dataManager == null)
	{
		dataManager = new DataManager();
	}
	return dataManager;
}
/**
 * 存储类，完成运行时临时对象与数据库之间的数据转换
 *
 */
private class Storage
{
	// 数据库表名称
	private String DB_TABLE_NAME = "XSStatisticCell";

	/**
	 * 通过指定字段名读取一个字段内容
	 * 
	 * @param field
	 *            字段名称
	 * @return 返回指定字段的内容
	 */
	public String readValue(String field)
	{
		Object value = null;

		String sql = "SELECT " + field + " FROM " + DB_TABLE_NAME
				+ " WHERE rptId = " + format(rptId) + " AND tableId = "
				+ format(tableId) + " AND rowsId = " + format(rowId)
				+ " AND colId = " + format(colId);
		Collection collRow = getDatabase().output(sql, null);
		Iterator iterRow = collRow.iterator();
		if (iterRow.hasNext())
		{
			DBRow row = (DBRow) iterRow.next();
			value = row.getField(field).getValue();
		}

		return (String) value;
	}

	/**
	 * 为一个字段写入指定的内容
	 * 
	 * @param field
	 *            要写入的字段名称
	 * @param value
	 *            要写入的字段内容
	 */
	public boolean writeValue(String field, String value)
	{
		String sql = null;
		if (isExist())
		{
			sql = "UPDATE " + DB_TABLE_NAME + " SET " + field + " = "
					+ format(value) + " WHERE rptId = " + format(rptId)
					+ " AND tableId = " + format(tableId) + " AND rowsId = "
					+ format(rowId) + " AND colId = " + format(colId);
		}
		else
		{
			sql = "INSERT INTO " + DB_TABLE_NAME
					+ " ( rptId, tableId, rowsId, colId, " + field
					+ " ) VALUES ( " + format(rptId) + ", "
					+ format(tableId) + ", " + format(rowId) + ", "
					+ format(colId) + ", " + format(value) + " )";
		}
		Query query = new Query(sql, null);
		return getDatabase().executeQuery(query);
	}

	// 判断记录是否存在
	public boolean isExist()
	{
		String sql = "SELECT * FROM " + DB_TABLE_NAME
				+ " WHERE rptId = " + format(rptId) + " AND tableId = "
				+ format(tableId) + " AND rowsId = " + format(rowId)
				+ " AND colId = " + format(colId);
		Collection collResult = getDatabase().output(sql, null);
		return !collResult.isEmpty();
	}

	/**
	 * 从数据库中删去一条本实体所对应的记录
	 * @return 删除操作的执行结果
	 */

	public boolean delete()
	{
		String sql = "DELETE FROM " + DB_TABLE_NAME + " WHERE rptId = "
				+ format(rptId) + " AND tableId = " + format(tableId)
				+ " AND rowsId = " + format(rowId) + " AND colId = "
				+ format(colId);
		Query query = new Query(sql, null);
		return getDatabase().executeQuery(query);
	}
}

/**
 * Maps the cell onto a column of the report table's data table, where each row is one unit, year
 * and row id, and the J-prefixed column ids are its columns.
 */
private class DataManager
{
	private String dataTableName = null;
	
	public Object readValue()
	{
		// A year of -1 marks no year; either missing key returns null before any query runs.
		if (unitId == null || year == -1)
		{
			 return null;
		}
		
		String dataTableName = getDataTableName();
		if (dataTableName == null) return null;
		//手工导入格式:只有colId数字型, 前面加J
		String colId = StatisticCell.this.colId;
		// Column ids can be stored as bare numbers: "12" becomes "J12", while "J12" is used
		// unchanged.
		if (!StatisticCell.this.colId.startsWith("J"))
		{
			
		 colId = "J"+ StatisticCell.this.colId;
		}
		// The column name is joined into the SQL without quotes, so anything other than letters,
		// digits and underscores gives null.
		if (!isColumnName(colId)) return null;
		String sql = "";
		if (JGlobals.isOracle())
		{
			 sql = "SELECT " + colId + " FROM " + dataTableName
				     + " WHERE unitId = " + format(unitId) + " AND datadate = "
				     + format(String.valueOf(year)) + " AND rowsId = "
				     + format(rowId);
		}
		else if (JGlobals.isMysql()){

			  sql = "SELECT " + colId + " FROM " + dataTableName
				     + " WHERE unitId = " + format(unitId) + " AND datadate = "
				     + format(String.valueOf(year)) + " AND rowsId = "
				     + format(rowId);
			
		}
		// A cell with no matching data row reads as "0", not null.
		String result = "0";
		Collection collRow = getDatabase().output(sql, null);
		// Guards against output returning null as well as an empty result.
		Iterator iterRow = (collRow == null) ? null : collRow.iterator();
		if ((iterRow != null) && (iterRow.hasNext()))
		{
			DBRow row = (DBRow)iterRow.next();
			result = (String)row.getField(colId).getValue();
		}
		return result;
	}
	
	public boolean writeValue(String value)
	{
		String dataTableName = getDataTableName();
		if (dataTableName == null) return false;
		
		String sql = null;
		//手工导入格式:只有colId数字型, 前面加J
		String colId = StatisticCell.this.colId;
		if (!StatisticCell.this.colId.startsWith("J"))
		{
			
		 colId = "J"+ StatisticCell.this.colId;
		}
		if (!isColumnName(colId)) return false;
		// Chooses UPDATE when a row for this unit, year and row id already exists, otherwise
		// INSERT. For example, year 2020 is written as '2020' in datadate.
		if (isExist(dataTableName))
		{
			 sql = "UPDATE " + dataTableName + " SET " + colId + " = "+ format(value)
				   + " WHERE unitId = " + format(unitId) + " AND datadate = "
				   + format(String.valueOf(year)) + " AND rowsId = "
				   + format(rowId);
		}
		else
		{
			   sql = "INSERT INTO " + dataTableName + " ( unitId, datadate, rowsId,  "
			  + colId + " ) VALUES ( " + format(unitId) + ", "
				+ format(String.valueOf((year)))
				+ ", " + format(rowId) + ", "
				+ format(value) + " )";
		}

		Query query = new Query(sql, null);
		return getDatabase().executeQuery(query);
		}
	
	
	//判断记录是否存在
	public boolean isExist(String dataTableName)
	{
		String sql = "SELECT * FROM " + dataTableName
		+ " WHERE unitId = " + format(unitId) + " AND datadate = "
	    + format(String.valueOf(year)) + " AND rowsId = "
	    + format(rowId);
	    Collection collResult = getDatabase().output(sql, null);
	    return !collResult.isEmpty();
	}
	
	/**
	 * Looked up through StatisticTable on first call and cached in the field; a null result is not
	 * cached, so the lookup repeats on later calls.
	 */
	private String getDataTableName()
	{
		if (dataTableName == null)
		{
			StatisticTable st = new StatisticTable(rptId, tableId);
			this.dataTableName = st.getDataTableName();
		}
		return this.dataTableName;
	}
}


/**
 * 返回数据库对象
 * @return 返回数据库对象
 */
public DataBaseFactory getDatabase()
{
	try
	{

		// Asks the factory for an admin-authorized instance on every call; if authorization
		// throws, the trace is printed and null is returned.
		return DataBaseFactory.getInstance((DBAuthorizationFactory
				.getInstance()).createAdminAuthorization());
	}
	catch (UnauthorizedException e)
	{
		e.printStackTrace();
	}
	return null;
}

/**
 * 判断字符串是否为合法的字段名（只含字母、数字和下划线）
 */
private static boolean isColumnName(String name)
{
	// Accepts only letters, digits and underscores; Character.isLetterOrDigit also lets non-ASCII
	// letters through. For example, "J1-2" returns false.
	if (name == null || name.length() == 0) return false;
	for (int i = 0; i < name.length(); i++)
	{
		char c = name.charAt(i);
		if (!Character.isLetterOrDigit(c) && c != '_') return false;
	}
	return true;
}

/**
 * 格式化SQL语句中的数据
 * 
 * @param s
 *            要格式化的字符串数据
 * @return 格式化之后的字符串
 */
private String format(String s)
{
	// Doubles single quotes and wraps the text in quotes, so O'Neil becomes 'O''Neil'; null
	// becomes the bare SQL keyword null.
	if (s != null)
	{
		s = s.replaceAll("'", "''");
		s = "'" + s + "'";
	}
	else
	{
		s = "null";
	}
	return s;
}

public int getYear()
{
	return year;
}

/**
 * Changes only the field; a value already cached by getValue is kept.
 */
public void setYear(int year)
{
	this.year = year;
}



public String getUnitId() {
	return unitId;
}

/**
 * Affects later reads and writes; a value already cached is not re-read.
 */
public void setUnitId(String unitId) {
	this.unitId = unitId;
}


}
