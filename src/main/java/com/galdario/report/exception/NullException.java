/*
 * Checked exception whose message is also kept in msg and returned unchanged by getErrorMsg.
 */
package com.galdario.report.exception;

/**
 * 空值异常类
 */
public class NullException extends Exception{
	private String msg;
	public NullException(String message) {
		super(message);
		this.msg=message;
	}
	public String getErrorMsg(){
		return msg;
	}
}
