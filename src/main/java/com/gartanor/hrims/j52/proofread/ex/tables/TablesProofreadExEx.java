/*
 * Checked exception for cross-table check failures, with the usual message and cause constructors;
 * DBMyTablesProofread wraps errors with the cause form.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

public class TablesProofreadExEx extends Exception{

    
	public TablesProofreadExEx() {
	}

	public TablesProofreadExEx(String message) {
		super(message);
	}

	public TablesProofreadExEx(Throwable cause) {
		super(cause);
	}

	public TablesProofreadExEx(String message, Throwable cause) {
		super(message, cause);
	}

}
