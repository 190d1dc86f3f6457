/*
 * Static helpers for the import/export pages. They re-decode request parameters, build the site
 * root URL, and return paths under the web application's export_data directory. The
 * filesystem-path methods create missing directories before returning, so callers can write files
 * straight away. getExportDescName also depends on the session attribute exp_rptId.
 */
package com.gartanor.hrims.j52.web.util;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 *  系统管理中导出和导表工具类  
 */
public class ExportAndImportUtils {
	
	/**
	 * 1024*1024*2 = 2,097,152 bytes, i.e. 2 MiB.
	 */
	public static final int MAX_IMPORT_FILE_SIZE = 1024*1024*2;//最大上载大小
	public static final String DATAIMPORT_INSTANCE = "data.import.class.instance";//导入时的实例名
	
	/**
	 * 转换中文
	 * @param request
	 * @param paramName
	 * @return
	 */
	public static String getChParameter(HttpServletRequest request,String paramName){
		
		String tmpValue = request.getParameter(paramName);
		// When the parameter is absent, getParameter gives null and toChinese passes it through,
		// so the result is null.
		return toChinese(tmpValue);
	}
	
	/**
	 * 获取网站根目录 
	 * @param request
	 * @return
	 */
	public static String getWebRootPath(HttpServletRequest request){
		
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(request.getServerName()).append(":");
		sb.append(request.getServerPort());
		sb.append(request.getContextPath()).append("/");
		
		return sb.toString();
	}
	
	/**
	 * 将按iso-8859-1读入的字符串按平台默认编码重新转换成中文
	 * @param str
	 * @return
	 */
	public static String toChinese(String str){
		
		// Null, empty and whitespace-only strings come back unchanged without re-decoding.
		if(str==null || str.trim().length()==0) return str;
		
		try {
			// ISO-8859-1 maps each char 0-255 to one byte, so this recovers the raw bytes and
			// decodes them again with the platform default charset; every JVM supports ISO-8859-1,
			// so the catch is not reached in practice.
			str = new String(str.getBytes("iso-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 取得 export_data 的web路径
	 * @param request
	 * @return
	 */
	public static String getExportWebPath(HttpServletRequest request){
		
		// Context path "/app" gives "/app/export_data/"; this is a URL path, not a filesystem
		// path.
		return request.getContextPath() + "/export_data/";
	}
	/**
	 * 取得 export_desc.xml 的保存路径
	 * @param request
	 * @return
	 */
	public static String getExportDescName(HttpServletRequest request){
		
		String path = request.getRealPath("/export_data");
		HttpSession session = request.getSession();
		// The report ID from the session names the subdirectory under export_data that holds
		// export_desc.xml.
		String rptID = (String)session.getAttribute("exp_rptId");
		path = path + File.separator + rptID;
		// The trailing separator is needed so the file name appended below lands inside the
		// directory.
		if(!path.endsWith(File.separator))
			path = path + File.separator;
		
		File file = new File(path);
		// mkdirs also creates any missing parent directories.
		if(!file.exists())
			file.mkdirs();
		
		
		path = path + "export_desc.xml";
		
		return path;
	}
	
	/**
	 * 取得 export_data 真实绝对路径
	 * @param request
	 * @return
	 */
	public static String getExportPath(HttpServletRequest request){
		String path = request.getRealPath("/export_data");
		
		// The trailing separator lets callers append file names directly.
		if(!path.endsWith(File.separator))
			path = path + File.separator;
		
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();
	
	
		return path;
	}
	
}
