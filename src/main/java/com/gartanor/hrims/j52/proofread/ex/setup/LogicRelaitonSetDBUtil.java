/*
 * Reads report metadata through the database factory: reports per year or overall, a report's
 * tables filtered by the global VT value, sorted row and column numbers of a table's cells, the
 * "BD" dictionary items, distinct years, and one cell's description. Every query method first
 * calls getDataBase for an admin-authorized factory, runs one parameterized SQL through output,
 * and turns each DBRow into ints, String arrays, Maps or Strings. No state is kept between calls,
 * so the methods can be called in any order.
 */
package com.gartanor.hrims.j52.proofread.ex.setup;

import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 逻辑关系配置 数据库辅助类
 */
public class LogicRelaitonSetDBUtil {
	
	//根据报表编号查出报表的表
	private static final String QUERY_TABLES_BY_RPTID="select rptId,tableId,tableName,dataTableName from bk_tb_config where rptId=?";
	//根据报表年度查报表 
	private static final String QUERY_RPTS_BY_YEAR="select * from bk_tb_navi where rptYear=?";
	private static final String QUERY_RPTS="select * from v";
	//根据报表和表查行标题
	private static final String QUERY_RPT_TABLE_ROWNOS="select distinct rowsId from bk_tb_config_cell where rptId=? and tableId=?";
	//根据报表和表查列标题
	private static final String QUERY_RPT_TABLE_COLNOS="select distinct colId from bk_tb_config_cell where rptId=? and tableId=?";
	
	/**
	 * Can match several rows for one cell; getRowandColOption keeps only the last description it
	 * iterates over.
	 */
	private static final String QUERY_RPT_TABLE_ROWANDCOL_OPTION="select description from bk_tb_config_cell where rptId=? and tableId=? and rowsId=? and colId=?";
	
	
	/**
	 * 获取行号，排序后返回
	 * @param rptID
	 * @param rptTableID
	 * @return
	 */
	public int[] getRowNos(String rptID,String rptTableID)
	{
		String[] values=new String[2];
		values[0]=rptID;
		values[1]=rptTableID;
		// The values fill the two placeholders in order, report first and then table, so swapping
		// them would query a different cell set.
		Collection coll=getDataBase().output(QUERY_RPT_TABLE_ROWNOS, values);
		// The array is sized from the result count, so each distinct rowsId fills one slot; an
		// empty result gives an empty array.
		int[] rows=new int[coll.size()];
		Iterator collIt=coll.iterator();
		int i=0;
		while(collIt.hasNext())
		{
			DBRow row=(DBRow)collIt.next();
			String rowID=(String)row.getField("rowsId").getValue();
			// rowsId is read as a String and parsed, so a non-numeric value throws
			// NumberFormatException out of this method.
			rows[i]=Integer.parseInt(rowID);
			i++;
		}
		//给行号排序
		Arrays.sort(rows);
		return rows;
	}
	
	/**
	 * 获取列号，排序后返回
	 * @return
	 */
	public int[] getColNos(String rptID,String rptTableID)
	{
		String[] values=new String[2];
		values[0]=rptID;
		values[1]=rptTableID;
		Collection coll=getDataBase().output(QUERY_RPT_TABLE_COLNOS, values);
		int cols[]=new int[coll.size()];
		Iterator collIt=coll.iterator();
		int i=0;
		while(collIt.hasNext())
		{
			DBRow row=(DBRow)collIt.next();
			String colID=(String)row.getField("colId").getValue();
			// Parsed and sorted the same way as in getRowNos, but from colId.
			cols[i]=Integer.parseInt(colID);
			i++;
		}
		//给列排序
		Arrays.sort(cols);
		return cols;
	}
	
	/**
	 * 根据报表年度获取报表
	 * @param year
	 * @return
	 */
	public List getRpts(int year)
	{
		List rptList=new ArrayList();
		String[] values=new String[1];
		// The year is bound as its decimal string, so 2012 becomes "2012", matching rptYear as it
		// is read back as a String below.
		values[0]=(new StringBuffer(String.valueOf(year)).toString());
		Collection datas=getDataBase().output(QUERY_RPTS_BY_YEAR, values);
		Iterator it=datas.iterator();
		while(it.hasNext())
		{
			DBRow row=(DBRow)it.next();
			String rptID=(String)row.getField("rptId").getValue();
			String rptName=(String)row.getField("rptName").getValue();
			String rptYear=(String)row.getField("rptYear").getValue();			
			// Each report becomes a Map with the keys rptID, rptName and rptYear; the key rptID
			// differs in case from the column rptId.
			Map vs=new HashMap();
			vs.put("rptID", rptID);
			vs.put("rptName", rptName);
			vs.put("rptYear", rptYear);
			rptList.add(vs);
		}
		return rptList;			
	}
	
	/**
	 * 获取所有报表
	 */
	public List getRpts()
	{
		List rptList=new ArrayList();
		// The SQL has no placeholders, so nothing is bound; every row of bk_tb_navi is returned,
		// in the order the database gives.
		String[] values=null;
		Collection datas=getDataBase().output("select * from bk_tb_navi", values);
		Iterator it=datas.iterator();
		while(it.hasNext())
		{
			DBRow row=(DBRow)it.next();
			String rptID=(String)row.getField("rptId").getValue();
			String rptName=(String)row.getField("rptName").getValue();
			String rptYear=(String)row.getField("rptYear").getValue();			
			Map vs=new HashMap();
			vs.put("rptID", rptID);
			vs.put("rptName", rptName);
			vs.put("rptYear", rptYear);
			rptList.add(vs);
		}
		return rptList;			
	}
	
	/**
	 * 根据报表编号查询报表表
	 */
	public Collection getRptTables(String rptId){
		Collection tables =new ArrayList();
		// The global VT value filters tables: rows whose VT is empty or null always match, and
		// rows with a VT match only when it equals this value.
		String vt=JGlobals.getInstance().getVT();
		Collection datas=getDataBase().output("select rptId,tableId,tableName,dataTableName from bk_tb_config t "+
				                               "where rptId=?  AND (t.VT='' OR t.VT IS NULL  OR t.VT=?) ", new String[]{rptId,vt});
		Iterator dataIt=datas.iterator();
		while(dataIt.hasNext()){
			DBRow row=(DBRow)dataIt.next();
			String tableId=(String)row.getField("tableId").getValue();
			String tableName=(String)row.getField("tableName").getValue();
			String dataTable=(String)row.getField("dataTableName").getValue();
			// Each element is a four-String array: the report ID as passed in, table ID, table
			// name and data table name.
			tables.add(new String[]{rptId, tableId, tableName, dataTable});
	
		}
		return tables;
	}
	
	/**
	 * 显示数据的性质
	 */
	public List getNature(){
		List natures =new ArrayList();
		String select="select dicID,dicItemID,dicItemIllus from xsdicitem where dicID=?";
		// Only dictionary items whose dicID is "BD" are returned, each as {dicID, dicItemID,
		// dicItemIllus}.
		Collection coll=getDataBase().output(select,new String[] {"BD"});
		Iterator it=coll.iterator();
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();
			String dicID=(String)row.getField("dicID").getValue();
			String dicItemID=(String)row.getField("dicItemID").getValue();
			String dicItemIllus=(String)row.getField("dicItemIllus").getValue();
			natures.add(new String[]{dicID,dicItemID,dicItemIllus});
		}
	    return natures;	
	}
	
	/**
	 * 获取所有的报表年度
	 * @return
	 */
	public List getRptYears()
	{
		List years=new ArrayList();
		// distinct together with order by yields each year once, in the database's ordering of
		// rptYear.
		String select="select distinct rptYear from bk_tb_navi order by rptYear ";
		Collection coll=getDataBase().output(select, null);
		Iterator it=coll.iterator();
		while(it.hasNext())
		{
			DBRow row=(DBRow)it.next();
			String rptYear=(String)row.getField("rptYear").getValue();
			years.add(rptYear);
		}
		return years;
	}


	/**
	 * 取单元格的描述，有多条时取最后一条，无则返回空串
	 */
	public String getRowandColOption(String rptId,String tableId,String rowId,String colId){
		String option="";
		Collection opcoll=getDataBase().output(QUERY_RPT_TABLE_ROWANDCOL_OPTION,
				new String[]{rptId,tableId,rowId,colId});
		if(opcoll.isEmpty())
			return option;
		Iterator it=opcoll.iterator();
		// Each row overwrites option, so when several rows match, the last one iterated wins.
		while(it.hasNext())
		{
			DBRow row=(DBRow)it.next();
			option=(String)row.getField("description").getValue();
	}
		return option;
	}
	
	/**
	 * Asks for an admin authorization and gets a factory for it on each call; if
	 * UnauthorizedException is thrown, the stack trace is printed and null is returned.
	 */
	public DataBaseFactory getDataBase()
	{
		DataBaseFactory db=null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	
	public static void main(String[] args) {
		// Manual check that prints each sorted row number of one sample report table to stderr.
		LogicRelaitonSetDBUtil util = new LogicRelaitonSetDBUtil();
		int[] rows=util.getRowNos("j6202", "j6202001");
		for(int i=0;i<rows.length;i++)
		{
			System.err.println("========="+rows[i]);
		}
	}
}
