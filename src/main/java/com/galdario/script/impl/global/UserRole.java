/*
 * Reads the role stored under the session attribute "UserRole" for the current HTTP request,
 * returning null when that attribute is absent.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 获取当前系统用户
 */
public class UserRole extends Formula {
    public static final String NAME = "获取当前系统用户";
    public static final String NOTE = "@UserRole(request)";
    HttpServletRequest request;

    public UserRole(HttpServletRequest request){
        this.request=request;
    }

    public Object execute() {
        // getSession() creates a new session when the request has none, so a fresh session yields
        // null here.
        HttpSession session=request.getSession();
        // The cast throws ClassCastException if the attribute holds anything other than a String.
        return (String)session.getAttribute("UserRole");
    }
}
