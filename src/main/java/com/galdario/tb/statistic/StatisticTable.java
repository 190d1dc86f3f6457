/*
 * Reads and maintains the configuration of one statistic table, identified by a report id and a
 * table id, and manages the separate data table that holds its values. Settings such as names,
 * offsets, years and template are read lazily from BK_TB_CONFIG through Storage and cached in
 * fields until a setter replaces them, while cells, rows and columns come from BK_TB_CONFIG_CELL.
 * DataManager builds Oracle or MySQL DDL, as chosen by JGlobals, with one text column per distinct
 * cell column. Every query goes through getDatabase, and id and value literals are quoted through
 * format rather than bound as parameters.
 */
package com.galdario.tb.statistic;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StatisticTable
{
	/**
	 * Concatenated around every escaped value in format, inside the outer single quotes.
	 */
	private static final String LEFT = "";
	private static final String RIGHT = "";
	
	private DataBaseFactory db;
	
	private CellManager cellManager; 
	private DataManager dataManager; 
	private Storage storage;
	
	private String rptId = null;//报表id
	private String tableId = null;//表id
	private String tableName = null;//表名称
	
	private String dataTableName = null;//数据表名称

	/**
	 * Filled once by getStatisticCells and kept for the object's lifetime; no setter exists, so
	 * the set is never reread.
	 */
	private Set statisticCells = null;
	/**
	 * Shared by getRows and getRowsOrderByRowSid: whichever runs first fills it, and the other
	 * then returns that same map in the first call's order.
	 */
	private Map rows = null;
	/**
	 * Replaced on every call to getCols or getColsOrderByColId, which always rebuild it.
	 */
	private Map cols = null;
	
	private String nameX;//统计表横向名称
	private String nameY;//统计表纵向名称
	private String yearX;//时间值
	private String yearY;
	private String coffsetX;//偏移值
	private String coffsetY;
	private String template;
	
	private class CellManager 
	{
		public static final String DB_TABLE_NAME = "BK_TB_CONFIG_CELL";

		
		/**
		 * Runs one query and builds a new set on each call; LinkedHashSet keeps the row order the
		 * database returns.
		 */
		public Set readStatisticCells()//获得当前表中的单元指标
		{
			Set statisticCells = new LinkedHashSet();
			
			String sql = "SELECT rowsid, colId FROM BK_TB_CONFIG_CELL "
				+ "WHERE rptId = " + format(rptId) + " AND tableId = " + format(tableId);
			
			Iterator iterRow = getDatabase().output(sql, null).iterator();
			while(iterRow.hasNext())
			{
				DBRow dbRow = (DBRow)iterRow.next();
				String rowId = (String)dbRow.getField("rowsid").getValue();
				String colId = (String)dbRow.getField("colId").getValue();
				
				statisticCells.add(new StatisticCell(rptId, tableId, rowId, colId));
			}
			
			return statisticCells;
		}
		
	}
	
	
	private class Storage 
	{
		private static final String DB_TABLE_NAME = "BK_TB_CONFIG";
		
		/**
		 * Reads one column from the first BK_TB_CONFIG row whose tableId matches, returning null
		 * when no row matches; rptId is not part of this filter. The field name is placed into the
		 * SQL unquoted, so it must be an actual column name.
		 */
		public String readValue(String field)//读取BK_TB_CONFIG表中的
		{
			Object value = null;
			
			String sql = "SELECT " + field + " FROM " + DB_TABLE_NAME +  " WHERE " 
					+ " tableId = "+ format(tableId); 
			
			Iterator iterRow = getDatabase().output(sql, null).iterator();
			if(iterRow.hasNext())
			{
				DBRow  row= (DBRow)iterRow.next();
				value = row.getField(field).getValue();
				
			}
			
			return (String)value;
		}
		
		/**
		 * Unlike readValue, this filters on both rptId and tableId.
		 */
		public boolean isExist()//判断表是否存在,即方法中是以此表为条件查找的
		{
			String sql = "SELECT * FROM " + DB_TABLE_NAME +  " WHERE rptId = "+ format(rptId)
				+ " AND tableId = " + format(tableId);
			
			Collection collResult = getDatabase().output(sql, null);
			return !collResult.isEmpty();
		}
		
		public boolean delete()
		{
			String sql = "DELETE FROM " + DB_TABLE_NAME +  " WHERE rptId = "+ format(rptId)
				+ " AND tableId = " + format(tableId);
			
			Query query = new Query(sql,null);
			return getDatabase().executeQuery(query);
		}
	}

	private class DataManager
	{
		/**
		 * Returns false without querying when no data table name is known. Oracle searches the tab
		 * view for the upper-cased name, and MySQL runs SHOW TABLES in the configured database; a
		 * non-empty result means the table exists.
		 */
		public boolean isExist()//判断表是否存在
		{
			if(getDataTableName() == null) return false;
			
			String sql = "";
			
				if (JGlobals.isOracle()) {
					sql = "select tname from tab where tname LIKE '"+getDataTableName().toUpperCase()+"'";
				} 
				else if(JGlobals.isMysql())
				{
					JGlobals g = JGlobals.getInstance();
					String databasename = g.getDatabasename();
					sql = "SHOW TABLES FROM " + databasename + " LIKE '" + getDataTableName()+"'" ;//mysql
				}
			Collection coll = getDatabase().output(sql, null);
			return !coll.isEmpty();
		}
		
		/**
		 * Any existing table of the same name is dropped first, so re-creating discards all stored
		 * data. The result is the executeQuery outcome of the CREATE statement.
		 */
		public boolean createDataTable()//创建数据表
		{
			if(getDataTableName() == null) return false;
			if(isExist())
				deleteDataTable();
			String sqlCreateTable = "";
			
					if(JGlobals.isOracle())
					{
						sqlCreateTable = "CREATE TABLE "+getDataTableName() +
						" (\n rowsid VARCHAR2(20),\n unitId VARCHAR2(20),\n datadate DATE";
			
						Set colIds = new HashSet();
						Iterator iterStatisticCell = getStatisticCells().iterator();
						while(iterStatisticCell.hasNext())
						{
							StatisticCell statisticCell = (StatisticCell)iterStatisticCell.next();
			
							String colId = statisticCell.getColId();
							String _colId = "J" + colId;
			
							// Several cells share a column id, one per row, so each J-prefixed
							// column is added only once; for example, cells (r1,1), (r2,1) and
							// (r1,2) give columns J1 and J2.
							if(!colIds.contains(_colId)) //如果没有这列
							{
								colIds.add(_colId);
			
								sqlCreateTable += ",\n " + _colId + " VARCHAR2(50)";
							}
			
						}
						sqlCreateTable += "\n)";
					} 
					else if(JGlobals.isMysql())
					{
						sqlCreateTable = "CREATE TABLE "+getDataTableName() +
						" (\n rowsid VARCHAR(20),\n unitId VARCHAR(20),\n datadate DATETIME";
			
						Set colIds = new HashSet();
						Iterator iterStatisticCell = getStatisticCells().iterator();
						while(iterStatisticCell.hasNext())
						{
							StatisticCell statisticCell = (StatisticCell)iterStatisticCell.next();
			
							String colId = statisticCell.getColId();
							String _colId = "J" + colId;
			
							// Same de-duplication as the Oracle branch, using MySQL column types.
							if(!colIds.contains(_colId)) //如果没有这列
							{
								colIds.add(_colId);
			
								sqlCreateTable += ",\n " + _colId + " VARCHAR(50)";
							}
			
						}
						sqlCreateTable += "\n)";
					}
			Query query = new Query(sqlCreateTable, null);
			return getDatabase().executeQuery(query);
			
		}
		
		public boolean deleteDataTable()
		{
			if(getDataTableName() == null) return false;
			
			String sqlDropTable = "DROP TABLE " + getDataTableName() + "";
			Query query = new Query(sqlDropTable, null);
			
			return getDatabase().executeQuery(query);
		}
		
		/**
		 * The null check looks at this table's own data table name, yet the DROP uses the name
		 * passed in.
		 */
		public boolean deleteDataTableFromDB(String datatablename)
		{
			if(getDataTableName() == null) return false;
			
			String sqlDropTable = "DROP TABLE " + datatablename + " ";
			Query query = new Query(sqlDropTable, null);
			
			return getDatabase().executeQuery(query);
		}
	}
	
	public StatisticTable(String rptId, String tableId)
	{
		setRptId(rptId);
		setTableId(tableId);
	}
	
	private void setRptId(String rptId)
	{
		this.rptId = rptId;
	}
	public String getRptId()
	{
		return rptId;
	}

	private void setTableId(String tableId)
	{
		this.tableId = tableId;
	}
	public String getTableId()
	{
		return tableId;
	}

	public void setDataTableName(String dataTableName)
	{
		this.dataTableName = dataTableName;
	}
	/**
	 * A null field triggers one read from BK_TB_CONFIG. If that read also yields null, later calls
	 * query again.
	 */
	public String getDataTableName() 
	{
		if(dataTableName == null)
		{
			dataTableName = getStorage().readValue("dataTableName");
		}
		
		return dataTableName;
	}


	/**
	 * Loaded from BK_TB_CONFIG_CELL on first use only; createDataTable and delete both depend on
	 * this set.
	 */
	public Set getStatisticCells()
	{
		if(statisticCells == null)
		{
			statisticCells = getCellManager().readStatisticCells();
		}
		return statisticCells;
	}
	
	public boolean createDataTable()
	{
		return getDataManager().createDataTable();
	}
	
	public boolean deleteDataTable()
	{
		return getDataManager().deleteDataTable();
	}
	public boolean deleteDataTableFromDB(String datatablename)
	{
		return getDataManager().deleteDataTableFromDB(datatablename);
	}
	/**
	 * Checks whether any data row exists for the unit and year, not whether the table exists. For
	 * example, year 2020 is compared as the quoted literal '2020' against datadate. Any exception,
	 * such as a missing table, yields false.
	 */
	public boolean isDataTableExist(String unitId, int year)
	{
		try
		{
			String sql = "";
			
			if(JGlobals.isOracle())
			{
				sql= "SELECT * FROM " + getDataTableName() + " WHERE unitId = " + format(unitId)
				+ " AND datadate = " + format(String.valueOf(year)); 
			}
			else if(JGlobals.isMysql())
			{
				sql= "SELECT * FROM " + getDataTableName() + " WHERE unitId = " + format(unitId)
				+ " AND datadate= " + format(String.valueOf(year));
			}
			
			Collection coll = getDatabase().output(sql, null);
			return !coll.isEmpty();
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * 判断数据表是否存在，包括表名
	 */
	public boolean isDatasTableExist(String unitId, int year,String tableName)
	{
		// Same query as isDataTableExist, but against the given table name and without the catch,
		// so database errors reach the caller.
		String sql = "";
		
		if(JGlobals.isOracle())
		{
			sql= "SELECT * FROM " + tableName + " WHERE unitId = " + format(unitId)
			+ " AND datadate = " + format(String.valueOf(year)); 
		}
		else if(JGlobals.isMysql())
		{
			sql= "SELECT * FROM " + tableName + " WHERE unitId = " + format(unitId)
			+ " AND datadate = " + format(String.valueOf(year));
		}
		
		Collection coll = getDatabase().output(sql, null);
		return !coll.isEmpty();
	
	}
	/**
	 * 删除统计表：删除各单元指标以及该统计表对应的具体数据表
	 */
	public boolean delete()
	{
		boolean result = false;
		
		// Cells are deleted one by one. The first failure returns false at once, leaving the
		// remaining cells and the data table in place. With no cells, only the data table is
		// dropped.
		Iterator iterStatisticCell = getStatisticCells().iterator();
		while(iterStatisticCell.hasNext())
		{
			StatisticCell statisticCell = (StatisticCell)iterStatisticCell.next();
			
			result = statisticCell.delete();
			if(!result) return result;
		}
		
		return getDataManager().deleteDataTable();
	}
	public Map getCols()
	{
		cols = new LinkedHashMap();

		// Rows whose colName is "-" are skipped. Because of DISTINCT on both columns, a colId that
		// appears with two names keeps the last one put.
		String sql = "SELECT DISTINCT colId, colName FROM BK_TB_CONFIG_CELL "
			+ "WHERE rptId = " + format(rptId) + " AND tableId = " + format(tableId);
		
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		while(iterRow.hasNext())
		{
			DBRow row = (DBRow)iterRow.next();
			String colId = (String)row.getField("colId").getValue();
			String colName = (String)row.getField("colName").getValue();
			if(colName.equals("-")) continue;
			
			cols.put(colId, colName);
		}
		
		return cols;
	}
	public Map getColsOrderByColId()
	{
		cols = new LinkedHashMap();

		String sql = "SELECT DISTINCT colId, colName FROM BK_TB_CONFIG_CELL "
			+ "WHERE rptId = " + format(rptId) + " AND tableId = " + format(tableId)+" ORDER BY bkToNum(COLID)";
		
		Iterator iterRow = getDatabase().output(sql, null).iterator();
		while(iterRow.hasNext())
		{
			DBRow row = (DBRow)iterRow.next();
			String colId = (String)row.getField("colId").getValue();
			String colName = (String)row.getField("colName").getValue();
			
			if(colName.equals("-")) continue;
			
			cols.put(colId, colName);
		}
		
		return cols;
	}
	public Map getRows()
	{
		// Built only once; unlike the column methods, later calls return the cached map.
		if(rows == null)
		{
			rows = new LinkedHashMap();
			
			String sql = "SELECT DISTINCT rowsId, rowName FROM BK_TB_CONFIG_CELL "
				+ "WHERE rptId = " + format(rptId) + " AND tableId = " + format(tableId);
			
			Iterator iterRow = getDatabase().output(sql, null).iterator();
			while(iterRow.hasNext())
			{
				DBRow row = (DBRow)iterRow.next();
				String rowId = (String)row.getField("rowsId").getValue();
				String rowName = (String)row.getField("rowName").getValue();
				
				rows.put(rowId, rowName);
			}
		}
		
		return rows;
	}
	public Map getRowsOrderByRowSid()
	{
		if(rows == null)
		{
			rows = new LinkedHashMap();
			
			// Has no effect when getRows already filled the shared cache.
			String sql = "SELECT DISTINCT rowsId, rowName FROM BK_TB_CONFIG_CELL "
				+ "WHERE rptId = " + format(rptId) + " AND tableId = " + format(tableId)+" ORDER BY bkToNum(ROWSID)";
			
			Iterator iterRow = getDatabase().output(sql, null).iterator();
			while(iterRow.hasNext())
			{
				DBRow row = (DBRow)iterRow.next();
				String rowId = (String)row.getField("rowsId").getValue();
				String rowName = (String)row.getField("rowName").getValue();
				
				rows.put(rowId, rowName);
			}
		}
		
		return rows;
	}

	
	
	/**
	 * The helpers are inner classes, so they read rptId, tableId and the cached fields of this
	 * instance directly.
	 */
	private CellManager getCellManager()
	{
		if(cellManager == null) cellManager = new CellManager();
		return cellManager;
	}
	private DataManager getDataManager()
	{
		if(dataManager == null) dataManager = new DataManager();
		return dataManager;
	}
	private Storage getStorage()
	{
		if(storage == null) storage = new Storage();
		return storage;
	}


	public String getTableName() {
		
		if(tableName == null) 
		{
			tableName =  getStorage().readValue("tableName");
		}
		
		return tableName;
	}
	public void setCoffsetY(String coffsetY) {
		this.coffsetY = coffsetY;
	}
	public void setCoffsetX(String coffsetX) {
		this.coffsetX = coffsetX;
	}
	/**
	 * Each of these lazy getters reads its own BK_TB_CONFIG column on first use, and a value
	 * stored through the matching setter is returned instead.
	 */
	public String getCoffsetX() {
		
		if(coffsetX == null) 
		{
			coffsetX =  getStorage().readValue("coffsetX");
		}
		
		return coffsetX;
	}
	public String getCoffsetY() {
		
		if(coffsetY == null) 
		{
			coffsetY =  getStorage().readValue("coffsetY");
		}
		
		return coffsetY;
	}
	public void setYearX(String yearX) {
		this.yearX = yearX;
	}
	public void setYearY(String yearY) {
		this.yearY = yearY;
	}
	public String getNameX() {
		
		if(nameX == null) 
		{
			nameX =  getStorage().readValue("name_x");
		}
		
		return nameX;
	}
	public String getNameY() {
		
		if(nameY == null) 
		{
			nameY =  getStorage().readValue("name_y");
		}
		
		return nameY;
	}
	public String getYearX() {
		
		if(yearX == null) 
		{
			yearX =  getStorage().readValue("year_x");
		}
		
		return yearX;
	}
	public String getYearY() {
		
		if(yearY == null) 
		{
			yearY =  getStorage().readValue("year_y");
		}
		
		return yearY;
	}
	
	public String getTemplate()
	{
		if(template == null)
		{
			template = getStorage().readValue("template");
		}
		
		return template;
	}
	
	
	
	/**
	 * Obtains a database handle with admin authorization on every call. If authorization fails,
	 * the stack trace is printed and null is returned.
	 */
	public DataBaseFactory getDatabase()
	{	
		try
        {
            return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());  
        }
        catch(UnauthorizedException e)
        {
            e.printStackTrace();
        }
		
		return null;
	}
	
	/**
	 * Doubles single quotes and wraps the result in quotes, so O'Brien becomes 'O''Brien'. A null
	 * input returns the bare word null without quotes.
	 */
	private String format(String s)
	{
		if(s == null)
		{
			return "null";
		}
		s = s.replaceAll("'", "''");
		s = LEFT + s + RIGHT;

		return "'" + s + "'";
	}

	public void setNameX(String nameX) {
		this.nameX = nameX;
	}

	public void setNameY(String nameY) {
		this.nameY = nameY;
	}


	public void setTemplate(String template) {
		this.template = template;
	}
}
