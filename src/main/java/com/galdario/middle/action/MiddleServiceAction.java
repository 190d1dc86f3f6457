/*
 * Serves Struts action endpoints for report configuration, data loading and saving, conversion,
 * and Excel import and export, writing each result straight to the response. Most handlers pass
 * the whole request to a fresh MidDao and print the string it returns. Configuration lookups go
 * through the MidCfgInstance singleton, and convData turns a query type plus a saved PersonSql
 * from the session into a SQL filter for ConvModel. Exports drive ExpData2Excel through a fixed
 * order of calls: readTemplate, writeTemplate, optional data writing, then endFlush. Imports store
 * the uploaded sheet under the webapp's ExcelData folder and hand its path to MidDao. Every
 * handler returns null, so Struts forwards nowhere and the written body is the whole reply.
 */
package com.galdario.middle.action;

import com.galdario.middle.bean.BasePro;
import com.galdario.middle.bean.CMBean;
import com.galdario.middle.convert.ConvModel;
import com.galdario.middle.dao.ExpData2Excel;
import com.galdario.middle.dao.MidDao;
import com.galdario.middle.util.MidCfgInstance;
import com.galdario.passport.UserSession;
import com.galdario.tb.util.UnitImp;
import com.altedor.base.BaseServiceAction;
import com.altedor.util.WebParamUtil;
import com.lantaria.personnel.model.PersonSql;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.util.JSONUtils;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Holds no per-request state in fields; the only field is the file-name pattern, so one instance
 * can serve concurrent requests.
 */
public class MiddleServiceAction extends BaseServiceAction {

	/**
	 * Returns whatever text MidDao produces for this request, unchanged; returning null tells
	 * Struts the response is already written. The next several handlers follow the same pattern
	 * with other MidDao methods.
	 */
	public ActionForward selRptService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.selRptService(request);
		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  
	 	
	public ActionForward getRplist(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.getRplist(request);		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  
	
	public ActionForward TbListAndIndexsService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.TbListAndIndexsService(request);
		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  
	
	public ActionForward TbListService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.TbListService(request);
		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	/**
	 * Wraps the configuration of one report in {success:..,data:..}; the config text is inserted
	 * raw, so it must already be a valid JSON or JavaScript literal.
	 */
	public ActionForward getCfg(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String rptid = request.getParameter("rptid");
		String middlecfg=null;
		boolean bok=false;
		try { 
			middlecfg=MidCfgInstance.getInstance().getRptCfg(rptid);
			bok=true;
		}catch(java.lang.Error e){bok=false;middlecfg="'"+e.getMessage()+"'";}
		 PrintWriter out=response.getWriter();
		 out.print(String.format("{success:%b,data:%s}",bok,middlecfg));
		 out.flush();
		 return null;
	}      
	public ActionForward loadrptscfg(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {		
	    // Prints all report configurations with println, which adds a line terminator after the
	    // text.
	    String middlecfg=MidCfgInstance.getInstance().loadrptscfg();		
		 PrintWriter out=response.getWriter();		 
		 out.println(middlecfg);
		 out.flush();
		 return null;
	}
	/**
	 * Reads report, unit, type and RPTID, builds a WHERE clause that selects rs_a01 ids according
	 * to QTP, then runs a ConvModel conversion and prints its result.
	 */
	public ActionForward convData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String rpt=request.getParameter(BasePro.S_RPT);
		String unid=request.getParameter(BasePro.S_UNID);
		String tp=request.getParameter(BasePro.S_TP);
		
		String rptid=request.getParameter("RPTID");
		
		
		// A blank isupdateall becomes 99; any non-numeric value throws NumberFormatException out
		// of the action.
		int _isupdateall=(StringUtils.isNotBlank(request.getParameter("isupdateall")))?Integer.parseInt(request.getParameter("isupdateall")):99;
		
		
		String updattb=request.getParameter("updattb");
		String qtp=request.getParameter("QTP");
		String ids=request.getParameter("IDS");
		String qsessionid=request.getParameter("QSID");
		
		
		// Type defaults to "Y" when not supplied.
		if(StringUtils.isBlank(tp)) tp="Y";
		PrintWriter out=response.getWriter();
		// rpt, unid and RPTID are all required; if any is blank, the handler replies success:false
		// with a quoted message and converts nothing.
		if(StringUtils.isBlank(rpt)|| StringUtils.isBlank(unid) || StringUtils.isBlank(rptid)){
			 StringBuffer  sb=new StringBuffer();
			 sb.append("{success:");
			 sb.append(false);
			 sb.append(",msg:");
			 sb.append(JSONUtils.quote("参数为空!"));
			 sb.append("}");
			 out.print(sb.toString());			 
			 out.flush();
			 return null;
		}
		// Stays empty when QTP is not 1, 2 or 3 and the session query exists, so ConvModel then
		// gets no id filter.
		String sqltext="";
		
		// QTP "3" means an explicit id list; IDS "5,8" gives " where rs_a01.id in('5','8')" and
		// needs no session query.
		if("3".equals(qtp)){
			sqltext=" where rs_a01.id in("+quoteIdList(ids)+")";
		}else{
		  //获取查询条件	
		HttpSession session_rq=request.getSession();
		// The QSID parameter names the session attribute holding the PersonSql of an earlier
		// search; if it is absent the handler stops with success:false.
		Object obj=session_rq.getAttribute(qsessionid);
		PersonSql personsql=null;
		if(obj==null){
			 StringBuffer  sb=new StringBuffer();
			 sb.append("{success:");
			 sb.append(false);
			 sb.append(",msg:");
			 sb.append(JSONUtils.quote("参数异常!"));
			 sb.append("}");
			 out.print(sb.toString());			 
			 out.flush();
			 return null;
		}
		
		personsql=(PersonSql)obj;
        // Rebuilds that search as a subquery from its join text and its where text, so the
        // conversion covers the same people the search returned.
        String tempsql=" select distinct rs_a01.id from rs_a01 "+personsql.getLeftSql()+" where "+personsql.getWhereSql();
		
		  // QTP "1" takes every id the search found; QTP "2" takes those ids minus the ones listed
		  // in IDS.
		  if("1".equals(qtp)){
			  sqltext=" where rs_a01.id in( "+tempsql+" )";
		  }else if("2".equals(qtp)){
			  sqltext=" where rs_a01.id in( "+tempsql+" ) and rs_a01.id not in("+quoteIdList(ids)+")";
		  }
		}
		
		ConvModel cm=new ConvModel();
		cm.setTp(tp);
		cm.setRptid(rptid);
		cm.setRpt(rpt);
		cm.setUnid(unid);
		cm.setUpdateTb(updattb);
		// Receives the whole WHERE clause, not a bare id list.
		cm.setIds(sqltext);
		cm.setUpdateType(_isupdateall);
		
		String sd=cm.convert();
		out.print(sd);
		out.flush();

		return null;
	}  
	
  public ActionForward saveSearchData(ActionMapping actionMapping,
  			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
  			throws Exception {
    	   MidDao mdao=new MidDao();
    	   long _st=System.currentTimeMillis();
    	   String sd=mdao.saveSearchData(request);
    	  long _et=System.currentTimeMillis();
    	  PrintWriter out=response.getWriter();
   	      out.print(sd);
   	      out.flush();
   	   return null;
    	
  }
	
	
	
	public ActionForward saveData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   long _st=System.currentTimeMillis();
		  	   String sd=mdao.saveData(request);
		  	  long _et=System.currentTimeMillis();
		  	  // Prints the time spent in MidDao.saveData to standard output, in milliseconds.
		  	  System.out.println("A:"+(_et-_st));
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	
	
	public ActionForward clearData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.clearData(request);		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	public ActionForward insertRow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   // The DAO's boolean is sent as {success:true} or {success:false}.
		  	   boolean bok=mdao.insertRow(request);	
		  	   StringBuffer sb=new StringBuffer();
		  	   sb.append("{success:");
		  	   sb.append(bok);
		  	   sb.append("}");
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sb.toString());
		  	   out.flush();			  	  
			   return null;
	}  	
	
	public ActionForward loadSheetData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.loadSheetData(request);		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	public ActionForward loadSearchData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.loadSearchData(request);		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	public ActionForward loadData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		  	   MidDao mdao=new MidDao();
		  	   String sd=mdao.loadData(request);		  	  
		  	   PrintWriter out=response.getWriter();
		  	   out.print(sd);	
		  	   out.flush();			  	  
			   return null;
	}  	
	
	
	
	
	/**
	 * Turns a comma-separated id list into SQL string literals: each piece is trimmed, one pair of
	 * surrounding single quotes is removed, backslashes and single quotes are doubled, and the
	 * piece is re-quoted. For example " 7, 'x' ,o'k" becomes "'7','x','o''k'". A null or blank
	 * input is returned as is, and an empty piece such as the middle of "a,,b" becomes ''.
	 */
	private String quoteIdList(String ids) {
		if (ids == null || ids.trim().length() == 0) return ids;
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String v = part.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			if (sb.length() > 0) sb.append(",");
			sb.append("'").append(v.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return sb.toString();
	}
	
	/**
	 * Accepts a name only if the whole of it matches xlsRegex: "report.XLSX" and "a.xls" pass,
	 * while ".xls" (nothing before the dot) and "a.xlsm" fail. Null or empty names are rejected
	 * before the regex runs.
	 */
	private boolean checkElsType(String fileName) {
		if (fileName == null || "".equals(fileName)) {
			return false;
		} else {

			return Pattern.matches(xlsRegex, fileName);
		}
	}
	
	
	
	
	/**
	 * The file name comes from the session attribute "filename", which is set elsewhere; if it is
	 * blank, the handler writes nothing.
	 */
	public ActionForward downExcelData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {		
		HttpSession  session=request.getSession();
		String  filename=(String)session.getAttribute("filename");	
		if(StringUtils.isBlank(filename)) return null;

		outputFile(response, request, filename);

		return null;
	}
	
	/**
	 * Streams a file from the webapp's ExcelData folder as an attachment.
	 */
	protected void outputFile(HttpServletResponse response, HttpServletRequest request, String fileName) throws FileNotFoundException, IOException, UnsupportedEncodingException {
        //输入文件
		String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/ExcelData/";
		File file = new File(uploadPath + fileName);
        
        // File.length() returns 0 for a missing file; the FileInputStream below then throws
        // FileNotFoundException, which the catch prints and swallows.
        long filelength = file.length();
        //初始定义一个字节数组b
        byte[] b = new byte[1024];    
        long totalsize=0;
        //定义一个计数器，用来控制while循环

        DataInputStream dis = null;
        try {
            //实例化文件输入流
            dis = new DataInputStream(new FileInputStream(file));
            
            String filesize = Long.toString(filelength);
            
            // Clears any buffered output and headers before the download headers are set.
            response.reset();
			response.setHeader("Content-Length", filesize);
			String guessCharset = "GBK"; 
			UserSession user=UserSession.getUserSession(request);
			String loginuser = user.getUcode();
			// Removes the login user's code from the name shown to the browser; replaceAll reads
			// that code as a regular expression.
			String  _fileName = fileName.replaceAll(loginuser, "");
            // Reinterprets the GBK bytes of the name as ISO-8859-1 so the header carries the raw
            // GBK bytes to the client.
            _fileName=new String(_fileName.getBytes(guessCharset), "ISO8859-1");
            response.setHeader("Content-Disposition", "attachment; filename=" + _fileName);
			ServletOutputStream servletOut = response.getOutputStream();

            //实现文件的输出
            while(totalsize < filelength) {                          
            	// Copies in 1024-byte blocks, and the last block is cut to the remainder. For a
            	// 2500-byte file, totalsize goes 1024, 2048, 3072, and the last read is
            	// 1024-(3072-2500)=452 bytes, so 2500 bytes are written in total. readFully throws
            	// EOFException if the file is shorter than its length.
            	totalsize += 1024;
            	if(totalsize>filelength){
        	    byte[] leftpart=new byte[1024-(int)(totalsize-filelength)];
        	    dis.readFully(leftpart);
                servletOut.write(leftpart);
        	}else{
                dis.readFully(b);                
                servletOut.write(b);
        	}
            }    
            servletOut.close();
        }catch(Exception e) {
            System.out.println(e.getMessage());
        }finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
		
	
	/**
	 * Exports the current search results for one report as a single .xls named
	 * "<purpose>_<year>_查询结果.xls", URL-encoded as UTF-8.
	 */
	public ActionForward expExcelSearchData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        response.setHeader("Content-Type", "text/html; charset=utf-8");		 
		response.getWriter();
		
		int sheet=0;	
		String rptid = request.getParameter("RPTID");//模版编号
		String year = request.getParameter("RPT");//年度	
		// Maps the report id to the configuration key, which picks both the template and the
		// CMBean whose purpose names the file.
		String mdcfg=MidCfgInstance.getInstance().getKeys(rptid);
		ExpData2Excel exp=null;		
		OutputStream servletOut = null;		
		 CMBean cmbean=MidCfgInstance.getInstance().getHm().get(mdcfg);
		 String _fileName =cmbean.getPurpose()+"_"+year+"_查询结果.xls";	   	    
	    response.reset();
	    response.setHeader("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(_fileName,"UTF-8"));
	                     
		 servletOut =  response.getOutputStream();
         exp=new ExpData2Excel();
         exp.setUnid("");
 		 exp.setMtp("Y");
 		 exp.setRpt(year);
 		 exp.setTp(mdcfg);		 
 		 // The template must be read before the sheet is generated, and the sheet must exist
 		 // before search data is written into it; endFlush then sends the workbook.
 		 exp.readTemplate();
 		 String _sheet=request.getParameter("sheet");
			    
		 if(StringUtils.isBlank(_sheet)){
			   sheet=0;
		   }else{
			   // The sheet index defaults to 0; a non-numeric value throws out of the action.
			   sheet=Integer.parseInt(_sheet);
		   }
 		 exp.writeTemplate(sheet);//生成模版
 		 String selv=request.getParameter("SELV");
 		 String radioval=request.getParameter("RADIOVAL");
 		 String filtersave=WebParamUtil.getChParameter(request, "FILTERSAVE");
 		 String repeatcheck=request.getParameter("repeatcheck");
 		 boolean brepeatcheck=false;
 		 // Duplicate checking is on only for the exact string "true".
 		 if("true".equals(repeatcheck)) brepeatcheck=true;
 		exp.writeSearchData(sheet,selv,radioval,filtersave,brepeatcheck);
 		 exp.endFlush(servletOut);	           	
		 servletOut.close();
		return null;
	}  	
	
	
	/**
	 * Has three modes: template only, one workbook for a single unit, or a zip with one workbook
	 * per unit.
	 */
	public ActionForward expExcelData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        response.setHeader("Content-Type", "text/html; charset=utf-8");		 
		response.getWriter();
		 
		String _onlyexptemplate=request.getParameter("onlyexptemplate");//生成模版 还是 模版加数据			
		// Boolean.parseBoolean is true only for "true" in any letter case; a missing parameter
		// means data is exported too.
		boolean onlyexptemplate=Boolean.parseBoolean(_onlyexptemplate);
		String _unids=request.getParameter("unids");
		String rptid = request.getParameter("rptid");//模版编号
		String year = request.getParameter("year");//年度		
		String mdcfg=MidCfgInstance.getInstance().getKeys(rptid);
		
		// The unids parameter is required; the number of comma pieces chooses between the
		// single-file and zip branches, while the files themselves come from the unit map.
		String[] unids=_unids.split(",");
		Map units=UnitImp.getSelUnitMap(_unids);
		ExpData2Excel exp=null;		
		OutputStream servletOut = null;		
				 		
		if(onlyexptemplate){//生成模版
			
			 CMBean cmbean=MidCfgInstance.getInstance().getHm().get(mdcfg);
			 String _fileName =cmbean.getPurpose()+"_"+year+"_模版.xls";	   
		    response.reset();
		    response.setHeader("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(_fileName,"UTF-8"));
		                     
			 servletOut =  response.getOutputStream();
	         exp=new ExpData2Excel();
			 exp.setTp(mdcfg);
			 exp.readTemplate();
			 exp.writeTemplate();
			 exp.endFlush(servletOut);	           	
		}else{
			// Several units, e.g. "u1,u2", give "<purpose>(2).zip" with an entry
			// "<purpose>_<year>_<unitname>_<unitid>.xls" for each map key.
			if(unids.length!=1){
				CMBean cmbean=MidCfgInstance.getInstance().getHm().get(mdcfg);
			    String _fileName =cmbean.getPurpose()+"("+unids.length+")"+".zip";	   
				response.reset();
			    response.setHeader("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(_fileName,"UTF-8"));
				servletOut =  response.getOutputStream();
				Iterator it= units.keySet().iterator();
				ZipOutputStream zipOut=new ZipOutputStream(servletOut);
				// Entry names are encoded as GBK in the zip.
				zipOut.setEncoding("GBK");
				while(it.hasNext()){
					String unitid=(String)it.next();
					String unitname=(String)units.get(unitid);
	 		
					ZipEntry entry=new ZipEntry(cmbean.getPurpose()+"_"+year+"_"+unitname+"_"+unitid+".xls");
			        // Each workbook must be flushed into the current entry before putNextEntry
			        // opens the next one.
			        zipOut.putNextEntry(entry);
					 exp=new ExpData2Excel();
					 exp.setBzip(true);
					 exp.setUnid(unitid);
			 		 exp.setMtp("Y");
			 		 exp.setRpt(year);
			 		 exp.setTp(mdcfg);		 
			 		 exp.readTemplate();
			 		 exp.writeTemplate();
			 		 exp.writeData();
			 		 exp.endFlush(zipOut);	           	
				}
				// finish writes the zip's central directory without closing the servlet stream,
				// which is closed at the end of the method.
				zipOut.finish();
			}else{
				// With one unit, the first key of the map is the unit exported.
				Iterator it= units.keySet().iterator();
				String unitid=(String)it.next();
				String unitname=(String)units.get(unitid);

				CMBean cmbean=MidCfgInstance.getInstance().getHm().get(mdcfg);
				String _fileName =cmbean.getPurpose()+"_"+year+"_"+unitname+"_"+unitid+".xls";	    
			    response.reset();
			    response.setHeader("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(_fileName,"UTF-8"));
			                     
				 servletOut =  response.getOutputStream();
		         exp=new ExpData2Excel();
		         exp.setUnid(unitid);
		 		 exp.setMtp("Y");
		 		 exp.setRpt(year);
		 		 exp.setTp(mdcfg);		 
		 		 exp.readTemplate();
		 		 exp.writeTemplate();
		 		 exp.writeData();
		 		 exp.endFlush(servletOut);	           	
			} 			
		}
		
		servletOut.close();
		return null;
	}  	
	
	
	
	
	/**
	 * Matches names ending in .xls or .xlsx in any case, with at least one character before the
	 * dot.
	 */
	private String xlsRegex=".+\\.[xX][lL][sS][xX]{0,1}";
	
	
	
	
	  /**
	   * Parses a multipart upload, saves the "uploadfile" part under ExcelData, imports it through
	   * MidDao and replies with JSON that carries HTML-coloured messages.
	   */
	  public ActionForward impExcelData(ActionMapping actionMapping,
				ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
				throws Exception {
         response.setHeader("Content-Type", "text/html; charset=utf-8");		 
		PrintWriter out = response.getWriter();
		 String uploadPath = request.getSession().getServletContext().getRealPath("/") + "/ExcelData/";
		  try { 
			  // Creates the upload folder, including any missing parents, if it does not exist.
			  FileUtils.forceMkdir(new File(uploadPath));
			  FileItemFactory factory = new DiskFileItemFactory(); 
			  ServletFileUpload upload = new ServletFileUpload(factory); 
			  List<FileItem> items = upload.parseRequest(request); 
			  String fileName="";
			  if(items.size()==0) { 
				  out.print("{success:false,msg:'<font color=\"red\">没有上传文件!</font>'}");				
			  } else { 
			  for (Iterator iterator = items.iterator(); iterator.hasNext(); ) { 
				  FileItem item=(FileItem)iterator.next();
				  if("uploadfile".equals(item.getFieldName())){
				      if(checkElsType(item.getName())){
						// Keeps only the last path segment of the client-supplied name before the
						// file is saved.
						File fullFile = new File(item.getName());
						fileName = fullFile.getName();
				        File savedFile = new File(uploadPath,
								fileName);
				        item.write(savedFile);						        
					try {
						MidDao mdao=new MidDao();
						// MidDao reads the saved file from disk, so the write above must finish
						// first.
						String str=mdao.saveExcelDataToDB(uploadPath + fileName,request,fileName);
						out.print(str);
					} catch (Exception ex) {
						out.print("{success:false,msg:'<font color=\"red\">数据处理错误！</font>'}");
					} finally {
						// Both the upload's temporary item and the saved copy are deleted whether
						// the import succeeds or fails.
						item.delete();
						savedFile.delete();
					}
						        
				      }else{
				    	out.print("{success:false,msg:'<font color=\"red\">上传文件格式 错误!</font>'}");

					}
				      // only the first upload field is handled
				      break;
				  }

			    } 
			  }
		  } catch (Exception e) {
		    // Any failure while parsing or saving the upload is reported as a generic system
		    // error.
		    out.print("{success:false,msg:'<font color=\"red\">系统错误!</font>'}");
		  }
		  return null;
		  
			  
		}
	 
	/**
	 * Prints the index list for the report code given in rpcode, as built by the configuration
	 * singleton.
	 */
	public ActionForward IndexList(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response)throws Exception {
	 String rpcode=request.getParameter("rpcode");
	 String indexliststr=MidCfgInstance.getInstance().IndexList(rpcode);
	 PrintWriter out=response.getWriter();		 
	 out.println(indexliststr);
	 out.flush();
	return null;
  }
	
	
	/**
	 * 选择指标列表
	 */
	    public ActionForward IndexListForSel(ActionMapping actionMapping, ActionForm actionForm,	HttpServletRequest request, 
				HttpServletResponse response)throws Exception {
		 
		 String rpcode=request.getParameter("rpcode");
		 // Same as IndexList but uses the configuration's selection variant of the list.
		 String indexliststr=MidCfgInstance.getInstance().IndexListForSel(rpcode);
		 PrintWriter out=response.getWriter();				 
		 out.println(indexliststr);
		 out.flush();
		return null;
	    }
		

}
