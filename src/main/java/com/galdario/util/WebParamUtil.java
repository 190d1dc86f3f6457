/*
 * Static helpers for servlet and Struts code that read request parameters, build URLs and disk
 * paths, and save Struts messages. Report paths and file names are keyed by a year-month stamp,
 * which formatDate derives from a dashed or slashed date string. The upload and temp directory
 * getters also create their folders on disk when they are missing.
 */
package com.galdario.util;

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
     * Returns an empty string instead of null when the parameter is absent.
     */
    public static String getStringParameter(HttpServletRequest request, String parameter) {
        String rntParameter = "";
        String getStr = request.getParameter(parameter);
        if (getStr != null) {
            rntParameter = getStr;
        }
        return rntParameter;
    }

    public static String getMenuItemLabel(HttpServletRequest request) {
        // Requires an existing session, because getSession(false) returns null when there is none
        // and the getAttribute call would then throw.
        Object obj = request.getSession(false).getAttribute("urrent.moduleitem.label");
        if (obj != null)
            return (String) obj;
        else
            return "";
    }

    public static String getChParameter(HttpServletRequest request, String parameter) {
        return request.getParameter(parameter);
    }

    public static String toChinese(String value) {
        return value;
    }

    /**
     * Each parameter name maps to its first value only, since getChParameter delegates to
     * getParameter.
     */
    public static Map getParamMap(HttpServletRequest request) {
        Map map = new HashMap();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = getChParameter(request, key);
            map.put(key, value);
        }
        return map;
    }

    public static String getRequestPath(HttpServletRequest request) {
        String requestURL = request.getRequestURI();
        // Keeps everything up to and including the last slash, so "/app/report/list.do" gives
        // "/app/report/". A URI without a slash gives "".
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
        // A new SimpleDateFormat is built on each call because instances of that class are not
        // thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date());
    }

    public static String formatDate(String date, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        // Dashes become slashes so the legacy Date(String) parser accepts year-month-day input.
        // The yyyyMM pattern used by the callers then yields a six-digit year and month.
        date = date.replaceAll("-", "/");
        return format.format(new Date(date));
    }

    public static String getUpWebReportPath(HttpServletRequest request, String date) {
        String rootPath = getWebRootPath(request);
        String path = rootPath;
        // Web URL form of the month folder that getUpReportPath creates on disk.
        path += "upReaport/";
        path += formatDate(date, "yyyyMM") + "/";
        return path;
    }

    public static String getUpReportPath(HttpServletRequest request, String date) {

        // Resolves /upReaport inside the deployed application and ensures a trailing separator
        // before the month folder is appended.
        String path = request.getRealPath("/upReaport");
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        // The platform separator is appended after the month folder.
        path += formatDate(date, "yyyyMM") + File.separator;

        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();

        }
        return path;
    }

    /**
     * This and the next four name builders all embed the same yyyyMM stamp from formatDate, so
     * files for one month share a common key.
     */
    public static String getIncreaseAndReduceStateFileName(String date) {
        return "J51IRS" + formatDate(date, "yyyyMM") + ".xml";
    }

    public static String getAdjunctFileName(String date) {
        return "J51adjunct" + formatDate(date, "yyyyMM") + "." +
                          "doc";
    }

    public static String getReportDataFileName(String date) {
        return formatDate(date, "yyyyMM") + "." + "data.j51";
    }

    public static String getReportFileName(String date) {
        return formatDate(date, "yyyyMM") + ".zip";
    }

    public static String getReportDBFileName(String date) {
        return formatDate(date, "yyyyMM") + "." + "db.j51";
    }

    public static void saveErrors(HttpServletRequest request, ActionErrors errors) {

        // Remove any error messages attribute if none are required
        if ((errors == null) || errors.isEmpty()) {
            // This key is the one Struts uses for ActionErrors, so error tags in the view read
            // this attribute.
            request.removeAttribute("org.apache.struts.action.ERROR");

            return;
        }

        // Save the error messages we need
        request.setAttribute("org.apache.struts.action.ERROR", errors);

    }

    public static void saveMessages(HttpServletRequest request, ActionMessages messages) {

        // Remove any messages attribute if none are required
        if ((messages == null) || messages.isEmpty()) {
            // Struts' standard key for ActionMessages, read by its message tags.
            request.removeAttribute("org.apache.struts.action.ACTION_MESSAGE");

            return;
        }

        // Save the messages we need
        request.setAttribute("org.apache.struts.action.ACTION_MESSAGE", messages);

    }

    public static String getReportFileTmpPath(HttpServletRequest request) {
        String path = request.getRealPath("/WEB-INF");
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        // The tmp folder is joined with a literal backslash. Unlike getUpReportPath, the returned
        // path has no trailing separator.
        path += "upReaport\\tmp";
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;
    }

}
