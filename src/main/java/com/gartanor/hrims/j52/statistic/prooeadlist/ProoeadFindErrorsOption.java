/*
 * Reads stored error lists for one unit from tableproofread and tablesproofread and splits them
 * into single entries. Each stored list is text whose first and last characters are dropped before
 * it is split on commas. The three Option methods filter by unit, report and state. They return
 * maps pairing tableId with each entry under rowErrors, colErrors or tablesErrors, prefixed by one
 * space. The ByTableID methods filter by unit and table and return the bare entry strings. Every
 * query asks getDataBase for a new factory.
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

public class ProoeadFindErrorsOption {

	/**
	 * The row and column queries read tableproofread filtered on rowState or colState; the
	 * multi-table query reads tablesproofread filtered on State.
	 */
	private static String select_table_rowerrors = "select tableID,rowlist from tableproofread where unitID=? and rptID=? and rowState=?";
	private static String select_table_colerrors = "select tableID,collist from tableproofread where unitID=? and rptID=? and colState=? ";
	private static String select_tables_errors = "select tableID,tableslist from tablesproofread where unitID=? and rptID=? and State=?";

	/**
	 * These three queries filter only by unit and table, with no report or state condition.
	 */
	private static String select_single_table_rowerrors="select tableID,rowlist from tableproofread where unitID=? and tableID=? ";
	private static String select_single_table_colerrors = "select tableID,collist from tableproofread where unitID=? and tableID=? ";
	private static String select_single_tables_errors = "select tableID,tableslist from tablesproofread where unitID=? and tableID=?";

	/**
	 * Returns null after printing the trace when authorization is refused; the query methods call
	 * output on the result without checking for null.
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

	public static List getRowErrorsOption(String unitID, String rptID, String state) {
		List list =new ArrayList();
		String[]  values = new String[]{unitID,rptID,state};
		Collection coll =  getDataBase().output( select_table_rowerrors, values);
		// An empty result returns the empty list at once; the loop below would give the same
		// result.
		if(coll.size()==0){
			
			return list;
		}
		
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			String tableId =  (String) row.getField("tableID").getValue();
			String bytelist     = (String) row.getField("rowlist").getValue();
			// Drops the first and last characters, so "[3,5]" becomes "3,5". A value shorter than
			// two characters throws StringIndexOutOfBoundsException, and a null column value
			// throws NullPointerException.
			bytelist =bytelist.substring(1,bytelist.length()-1);
			// A value such as "[]" leaves nothing to split, so that table adds no entries.
			if (bytelist.length() == 0) continue;
			
			// The split keeps spaces around entries, so "3, 5" yields "3" and " 5"; String.split
			// also drops trailing empty pieces.
			String[] result = bytelist.split(",");

			for (int i = 0; i < result.length; i++) {
				
				Map map = new HashMap();
				map.put("tableId", tableId);
				// Each entry gets one leading space; table T1 with "3,5" yields {tableId=T1,
				// rowErrors=" 3"} and {tableId=T1, rowErrors=" 5"}.
				map.put("rowErrors", " "+result[i]);
				list.add(map);
			}
		}

		return list;
	}
	
	//1    获取列错误信息--------------------------------------------------------------------
	public static List getColErrorsOption(String unitID,String rptID,String state){
		List list =new ArrayList();
		String[]  values = new String[]{unitID,rptID,state};
		Collection coll =  getDataBase().output( select_table_colerrors, values);
		if(coll.size()==0){
			
			return list;
		}
		
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			String tableId =  (String) row.getField("tableID").getValue();
			String bytelist     = (String) row.getField("collist").getValue();
			bytelist =bytelist.substring(1,bytelist.length()-1);
			if (bytelist.length() == 0) continue;
			
			String[] result = bytelist.split(",");

		
			for (int i = 0; i < result.length; i++) {
				
				Map map = new HashMap();
				map.put("tableId", tableId);
				map.put("colErrors", " "+result[i]);
			
				list.add(map);
			}
		}

		return list;
	
	}
	//2  获取多表-----------------------------------------------------------------
	public static List getTablesErrorsOption(String unitID,String rptID,String state){
		List list =new ArrayList();
		String[]  values = new String[]{unitID,rptID,state};
		Collection coll =  getDataBase().output( select_tables_errors, values);
		if(coll.size()==0){
			
			return list;
		}
		
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			String tableId =  (String) row.getField("tableID").getValue();
			String bytelist     = (String) row.getField("tableslist").getValue();
			bytelist =bytelist.substring(1,bytelist.length()-1);
			if (bytelist.length() == 0) continue;
			
			String[] result = bytelist.split(",");

		
			for (int i = 0; i < result.length; i++) {
				
				Map map = new HashMap();
				map.put("tableId",tableId);
				map.put("tablesErrors", " "+result[i]);
				list.add(map);
			}
		}

		return list;
	
		
	}
//3  根据表ID获取行错误信息-----------------------------------------------------
		public static List getRowErrorsByTableID(String unitID,String tableID){
			List list =new ArrayList();
			String[]  values = new String[]{unitID,tableID};
			Collection coll =  getDataBase().output( select_single_table_rowerrors, values);
			if(coll.size()==0){
				
				return list;
			}
			
			Iterator it = coll.iterator();
			while (it.hasNext()) {
				DBRow row = (DBRow) it.next();
				String tableId =  (String) row.getField("tableID").getValue();
				String bytelist     = (String) row.getField("rowlist").getValue();
				bytelist =bytelist.substring(1,bytelist.length()-1);
				if (bytelist.length() == 0) continue;
				
				String[] result = bytelist.split(",");

			
				for (int i = 0; i < result.length; i++) {
					list.add(result[i]);
				}
			}

			return list;
		}
//4  根据表ID获取列错误信息----------------------------------------------------------
		public static List getColErrorsByTableID(String unitID,String tableID){
			List list =new ArrayList();
			String[]  values = new String[]{unitID,tableID};
			Collection coll =  getDataBase().output( select_single_table_colerrors, values);
			if(coll.size()==0){
				
				return list;
			}
			
			Iterator it = coll.iterator();
			while (it.hasNext()) {
				DBRow row = (DBRow) it.next();
				String tableId =  (String) row.getField("tableID").getValue();
				String bytelist     = (String) row.getField("collist").getValue();
				bytelist =bytelist.substring(1,bytelist.length()-1);
				if (bytelist.length() == 0) continue;
				
				String[] result = bytelist.split(",");

			
				for (int i = 0; i < result.length; i++) {
					list.add(result[i]);
				}
			}

			return list;
		}		
//5  根据表ID获取多表错误信息
		
		public static List getTablesErrorsByTableID(String unitID,String tableID){
			List list =new ArrayList();
			String[]  values = new String[]{unitID,tableID};
			Collection coll =  getDataBase().output( select_single_tables_errors, values);
			if(coll.size()==0){
				
				return list;
			}
			
			Iterator it = coll.iterator();
			while (it.hasNext()) {
				DBRow row = (DBRow) it.next();
				String tableId =  (String) row.getField("tableID").getValue();
				String bytelist     = (String) row.getField("tableslist").getValue();;
				bytelist =bytelist.substring(1,bytelist.length()-1);
				if (bytelist.length() == 0) continue;
				
				String[] result = bytelist.split(",");

			
				for (int i = 0; i < result.length; i++) {
					list.add(result[i]);
				}
			}

			return list;
		}
		
		private static String getNewStr(String str){
			char c = str.charAt(0);
			return null;
		}
	
		/**
		 * Calls getRowErrorsOption with fixed arguments and discards the result.
		 */
		public static void main(String[] args) {
			ProoeadFindErrorsOption.getRowErrorsOption("01001","j3301","0");
			
		}
		
}
