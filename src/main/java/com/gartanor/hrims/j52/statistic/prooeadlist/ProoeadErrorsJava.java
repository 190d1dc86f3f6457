/*
 * Lists units that have proofreading problems for a report and year. Each method first selects the
 * matching unitID values from a proofreading table and builds them into a quoted, comma-separated
 * IN list. It then queries JHUnit for those ids under the same report, optionally only rows with
 * type '0', and returns one map per unit with keys unitID and unitName. getProoeadTablesList reads
 * tablesProofread by one state; getProoeadTableList reads tableProofread where either the row or
 * the column state matches. Every query asks getDataBase for a new factory.
 */
package com.gartanor.hrims.j52.statistic.prooeadlist;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProoeadErrorsJava {
	
	/**
	 * Returns null after printing the stack trace when the admin authorization is refused; the
	 * callers below call output on the result directly.
	 */
	public static DataBaseFactory getDataBase() {
		DataBaseFactory db = null;
		try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			
			e.printStackTrace();
			return null;
		}
		return db;
	}
	public ProoeadErrorsJava() {}
	public static List getProoeadTablesList(String rptID, int year,String state,boolean isClass){
		//拿到存在校核问题的unitID
		String unitIdSql  =" select unitID from tablesProofread where rptID=? and state=? and dataDate=?";
		// The year is turned into its decimal text so that all bind values are strings.
		Collection workColl =  getDataBase().output(unitIdSql, new String[]{rptID,state,new StringBuffer().append(year).toString()}	);
		Iterator workCollIt = workColl.iterator();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		//拼接存在校核问题的unitID
		while (workCollIt.hasNext()) {
			DBRow row = (DBRow) workCollIt.next();
			String unitID = (String) row.getField("unitID").getValue();
			
			// Each id is quoted with inner quotes doubled; String.valueOf turns a null id into the
			// text null, which is then quoted.
			sb.append("'"+String.valueOf(unitID).replace("'", "''")+"'");
			// A comma follows every id except the last, counted against the collection size; ids A
			// and B give 'A','B'.
			if(i != workColl.size()-1){
				sb.append(",");
			}
			i++;
		}
		// With no matching ids the list becomes '', so the IN clause stays valid and matches only
		// a unit whose id is the empty string.
		if(sb.toString().length() == 0){
			sb.append("''");
		}
		
		//进一步查询有关unitID的信息
		List unitList = new ArrayList();
		String select = "" ;
		// isClass adds the type='0' condition; otherwise all units of the report are eligible.
		if(isClass){
			select = "select unitID,name from JHUnit where  rptID=?  and type='0'  and   unitID   in("+sb.toString()+")";
		}else{
			select = "select unitID,name from JHUnit where  rptID=?  and unitID  in("+sb.toString()+")";
		}
		
		String[] values = new String[] { rptID};
		Collection  coll = getDataBase().output(select, values);
		Iterator it = coll.iterator();
		int unitCount = 0;
		while(it.hasNext()){
			DBRow row = (DBRow) it.next();
			String unitID     = (String) row.getField("unitID").getValue();
			String unitName = (String) row.getField("name").getValue();
			
			Map map = new HashMap();
			map.put("unitID",    unitID);
			map.put("unitName", unitName);
			unitList.add(map);
			
			unitCount++;
		}
		// The order follows the rows of the JHUnit query, not the order of the first query; a unit
		// id repeated in the IN list still appears once per JHUnit row.
		return unitList;
	}
	
	/**
	 * Same steps as getProoeadTablesList, but on tableProofread with rowstate and colstate bound
	 * to the OR condition, so a unit qualifies when either state matches.
	 */
	public static List getProoeadTableList(String rptID,int year,String rowstate,String colstate,boolean isClass){
		//拿到存在校核问题的unitID
		String unitIdSql  =" select unitID from tableProofread where rptID=? and (rowState=? or colState=?) and dataDate=?";
		Collection workColl =  getDataBase().output(unitIdSql, new String[]{rptID,rowstate,colstate,new StringBuffer().append(year).toString()}	);
		Iterator workCollIt = workColl.iterator();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		//拼接存在校核问题的unitID
		while (workCollIt.hasNext()) {
			DBRow row = (DBRow) workCollIt.next();
			String unitID = (String) row.getField("unitID").getValue();
			
			sb.append("'"+String.valueOf(unitID).replace("'", "''")+"'");
			if(i != workColl.size()-1){
				sb.append(",");
			}
			i++;
		}
		if(sb.toString().length() == 0){
			sb.append("''");
		}
		
		//进一步查询有关unitID的信息
		List unitList = new ArrayList();
		String select = null;
		if(isClass){
			select = "select unitID,name from JHUnit where  rptID=?   and type='0'  and   unitID   in("+sb.toString()+")";
		}else{
			select = "select unitID,name from JHUnit where  rptID=?   and   unitID   in("+sb.toString()+")";
		}
		
		String[] values = new String[] { rptID};
		Collection  coll = getDataBase().output(select, values);
		Iterator it = coll.iterator();
		int unitCount = 0;
		while(it.hasNext()){
			DBRow row = (DBRow) it.next();
			String unitID     = (String) row.getField("unitID").getValue();
			String unitName = (String) row.getField("name").getValue();
			
			Map map = new HashMap();
			map.put("unitID",    unitID);
			map.put("unitName", unitName);
			unitList.add(map);
			
			unitCount++;
		}
		return unitList;
		
		
	}

	public static void main(String[] args) {

	}

}
