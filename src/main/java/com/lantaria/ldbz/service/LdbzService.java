/*
 * Builds a result for an HTTP request and writes it back either as one page for a cell view or as
 * a full spreadsheet download. result loads the HmConfig named by hmSelID and wraps it with the
 * unit code in a ResultHmc. It gives that, plus the where clause of the session's PersonSql keyed
 * by queryUuid, to a ResultService, which supplies rows, the total size and the SQL. The SQL is
 * parsed into a field map that configures the exporter, and the ResultService is kept in the
 * session under HMC_RESULT_SESSIONNAME plus the queryUuid.
 */
package com.lantaria.ldbz.service;

import com.galdario.cxhm.bean.HmConfig;
import com.galdario.cxhm.bean.ResultHmc;
import com.galdario.cxhm.service.ResultService;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.CellExport;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.ldbz.dao.LdbzDao;
import com.lantaria.ldbz.dao.LdbzhmcDao;
import com.lantaria.person.action.ExportImp;
import com.lantaria.personnel.model.PersonSql;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public  class  LdbzService {
 
	  /**
	   * Session attribute names; result uses HMC_RESULT_SESSIONNAME as a prefix, joined by an
	   * underscore to the queryUuid.
	   */
	  public static String CXHM_SESSIONNAME="BKRS_TJFX_CXHM";
	  public static String HMC_SESSIONNAME="BKRS_HMC_LIST";
	  public static String HMC_RESULT_SESSIONNAME="BKRS_HMC_RESULT";
	  
	  public static String HMC_SAVERESULT_SESSIONNAME="BKRS_HMC_SAVERESULT";
	  public static String HMC_DXRESULT_SESSIONNAME="BKRS_DX_SAVERESULT";
	  public Collection<DBRow> query(HttpServletRequest request,
			  HttpServletResponse response) 
	  {

		 
			String sqlText=request.getParameter("sqlText");
			String zip = request.getParameter("zip");
			String pagesize = request.getParameter("stimeFormat");
			String revisions = request.getParameter("revisions");
		 

			  String timeformat = WebParamUtil.getChParameter(request, "timeformat");
			  if(timeformat==null||"".equals(timeformat))
				  timeformat="yyyy-MM-dd";
			  
			  
			boolean bzip=(zip!=null)&&"true".equals(zip)?true:false;
			String queryUuid=request.getParameter("queryUuid");
			HttpSession session_rq = request.getSession();
			// queryUuid is the session key of a PersonSql; when nothing is stored under it, a
			// fresh PersonSql is used.
			Object obj=session_rq.getAttribute(queryUuid);
			PersonSql personsql=null;
			 if(obj!=null)
			 {
				 personsql=(PersonSql)obj;
				 
			 }
			 else
			 {
				 personsql=new PersonSql();
			 }
		 	
		 
			 
			 return null;
	  }

	@SuppressWarnings("unchecked")
	public void result(HttpServletRequest request, HttpServletResponse response)throws Exception {

		String hmSelID = WebParamUtil.getChParameter(request, "hmSelID");

		String maincode=WebParamUtil.getChParameter(request, "maincode");
	 
 		String unitcode= WebParamUtil.getChParameter(request, "unitcode");
        String revisions = request.getParameter("revisions");
 		 
 		
		 
		 
 		
 		// A missing PS_export selects the cell view, and Boolean.parseBoolean is true only for
 		// "true" in any letter case, so "1" or "yes" also select the cell view.
 		String PS_export=request.getParameter("PS_export");
 		if(PS_export==null)
 			PS_export="false";
 		boolean b_export=Boolean.parseBoolean(PS_export);
 		
 		// start and limit default to 0 and 50 and are later parsed with Integer.parseInt, so a
 		// non-numeric value makes result throw NumberFormatException.
 		String start=request.getParameter("start")==null?"0":request.getParameter("start");

 		String limit=request.getParameter("limit")==null?"50":request.getParameter("limit");

 		// Without a unitcode, the root unit id of the request's UserSession is used.
 		if(unitcode==null||"".equals(unitcode))
 		{
 			UserSession user = UserSession.getUserSession(request);
 			unitcode= user.getRootunitid();
 		}
		String queryUuid=request.getParameter("queryUuid");
	 
		 HttpSession session = request.getSession();
		Object obj=session.getAttribute(queryUuid);
	     PersonSql personsql=null;
	     if(obj!=null)
	     {
	    	 personsql=(PersonSql)obj;
	    	 
	     }
	     else
	     {
	    		personsql=new PersonSql(); 
	     }
		 
	    
		//如果包括数据标记
	 	String hashisdata=request.getParameter("hashisdata");
	 	// Any present value other than "0" turns the flag on: "1" or "true" give true, while "0"
	 	// or a missing parameter give false.
	 	boolean bhashisdata=(hashisdata!=null)&&!"0".equals(hashisdata)?true:false;
		
	 	 
	 	 
	 	 //是否可以编辑表格
 		String editable= request.getParameter("editable");
 		if((editable==null)||("".equalsIgnoreCase(editable)))
 			editable="true";
	 
 		 
 	  
 	   LdbzhmcDao dao=new LdbzhmcDao(); 
	   ResultService rservice =null;
	  
		 rservice =new ResultService();
		
		// The HmConfig supplies the maincode for the ResultHmc and the time format for the
		// exporter, while the maincode request parameter drives the field mapping and the
		// exporter's maincode.
		HmConfig hc = dao.LoadHmC(hmSelID);
		JSONObject json =JSONObject.fromObject(hc);
 
	 
		LdbzDao rhcdao=new LdbzDao(); 
		ResultHmc rhc=new ResultHmc();
		rhc.setHc(hc);
		rhc.setMaincode(hc.getMaincode());
		rhc.setUnitcode(unitcode);
		 
		// The where clause from the session's PersonSql narrows the ResultService query.
		rservice.setOtherWhere(personsql.getWhereSql());
		rservice.setRevisions(revisions);
	 
		rservice.setRhc(rhc);
	
		 //如果结果包括数据sql标记
 	 	rservice.setHashisdata(bhashisdata);
 	 	String timeformat=rservice.getRhc().getHc().getTimeformat();
	
		 Collection co = null; 
		 // Fetches only the requested page, e.g. start 100 and limit 50 asks for 50 rows from
		 // offset 100; getSize then gives the total that drives the export loop and the cell
		 // view's total.
		 co=(Collection<DBRow>)rservice.listResultSort(Integer.parseInt(start), Integer.parseInt(limit));
		 long size=rservice.getSize();
	
		 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+queryUuid, rservice);
		 String sql=rservice.getSql();
		
		  
			   
		 Hashtable _temph=new Hashtable();
	 	 //映射字段属性 如：to_char dict
	 	 ArrayList rSearchfields=new ArrayList();
	 	 // subtable stays null unless the data flag is set, and that null is passed both to
	 	 // getSqlFileds and to the exporter.
	 	 Hashtable subtable=null;
	 	 
	 	 boolean hashisdata1= rservice.isHashisdata();
	 	 if(hashisdata1)
	 		subtable=new Hashtable();
	 	 //映射字段属性 如：to_char dict
	 	NrpUtils.getSqlFileds(sql, _temph, subtable, maincode, rSearchfields);

	 	// The id column named by getIdcode is dropped from the parsed field map, so the exporter's
	 	// index does not include it.
	 	_temph.remove(rservice.getIdcode());
		  
		 	String filename="花名册";
		 	 
			// 文件名称
	  
	 		ExportAbstract export=null;

	 		boolean bzip=false;
	 		if(b_export)
	 		{
	 			export =new ExportImp();
	 			// timeformat comes from the HmConfig; null falls back to yyyy-MM-dd here, and the
	 			// check further down also covers the empty string.
	 			export.setSdateFormat(new SimpleDateFormat(timeformat==null?"yyyy-MM-dd":timeformat));
	 	     if(bzip)
				{
					String fileName = filename+".zip";
			  		response.setHeader("Content-Disposition","attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));
				} 
	 		else
	 		{
	 				String fileName = filename+".xls";
			  		// The name is URL-encoded as UTF-8 so its non-ASCII characters can travel in
			  		// the header.
			  		response.setHeader("Content-Disposition","attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));
	 						}
	 			
				int pagesize;
				int pagenumber=5000;
				export.Export(true);
				export.setQueryCode(filename);
		 		if(timeformat==null||"".equals(timeformat))
					 timeformat="yyyy-MM-dd";
				export.setStimeFormat(new SimpleDateFormat(timeformat));
				export.setRevisions(revisions);

				export.setIndex_h(_temph);
				export.setRSearchfields(rSearchfields);
				export.setSubtable(subtable);
				export.setMaincode(maincode);
				export.setBzip(bzip);
				// Pages through the whole result 5000 rows at a time from offset 0, not from
				// start: with size 12000 the loop runs for pagesize 0, 1 and 2, fetching offsets
				// 0, 5000 and 10000, and stops at pagesize 3 because 15000 exceeds 12000.
				for(pagesize=0;pagesize*pagenumber<=size;pagesize++)
				{
					  co=rservice.listResultSort(pagesize*pagenumber,pagenumber);
					 //如果是第一页需输出结果数据的表头
					 if(pagesize==0)
						 export.ExportHead(response.getOutputStream(), co);
					 // Each page is appended after the header, which is written once through the
					 // response's output stream.
					 export.ContinueExport(co);
					
				}
				export.EndExport();
	 		}
	 		else
	 		{
	 			// Cell view: writes only the page already held in co, through the response writer,
	 			// with start as its position and size as the total.
	 			export=new  CellExport(filename);
		 		String sFileName=filename+".xml";
		 		export.Export(true);
				export.setQueryCode(filename);
		 		if(timeformat==null||"".equals(timeformat))
					 timeformat="yyyy-MM-dd";
				export.setStimeFormat(new SimpleDateFormat(timeformat));
				export.setRevisions(revisions);

				export.setIndex_h(_temph);
				export.setRSearchfields(rSearchfields);
				export.setSubtable(subtable);
			
				export.setMaincode(maincode);
				((CellExport)export).setStartpos(Integer.parseInt(start));
				((CellExport)export).setFinished(true);
				((CellExport)export).setBhashisdata(hashisdata1);
				 
				// Must come before getWriter, because the servlet response ignores a character
				// encoding set after the writer is obtained.
				response.setCharacterEncoding("UTF-8");
				 
				((CellExport)export).setTotalPorperty(size);
				((CellExport)export).ExportHead(response.getWriter());
			
				export.ContinueExport(co);

				export.EndExport();
	 	
	 			
	 		
	 		}
	 		 
			// Clears the last list written by whichever branch ran.
			co.clear();
			co=null;
	
	 
	}
 

 
}
