/*
 * Writes report table descriptions to an XML file. The file holds one rpt element for the report
 * and its overall description, one unit element, and one table element per map entry. Each table
 * element's explain attribute carries the description, compressed and base64-encoded when it is
 * not empty. getCreateSaveDescXml writes to the path that ExportAndImportUtils derives from the
 * request set through setRequest. getCreatePath builds a separate path under the web application's
 * export_data folder.
 */
package com.gartanor.hrims.j52.report.report_desc;

import com.gartanor.hrims.j52.export.zip_string.create.Zip_Str_fileCreate;
import com.gartanor.hrims.j52.web.util.ExportAndImportUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import java.util.Base64;

public class CreateSaveDescContentXml {
	private HttpServletRequest request = null;
	
	public CreateSaveDescContentXml(){
		
	}
	
	/**
	 * Returns true once the file is written and false when writing fails with an IOException.
	 */
	public boolean getCreateSaveDescXml(String rptID,String unitID,String allDesc,Map contentMap){
		StringBuffer sb=new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n");
		sb.append("<rpts>\r\n");
		sb.append("  <rpt rptId=\"").append(rptID).append("\"").append(" rptDesc=\"").append(allDesc).append("\">\r\n");
		sb.append("     <unit unitId=\"").append(unitID).append("\">\r\n");
		for (Iterator it=contentMap.keySet().iterator(); it.hasNext();) {
			String key=(String)it.next();
			String content=(String)contentMap.get(key);
			// Empty descriptions are written as an empty attribute and are not encoded.
			if(!content.equals("")){
				//对content内容压缩后进行base64编码
				Base64.Encoder encode = Base64.getMimeEncoder();
				content = encode.encodeToString(Zip_Str_fileCreate.compress(content));
				// Only spaces are removed here, so the line breaks added by the MIME encoder stay in
				// the attribute text.
				content = content.replaceAll(" ","");
			}
			sb.append("        <table tableId=\"").append(key).append("\" explain=\"").append(content).append("\"/>\r\n");
		}
		sb.append("     </unit>\r\n");
		sb.append("  </rpt>\r\n");
		sb.append("</rpts>\r\n");
		try {
			// Uses the request set through setRequest; the file is written in GB2312 to match
			// the declaration.
			Writer writer = new OutputStreamWriter(new FileOutputStream(ExportAndImportUtils.getExportDescName(request)), "GB2312");
			writer.write(sb.toString(),0, sb.length());
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String getCreatePath(String rptId){
		String path=this.getClass().getResource("/").getFile();
		StringBuffer sb =new StringBuffer(path);
		sb.deleteCharAt(0);
		// Keeps the path up to one character past "ROOT". For example,
		// "/C:/srv/ROOT/WEB-INF/classes/" loses its first character and is cut to "C:/srv/ROOT/",
		// which then gives "C:/srv/ROOT/export_data/j5201/export_desc.xml".
		sb.delete(sb.indexOf("ROOT")+"ROOT".length()+1,sb.length());
		sb.append("export_data/"+rptId);
		String filePath = sb.toString();
		File file=new File(filePath);
		// Missing folders for the report are created before the file name is returned.
		if(!file.exists()){
			file.mkdirs();
		}
		StringBuffer pathBuffer=new StringBuffer(filePath);
		pathBuffer.append("/export_desc.xml");
		String fileName = pathBuffer.toString();
		System.out.println(fileName);
		return fileName;
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
}
