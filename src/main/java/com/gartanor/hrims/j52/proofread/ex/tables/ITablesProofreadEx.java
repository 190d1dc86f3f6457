/*
 * Contract for checking a unit's report tables for a year, returning a list or throwing
 * TablesProofreadExEx.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import java.util.List;

public interface ITablesProofreadEx {
	public List check(String unitID, String rptID, String[] rptTables, int year,
			String showRows, String unitFlag2) throws TablesProofreadExEx;
}
