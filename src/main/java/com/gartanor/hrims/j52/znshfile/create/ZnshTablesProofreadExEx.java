/*
 * A checked exception declared by the cross-table check methods; its constructors pass the message
 * and cause straight to Exception.
 */
package com.gartanor.hrims.j52.znshfile.create;

public class ZnshTablesProofreadExEx extends Exception {
	private static final long serialVersionUID = 1L;
	public ZnshTablesProofreadExEx(){
		super();
	}
	public ZnshTablesProofreadExEx(String message){
		super(message);
	}
	public ZnshTablesProofreadExEx(Throwable cause){
		super(cause);
	}
	public ZnshTablesProofreadExEx(String message, Throwable cause){
		super(message, cause);
	}

}
