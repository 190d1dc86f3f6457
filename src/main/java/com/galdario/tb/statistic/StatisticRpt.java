/*
 * Represents a statistics report keyed by rptId, whose own fields live in one BK_TB_NAVI row and
 * whose tables are listed in BK_TB_CONFIG. The name, year and flag are read lazily through the
 * inner Storage and cached. Their setters write to the database first and update the field only if
 * the write succeeds. getStatisticTables builds StatisticTable objects for the ids that match the
 * current version tag. delete removes those tables before the report row itself, and equality and
 * hashing depend only on rptId.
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
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 表示一张统计报表，其中的内容是一些规定格式的统计表格
 * 本类负责报表数据的系统内外输入与输出
 *
 */

public class StatisticRpt
{
	private static final String LEFT = "";
	private static final String RIGHT = "";	
	//报表中包括的各个统计表格；一个报表复合了多个表格
	private Set statisticTables = null;
	private DataBaseFactory db = null;
	//统计报表的主键；用以唯一标示一张统计报表
	private String rptId = null;
	private Storage storage = null;
	private TableManager tableManager = null;
	//报表名称
	private String rptName =null;
	private String flag =null;
	//报表的年度
	private String rptYear = null;

	 /**
	 * 表示数据库中的一条记录，完成向数据库中写入和从数据库中读取的操作
	 *
	 */
	private class Storage
{
	 //写入对应的数据库表格	
	private static final String DB_TABLE_NAME = "BK_TB_NAVI";
	/**
	 * 读取指定字段的属性值
	 * <p>
	 * 如果表中没有对应的记录，返回null
	 * @param field
	 * 				实体类的字段名
	 * @return
	 * 			实体类的字段在数据库表中对应的值
	 */

	public String readValue(String field)
	{
		// Returns null when no row exists for this rptId, and also when the field itself is null.
		Object value = null;

		String sql = "SELECT " + field + " FROM " + DB_TABLE_NAME
				+ " WHERE rptId = " + format(rptId);
		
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
	 * 将指定字段的属性值写入数据库
	 * <p>
	 * 如果表中对应记录已经存在，则进行更新；否则，进行插入
	 * @param field
	 * 				     要更新的属性对应的字段
	 * @param value
	 * 				     需要更新的属性值
	 * @return
	 * 	                 如果数据库写入成功，返回true，否则返回false
	 */
	public boolean writeValue(String field, String value)
	{
		String sql = null;
		// Does an upsert: when no row exists, the INSERT creates one holding only rptId and this
		// single field.
		if (isExist())
		{
			sql = "UPDATE " + DB_TABLE_NAME + " SET " + field + " = "
					+ format(value)+" WHERE rptId = " + format(rptId);
		}
		else
		{
			sql = "INSERT INTO " + DB_TABLE_NAME
			+ " ( rptId, " + field
			+ " ) VALUES ( " + format(rptId) + ", "
			+ format(value) + " )";
		}
		Query query = new Query(sql, null);

		return getDatabase().executeQuery(query);
	}
	/**
	 * 判断数据是否存在
	 * @return
	 * 			如果主键已经在数据库中存在，返回true，否则返回false
	 */
	public boolean isExist()
	{
		// Runs SELECT * only to learn whether any row matches rptId.
		String sql = "SELECT * FROM " + DB_TABLE_NAME
		+ " WHERE rptId = " + format(rptId);		
		Collection collResult = getDatabase().output(sql, null);

		return !collResult.isEmpty();
	}
	/**
	 * 从数据库中删去一条本实体所对应的记录
	 * @return
	 * 			删除操作的执行结果
	 */

	public boolean delete()
	{
		String sql = "DELETE FROM " + DB_TABLE_NAME + " WHERE rptId = "
				+ format(rptId);
		
		Query query = new Query(sql, null);

		return getDatabase().executeQuery(query);
	}

}
/**
 * Reads the report's table ids from the configuration table.
 */
private class TableManager
{
	//表名 统计报表配置表名
	private static final String DB_TABLE_NAME = "BK_TB_CONFIG";
	
	public Set readStatisticTables(){
		Set statisticTables = new LinkedHashSet();
		// The version tag is inserted into the SQL between quotes without format. Rows with an
		// empty or null VT are shared across versions and are always included.
		String vt=JGlobals.getInstance().getVT();//只读取本版本信息
		String sql = "SELECT tableId FROM " + DB_TABLE_NAME
		+ " t WHERE rptId = " + format(rptId)
		+ "  AND (VT='' OR VT IS NULL  OR VT='" + vt+ "')  order by tableId asc";
		Collection collRow = getDatabase().output(sql, null);
		Iterator iterRow = collRow.iterator();
		 while (iterRow.hasNext())
		 {
			
			DBRow dbRow = (DBRow) iterRow.next();
			String tableId = (String)
			dbRow.getField("tableId").getValue();
			// LinkedHashSet keeps the ascending tableId order of the query.
			statisticTables.add(new StatisticTable(rptId, tableId));
		}
		 return statisticTables;
	}
	public Set readStatisticYearTables(String year){
		Set statisticYearTables = new LinkedHashSet();
		String vt=JGlobals.getInstance().getVT();//只读取本版本信息
		String sql = "SELECT tableId FROM " + DB_TABLE_NAME
		+ " t WHERE rptId = " + format(rptId)
		+ " AND AND (VT='' OR VT IS NULL  OR VT='" + vt+ "') and year = " + format(year) + " order by tableId asc";
		
		Collection collRow = getDatabase().output(sql, null);
		Iterator iterRow = collRow.iterator();
		while (iterRow.hasNext())
		{
			DBRow dbRow = (DBRow) iterRow.next();
			String tableId = (String) dbRow.getField("tableId").getValue();
			statisticTables.add(new StatisticTable(rptId, tableId));
		}
		return statisticYearTables;
	}
	
}
	/**
	 * 统计报表类的构造函数
	 */
   public StatisticRpt(String rptId)
	{
	   // Only stores the id; no database access happens until a getter or setter is called.
	   setRptId(rptId);
	}


		
	
    public void setRptYear(String rptYear){
		// The cached year changes only when writeValue reports success, so a failed write leaves
		// the old value.
		if (getStorage().writeValue("rptYear",rptYear))
		{
			this.rptYear = rptYear;
		}
	}
    public String getRptYear()
	{
		// A null stored value is never cached, so each call re-reads it.
		if (rptYear == null)
		rptYear =
		getStorage().readValue("rptYear");

		return rptYear;
	}
    
    private void setRptId(String rptId)
    {
    	this.rptId = rptId;
    }
    
    public String getRptId()
	{

		return rptId;
	}
	public void setRptName(String rptName){
		if (getStorage().writeValue("rptName",rptName))
		{
			this.rptName= rptName;
		}
	}
	public String getRptName()
	{
		if (rptName== null)
		rptName =
		getStorage().readValue("rptName");

		return rptName;
	}
	public void setFlag(String flag){
		if (getStorage().writeValue("flag",flag))
		{
			this.flag= flag;
		}
	}
	public String getFlag()
	{
		if (flag== null)
		flag =
		getStorage().readValue("flag");

		return flag;
	}
	
	public Set getStatisticTables()
	{
		// Loaded once; tables added to the configuration later are not seen by this instance.
		if (statisticTables == null)
		statisticTables = getTableManager().readStatisticTables();
		return statisticTables;
	}
	
	//判断主键是否存在
	public boolean isExist()
	{
		return getStorage().isExist();
	}
	/**
	 * 将本实体在数据库表中存储的数据清除掉
	 * <p>
	 * 首先，调用所含各统计表格的delete方法，删除所有与本记录相关的数据。最后再删除本记录
	 * @return
	 * 			删除操作的执行结果
	 */
	public boolean delete()
	{
		//导航类删除时，其下所有tables, tablecell 清除
		boolean result = false;
		// Stops at the first table whose delete fails and returns false, so the report row
		// survives while tables deleted earlier stay deleted.
		Iterator iterStatisticTable = getStatisticTables().iterator();
		while (iterStatisticTable.hasNext())
		{
			StatisticTable statisticTable = (StatisticTable)iterStatisticTable.next();
			result = statisticTable.delete();
			if(result == false)	return result; 
		}
		return getStorage().delete();
	}

	
	/*
	 * (non-adoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Two reports are equal when their rptIds are equal, or both are null.
		if (obj == this) return true;
		if (!(obj instanceof StatisticRpt)) return false;
		StatisticRpt statisticRpt = (StatisticRpt)obj;
		return (rptId != null) ? rptId.equals(statisticRpt.rptId) :
		(this.rptId == statisticRpt.rptId);
	}



	/*
	 * (non-adoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int result = 17;

		// Consistent with equals: a null rptId gives 17 × 37 = 629.
		result = 37 * result + ((rptId != null) ? rptId.hashCode() : 0);

		return result;
	}
	private Storage getStorage()
	{
		if (storage == null)
		{
			storage = new Storage();
		}
		return storage;
	}
	private TableManager getTableManager()
	{
		if (tableManager == null)
		{
			tableManager = new TableManager();
		}
		return tableManager;
	}

	private DataBaseFactory getDatabase()
	{
		// Created once and reused; if authorization fails, null is returned and creation is
		// retried on the next call.
		if (db == null)
		{
			try
			{	
				db = DataBaseFactory.getInstance(DBAuthorizationFactory
				.getInstance().createAdminAuthorization());
			}
			catch (UnauthorizedException e)
			{
				e.printStackTrace();
			}
		}
		return db;
	}
	private String format(String s)
	{
		// Doubles single quotes and adds enclosing quotes; null becomes the unquoted keyword null.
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
public static void main(String[] args){
	}

}
