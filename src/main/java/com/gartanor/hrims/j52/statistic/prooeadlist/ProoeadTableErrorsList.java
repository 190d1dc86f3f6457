/*
 * Stores the text form of a list in the rowlist or collist column of the tableProofread row keyed
 * by unit, report and table ID, and writes "[]" when the list is empty. Each update call gets a
 * database factory under an admin authorization and runs one parameterized update. Any failure is
 * printed and reported as false.
 */
package com.gartanor.hrims.j52.statistic.prooeadlist;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.query.Query;

import java.util.List;

/**
 * 用于校核时把tableProofread表中的RowList字段和ColList字段为空的时候默认为"[]"
 */
public class ProoeadTableErrorsList {

	/**
	 * Placeholders bind in this order: the list text, then unitID, rptID and tableID, which
	 * matches the values arrays built below.
	 */
	private static String update_table_rowlist = "update tableProofread set rowlist=? where unitID=? and rptID=? and tableID=?";
	private static String update_table_collist = "update tableProofread set collist=? where unitID=? and rptID=? and tableID=?";

	public ProoeadTableErrorsList() {

	}

	/**
	 * Builds a new admin authorization on every call and returns null when it is refused. The
	 * caller's executeQuery then throws a NullPointerException, which its catch turns into false.
	 */
	public static DataBaseFactory getDataBase() {
		try {
			return DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;

		}
	}

	public static boolean UpdateTableErrorsRowList(List list, String unitID,
			String rptID, String tableID, int year, String showRows,
			String unitFlag2) {

		try {
			String values[] = null;
			values = new String[] {

			list.toString(), unitID, rptID, tableID };
			// An empty list is written as the literal "[]", whatever the list's own toString
			// gives.
			if (list.size() == 0) {
				values = new String[] { "[]", unitID, rptID, tableID };
			}
			getDataBase().executeQuery(new Query(update_table_rowlist, values));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static boolean UpdateTableErrorsColList(List list, String unitID,
			String rptID, String tableID, int year, String showRows,
			String unitFlag2) {

		try {
			String values[] = null;
			values = new String[] {

			list.toString(), unitID, rptID, tableID };
			if (list.size() == 0) {
				values = new String[] { "[]", unitID, rptID, tableID };
			}
			getDataBase().executeQuery(new Query(update_table_collist, values));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private static boolean getEmptyOrList(List list) {

		return (list.size() == 0) ? false : true;
	}

	public static void main(String[] args) {

	}

}
