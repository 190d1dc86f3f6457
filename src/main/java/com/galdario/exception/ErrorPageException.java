/*
 * Abstract servlet exception; toTrace renders the concrete subclass name, then each stack frame on
 * its own line, as one string.
 */
package com.galdario.exception;

import javax.servlet.ServletException;

/**
 * 异常基类，常用于模块之下跳转错误页面 。
 * 
 *
 */

public abstract class ErrorPageException extends ServletException {
	
	protected String _errorStr = super.toString();

	/**
	 * 转换为调用链，便于跟错要调用
	 * @return 类名及调用栈
	 */
	public String toTrace() {
		String s = "\n" + this.getClass().toString();
		StackTraceElement ste[] = getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			s += "\n " + ste[i];
		}
		return s;
	}
}
