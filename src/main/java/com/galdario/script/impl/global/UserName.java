/*
 * Returns the "UserName" attribute of the current servlet session, or null when that attribute is
 * not set.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * 显示当前系统用户，公式函数：@UserName(request)
 * 
 */
public class UserName extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "获取当前系统用户";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@UserName(request)";

	/**
	 * 环境变量
	 */
	HttpServletRequest request;

	public UserName(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {
		// getSession() with no argument creates a session when the request has none.
		HttpSession session = request.getSession();
		// The cast throws ClassCastException if the attribute holds anything other than a String.
		return (String) session.getAttribute("UserName");
	}
}
