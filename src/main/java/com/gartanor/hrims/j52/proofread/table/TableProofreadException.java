/*
 * Checked exception for failed table checks; the four constructors pass message and cause straight
 * to Exception, and the checks use the cause form.
 */
package com.gartanor.hrims.j52.proofread.table;

public class TableProofreadException extends Exception{
	public TableProofreadException(){
		super();
	}
	/**
	 * @param message
	 */
	public TableProofreadException(String message){
		super(message);
	}
	/**
	 * @param cause
	 */
	public TableProofreadException(Throwable cause){
		super(cause);
	};
	/**
	 * @param message
	 * @param cause
	 */
	public TableProofreadException(String message,Throwable cause){
		super(message,cause);
	};
}
