/*
 * Checked exception for a failing report cell. getErrorMsg returns the reason after a Chinese
 * prefix naming the stored row and column, while getMessage returns the bare reason.
 */
package com.galdario.report.exception;

public class SumSqlException extends Exception {
	private int row;
	private int col;
	private String msg;
	public SumSqlException(int row,int col,String reason){
		super(reason);
		this.row=row;
		this.col=col;
		this.msg=reason;
	}
	public String getErrorMsg() {
		StringBuilder sb=new StringBuilder();
		sb.append("报表数据格第"+row+"行，第"+col+"列出错：").append(msg);
		return sb.toString();
	}
}
