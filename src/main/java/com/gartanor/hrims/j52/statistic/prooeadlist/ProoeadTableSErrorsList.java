/*
 * Writes the text form of a list into the tableslist column of the tablesProofread row keyed by
 * unit, report and table ID, and stores "[]" for an empty list, through a database factory opened
 * under an admin authorization.
 */
package com.gartanor.hrims.j52.statistic.prooeadlist;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.List;

/**
 * 把tablesProofread表中的tableslist字段为空的时候默认为"[]"
 */
public class ProoeadTableSErrorsList {

	private static String update_tables_tableslist ="update tablesProofread set tableslist=?  where unitID=? and rptID=? and tableID=?";
	public ProoeadTableSErrorsList() {

	}
	/**
	 * Returns null if the admin authorization is refused.
	 */
	public static DataBaseFactory  getDataBase(){
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
			
		}
	}
	public static boolean UpdateTablesErrorsList(List list,
			String unitID, String rptID, String tableID, int year,
			String showRows, String unitFlag2) {
		try {
			String values[]=null;
			values = new String[] {
					
				list.toString(), unitID, rptID, tableID };
			if(list.size()==0)
			{
				values = new String[] {
				
			"[]", unitID, rptID, tableID };
			}
			getDataBase().executeQuery(
					new Query(update_tables_tableslist, values));

			return true;
		} catch (Exception e) {
			return false;
		}

	}

	private static boolean getEmptyOrList(List list) {
		
		return (list.size()==0)? false:true;
	}

	public static void main(String[] args) {

	}

}
