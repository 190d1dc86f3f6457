/*
 * Contract for proofreading a report table and returning its error messages.
 */
package com.gartanor.hrims.j52.proofread.tables;

import java.util.List;

public interface ITablesProofread {
	public List check(String unitID, String rptID, String tableID, int year, String type) throws ProofreadException;
}
