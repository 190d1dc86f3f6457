/*
 * Struts dispatch actions that take an import package, unpack it and report its contents, then run
 * the import and stream progress to the browser as an HTML page. imp and impWithOutUpload each
 * copy the package into a fresh temp/<impId>/ directory under the web root, decrypt and unzip it
 * into re/, read fileinfo.xml into a FileInfo and print a JSON-like reply that carries impId. The
 * do*Imp methods read fileid from the request, open the page with initOutPut and hand ImpExpBo a
 * printer over the same writer, so the outPrintln family and ImpExpBo share one stream. For the
 * export side, initDirectory, getRootElement and writeFileinfo build a fileinfo.xml outline in a
 * working directory, and outputFile streams a file back as a download.
 */
package com.galdario.impexp.action;

import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.filetrans.util.FileUtil;
import com.galdario.impexp.DateUtils;
import com.galdario.impexp.ZipFileUtils;
import com.galdario.impexp.bo.ImpExpBo;
import com.galdario.impexp.bo.xml.FileInfo;
import com.galdario.impexp.bo.xml.XmlUtil;
import com.galdario.passport.UserSession;
import com.altedor.software.tool.JGlobals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 导入导出基础类
 *
 */
public class BaseImpExpAction extends DispatchAction{
	/**
	 * Used by the do*Imp methods to record the full stack trace when an import fails; the browser
	 * only gets the message text.
	 */
	private static Logger logger =Logger.getLogger(BaseImpExpAction.class);

    /**
     * 文件输出 
     * @param response
     * @param path
     * @param fileName
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
	protected void outputFile(HttpServletResponse response,String path,String fileName) throws FileNotFoundException, IOException,
			UnsupportedEncodingException {
		// path is joined to fileName by plain concatenation, so it must already end with a
		// separator.
		File file= new File(path+fileName);
		long filelength=file.length();	
	    byte[] b= new byte[1024];
        long totalsize=0;
	    DataInputStream dis=null;
	    try{
	      dis= new DataInputStream(new FileInputStream(file));
	      String filesize = Long.toString(filelength);
	      // reset clears any headers and buffered body set earlier, so the length and disposition
	      // headers below are the ones sent.
	      response.reset();
	      response.setHeader("Content-Length",filesize);   
	      String guessCharset = "GBK";
	      // The name is turned into GBK bytes and those bytes are read back as ISO8859-1, so each
	      // byte passes unchanged into the header value; a client that decodes the header as GBK
	      // sees the original characters.
	      String _fileName = new String(fileName.getBytes(guessCharset),
			"ISO8859-1");     
	      response.setHeader("Content-Disposition", "attachment; filename="
			+ _fileName);    
	      ServletOutputStream servletOut= response.getOutputStream();
	    // Reads in 1024-byte steps, counting ahead: for a 2500-byte file the counter goes to 1024
	    // and 2048 (full buffers), then 3072, which passes the length, so the last read takes
	    // 1024-(3072-2500)=452 bytes and 2048+452=2500 bytes are sent in all. A zero-length file
	    // skips the loop.
	    while(totalsize<filelength){	    	
	      totalsize+=1024;
	      if(totalsize>filelength){
	    	  byte[] leftpart= new byte[1024-(int)(totalsize-filelength)];
	    	  dis.readFully(leftpart);
	    	  servletOut.write(leftpart);
	    	  continue;
	      }	     
	      dis.readFully(b);
	      servletOut.write(b);
	    }	   
	    servletOut.close();  
	    }catch(Exception e){  
	    	System.out.println(e.getMessage());
	    }finally{
	    	if(dis!=null){
	    		dis.close();
	    	}
	    }
	}
	
	/**
	 * 输出文件
	 * 将导出数据大纲写入目录下的fileinfo.xml中
	 * @param directoryPath 临时目录
	 * @param rootElt 导出数据大纲
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected void writeFileinfo(String directoryPath, Element rootElt)
			throws IOException, FileNotFoundException {
		Document doc = new Document(rootElt);
		XMLOutputter out = new XMLOutputter(Format
				.getPrettyFormat());
		FileOutputStream fos =null;
		try{
			// directoryPath must end with a separator because fileinfo.xml is appended directly;
			// the outline is written pretty-printed and the stream is closed even if output fails.
			fos=new FileOutputStream(directoryPath + "fileinfo.xml");
			out.output(doc, fos);
		}finally{
			if(fos!=null){
				fos.close();
			}
		}		
	}
	
	/**
	 * 初始化临时目录
	 * @param directoryPath 临时目录
	 * @throws IOException
	 */
	protected void initDirectory(String directoryPath) throws IOException {
		File directory = new File(directoryPath);
		// The whole directory is deleted first, so anything left from a previous run is lost, then
		// created again empty; forceMkdir also creates missing parent directories.
		FileUtils.deleteDirectory(directory);
		FileUtils.forceMkdir(directory);
	}


	/**
	 * 获取导出数据大纲
	 * @param userName 导出人
	 * @param addvcd 导出单位行政区划
	 * @param dateStr 导出日期
	 * @return
	 */
	protected Element getRootElement(String userName, String addvcd,
			String dateStr) {
		 // Builds <fileinfo> with children expuser, exptime and expaddvcd in that order, each
		 // value added as text content.
		 Element rootElt = new Element("fileinfo");
		 Element userElt = new Element("expuser");
		 userElt.addContent(userName);
		 rootElt.addContent(userElt);
		 Element exptimeElt = new Element("exptime");
		 exptimeElt.addContent(dateStr);
		 rootElt.addContent(exptimeElt);
		 Element expaddvcdElt = new Element("expaddvcd");
		 expaddvcdElt.addContent(addvcd);
		 rootElt.addContent(expaddvcdElt);
		return rootElt;
	}

	/**
	 * 导数据
	 * 上传导入包导入,并返回导入包中的数据信息
	 */
	public ActionForward imp(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");	
		PrintWriter out = response.getWriter();
		String fileid = request.getParameter("fileid");
		String impId=getImpId();
		String uploadPath = request.getSession().getServletContext()
		.getRealPath("/")+ "/temp/"+impId + "/";
		String releaseDir = uploadPath + "re/";
		// Each call gets its own directory temp/<impId>/ under the web root, with re/ inside it
		// for the unpacked contents.
		FileUtils.forceMkdir(new File(uploadPath));
		FileUtils.forceMkdir(new File(releaseDir));
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List items = upload.parseRequest(request);
		Iterator iter = items.iterator();
		String fileName="";
		// Only the multipart field named bakefile is saved; File.getName keeps just the last path
		// segment of the browser-supplied name. If several bakefile parts arrive, each is saved
		// and fileName ends up as the last one.
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			if ("bakefile".equals(item.getFieldName())) {
				File fullFile = new File(item.getName());
				fileName = fullFile.getName();
				File savedFile = new File(uploadPath, fullFile.getName());
				item.write(savedFile);
			}			
		}
		// With no bakefile part fileName stays empty and the reply is a failure.
		if(StringUtils.isBlank(fileName)){
			out.print("{success:false,msg:'没有上传文件'}");
			return null;
		}
		try{
			// Any failure from here on, such as unzip, XML parsing or a missing fileinfo.xml,
			// falls to the catch and is reported as a package format error.
			ZipFileUtils.decryptUnzip(uploadPath+fileName, releaseDir);
			FileInfo fi = (FileInfo)XmlUtil.XmlToObject(releaseDir+"/fileinfo.xml");
			
			// Six package types are accepted: the literal BAK and five FileInfo type constants;
			// any other type is refused.
			if(!"BAK".equals(fi.getFiletype())&&!FileInfo.T_BAK_GWY.equals(fi.getFiletype())
					&&!FileInfo.T_BBDATABAK_GWY.equals(fi.getFiletype())&&!FileInfo.T_BBDATABAK_SL.equals(fi.getFiletype())
					&&!FileInfo.T_BASEDATABAK_GWY.equals(fi.getFiletype())&&!FileInfo.T_BASEDATABAK_SL.equals(fi.getFiletype())){
				// 类型错  退出
				String msg = "";
				// The expected type named in the message depends on the JGlobals.systype property:
				// SL or GWY pick the matching constant, any other value leaves it empty.
				if("SL".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
					msg = FileInfo.T_BBDATABAK_SL;
				}else if("GWY".equals(JGlobals.getInstance().getProperty("JGlobals.systype"))){
					msg = FileInfo.T_BBDATABAK_GWY;
				}
				out.print("{success:false,msg:'上传文件种类不对;\\r\\n当前上传的文件类型为:"+fi.getFiletype()+";应为："+msg+"'}");
				return null;
			}
			JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
			// The reply is an object literal with single-quoted values written piece by piece:
			// each print of "',key:'" closes the previous value and opens the next, so the final
			// "'}" closes whichever value was opened last.
			out.print("{success:true,data:");
			out.print(jsonArray.toString());
			out.print(",addvcd:'");
			out.print(fi.getExpaddvcd());
			out.print("',headInfo:'");
			out.print(getHeadInfo(fi));
			out.print("',impId:'");
			out.print(impId);
			out.print("',fileid:'");
			// fileid comes from the request and is escaped for JavaScript and then for HTML before
			// it goes inside the quoted value.
			out.print(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(fileid)));
			out.print("',customerImpStyle:'");
			out.print(fi.isCustomerImpStyle());
			// The script field only appears when the package carries a MySQL or Oracle upgrade
			// script, and it holds a fixed label, not the script itself.
			if(StringUtils.isNotBlank(fi.getMysqlUpScript())||StringUtils.isNotBlank(fi.getOracleUpScript())){
				out.print("',script:'");
				out.print("数据库脚本");
			}
			// With check type upaddvcd, a package whose exporting region is not below the user's
			// region still succeeds but gets a msg asking the user to confirm.
			if("upaddvcd".equals(fi.getAddvcdCheckType())){
				UserSession user = UserSession.getUserSession(request);
				String currAddvcd = user.getXzqudm()+"";
				if(!isParent(currAddvcd,fi.getExpaddvcd())){
					out.print("',msg:'");
					out.print("该数据包不是由下级单位导出的,您确认要导入吗？");
				}
			}
			out.print("'}");
		}catch(Exception e){
			out.print("{success:false,msg:'数据包格式错误'}");
		}
		return null;
	}

	/**
	 * 基于已经上传在服务器的导入
	 */
	public ActionForward impWithOutUpload(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Content-Type", "text/html; charset=utf-8");
		String fileid = request.getParameter("fileid");
		PrintWriter out = response.getWriter();
		String impId=getImpId();
		String uploadPath = request.getSession().getServletContext()
		.getRealPath("/")+ "/temp/"+impId + "/";
		String releaseDir = uploadPath + "re/";
		FileUtils.forceMkdir(new File(uploadPath));
		FileUtils.forceMkdir(new File(releaseDir));
		// filePath is relative to the web root; it is resolved against it and must stay inside it
		// after canonicalisation, otherwise FileNotFoundException is thrown before anything is
		// copied.
		String filePath=request.getParameter("filePath");
		
		String rootPath = request.getSession().getServletContext()
				.getRealPath("/");
		File f = new File(rootPath+filePath);
		if(rootPath!=null&&!isInsideDirectory(new File(rootPath), f)){
			throw new FileNotFoundException(filePath);
		}
		String fileName=f.getName();
		// The file is copied, not moved, into the per-import directory, so the original stays in
		// place.
		FileUtils.copyFileToDirectory(f, new File(uploadPath));
		try{
			ZipFileUtils.decryptUnzip(uploadPath+fileName, releaseDir);
			FileInfo fi = (FileInfo)XmlUtil.XmlToObject(releaseDir+"/fileinfo.xml");
			// No package-type check is done on this path; the reply carries data, addvcd,
			// headInfo, impId and possibly msg.
			JSONArray jsonArray = JSONArray.fromObject(fi.getCategoryList());
			out.print("{success:true,data:");
			out.print(jsonArray.toString());
			out.print(",addvcd:'");
			out.print(fi.getExpaddvcd());
			out.print("',headInfo:'");
			out.print(getHeadInfo(fi));
			out.print("',impId:'");
			out.print(impId);
			if("upaddvcd".equals(fi.getAddvcdCheckType())){
				// 检查当前数据包是不是由本单位的下级单位导出的；如果不是给提示信息 
				UserSession user = UserSession.getUserSession(request);
				String currAddvcd = user.getXzqudm()+"";
				if(!isParent(currAddvcd,fi.getExpaddvcd())){
					out.print("',msg:'");
					out.print("该数据包不是由下级单位导出的,您确认要导入吗？");
				}
			}
			out.print("'}");
		}catch(Exception e){
			// On failure the record for fileid is also marked failure with the exception message.
			out.print("{success:false,msg:'数据包格式错误'}");
			FileUtil.updateImpFile(fileid, "failure", "数据包格式错误"+e.getMessage());
		}
		return null;
	}
	
	// 检查文件是否位于指定目录之内
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// Canonical paths resolve .. segments and symbolic links before comparing. The separator
		// is added to the base so a sibling such as /srv/webapp2/x does not count as inside
		// /srv/webapp; the directory itself does not count either.
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	// 检查childAdd是否为parentAdd的下级行政区划
	public boolean isParent(String parentAdd,String childAdd){
		// Blank codes, and a code compared with itself, are never a parent.
		if(StringUtils.isBlank(childAdd)||StringUtils.isBlank(parentAdd)||childAdd.equals(parentAdd)){
			return false;
		}
		// Code 0 is the top level and is parent of every other non-blank code.
		if("0".equals(parentAdd)&&!"0".equals(childAdd)){
			// 当前是最高级用户 不用判断 
			return true;
		}
		// Trailing zeros are stripped and the rest is a prefix test: parent 420100 becomes 4201,
		// so child 420102 is below it and 430100 is not.
		parentAdd = parentAdd.replaceAll("0*$", "");
		if(childAdd.startsWith(parentAdd)){
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the headInfo text as HTML lines ended by <br/>: exporting user, export time, region
	 * name looked up in the PC_JC_ADDV dictionary with its code, and the destination system only
	 * when one is set. The result is printed inside a single-quoted value of the imp replies.
	 */
	private String getHeadInfo(FileInfo fi){
		if(fi==null)
			return "";
		
		String addvcd  = fi.getExpaddvcd();
		String addvnm = DictionaryInstanse.getName("PC_JC_ADDV",addvcd);
		StringBuffer sb = new StringBuffer();
		sb.append("导出人：").append(fi.getExpuser()).append("<br/>");
		sb.append("导出时间：").append(fi.getExptimeStr()).append("<br/>");
		sb.append("导出单位：").append(addvnm).append("(").append(addvcd).append(")").append("<br/>");
		String destination =fi.getDestination();
		
		if(StringUtils.isNotBlank(destination)){
			sb.append("文件目的系统：").append(destination).append("<br/>");
		}
		return sb.toString();
	}
	/**
	 * 数据导入
	 * 需要先调用imp功能上传导入包
	 */
	public ActionForward doImp(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Opens the streamed HTML page and gives ImpExpBo a printer over the same writer, so
		// messages from the import appear in the page as they happen.
		long begin =System.currentTimeMillis();
		PrintWriter out=initOutPut(response);
		outPrintln(out,"开始导入");
		String fileid=request.getParameter("fileid"); 
		ImpExpBo bo =new ImpExpBo(new ImpExpPrinter(out));
		try {
			bo.imp(request.getSession().getServletContext()
					.getRealPath("/"), request);
		} catch (Exception e) {
			// On failure the page shows the reason in red, tells the parent frame the import is
			// over, logs the stack trace and marks the fileid record failed; the success lines are
			// skipped.
			outPrintlnErr(out,"导入失败，失败原因"+e.getMessage());
			out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			logger.error("数据导入失败",e);
			FileUtil.updateImpFile(fileid, "failure", "导入失败，失败原因"+e.getMessage());
			return null;

		}
		outPrintln(out,"导入成功");
		// Elapsed time is whole seconds by integer division: 2999 ms prints 2.
		outPrintln(out,"共花费"+(System.currentTimeMillis()-begin)/1000+"秒");
		out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		return null;
	}



	/**
	 * 本版备份还原导入
	 * 需要先调用imp功能上传导入包
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doBBBakImp(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long begin =System.currentTimeMillis();
		PrintWriter out=initOutPut(response);
		outPrintln(out,"开始导入");
		String fileid=request.getParameter("fileid");
		ImpExpBo bo =new ImpExpBo(new ImpExpPrinter(out));
		try {
			// Same page flow and failure handling as doImp, but the work is done by impBBBak.
			bo.impBBBak(request.getSession().getServletContext()
					.getRealPath("/"), request);
		} catch (Exception e) {
			outPrintlnErr(out,"导入失败，失败原因"+e.getMessage());
			out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			logger.error("数据导入失败",e);			
			FileUtil.updateImpFile(fileid, "failure", "导入失败，失败原因"+e.getMessage());
			return null;

		}
		outPrintln(out,"导入成功");
		outPrintln(out,"共花费"+(System.currentTimeMillis()-begin)/1000+"秒");
		out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");	
		return null;
	}
	
	/**
	 * 基础数据备份还原导入
	 * 需要先调用imp功能上传导入包
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doBASEBakImp(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long begin =System.currentTimeMillis();
		PrintWriter out=initOutPut(response);
		outPrintln(out,"开始导入");
		String fileid=request.getParameter("fileid");
		ImpExpBo bo =new ImpExpBo(new ImpExpPrinter(out));
		try {
			// Runs bo.imp, the same call doImp makes, with the same progress and failure handling.
			bo.imp(request.getSession().getServletContext()
						.getRealPath("/"), request);
		} catch (Exception e) {
			outPrintlnErr(out,"导入失败，失败原因"+e.getMessage());
			out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
			logger.error("数据导入失败",e);			
			FileUtil.updateImpFile(fileid, "failure", "导入失败，失败原因"+e.getMessage());
			return null;

		}
		outPrintln(out,"导入成功");
		outPrintln(out,"共花费"+(System.currentTimeMillis()-begin)/1000+"秒");
		out.println("<script type=\"text/javascript\">parent.onImpComplete();</script>");
		return null;
	}


	
	// 以当前时间生成导入批次号
	private synchronized String getImpId() {
		String opId="";
		// The timestamp serves imp and impWithOutUpload as the name of the per-import temp
		// directory and is returned to the client as impId.
		opId= DateUtils.Calendar2Str(Calendar.getInstance(), "yyyyMMddHHmmssSS");

		return opId;
	}
	
	public static void outPrintln(PrintWriter out,String message){
		// Each message ends with <br/> and a script that scrolls the page to the bottom; the flush
		// pushes it to the browser at once, so progress shows while the request is still running.
		out.println(message+"<br/>");
		out.println("<script type=\"text/javascript\">scroll(0,100000);</script>");//放到最后
		out.flush();
	}
	public static void outPrintlnErr(PrintWriter out,String message){
		// Error lines use the red class defined in the style block written by initOutPut.
		out.println("<p class=\"red\">"+message+"</p>");
		out.flush();
		
	}
	public static PrintWriter initOutPut(HttpServletResponse response) throws IOException{
		// Must be called before the other output helpers: it sets the UTF-8 content type, takes
		// the writer and writes the opening html, head, style and body tags.
		response.setHeader("Content-Type", "text/html; charset=utf-8");	
		PrintWriter out = response.getWriter();		
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
				"<title>dfdsaf</title><style type=\"text/css\">" +
						"\t.{" +
						"\t\tfont-size: 12px;" +
						"\t}" +
						"\t.red{" +
						"\t\tcolor: red;" +
						"\t}" +
						"</style></head><body>");
		return out;
	}
	public static void endOutPut(PrintWriter out) throws IOException{
		// Closes body and html and calls parent.stopProssor in the enclosing frame.
		out.println("<script type=\"text/javascript\">parent.stopProssor();</script></body></html>");	
	}
	public static void outPrint(PrintWriter out,String message){
		// Writes the text as is, with no line break or markup, and flushes.
		out.print(message);
		out.flush();
	}

}
