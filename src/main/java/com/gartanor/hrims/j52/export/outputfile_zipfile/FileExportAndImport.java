/*
 * Static helpers for servlet code. They re-decode request parameters, build the application's root
 * URL, and name or create the export template directory. The class holds only constants.
 */
package com.gartanor.hrims.j52.export.outputfile_zipfile;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: IRIS360</p>
 *
 */
public class FileExportAndImport {


    public static final String DATAIMPORT_INSTANCE = "data.import.class.instance";

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    public static final int MAX_IMPORT_FILE_SIZE = 2*1024*1024;


    /**
     * 获取请求参数并转换为中文
     *
     * @param request HttpServletRequest
     * @param parameter String
     * @return String
     */
    public static String getChParameter(HttpServletRequest request, String parameter)
    {
      String tmpValue = request.getParameter(parameter);
      return toChinese(tmpValue);
    }

    /**
     * 返回应用的根URL
     * @param request HttpServletRequest
     * @return String
     */
    public static String getWebRootPath(HttpServletRequest request)
    {
      StringBuffer sb = new StringBuffer("http://");
      sb.append(request.getServerName()).append(":");
      sb.append(request.getServerPort());
      sb.append(request.getContextPath()).append("/");
      return sb.toString();
    }

    /**
     * 将按ISO-8859-1读取的字符串用平台默认编码重新解码
     * @param value String
     * @return String
     */
    public static String toChinese(String value)
    {
      // Null, empty and all-blank values are returned unchanged, without re-decoding.
      if (value == null || value.trim().length() == 0) {
        return value;
      }
      try
      {
        // Turns the string back into its ISO-8859-1 bytes and decodes them with the platform
        // default charset. For example, a two-byte UTF-8 character first read as two Latin-1
        // characters becomes one character again when the default is UTF-8.
        value = new String(value.getBytes("iso-8859-1"));
      }
      catch(UnsupportedEncodingException ex)
      {
        ex.printStackTrace();
      }
      return value;
    }

    /**
     * @param request HttpServletRequest
     * @return String
     */
    public static String getExportWebPathRptId(HttpServletRequest request)
    {
      // The request is not used; the result is always /export_template_rptId/.
      return "/" + "export_template_rptId" + "/";
    }
    
    /**
     * @param request HttpServletRequest
     * @return String
     */
    public static String getExportWebPathTalbeId(HttpServletRequest request)
    {
      return "/" + "export_template_tableId" + "/";
    }

    /**
     * 返回导出目录的本地路径，目录不存在时创建
     * @param request HttpServletRequest
     * @return String
     */
    public static String getExportPath(HttpServletRequest request)
    {
      // Maps the tableId template folder to a local path, ends it with the file separator and
      // creates the directory if it is missing, so callers can append a file name directly.
      String path = request.getRealPath("/export_template_tableId");
      if(!path.endsWith(File.separator))
        path += File.separator;
      File file = new File(path);
      if (!file.exists()) {
        file.mkdirs();
      }
      return path;
    }
}
