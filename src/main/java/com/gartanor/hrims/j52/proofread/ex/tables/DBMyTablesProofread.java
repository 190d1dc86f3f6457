/*
 * Decorator over another TablesProofreadExSupport: cell reads and checks go to the wrapped
 * instance. After each check the result is stored through ProofreadDB as the table's proofread
 * state, for the first entry of rptTables only.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.gartanor.hrims.j52.proofread.ProofreadDB;

import java.io.PrintWriter;
import java.util.List;

public class DBMyTablesProofread extends TablesProofreadExSupport {

	private TablesProofreadExSupport tpf = null;

	public DBMyTablesProofread(TablesProofreadExSupport tpf) {
		this.tpf = tpf;
	}

	public String getCellValue(String unitID, String rptID, String tableID,
			String rowID, String colID, int year) {
		return tpf.getCellValue(unitID, rptID, tableID, rowID, colID, year);
	}

	public List check(String unitID, String rptID, String[] rptTables, int year
			,String showRows, String unitFlag2)
			throws TablesProofreadExEx {
		try {
			List list = tpf.check(unitID, rptID, rptTables, year,showRows,unitFlag2);
			ProofreadDB proofreadDB = new ProofreadDB();

			// "1" is stored when the check returned any entries and "-1" when the list is empty;
			// for example, three errors give "1".
			proofreadDB.setTablesProofreadState(unitID, rptID, rptTables[0],
					year, list.size() != 0 ? "1" : "-1");

			return list;
		} catch (Exception ex) {
			throw new TablesProofreadExEx(ex);
		}
	}

	/**
	 * Same as the other check, with the PrintWriter passed through to the wrapped checker.
	 */
	public List check(String unitID, String rptID, String[] rptTables, int year
			,String showRows,String unitFlag2, PrintWriter out)
			throws TablesProofreadExEx {
		try {
			List list = tpf.check(unitID, rptID, rptTables, year, showRows,unitFlag2,out);
			ProofreadDB proofreadDB = new ProofreadDB();

			proofreadDB.setTablesProofreadState(unitID, rptID, rptTables[0],
					year, list.size() != 0 ? "1" : "-1");

			return list;
		} catch (Exception ex) {
			throw new TablesProofreadExEx(ex);
		}
	}
}
