/*
 * Writes an HTML progress page to a servlet response in three stages. initOutPut sets the UTF-8
 * HTML content type and writes the head and the opening body tag. outPrintln, outPrint and
 * outPrintlnErr append messages and flush, so the browser shows each one as it arrives. An end
 * method calls a function on the parent frame and closes body and html. Every method does nothing
 * when out is null, and initOutPut returns null for a null response.
 */
package com.lantaria.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class WebPrintWriter {
	/**
	 * 输出一条信息,通知后台程序正在运行或结束
	 * @param out 输出流
	 * **/
	public static void outPrintln(PrintWriter out,String message){
		if(out != null){
		    out.println(message+"<br/>");
		    // After each message the script scrolls far down, so the newest line stays in view.
		    out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");
		    out.flush();
		}
	}
	/**
	 * 输出异常信息,通知后台程序出现错误
	 * @param out 输出流
	 * **/
	public static void outPrintlnErr(PrintWriter out,String message){
		if(out != null){
			out.println("<p class=\"red\">"+message+"</p>");
			out.flush();
		}
	}
	/**
	 * 初始化输出流,生成网页
	 * @param response 响应
	 * **/
	public static PrintWriter initOutPut(HttpServletResponse response)
	throws IOException{
		PrintWriter out = null;
		if(response != null){
			//设置响应头  
			response.setHeader("Content-Type", "text/html; charset=utf-8"); 
			//获取打印流
			out = response.getWriter();
			//网页显示的样式
			out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>dfdsaf</title><style type=\"text/css\">"
					+"\t.{"
					+"\t\tfont-size: 12px;"
					+"\t}"
					+"\t.red{"
					+"\t\tcolor: red;"
					+"\t}"
					+"</style></head><body>");
		}
		return out;
	}
	/**
	 * 结束输出流
	 * @param out 输出流
	 * **/
	public static void endOutPut(PrintWriter out)
	throws IOException{
		if(out != null){
			out.println("<script type=\"text/javascript\">parent.stopProssor();</script></body></html>");
		}
	}
	/**
	 * 结束输出流,回调stopSaveProssor
	 * @param out 输出流
	 * **/
	public static void endOutPutSaveBack(PrintWriter out,String str)
	throws IOException{
		if(out != null){
			// str here, and json in the next two methods, is placed raw inside the script call, so
			// it must already be a valid JavaScript expression, such as a quoted string or a JSON
			// literal.
			out.println("<script type=\"text/javascript\">parent.stopSaveProssor("+str+");</script></body></html>");
		}
	}
	/**
	 * 结束输出流，返回数据
	 * @param out 输出流
	 * **/
	public static void endOutPutReadBackJSON(PrintWriter out,String json)
	throws IOException{
		if(out != null){
			out.println("<script type=\"text/javascript\">parent.stopReadProssor("+json+");</script></body></html>");
		}
	}
	/**
	 * 结束输出流，返回数据
	 * @param out 输出流
	 * **/
	public static void endOutPutCheckBackJSON(PrintWriter out,String json)
	throws IOException{
		if(out != null){
			out.println("<script type=\"text/javascript\">parent.stopCheckProssor("+json+");</script></body></html>");
		}
	}
	/**
	 * 输出一条信息
	 * @param out 输出流
	 * **/
	public static void outPrint(PrintWriter out,String message){
		if(out != null){
			out.print(message+"<br/>");
			out.flush();
		}
	}
}
