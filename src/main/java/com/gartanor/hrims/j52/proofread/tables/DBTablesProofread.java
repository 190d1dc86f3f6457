/*
 * Wraps another proofreader and passes cell reads and checks through to it. After each check it
 * stores the table's proofread state: "0" when any error message came back, "1" when none did.
 */
package com.gartanor.hrims.j52.proofread.tables;

import com.gartanor.hrims.j52.proofread.ProofreadDB;

import java.util.List;

public class DBTablesProofread extends AbstractTablesProofread {
	private AbstractTablesProofread tablesProofread = null;

	public DBTablesProofread(AbstractTablesProofread tablesProofread) {
		this.tablesProofread = tablesProofread;
	}

		public String getCellValue(String unitID, String rptID, String tableID,
				String rowID, String colID, int year) {
			return this.tablesProofread.getCellValue(unitID, rptID, tableID, rowID, colID, year);
		}


		public List check(String unitID, String rptID, String tableID, int year, String type) throws ProofreadException {
			try {
				List list = this.tablesProofread.check(unitID, rptID, tableID, year, type);
				ProofreadDB proofreadDB = new ProofreadDB();
				proofreadDB.setTablesProofreadState(unitID, rptID, tableID, year, (list.size() != 0) ? "0" : "1");
				return list;
			} catch (ProofreadException ex) {
				// A failure from the wrapped check is wrapped once more, so the first failure is
				// the cause of the cause.
				throw new ProofreadException(ex);
			}
		}


		public static void main(String[] args) {
		}

}
