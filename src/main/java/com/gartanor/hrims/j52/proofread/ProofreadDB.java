/*
 * Reads and writes proofreading state across two tables. tablesProofread holds one state row per
 * unit, report, table and year; tableProofread holds separate row and column states plus optional
 * JSON error lists per table. Each method asks getDataBase for a new admin-authorized
 * DataBaseFactory and runs parameterized statements, passing any year as its decimal string in
 * dataDate. getNotPassTableCount compares the tables in XSStatisticTable that match the unit's
 * nature from JHUnit with the tableProofread rows whose row and column states are both "1". Unit
 * lists come back as names read from JHUnit.
 */
package com.gartanor.hrims.j52.proofread;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;

/**  
 * 本类为表格、表格的行和列审核提供数据库操作
 *
 */

public class ProofreadDB {
	
	/**
	 * Returns null when creating the admin authorization throws UnauthorizedException; the stack
	 * trace is printed.
	 */
	public DataBaseFactory getDataBase(){
		DataBaseFactory db=null;
		try {
			db=DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
	 * 删除单位、年间的表格审核状态
	 * @param unitID 单位ID
	 * @param nature 单位的性质
	 * @param rptID 报表ID
	 * @param date 年份
	 */
	public void deleteProofreadInfo(String unitID,String nature,String rptID,int date){
		//删除tablesProofread
		delteTablesProofreadState(unitID,rptID,date);
		//删除tableProofread
		List tables=getTablesByNature(rptID,nature);
		// Table rows are removed only for tables whose nature list contains the given nature, so
		// rows for other tables of the report remain.
		Iterator it=tables.iterator();
		while(it.hasNext()){
			String tableID=(String)it.next();
			delteTableProofreadState(unitID,rptID,tableID,date);
		}
	}
	
	
	/**
	 * 判断表格是否可以审核
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param year 年份
	 * @return true 可以审核
	 * @return false 不可审核
	 */
	public boolean canTablesProofread(String unitID,String rptID,int year){
		// The count is the number of applicable tables without a fully passed row; 5 tables with 3
		// passed rows gives 2, so proofreading is refused.
		if(getNotPassTableCount(unitID,rptID,year)==0) return true;
		else return false;
	}
	
	/**
	 * 批量获取某一状态单位
	 * </br>主要用于报表的批量审核
	 * @param rptID 报表ID
	 * @param year 年份
	 * @param state 状态
	 * @param isClass 
	 * </br>true 表示班级，其性质为"0"
	 * </br>false 任意性质的单位
	 * @return 返回批量的单位(单位名称数组列表)
	 */
	public List getUnitsFromTablesProofread(String rptID,int year,String state,boolean isClass){
		// Two steps: unit IDs with the given state are fetched first, then the names for those IDs
		// are read from JHUnit.
		String unitIdSql=" select unitID from tablesProofread where rptID=? and state=? and dataDate=?";
		Collection workColl=getDataBase().output(unitIdSql,new String[]{rptID,state,new StringBuffer().append(year).toString()});
		Iterator workCollIt=workColl.iterator();
		
		StringBuffer sb=new StringBuffer();
		int i=0;
		while(workCollIt.hasNext()){
			DBRow row=(DBRow)workCollIt.next();
			String unitID=(String)row.getField("unitID").getValue();
			// Builds a quoted, comma-separated list such as 'u1','u2'. The comma is skipped after
			// the last row by comparing the counter with the collection size.
			sb.append("'"+unitID+"'");
			if(i!=workColl.size()-1){
				sb.append(",");
			}
			i++;
		}
		// With no matching units the list becomes '' so the IN clause below is still valid SQL.
		if(sb.toString().length()==0){
			sb.append("''");
		}
		
		List unitList=new ArrayList();
		String select="";
		// isClass limits the result to JHUnit rows of type '0'.
		if(isClass){ 
			select="select unitID,name from JHUnit where  rptID=?  and type='0'  and   unitID   in("+sb.toString()+")";
		}else{
			select="select unitID,name from JHUnit where  rptID=?  and unitID  in("+sb.toString()+")";
		}
		
		String[] values={rptID};
		Collection coll=getDataBase().output(select,values);
		Iterator it=coll.iterator();
		int unitCount=0;
		while(it.hasNext()){
			DBRow row=(DBRow)it.next(); 
			String unitID=(String)row.getField("unitID").getValue();
			String unitName=(String)row.getField("name").getValue();
			// Each entry is a one-element array holding only the unit name.
			unitList.add(new String[]{unitName});
			unitCount++;
		}
		return unitList;
	}
	
	public List getUnitsFromTableProofread(String rptID,int year,String rowstate,String colstate){
		// A unit qualifies when either its row state or its column state equals the given value. A
		// unit with several such tables repeats in the ID list, but the IN lookup returns each
		// JHUnit row once.
		String unitIdSql=" select unitID from tableProofread where rptID=? and (rowState=? or colState=?) and dataDate=?";
		Collection workColl=getDataBase().output(unitIdSql,new String[]{rptID,rowstate,colstate,new StringBuffer().append(year).toString()});
		Iterator workCollIt=workColl.iterator();
		
		StringBuffer sb=new StringBuffer();
		int i=0;
		while(workCollIt.hasNext()){
			DBRow row=(DBRow)workCollIt.next();
			String unitID=(String)row.getField("unitID").getValue();
			sb.append("'"+unitID+"'");
			if(i!=workColl.size()-1){
				sb.append(",");
			}
			i++;
		}
		if(sb.toString().length()==0){
			sb.append("''");
		}
		
		List unitList=new ArrayList();
		String select=null;
			// Here the lookup is always limited to type '0' units, with no isClass choice.
			select="select unitID,name from JHUnit where  rptID=?  and type='0'  and   unitID   in("+sb.toString()+")";
		
		String[] values={rptID};
		Collection coll=getDataBase().output(select,values);
		Iterator it=coll.iterator();
		int unitCount=0;
		while(it.hasNext()){
			DBRow row=(DBRow)it.next(); 
			String unitID=(String)row.getField("unitID").getValue();
			String unitName=(String)row.getField("name").getValue();
			unitList.add(new String[]{unitName});
			unitCount++;
		}
		return unitList;
	}
	
	/**
	 * 设置表格的审核状态
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param tableID 表格ID
	 * @param year 年份
	 * @param state 状态
	 */
	public void setTablesProofreadState(String unitID,String rptID,String tableID,int year,String state){
		// Delete-then-insert keeps one tablesProofread row per unit, report, table and year;
		// calling again replaces the state.
		delteTablesProofreadStateSet(unitID,rptID,year,tableID);
		
		String insert="insert into tablesProofread(unitID,rptID,tableID,dataDate, state) values(?,?,?,?,?)";
		String[] values={unitID,rptID,tableID,new StringBuffer().append(year).toString(),state};
		Query query=new Query();
		query.setQueryText(insert);
		query.setValues(values);
		getDataBase().executeQuery(query);
	}
	
	/**
	 * 删除tablesProofread审核状态
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param year 年份
	 */
	public void delteTablesProofreadState(String unitID,String rptID,int year){
		String delete="delete from tablesProofread where unitID=? and rptID=?  and dataDate=? ";
		Query query=new Query();
		query.setQueryText(delete);
		query.setValues(new String[]{unitID,rptID,new StringBuffer().append(year).toString()});
		getDataBase().executeQuery(query);
	}
	
	/**
	 * 删除tablesProofread中的状态，一般在设置状态时
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param year 年份
	 * @param tableID 表格ID
	 */
	public void delteTablesProofreadStateSet(String unitID,String rptID,int year,String tableID){
		String delete="delete from tablesProofread where unitID=? and rptID=? and tableID=? and dataDate=? ";
		Query query=new Query();
		query.setQueryText(delete);
		query.setValues(new String[]{unitID,rptID,tableID,new StringBuffer().append(year).toString()});
		getDataBase().executeQuery(query);
	}
	
	/**
	 * 设置行的状态：1-表示没有错误，0-表示有错误
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param tableID 表格ID
	 * @param year 年份
	 * @param rowState 行状态
	 */
	public void setTableProofreadRowState(String unitID,String rptID,String tableID,int year,String rowState){
		// Upsert keyed by unit, report, table and year: an existing row gets only rowState
		// changed, while a new row is inserted with rowState and no column state.
		if(isTableProofreadExist(unitID,rptID,tableID,year)){
			String update="update tableProofread set rowState=? where unitID=? and rptID=? and tableID=? and dataDate=?";
			String[] values={rowState,unitID,rptID,tableID,new StringBuffer().append(year).toString()};
			Query query=new Query();
			query.setQueryText(update);
			query.setValues(values);
			getDataBase().executeQuery(query);
		}else{
			String insert="insert into tableProofread(unitID,rptID,tableID,dataDate, rowState) values(?,?,?,?,?)";
			String[] values={unitID,rptID,tableID,new StringBuffer().append(year).toString(),rowState};
			Query query=new Query();
			query.setQueryText(insert);
			query.setValues(values);
			getDataBase().executeQuery(query);
		}
	}
	
	public void setTableProofreadRowState(String unitID,String rptID,String tableID,int year,String rowState,List errMsgs){
		String sql=null;
		String[] sqlValues=null;
		if(isTableProofreadExist(unitID,rptID,tableID,year)){
			// A null errMsgs leaves sql null, so nothing is written at all, not even the state.
			if(errMsgs!=null){
				// The list is serialized with json-lib, and the resulting JSON array text is
				// stored in rowlist.
				JSONArray errArray=JSONArray.fromObject(errMsgs);
				sqlValues=new String[]{rowState,errArray.toString(),unitID,rptID,tableID,new StringBuffer().append(year).toString()};
				sql="update tableProofread set rowState=? , rowlist = ?  where unitID=? and rptID=? and tableID=? and dataDate=?";
			}
		}else{
			if(errMsgs!=null){
				JSONArray errArray=JSONArray.fromObject(errMsgs);
				sqlValues=new String[]{unitID,rptID,tableID,new StringBuffer().append(year).toString(),rowState,errArray.toString()};
				sql="insert into tableProofread(unitID,rptID,tableID,dataDate, rowState, rowlist) values (?,?,?,?,?,?)";
			}
		}
		if(sql!=null){
			Query query=new Query();
			query.setQueryText(sql);
			query.setValues(sqlValues);
			getDataBase().executeQuery(query);
		}
	}
	
	
	/**
	 * 设置列的状态：1-表示没有错误，0-表示有错误
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param tableID 表格ID
	 * @param year 年份
	 * @param colState 列状态
	 */
	public void setTableProofreadColState(String unitID,String rptID,String tableID,int year,String colState){
		if(isTableProofreadExist(unitID,rptID,tableID,year)){
			String update="update tableProofread set colState=? where unitID=? and rptID=? and tableID=? and dataDate=?";
			String[] values={colState,unitID,rptID,tableID,new StringBuffer().append(year).toString()};
			Query query=new Query();
			query.setQueryText(update);
			query.setValues(values);
			getDataBase().executeQuery(query);
		}else{
			String insert="insert into tableProofread(unitID,rptID,tableID,dataDate, colState) values(?,?,?,?,?)";
			String[] values={unitID,rptID,tableID,new StringBuffer().append(year).toString(),colState};
			Query query=new Query();
			query.setQueryText(insert);
			query.setValues(values);
			getDataBase().executeQuery(query);
		}
	}
	
	public void setTableProofreadColState(String unitID,String rptID,String tableID,int year,String colState,List errMsgs){
		String sql=null;
		String[] sqlValues=null;
		// Same pattern as the row variant, for colState and collist; with null errMsgs no
		// statement runs.
		if(isTableProofreadExist(unitID,rptID,tableID,year)){
			if(errMsgs!=null){
				JSONArray errArray=JSONArray.fromObject(errMsgs);
				sqlValues=new String[]{colState,errArray.toString(),unitID,rptID,tableID,new StringBuffer().append(year).toString()};
				sql="update tableProofread set colState=? , collist = ?  where unitID=? and rptID=? and tableID=? and dataDate=?";
			}
		}else{
			if(errMsgs!=null){
				JSONArray errArray=JSONArray.fromObject(errMsgs);
				sqlValues=new String[]{unitID,rptID,tableID,new StringBuffer().append(year).toString(),colState,errArray.toString()};
				sql="insert into tableProofread(unitID,rptID,tableID,dataDate, colState, collist) values (?,?,?,?,?,?)";
			}
		}
		if(sql!=null){
			Query query=new Query();
			query.setQueryText(sql);
			query.setValues(sqlValues);
			getDataBase().executeQuery(query);
		}	
	}
	
	
	private boolean isTableProofreadExist(String unitID,String rptID,String tableID,int year){
		String select="select unitID from tableProofread where unitID=? and rptID=? and tableID=? and dataDate=?";
		Collection coll=getDataBase().output(select,new String[]{unitID,rptID,tableID,new StringBuffer().append(year).toString()});
		// Any matching row counts, so duplicates are treated the same as a single row.
		if(coll.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 删除tableProofread中的表格状态
	 * @param unitID 单位ID
	 * @param rptID 报表ID
	 * @param tableID 表格ID
	 * @param year 年份
	 */
	public void delteTableProofreadState(String unitID,String rptID,String tableID,int year){
		String delete="delete from tableProofread where unitID=? and rptID=? and tableID=? and dataDate=?";
		Query query=new Query();
		query.setQueryText(delete);
		query.setValues(new String[]{unitID,rptID,tableID,new StringBuffer().append(year).toString()});
		getDataBase().executeQuery(query);
	}
	
	/**
	 * 获取未通过审核的表格个数
	 * <br>为0时表示已经通过
	 * @param unitID
	 * @param rptID
	 * @param year
	 * @return
	 */
	public int getNotPassTableCount(String unitID,String rptID,int year){
		// getNature returns null for an unknown unit; then no nature matches and the table list is
		// empty.
		String nature=getNature(unitID);
		List tables=getTablesByNature(rptID, nature);
		
		StringBuffer sb=new StringBuffer();
		sb.append("select * ").append(" from tableProofread ");
		sb.append(" where unitID=? and rptID=? and dataDate=? and rowState=? and colState=? ");
		String[] values={unitID,rptID,new StringBuffer().append(year).toString(),"1","1"};
		Collection coll=getDataBase().output(sb.toString(), values);
		
		// Only rows with rowState and colState both "1" count as passed, so a table with just one
		// state at "1" still counts as not passed; 4 applicable tables and 1 fully passed row give
		// 3.
		return tables.size()-coll.size();
	}
	
	/**
	 * 通过单位性质获取适用的表格
	 * @param rptID
	 * @param nature
	 * @return
	 */
	public List getTablesByNature(String rptID,String nature){
		List tableList=new ArrayList();
		String select="select tableId,nature from XSStatisticTable where rptID=?";
		Collection coll=getDataBase().output(select,new String[]{rptID});
		Iterator it=coll.iterator();
		while(it.hasNext()){
			DBRow row=(DBRow)it.next();
			String dbNature=(String)row.getField("nature").getValue();
			// The nature column holds a comma list and entries are trimmed, so "0, 1" matches
			// nature "1".
			String[] natures=dbNature.split(",");
			for(int i=0;i<natures.length;i++){
				if(natures[i].trim().equals(nature)){
					tableList.add((String)row.getField("tableId").getValue());
				}
			}
		}
		return tableList;
	}
	
	public String getNature(String unitID){
		String select="select unitnature from JHUnit where unitID=?";
		Collection coll=getDataBase().output(select,new String[]{unitID});
		Iterator it=coll.iterator();
		// Only the first matching row is used; no row gives null.
		if(it.hasNext()) {
			DBRow row=(DBRow)it.next();
			return (String)row.getField("unitnature").getValue();
		}
		return null;
	}
	
	/**
	 * 测试方法
	 * @param args
	 */
	public static void main(String[] args) {
		// Manual run against the database with fixed IDs: writes a row state of "0", prints the
		// not-passed count, then records a report-level state with an empty table ID.
		ProofreadDB db=new ProofreadDB();
		db.setTableProofreadRowState("01","j5201","j520101",2005,"0");
		int count=db.getNotPassTableCount("01", "j5201", 2005);
		System.err.println(count);
		db.setTablesProofreadState("01","j5201","",2005,"1");
	}
}
