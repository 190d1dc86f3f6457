/*
 * Static helpers for servlet and Struts code: reading request parameters and session attributes,
 * building site URLs and disk paths, and naming report files after a date. Most date-based names
 * pass the input through formatDate with "yyyyMM". The disk-path helpers also create the directory
 * when it is missing. saveErrors and saveMessages store or remove messages under the request
 * attribute keys that Struts uses.
 */
package com.gartanor.hrims.j51.web.util;

import com.altedor.software.waf.account.Account;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessages;

public class WebParamUtil {

  /**
   * These public static String fields are session or request attribute keys and page paths used
   * across the web layer.
   */
  public static String TREE_UNIT_NODE_SRC = "tree.unit.src";

  public static String TREE_NODE_TARGET = "tree.node.target";

  public static String TREE_PERSON_NODE_SRC =
      "tree.person.node.src";

  public static String USER_SIGNED = "SYSTEM.SECURITY.USER.SIGNED";

  public static String USER_ACCOUNT =
      "SYSTEM.SECURITY.USER.ACCOUNT";

  public static String REPORT_DESCRIPTION_FILE = "j51.say";

  public static String LOGIN_PAGE = "/login.jsp";

  public static String LOGIN_HINT_PAGE =
      "/loginHint.jsp";

  public static Account getAccount(HttpServletRequest request) {
    // getSession(false) returns null when no session exists, so this call then throws instead of
    // creating a session.
    return (Account) request.getSession(false).getAttribute(USER_ACCOUNT);
  }

  public static String getStringParameter(HttpServletRequest request,
                                          String parameter) {
    // Returns an empty string instead of null when the parameter is absent.
    String rntParameter = "";
    String getStr = request.getParameter(parameter);
    if (getStr != null) {
      rntParameter = getStr;
    }
    return rntParameter;
  }

  public static String getMenuItemLabel(HttpServletRequest request) {
    // Reads the label from the session under this exact key and gives an empty string when it is
    // not set.
    Object obj = request.getSession(false).getAttribute("urrent.moduleitem.label");
    if (obj != null) {
      return (String) obj;
    }
    return "";
  }

  /**
   *  获取页面传过来的参数
   *
   * @param request HttpServletRequest
   * @param parameter String
   * @return String
   */
  public static String getChParameter(HttpServletRequest request,
                                      String parameter) {
    return request.getParameter(parameter);
  }

  /**
   * 原样返回传入的值
   *
   * @param value String
   * @return String
   */
  public static String toChinese(String value) {
    return value;
  }

  /**
   * 将请求参数转换为Map返回
   *
   * @param request HttpServletRequest
   * @return Map
   */
  public static Map getParamMap(HttpServletRequest request) {
    Map map = new HashMap();
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      // getParameter yields only the first value, so parameters sent several times keep just one
      // entry.
      String value = getChParameter(request, key);
      map.put(key, value);
    }
    return map;
  }

  /**
   * 获得请求路径页面去掉文件名和后面的参数
   *
   * @param request HttpServletRequest
   * @return String
   */
  public static String getRequestPath(HttpServletRequest request) {
    String requestURL = request.getRequestURI();
    // getRequestURI excludes the query string; "/hr/dir/page.jsp" becomes "/hr/dir/", keeping the
    // trailing slash.
    requestURL = requestURL.substring(0, requestURL.lastIndexOf("/") + 1);
    return requestURL;
  }

  public static String getWebRootPath(HttpServletRequest request) {
    StringBuffer sb = new StringBuffer("http://");
    sb.append(request.getServerName()).append(":");
    sb.append(request.getServerPort());
    sb.append(request.getContextPath()).append("/");
    return sb.toString();
  }
  public static String formatCurrentDate(String formatStr) {
    SimpleDateFormat format = new SimpleDateFormat(formatStr);
    return format.format(new Date());
  }

  public static String formatDate(String date, String formatStr) {
    SimpleDateFormat format = new SimpleDateFormat(formatStr);
    // Dashes become slashes for the Date(String) parser, so "2007-03-15" with "yyyyMM" yields
    // "200703".
    date = date.replaceAll("-", "/");
    return format.format(new Date(date));
  }

  public static String getUpWebReportPath(HttpServletRequest request, String date) {
    String path = getWebRootPath(request);
    path += "upReaport/";
    path += WebParamUtil.formatDate(date, "yyyyMM") + "/";
    return path;
  }

  public static String getUpReportPath(HttpServletRequest request, String date) {
    String path = request.getRealPath("/upReaport");
    if (!path.endsWith(File.separator)) {
      path += File.separator;
    }
    // A backslash is appended after the month folder whatever the platform separator is. The
    // folder is created if absent.
    path += WebParamUtil.formatDate(date, "yyyyMM") + "\\";
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
    return path;
  }

  public static String getIncreaseAndReduceStateFileName(String date) {
    String fileName = "";
    // For "2007-03-15" the name is "200703.xml"; the sibling methods below change only the suffix.
    fileName += WebParamUtil.formatDate(date, "yyyyMM") + ".xml";
    return fileName;
  }

  public static String getAdjunctFileName(String date) {
    String fileName = "";
    fileName += WebParamUtil.formatDate(date, "yyyyMM") + "." + "doc";
    return fileName;
  }

  public static String getReportDataFileName(String date) {
    String fileName = "";
    fileName += WebParamUtil.formatDate(date, "yyyyMM") + "." + "data.j51";
    return fileName;
  }

  public static String getReportFileName(String date) {
    String fileName = "";
    fileName += WebParamUtil.formatDate(date, "yyyyMM") + ".zip";
    return fileName;
  }

  public static String getReportDBFileName(String date) {
    String fileName = "";
    fileName += WebParamUtil.formatDate(date, "yyyyMM") + ".";
    fileName += "";
    return fileName;
  }

  public static void saveErrors(HttpServletRequest request, ActionErrors errors) {
    // Remove any error messages attribute if none are required
    if ( (errors == null) || errors.isEmpty()) {
      request.removeAttribute("org.apache.struts.action.ERROR");
      return;
    }
    // Save the error messages we need
    request.setAttribute("org.apache.struts.action.ERROR", errors);
  }

  public static void saveMessages(HttpServletRequest request,
                                  ActionMessages messages) {
    // Remove any messages attribute if none are required
    if ( (messages == null) || messages.isEmpty()) {
      request.removeAttribute("org.apache.struts.action.ACTION_MESSAGE");
      return;
    }
    // Save the messages we need
    request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);
  }

  public static String getReportFileTmpPath(HttpServletRequest request) {
    String path = request.getRealPath("");
    if (!path.endsWith(File.separator)) {
      path += File.separator;
    }
    // The temporary folder sits under the upReaport folder in the web application's real path and
    // is created on demand.
    path += "upReaport\\tmp";
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
    return path;
  }

}
