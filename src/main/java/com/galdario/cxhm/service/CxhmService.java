/*
 * Serves a query result either as one on-screen page or as a full downloadable file. result()
 * loads the HmConfig named by hmSelID and wraps it in a ResultHmc on a ResultService, together
 * with the where clause of the PersonSql kept in the session under queryUuid. It then fetches the
 * requested page and stores the service in the session. Column metadata is derived from the
 * service's SQL by NrpUtils.getSqlFileds and handed to one of two exporters: ExportImp, which
 * streams the whole result in 5000-row pages, or CellExport, which writes only the fetched page.
 */
package com.galdario.cxhm.service;

import com.galdario.cxhm.bean.HmConfig;
import com.galdario.cxhm.bean.ResultHmc;
import com.galdario.cxhm.model.CxhmDAO;
import com.galdario.cxhm.model.HmDAO;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.CellExport;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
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

public class CxhmService {


	
	public static String CXHM_SESSIONNAME = "BKRS_TJFX_CXHM";
	
	public static String HMC_SESSIONNAME = "BKRS_HMC_LIST";
	
	/**
	 * Prefix of the session key under which result() stores its ResultService; the key is this
	 * prefix, an underscore and the queryUuid parameter, e.g. BKRS_HMC_RESULT_abc for queryUuid
	 * abc.
	 */
	public static String HMC_RESULT_SESSIONNAME = "BKRS_HMC_RESULT";
	
	public static String HMC_SAVERESULT_SESSIONNAME = "BKRS_HMC_SAVERESULT";
	
	public static String HMC_DXRESULT_SESSIONNAME = "BKRS_DX_SAVERESULT";
	
	public  Collection<DBRow> query(HttpServletRequest request, HttpServletResponse response) {
		String SqlText = request.getParameter("sqlText");

		String zip = request.getParameter("zip");
		String stimeFormat = request.getParameter("stimeFormat");
		String revisions = request.getParameter("revisions"); 
		String timeformat = WebParamUtil.getChParameter(request,"timeformat"); 
		if(timeformat==null||"".equals(timeformat)){
			timeformat = "yyyy-MM-dd";
		}
		boolean bzip = false;
		if(zip!=null&&"true".equals(zip)){
			bzip=true;
		}
		
		String queryUuid = request.getParameter("queryUuid");
		
		HttpSession session_rq = request.getSession();
		Object obj = session_rq.getAttribute(queryUuid);
		PersonSql personsql = null;
		if(obj!=null){
			personsql = (PersonSql)obj;
		}else{
			personsql = new PersonSql();
		} 
		return null;
		
	}
	/**
	 * start and limit default to 0 and 50 and are parsed with Integer.parseInt, so a non-numeric
	 * value ends the call with NumberFormatException before any header or output is written.
	 */
	public  void result(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		String unitcode = WebParamUtil.getChParameter(request,"unitcode");
		String revisions= request.getParameter("revisions");
		String PS_export = request.getParameter("PS_export");
		
		if(PS_export==null){
			PS_export = "false";
		}
		// Boolean.parseBoolean is true only for "true" in any letter case; any other value, or a
		// missing parameter, selects the CellExport branch below.
		boolean b_export = Boolean.parseBoolean(PS_export);
		//start
		String start = request.getParameter("start") == null ? "0" : request.getParameter("start");
		//limit
		String limit = request.getParameter("limit") == null ? "50" : request.getParameter("limit");
		
		
		// With no unit code in the request, the logged-in user's root unit id is used instead.
		if(unitcode==null || "".equals(unitcode)){
			UserSession user=UserSession.getUserSession(request);
			unitcode= user.getRootunitid(); 
		}
		
        String queryUuid = request.getParameter("queryUuid");
        HttpSession session = request.getSession();
        // The PersonSql cached under queryUuid supplies the extra where clause; without one, a new
        // PersonSql is used.
        Object obj = session.getAttribute(queryUuid);
        PersonSql personsql = null;
        if(obj!=null){
            personsql = (PersonSql)obj;
        }else{
            personsql = new PersonSql();
        } 
		
		String hashisdata = request.getParameter("hashisdata");
		
		boolean bhashisdata = false;
		
		// Any value other than "0" turns the flag on, e.g. "1" or "yes" gives true, while "0" or a
		// missing parameter gives false.
		if(hashisdata!=null&&!"0".equals(hashisdata)){
			bhashisdata = true;
		}
		
		String editable = request.getParameter("editable");
		if(editable==null||"".equalsIgnoreCase(editable)){
			editable = "true";
		}
		
		
		HmDAO dao = new HmDAO();
		ResultService rservice = null;
		rservice = new ResultService();
		HmConfig hc = dao.LoadHmC(hmSelID);
		JSONObject.fromObject(hc);
        CxhmDAO cdao = new CxhmDAO();
        ResultHmc rhc = new ResultHmc();
        // The ResultHmc takes its main code from the loaded config, whereas the maincode request
        // parameter is what getSqlFileds and both exporters receive.
        rhc.setHc(hc);
        rhc.setMaincode(hc.getMaincode());
        rhc.setUnitcode(unitcode);
		
		rservice.setOtherWhere(personsql.getWhereSql());
		rservice.setRevisions(revisions);
		rservice.setRhc(rhc);
		rservice.setHashisdata(bhashisdata);
		// The date format comes from the loaded config rather than the request; a null or empty
		// format falls back to yyyy-MM-dd in both branches.
		String timeformat = rservice.getRhc().getHc().getTimeformat();
		Collection co = null;
		co = rservice.listResultSort(Integer.parseInt(start),Integer.parseInt(limit));
		long size = rservice.getSize();

		session.setAttribute(new StringBuilder(HMC_RESULT_SESSIONNAME).append("_").append(queryUuid).toString(), rservice);
	    String sql =rservice.getSql();
	    
	    Hashtable _temph = new Hashtable();
	    ArrayList rSearchfields = new ArrayList();
	    Hashtable subtable = null;
	    
	    boolean hashisdata1 = rservice.isHashisdata();
	    // subtable exists only when the service reports history data; otherwise null is passed on
	    // to getSqlFileds and setSubtable.
	    if(hashisdata1){
	    	subtable= new Hashtable();
	    }
	    NrpUtils.getSqlFileds(sql, _temph,subtable,maincode,rSearchfields);
	    
	    // the id column is not exported
	    _temph.remove(rservice.getIdcode());
	    
		
	    String filename = "\u82b1\u540d\u518c";
	    ExportAbstract export = null;
	    boolean bzip = false;
		if(b_export){
			
			export = new ExportImp();
			if(timeformat==null||"".equalsIgnoreCase(timeformat)){
				timeformat="yyyy-MM-dd";
			}
			export.setSdateFormat(new SimpleDateFormat(timeformat));
			String fileName= null;
			if(bzip){
				fileName=filename+".zip";
				fileName = URLEncoder.encode(fileName,"UTF-8");
				response.setHeader("Content-Disposition", "attachment; filename="+fileName);
				
				
			}else{
				// The name is URL-encoded so non-ASCII characters fit in the Content-Disposition
				// header; URLEncoder turns spaces into '+'.
				fileName=filename+".xls";
				fileName = URLEncoder.encode(fileName,"UTF-8");
				
				response.setHeader("Content-Disposition", "attachment; filename="+fileName);
			}
			
			// Pages run while iPageindex*5000 <= size: size 12000 reads offsets 0, 5000 and 10000,
			// and size 10000 reads the same three. Size 0 still runs once, so ExportHead always
			// runs before any ContinueExport, and EndExport comes last.
			int pagenumber=5000;
			export.Export(true);
			export.setQueryCode(filename);
			export.setStimeFormat(new SimpleDateFormat(timeformat));
			export.setRevisions(revisions);
			
			export.setIndex_h(_temph);
			export.setRSearchfields(rSearchfields);
			export.setSubtable(subtable);
			export.setMaincode(maincode);
			export.setBzip(bzip);
			// export the whole result page by page
			for (int iPageindex=0; iPageindex*pagenumber<=size;iPageindex++)
			{
	   			co = rservice.listResultSort(iPageindex*pagenumber,pagenumber);
	   			if(iPageindex==0) export.ExportHead(response.getOutputStream(),co);
	   			export.ContinueExport(co);
			} 
			export.EndExport();
			
		}else{
			// On-screen branch: only the page fetched earlier is written, with its start offset
			// and the total size passed along.
			export = new CellExport(filename);
			String storefile=  new StringBuilder(filename).append(".xml").toString();
		export.Export(true);
		export.setQueryCode(filename);
			if(timeformat==null||"".equalsIgnoreCase(timeformat)){
				timeformat="yyyy-MM-dd";
			}
		export.setStimeFormat(new SimpleDateFormat(timeformat));
		export.setRevisions(revisions);
		export.setIndex_h(_temph);
		export.setRSearchfields(rSearchfields);
		export.setSubtable(subtable);
		export.setMaincode(maincode);
		
		((CellExport)export).setStartpos(Integer.parseInt(start));
		((CellExport)export).setFinished(true);
		((CellExport)export).setBhashisdata(hashisdata1);
		// The character encoding must be set before getWriter() is called, otherwise the writer
		// does not use UTF-8.
		response.setCharacterEncoding("UTF-8");
		((CellExport)export).setTotalPorperty(size);
	
		((CellExport)export).ExportHead( response.getWriter());
	   
		 export.ContinueExport(co);
	   export.EndExport();
		}
		// co holds the last page written; it is emptied once the export has ended.
		co.clear();
		co = null;
	}
}
