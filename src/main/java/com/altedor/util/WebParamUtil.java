/*
 * Servlet helpers: parameter values are URL-decoded once more as UTF-8, getParamMap gathers them
 * into a map through getChParameter, and request paths and dates are turned into strings.
 */
package com.altedor.util;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebParamUtil {

	/**
	 * 从request的Parameter中获取中文参数值
	 * @param request
	 * @param parameter
	 * @return
	 */
	public static String getChParameter(HttpServletRequest request,
			String parameter) {
		String tmpValue = null;
		if(request.getParameter(parameter) == null){
			return null;
		}
		try {
			String v = request.getParameter(parameter);
			// Pluses become %2B first so the decoder keeps them as a literal '+' instead of
			// spaces; for example a+b stays a+b.
			v = v.replaceAll("\\+", "%2B");
			tmpValue = URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			// If decoding fails, as on a malformed % escape, the raw value is returned.
			tmpValue = request.getParameter(parameter);
			e.printStackTrace();
		}
		return tmpValue;
	}

	public static String toChinese(String value) {
		// Returns the input unchanged.
		return value;
	}
	/**
	 * HttpServletRequest中所有的参数放到map中.
	 * @param request
	 * @return
	 */
	public static Map getParamMap(HttpServletRequest request){
		Map map = new HashMap();
		Enumeration e = request.getParameterNames();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String value = getChParameter(request,key);
			map.put(key,value);
		}		

		return map;

	}
	 
	/**
	 * 获取访问的页面所在文件夹的路径如: /webpath/acoount/
	 */
	public static String getRequestPath(HttpServletRequest request) {
		String requestURL = request.getRequestURI();
		// Keeps everything up to the last slash: /app/acct/list.jsp gives /app/acct/.
		requestURL = requestURL.substring(0, requestURL.lastIndexOf("/") + 1);
		return requestURL;
	}
	
	
	 	
	/**
	 * 获取Web应用根路径.
	 * 如 http://127.0.0.1:8080/contextpath/
	 * @param request
	 * @return
	 */
	public static String getWebRootPath(
			HttpServletRequest request){
		
		// The scheme is always http, and the port is always written, even 80.
		StringBuffer sb = new StringBuffer("http://");
		sb.append(request.getServerName()).append(":");
		sb.append(request.getServerPort());
		sb.append(request.getContextPath()).append("/");
		return sb.toString();
	}
	
	/**
	 * 获得当前时间.
	 * @param format
	 * @return
	 */
	public static String formatCurrentDate(String format){		
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
	
	/**
	 * 将日期转换成指定格式的字串.
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(String date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Dashes become slashes so the deprecated Date(String) constructor can parse values like
		// 2008-1-1 as 2008/1/1.
		date = date.replaceAll("-", "/");
		return sdf.format(new Date(date));
	}
}
