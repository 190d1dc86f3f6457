/*
 * Serves the browser side of a multi-step search and roster tool as a Struts DispatchAction, so
 * each request runs the public method named by its dispatch parameter, as the redirect in
 * cxhm_searchAndOut does with method=result_ReEdit. Search configs are stored and listed through
 * CxhmDAO, and roster configs with their columns and sort orders through HmDAO. Each search step
 * is a CxhmSerie appended to a CxhmSeries kept in the HTTP session under CXHM_SESSIONNAME plus "_"
 * plus the main code, and each later step filters the result of the one before it. result_ReEdit
 * or result_Open turns a step's ids and a roster config into a ResultService kept in the session,
 * and result, result_DeleteRow, result_MoveRow and result_ChangeCols then read it, so those calls
 * must come after one of the two. Most handlers write a hand-built JavaScript object literal to
 * the response writer and return null, so Struts forwards nowhere.
 */
package com.galdario.cxhm.action;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.cxhm.bean.CxSearchConfig;
import com.galdario.cxhm.bean.CxhmSerie;
import com.galdario.cxhm.bean.CxhmSeries;
import com.galdario.cxhm.bean.HmCol;
import com.galdario.cxhm.bean.HmConfig;
import com.galdario.cxhm.bean.HmOrder;
import com.galdario.cxhm.bean.Hm_Result;
import com.galdario.cxhm.bean.ResultHmc;
import com.galdario.cxhm.model.CxhmDAO;
import com.galdario.cxhm.model.DXResultService;
import com.galdario.cxhm.model.HmDAO;
import com.galdario.cxhm.model.ResultService;
import com.galdario.cxhm.service.CxhmService;
import com.galdario.dbutil.UUID;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.target.export.ExportAbstract;
import com.galdario.target.export.imp.CellExport;
import com.galdario.target.export.imp.ExcelExport;
import com.galdario.target.export.imp.TextExport;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.AgentLogger;
import com.galdario.util.StringHelper;
import com.altedor.base.BaseBO;
import com.altedor.util.WebParamUtil;
import com.lantaria.personnel.model.PersonSql;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CxhmAction extends DispatchAction {
	/**
	 * Runs before every dispatched method: it logs the URI and each parameter, sets no-cache
	 * headers and the UTF-8 HTML content type, then lets DispatchAction pick the target method.
	 * The content type is set here, before any handler calls getWriter, so that the writers the
	 * handlers open encode as UTF-8.
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		AgentLogger.info(request.getRequestURI()+".....");
		Enumeration names = null;
		names = request.getParameterNames();
		while(names.hasMoreElements()){
			 String name =(String)names.nextElement();
			 if(request.getParameter(name)!=null)
			 try{
			       // URLDecoder throws IllegalArgumentException on a malformed percent sequence,
			       // so the catch logs the raw value instead and the loop goes on.
			       AgentLogger.info(name+"="+URLDecoder.decode(request.getParameter(name),"UTF-8"));
			 }catch(Exception e){
				 AgentLogger.info(name+"="+request.getParameter(name));
			 }
		}
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html; charset=utf-8");
		return super.execute(actionMapping, actionForm, request, response);
	}
	
	/**
	 * Saves a search config built from the posted fields and answers with its id and nmtype, so
	 * the client can keep editing the same record. An existing cxselid keeps the category FL
	 * already stored for it, while a new config takes FL from the NFL parameter and gets a fresh
	 * UUID.
	 */
	public ActionForward cxhm_save( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String cxselid = WebParamUtil.getChParameter(request,"cxselid");
		String cxname = WebParamUtil.getChParameter(request,"cxname");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		String nmtype =request.getParameter("nmtype");
		if(nmtype==null){
			nmtype ="";
		}
		String cxtype = WebParamUtil.getChParameter(request,"cxtype");
		String and_or = WebParamUtil.getChParameter(request,"and_or");
		String sql = WebParamUtil.getChParameter(request,"sql");
		String sqltext = WebParamUtil.getChParameter(request,"sqltext");
		String formula = WebParamUtil.getChParameter(request,"formula");
		String setting_store = WebParamUtil.getChParameter(request,"setting_store");
		String unitcode =  WebParamUtil.getChParameter(request,"unitcode");
		String ucode="";
		// ucode is read only when no unitcode is posted. The ADMIN override below therefore
		// applies only in that case: a posted "U1" stays "U1", while an empty unitcode with an
		// ADMIN user becomes "SYSTEM".
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			ucode =user.getUcode();
		}
		if("ADMIN".equals(ucode)){
			unitcode ="SYSTEM";
		}
		CxhmDAO dao = new CxhmDAO();
		String FL ="";
		if(cxselid!=null&&!cxselid.equals("")){
			FL  = dao.LoadCXSCFL(cxselid);
		}else{
			FL = WebParamUtil.getChParameter(request,"NFL");
			cxselid = UUID.randomUUID().toString();
		}
		PrintWriter out =response.getWriter();
		
		request.getSession();
		
		CxSearchConfig cxs = new CxSearchConfig();
		cxs.setAnd_or(and_or);
		cxs.setCxname(cxname);
		cxs.setCxselid(cxselid);
		cxs.setCxtype(cxtype);
		cxs.setFormula(formula);
		cxs.setMaincode(maincode);
		cxs.setSetting_store(setting_store);
		cxs.setSql(sql);
		cxs.setSqltext(sqltext);
		cxs.setUnitcode(unitcode);
		cxs.setNmtype(nmtype);
		cxs.setFl(FL);
		boolean bok = dao.SaveCXSC(cxs,unitcode);
		out.print("{success:");
		out.print(bok);
		out.print(",cxselid:'");
		// The id is printed inside single quotes, so it is HTML-escaped and then
		// JavaScript-escaped to keep a quote or backslash from ending the literal.
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(cxselid)));
		out.append("',nmtype:");
		out.append(JSONUtils.quote(cxs.getNmtype()!=null?cxs.getNmtype().trim():""));			
		out.print("}");
		out.flush();
		return null;
	}
	public ActionForward cxhm_delete( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cxselid = WebParamUtil.getChParameter(request,"cxselid");
		CxhmDAO dao = new CxhmDAO();
		boolean bok = dao.RemoveCXSCT(cxselid);
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Sends back every stored field of one search config so the client can refill its editor; the
	 * string fields go through JSONUtils.quote.
	 */
	public ActionForward cxhm_open( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		CxhmDAO dao = new CxhmDAO();
		String cxselid = WebParamUtil.getChParameter(request,"cxselid");
		CxSearchConfig cx = dao.LoadCXSC(cxselid);
		String filter_store =cx.getSetting_store();
		String s ="[]";
		try {
			// A config with no stored setting_store answers with the literal [] instead.
			if(filter_store==null){
				s="[]";
			}else{
		        // URLEncoder turns spaces into '+' and a real '+' into %2B, so replacing '+'
		        // afterwards puts back only the spaces. For example "a b'" becomes "a+b%27" and
		        // then "a b%27". The result has no single quote, so it can sit inside the quoted
		        // literal printed below.
		        s = URLEncoder.encode(filter_store, "UTF-8");
		        s = s.replaceAll("\\+", " ");
			}
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",and_or:");
		out.print(JSONUtils.quote(cx.getAnd_or()));
		out.print(",cxselid:");
		out.print(JSONUtils.quote(cx.getCxselid()));
		out.print(",cxname:");
		out.print(JSONUtils.quote(cx.getCxname()));
		out.print(",maincode:");
		out.print(JSONUtils.quote(cx.getMaincode()));
		out.append(",nmtype:");
		out.append(JSONUtils.quote(cx.getNmtype()!=null?cx.getNmtype().trim():""));	
		out.print(",unitcode:");
		out.print(JSONUtils.quote(cx.getUnitcode()));
		out.print(",cxtype:");
		out.print(JSONUtils.quote(cx.getCxtype()));
		out.print(",sql:");
		out.print(JSONUtils.quote(cx.getSql()));
		out.print(",sqltext:");
		out.print(JSONUtils.quote(cx.getSqltext()));
		out.print(",formula:");
		out.print(JSONUtils.quote(cx.getFormula()));
		out.print(",setting_store:'"); 
		out.print(s);
		out.print("'}");
		out.flush();
		
		
		
		return null;
	}
	/**
	 * Reply template for the two move handlers; they swap TRUE_OR_FALSE for the DAO result and
	 * SHOWMSG for a message, giving for example {success:true,tips:'Move Successful'}.
	 */
	public String outString ="{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
	/**
	 * Moves a roster tree node under a new parent through HmDAO.MoveNode. The tree's root id
	 * BK_ROOT is stored as an empty FL, the same empty category that hmc_list shows as a top-level
	 * item.
	 */
	public ActionForward MoveNode(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception { 
		String FL = request.getParameter("newParentId");
		if("BK_ROOT".equals(FL)){
			FL = "";
		}
		String nodeId = request.getParameter("nodeId");
		HmDAO dao = new HmDAO();
		boolean rok = dao.MoveNode(nodeId, FL);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Move Successful":"Move Failed"));
		out.flush();
		return null;
	}
	/**
	 * Same as MoveNode except that it calls HmDAO.MoveHmcNode.
	 */
	public ActionForward MoveHmcNode(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception { 
		String FL = request.getParameter("newParentId");
		if("BK_ROOT".equals(FL)){
			FL = "";
		}
		String nodeId = request.getParameter("nodeId");
		HmDAO dao = new HmDAO();
		boolean rok = dao.MoveHmcNode(nodeId, FL);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Move Successful":"Move Failed"));
		out.flush();
		return null;
	}
	
	/**
	 * Builds the roster-config tree for a main code. Each category from Loadhmcfl becomes a folder
	 * holding the configs whose FL equals its key, and configs whose FL matches no category follow
	 * as top-level leaves. For example, categories {A} and configs with FL A, A and blank give
	 * folder A with two children, then one loose leaf. A missing mainCode answers with an empty
	 * array.
	 */
	public ActionForward hmc_list( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{

		String mainCode = request.getParameter("mainCode");
		if(mainCode==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
		}
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype ="";
		}
		String unitcode =  WebParamUtil.getChParameter(request,"UNITCODE");
		String ucode="";
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			ucode =user.getUcode();
		}
		
		// Unlike cxhm_save and jdhm_list, no ADMIN-to-SYSTEM override happens here, so unitcode
		// stays the user's root unit or the posted UNITCODE.
		HmDAO dao = new HmDAO();
		ArrayList<HmConfig> tlist =null;
		tlist =  dao.LoadHmcList(mainCode,unitcode,nmtype);
		String DIC_NAME="DIC_RS_HMCFL ";
		Map  mp = dao.Loadhmcfl();
		Iterator it = mp.entrySet().iterator();
		StringBuffer mnsb = new StringBuffer();  
		mnsb.append("[");
		int ik=0;
		// ik counts the top-level entries written so far and is shared with the second loop below,
		// so a comma goes before every entry except the first across both passes.
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			StringBuffer nsb =new StringBuffer();
			int i =0;
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote((String)entry.getKey()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote((String)entry.getValue()));
			for (HmConfig tja :tlist){
					// Configs with a blank FL or an FL outside the category map are left for the
					// second loop, which writes them at the top level.
					if(StringUtils.isBlank(tja.getFl())||mp.get(tja.getFl())==null){
						continue;
					}
			
				if(tja.getFl().equals((String)entry.getKey())){    
					// i counts the children of this folder. The first child opens the children
					// array and later ones are preceded by a comma; the array is closed below only
					// if it was opened.
					if(i ==0){
						nsb.append(",children:[");
					}
					if(i!=0)
						nsb.append(",");   
					nsb.append("{");
					nsb.append("id:");
					nsb.append(JSONUtils.quote(tja.getHmselid())); 
					nsb.append(",objname:");
					String cxname = tja.getCxname()!=null?tja.getCxname().trim():"";
					nsb.append(JSONUtils.quote(cxname));
					nsb.append(",text:");
					nsb.append(JSONUtils.quote(cxname));
					// A node is marked editable when it belongs to the current unit, or when it is
					// a SYSTEM config and the user is ADMIN. ucode stays empty whenever UNITCODE
					// was posted, so the second case then never holds.
					if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
						nsb.append(",cls:");
						nsb.append(JSONUtils.quote("editable-node"));
					}else{
						nsb.append(",cls:");
						nsb.append(JSONUtils.quote("uneditable-node"));
					}
					nsb.append(",leaf:");
					nsb.append(true);
					nsb.append(",maincode:");
					nsb.append(JSONUtils.quote(tja.getMaincode()));	
					nsb.append(",qtip:");
					nsb.append(JSONUtils.quote(tja.getMaincode()+tja.getUnitcode()));
					nsb.append(",unitcode:");
					nsb.append(JSONUtils.quote(tja.getUnitcode()));	
					nsb.append(",iconCls:");
					nsb.append(JSONUtils.quote("staff_cx_cls"));	
					nsb.append("}");  
					
					i++;
				}
			}
	 
			nsb.append(i>0?"]":"");
			nsb.append(",leaf:");
			// A category with no matching configs gets leaf:true and no children key, so it shows
			// as an empty leaf instead of an expandable folder.
			nsb.append(i<=0);
			nsb.append("}");
			
			if(ik !=0){
				mnsb.append(",");
			}
			mnsb.append(nsb);
			ik++;
		}
		for (HmConfig tja :tlist){  
			
			// Skips configs whose FL names a category, since the folder pass above already wrote
			// them.
			if(mp.get(tja.getFl())!=null){
				continue;
			}
			
			if(ik !=0){
				mnsb.append(",");
			}
			StringBuffer nsb =new StringBuffer();
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote(tja.getHmselid()));
			nsb.append(",objname:");
			String cxname = tja.getCxname()!=null?tja.getCxname().trim():"";
			nsb.append(JSONUtils.quote(cxname));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(cxname));
			if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("editable-node"));
			}else{
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("uneditable-node"));
			}
			nsb.append(",leaf:");
			nsb.append(true);
			nsb.append(",maincode:");
			nsb.append(JSONUtils.quote(tja.getMaincode()));	
			nsb.append(",qtip:");
			nsb.append(JSONUtils.quote(tja.getMaincode()+tja.getUnitcode()));
			nsb.append(",unitcode:");
			nsb.append(JSONUtils.quote(tja.getUnitcode()));	
			nsb.append(",iconCls:");
			nsb.append(JSONUtils.quote("staff_cx_cls"));	
			nsb.append("}");
			ik++;
			mnsb.append(nsb);
			
		}
        mnsb.append("]");	
            
		
		PrintWriter out = response.getWriter();
		out.print(mnsb.toString());
		out.flush();
		return null;
	}
	


	
	/**
	 * Gives only the total row count for a paged grid: the number of ids in the step at pos of the
	 * series stored under attributename, with an empty data array. The count is 0 when maincode is
	 * missing or no series is stored, and it is printed as a quoted string.
	 */
	public ActionForward col_list_pagebar( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{

		String maincode = request.getParameter("maincode");
		String attributename =request.getParameter("attributename");
		  
		int totalPorperty =0;
		if(maincode!=null){
			String pos = request.getParameter("pos");
			if(pos ==null||"".equals(pos)){
				pos ="0";
			}
			// 获取session
			HttpSession session =request.getSession();
			CxhmSeries  _cxhmseries = session.getAttribute(attributename)!=null?(CxhmSeries) session.getAttribute(attributename) :null;  
			if(_cxhmseries!=null){
				CxhmSerie se= _cxhmseries.getCalseries().get(Integer.parseInt(pos));
				String[] ids =se.getIds();
				totalPorperty =ids.length; 
			} 
		
		
		}
		PrintWriter out = response.getWriter();
		out.print("{\"totalPorperty\":\""+totalPorperty+"\",\"data\":[]}");
		return null;
	}
	/**
	 * Pages through the ids of one search step held in the session and returns them as tree leaves
	 * whose text is a numbered display name. This relies on cxhm_search or cxhm_searchopen having
	 * stored the series under attributename.
	 */
	public ActionForward col_list( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		String maincode = request.getParameter("maincode");
		String attributename =request.getParameter("attributename");
		if(maincode==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
			
		}	 
		 
		//指定图标列表
		String iconCls= "px_grxxjh_cls";
		
		// Chooses a leaf icon for the three known main codes, compared case-insensitively; any
		// other code keeps the default icon.
		if("RS_A01".equalsIgnoreCase(maincode)){
			  iconCls= "staff_dwzz_cls";
		}else if("RS_B01".equalsIgnoreCase(maincode)){
			  iconCls= "institution_dw_cls";
		}else if("RS_K01".equalsIgnoreCase(maincode)){
			  iconCls= "position_xxll_cls";
		}else{
			  iconCls= "px_grxxjh_cls";
		}
		
		 
		String pos = request.getParameter("pos");
		if(pos ==null||"".equals(pos)){
			pos ="0";
		}
		// 获取session
		HttpSession session =request.getSession();
		CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(attributename);  
		CxhmSerie se= _cxhmseries.getCalseries().get(Integer.parseInt(pos));
		
		String start =request.getParameter("start");
		String limit =request.getParameter("limit");
		// A missing limit makes limitint 0, and then no id falls in the window, so the reply is
		// [].
		int startint = start !=null?Integer.parseInt(start):0;
		int limitint = limit !=null?Integer.parseInt(limit):0;
		String[] ids =se.getIds(); 
		String names[] =se.getNames();  
		// The dictionary name for a value is the first entry of the step's comma-separated pnames
		// plus "_" plus the main code. When NrpUtils reports such a dictionary, the stored value
		// is replaced by its dictionary text.
		String[] pnames =se.getPnames().split(",");
		
			
		StringBuffer nsb =new StringBuffer();
		nsb.append("[");
		int i =0;
		for(String id:ids){
			// Only indexes in [start, start+limit) are written; for example start 20 and limit 10
			// give indexes 20 to 29. The row at startint is the first one written, so it is the
			// one without a leading comma.
			if(i>=startint&&i<startint+limitint){
				String value =names[i];
				boolean hasdic =NrpUtils.hasDic(value,pnames[0]+"_"+maincode);
				if(hasdic){
					value=NrpUtils.loadDicValue(value,pnames[0]+"_"+maincode);
				}
				if(i !=startint)
					nsb.append(",");
				nsb.append("{");
				nsb.append("id:");
				nsb.append(JSONUtils.quote(id));
				nsb.append(",text:");
				// The display text puts the 1-based row number in front, so index 4 with value "X"
				// becomes "(005)X".
				String _v =addZero(i+1,3)+value;
				nsb.append(JSONUtils.quote(_v));  
				nsb.append(",leaf:");
				nsb.append(true);
				nsb.append(",iconCls:");
				nsb.append(JSONUtils.quote(iconCls)); 
				nsb.append("}");
			}
			i++;
		}
		nsb.append("]");
		PrintWriter out = response.getWriter();
		out.print(nsb.toString());
		out.flush();
		return null;
	}
	
	/**
	 * Left-pads num with zeros to len digits and wraps the result in parentheses, so addZero(5,3)
	 * gives "(005)". A number already len digits or longer is not cut: addZero(1234,3) gives
	 * "(1234)".
	 */
	public static String addZero(int num,int len){
	        String str = Integer.toString(num);
	        if(str.length()<len){
	            int add_len=len-str.length();
	            for(int i=0;i<add_len;i++){
	                str="0"+str;
	            }
	        }
	    return "("+str+")";
	}	
	
	
	/**
	 * Runs a statistic over the people selected by the search steps. The base filter comes from a
	 * PersonSql that the session holds under the attribute named by outparams; when there is none,
	 * nothing is written to the response. The DXResultService is kept in the session for goDrill.
	 */
	public ActionForward dxtj_cal(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		//动态统计
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq =request.getSession();
		Object obj =session_rq.getAttribute(outparams);
		PersonSql personsql =null;
		if(obj!=null){
			personsql =(PersonSql)obj;
			String outsql =personsql.getWhereSql();
			if(outsql==null){
				outsql ="";
			}
			String dataType = WebParamUtil.getChParameter(request, "dataType");
			String index = WebParamUtil.getChParameter(request, "index");
			String jzdate = WebParamUtil.getChParameter(request, "jzdate");
			
			String mainCode = WebParamUtil.getChParameter(request, "mainCode");
			String cal_type = WebParamUtil.getChParameter(request, "cal_type");
			String nmtype =request.getParameter("nmtype");
			if(nmtype==null){
				nmtype ="";
			}
			// 获取session
			HttpSession session =request.getSession();
			// When no series exists yet, an empty one is used only for this call; it is not put
			// into the session.
			CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(CXHM_SESSIONNAME+"_"+mainCode);  
			if(_cxhmseries ==null){
				_cxhmseries=new CxhmSeries();
			}
			ArrayList<CxhmSerie>  calseries =_cxhmseries.getCalseries();
			// This step is built only to compute an id-range SQL; it is never added to calseries,
			// so the stored series keeps its length. Its pos is the next free index, and outsql is
			// set only when it would be the first step.
			CxhmSerie serie = new CxhmSerie();
			//将等式传入
			serie.setRevisions(revisions);
			serie.setMaincode(mainCode);
			serie.setSql("");
			serie.setSqltext("");
			serie.setPos(calseries.size());
			if(calseries.size()==0){
				serie.setOutsql(outsql);
			}
			//获取上一个条件的过滤SQL.
			String presql = "";
			// The previous step's computed SQL becomes this step's presql, so the statistic covers
			// only people who passed every earlier step.
			if(calseries.size()>0){
				CxhmSerie _serie =calseries.get(calseries.size()-1);
				presql =_serie.getCalSql();
			}
			serie.setTr(_cxhmseries.getTr());
			serie.setHisSub(_cxhmseries.getHisSub());
			serie.setPresql(presql);
			serie.setUsession(UserSession.getUserSession(request));
			String _rangsql =serie.getCalIDSql();
			int caltype =Integer.parseInt(cal_type); 
			  
			DXResultService dxr = new DXResultService(mainCode,dataType,index,caltype,1.0,jzdate);
			dxr.setRangesql(_rangsql);
			dxr.setUsession(UserSession.getUserSession(request));
			 dxr.Calc(); 
			session.setAttribute(CxhmAction.HMC_DXRESULT_SESSIONNAME+"_"+mainCode, dxr);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",count:");
			// count, value and bresult are printed without quotes, as the client reads them as raw
			// JavaScript values.
			out.print(dxr.getE_num());
			out.print(",value:");
			out.print(dxr.getShowValue());  
			out.print(",bresult:");
			out.print(dxr.isBresult()); 
			out.print("}");
			out.flush();
			
		}
		  
		
		return null;
	}
		/**
		 * Prepares the drill-down page from the statistic that dxtj_cal left in the session: the
		 * filtered SQL, a grid column model and a store field list go into request attributes. The
		 * forward to "godrill" happens even when no statistic is stored; the attributes are then
		 * simply absent.
		 */
		public ActionForward goDrill( ActionMapping actionMapping, ActionForm actionForm,
				HttpServletRequest request, HttpServletResponse response) throws Exception{
			String mainCode = request.getParameter("mainCode");
			HttpSession session =request.getSession();
			DXResultService dxr = (DXResultService)session.getAttribute(HMC_DXRESULT_SESSIONNAME+"_"+mainCode);
			 if(dxr!=null){
				 
				 String sql = dxr.getAnalysisSql();
				 Collection<String> filedsc = dxr.getFiledC();
				 String _cMStr = getCMStr(filedsc,dxr.getFiledH());
				 String _fildesStr =getFilterStr(filedsc,dxr.getFiledH());
				 String _sql =SqlUtil.toFilterSql(sql);
				 request.setAttribute("sql", JSONUtils.quote(_sql));
				 request.setAttribute("cMStr", _cMStr);
				 request.setAttribute("filterStr",_fildesStr);

			 }
			 return actionMapping.findForward("godrill");
		}
		/**
		 * Writes one grid column entry per field key, one per line, with a comma before every
		 * entry except the first. A key such as "a01.name" becomes the dataIndex "NAME_A01", and
		 * its header, width and form type come from the Column that NrpUtils.getIndex_h() holds
		 * under that name.
		 */
		private String getCMStr(Collection filedsc,Hashtable fileds){
			StringBuffer outStr = new StringBuffer();

			
			Iterator it = filedsc.iterator();
			int i =0;
			Hashtable index_h = NrpUtils.getIndex_h();
			while(it.hasNext()){

				String  keycode =(String)it.next(); 
				String[] code = keycode.split("\\.");  
				String key =code[1].toUpperCase() +"_"+code[0].toUpperCase();
				Column c = (Column)index_h.get(key);
				outStr.append(i>0?"\t,":"\t");
				outStr.append("{");
				outStr.append("header:'"+c.getName()+"'");
				outStr.append(",dataIndex:'"+key+"'");
				
				// A column is hidden only when its form type is HIDDEN and the flag stored for
				// this key in fileds is true.
				if("HIDDEN".equalsIgnoreCase(c.getFormtype())&&((Boolean)fileds.get(keycode)).booleanValue()){ 
				    outStr.append(",hidden:true");
				} 
				outStr.append(",width:"+c.getGridwidth()+"");
				outStr.append("}\r\n");
				i++;
				
			}
				
		    String   _cMStr =outStr.toString();
		    // Deletes the "BEIK_REG_ and _BEIK_REG" markers together with the double quote next to
		    // each, in the finished text.
		    _cMStr  = _cMStr.replaceAll("\"BEIK_REG_","");
		    _cMStr  = _cMStr.replaceAll("_BEIK_REG\"","");
			return _cMStr;
	
		}
		/**
		 * Builds a store field array with two string fields per key: the plain name, for example
		 * NAME_A01 for "a01.name", and the same name prefixed with KEY_. The first field of each
		 * pair gets a comma only after the first key, while the second always does, since it
		 * always follows the first.
		 */
		private String getFilterStr(Collection filedsc,Hashtable fileds){
			StringBuffer outStr = new StringBuffer();
			outStr.append("[\r\n");

			
			Iterator it = filedsc.iterator();
			int i =0;	
			while(it.hasNext()){

				String  keycode =(String)it.next(); 
				NrpUtils.getIndexName(keycode); 
				String[] code = keycode.split("\\.");  
				outStr.append(i>0?"\t,":"\t");
				outStr.append("{");
				outStr.append("type:'string'");
				outStr.append(",name:'"+code[1].toUpperCase()+"_"+code[0].toUpperCase()+"'");
				
				outStr.append("}\r\n");
				
				outStr.append("\t,");
				outStr.append("{");
				outStr.append("type:'string'");
				outStr.append(",name:'KEY_"+code[1].toUpperCase()+"_"+code[0].toUpperCase()+"'");
				outStr.append("}\r\n");
				i++;
				
			}
			outStr.append("]\r\n");
				
		    String   _cMStr =outStr.toString();
		    _cMStr  = _cMStr.replaceAll("\"BEIK_REG_","");
		    _cMStr  = _cMStr.replaceAll("_BEIK_REG\"","");
			return _cMStr;
	
		}
	/**
	 * Prefixes for session and request attribute names; each handler adds "_" and a main code or
	 * result id, so one session can hold a separate series or result per main code.
	 */
	public static String CXHM_SESSIONNAME="BKRS_TJFX_CXHM";
	public static String HMC_SESSIONNAME="BKRS_HMC_LIST";
	public static String HMC_RESULT_SESSIONNAME="BKRS_HMC_RESULT";
	public static String HMC_SAVERESULT_SESSIONNAME="BKRS_HMC_SAVERESULT";
	public static String HMC_DXRESULT_SESSIONNAME="BKRS_DX_SAVERESULT";
	/**
	 * Appends one search step to the session series for a main code and returns the attribute name
	 * and step position that col_list, col_list_pagebar and result_ReEdit later need. For example,
	 * main code RS_A01 gives the attribute BKRS_TJFX_CXHM_RS_A01.
	 */
	public ActionForward cxhm_search( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		String cxtype = WebParamUtil.getChParameter(request,"cxtype");
		String nmtype = WebParamUtil.getChParameter(request,"nmtype");
		String sql = WebParamUtil.getChParameter(request,"sql");
		String sqltext = WebParamUtil.getChParameter(request,"sqltext");
		String outsql = WebParamUtil.getChParameter(request,"outsql");
		if(outsql ==null){
			outsql ="";
		}
		String reset = WebParamUtil.getChParameter(request,"reset");
		//获取session
		HttpSession session =request.getSession();
		
		CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(CXHM_SESSIONNAME+"_"+maincode);
		// A missing series, or reset equal to "reset", starts a new chain, so the step added below
		// becomes step 0.
		if(_cxhmseries ==null||"reset".equals(reset)){
			_cxhmseries=new CxhmSeries();
			session.setAttribute(CXHM_SESSIONNAME+"_"+maincode, _cxhmseries);
		}
		CxhmSerie serie = new CxhmSerie();
		serie.setCxtype(cxtype);
		serie.setMaincode(maincode);
		serie.setSql(sql);
		if(nmtype!=null){
			serie.setNmtype(nmtype);
		}
		serie.setSqltext(sqltext);
		
		// Only the first step of a chain takes the outer filter outsql; later steps are narrowed
		// by the step before them.
		if(_cxhmseries.getCalseries().size()==0){
			serie.setOutsql(outsql);
		}
		_cxhmseries.setUsession(UserSession.getUserSession(request));
		_cxhmseries.addCxhmSerie(serie);  
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",attributename:");
		out.print(JSONUtils.quote(CXHM_SESSIONNAME+"_"+maincode));
		out.print(",maincode:");
		out.print(JSONUtils.quote(maincode));
		out.print(",pos:");
		out.print(_cxhmseries.getPos());
		out.print(",cxhmserie:{");
		out.print("pos:");
		out.print(_cxhmseries.getPos());
		out.print(",attributename:");
		out.print(JSONUtils.quote(CXHM_SESSIONNAME+"_"+maincode));
		out.print("}");  
		out.print("}");
		out.flush();
		return null;
	} 
	
	/**
	 * Reruns every stored step in list order with a new outer filter: step 0 takes outsql and each
	 * later step takes the computed SQL of the step just run as its presql. The order matters,
	 * because a step's presql must be set before its own Calc. The first element is expected to be
	 * the pos-0 step, since later steps read prese from the previous pass.
	 */
	public ActionForward cxhm_re_search( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String maincode =request.getParameter("maincode");
		String attributename  = CXHM_SESSIONNAME+"_"+maincode;

		String outsql = WebParamUtil.getChParameter(request,"outsql");
		if(outsql ==null){
			outsql ="";
		}
		//获取session
		HttpSession session =request.getSession();
		CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(attributename);
		ArrayList<CxhmSerie> ses = _cxhmseries.getCalseries();
		CxhmSerie prese =null;
		
		for(CxhmSerie se:ses){
			if(se.getPos() == 0){
				se.setOutsql(outsql);
			}else{
				se.setPresql(prese.getCalSql());
			}
			se.setUsession(UserSession.getUserSession(request));
			se.Calc();
			prese =se;
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",attributename:");
		out.print(JSONUtils.quote(attributename));
		out.print(",maincode:");
		out.print(JSONUtils.quote(maincode));
		out.print("}");  
		out.flush();
		return null;
	}
	
	/**
	 * Calls backCxhmSerie on the stored series and echoes the main code and its display text.
	 */
	public ActionForward cxhm_searchback( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		String maincode =request.getParameter("maincode");
		String mainCodeText = WebParamUtil.getChParameter(request, "mainCodeText");
		String attributename  = CXHM_SESSIONNAME+"_"+maincode;
		//获取session
		HttpSession session =request.getSession();
		CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(attributename);
		_cxhmseries.backCxhmSerie();
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",attributename:");
		out.print(JSONUtils.quote(attributename));
		out.print(",maincode:");
		out.print(JSONUtils.quote(maincode));
		out.print(",mainCodeText:");
		out.print(JSONUtils.quote(mainCodeText));
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Works like cxhm_search, but the step's type, main code, SQL and SQL text come from a stored
	 * config, and the session key uses that config's main code instead of a request parameter.
	 * Unlike cxhm_search, no nmtype is set on the step.
	 */
	public ActionForward cxhm_searchopen (ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		CxhmDAO dao = new CxhmDAO();
		String cxselid = WebParamUtil.getChParameter(request,"cxselid");
		String reset = WebParamUtil.getChParameter(request,"reset");
		
		String outsql = WebParamUtil.getChParameter(request,"outsql");
		if(outsql ==null){
			outsql ="";
		}
		
		CxSearchConfig cx = dao.LoadCXSC(cxselid);
		String maincode = cx.getMaincode();
		HttpSession session =request.getSession();
		CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(CXHM_SESSIONNAME+"_"+maincode);
		if(_cxhmseries ==null||"reset".equals(reset)){
			_cxhmseries=new CxhmSeries();
			session.setAttribute(CXHM_SESSIONNAME+"_"+maincode, _cxhmseries);
		} 
		CxhmSerie serie = new CxhmSerie();
		serie.setCxtype(cx.getCxtype());
		serie.setMaincode(cx.getMaincode());
		serie.setSql(cx.getSql());
		serie.setSqltext(cx.getSqltext()); 
		if(_cxhmseries.getCalseries().size()==0){
			serie.setOutsql(outsql);
		}
		_cxhmseries.setUsession(UserSession.getUserSession(request));
		_cxhmseries.addCxhmSerie(serie);
		
		
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",attributename:");
		out.print(JSONUtils.quote(CXHM_SESSIONNAME+"_"+maincode));
		out.print(",maincode:");
		out.print(JSONUtils.quote(maincode));
		out.append(",nmtype:");
		out.append(JSONUtils.quote(cx.getNmtype()!=null?cx.getNmtype().trim():""));	 
		out.print(",pos:");
		out.print(_cxhmseries.getPos());
		out.print(",cxhmserie:{");
		out.print("cxselid:");
		out.print(JSONUtils.quote(cx.getCxselid()));
		out.print(",cxname:");
		out.print(JSONUtils.quote(cx.getCxname()));
		out.print(",maincode:");
		out.print(JSONUtils.quote(cx.getMaincode())); 
		out.append(",nmtype:");
		out.append(JSONUtils.quote(cx.getNmtype()!=null?cx.getNmtype().trim():""));	 
		out.print("}");
		out.print("}");
		out.flush();
		
		
		
		return null;
		 
	}
	//高级组织多选指标
	public ActionForward getHmcIndexMulti(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		
		String node = request.getParameter("node");
		// A blank node ends the request with a RuntimeException instead of an empty list.
		if(StringUtils.isBlank(node)){
			throw new RuntimeException(node);
		}
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(node);
		// Returns indicators under one parent code as "fcode.code" plus name, keeping only rows
		// whose isvali is 'true' and whose form type is not HIDDEN, ordered by orderid.
		String sql ="select CONCAT(fcode,'.',code) code,name name from TARGETMENT_MANAGE where fcode=? and isvali='true' and  formtype!='HIDDEN' order by orderid asc";
		Collection co = bo.output(sql,Params.toArray());
		PrintWriter out = httpServletResponse.getWriter();
		
		out.println("{'data':"+bo.outJsonString(co)+"}");
		out.flush();
		return null;
	}
	/**
	 * Lists the sort fields saved for a roster config, with their sort type and display name, in
	 * their saved order; a blank hmselid gives an empty list.
	 */
	public ActionForward getHmcSortIndex(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		
		String hmselid = request.getParameter("hmselid");
        PrintWriter out = httpServletResponse.getWriter();
		if(StringUtils.isBlank(hmselid)){
			out.println("{'data':[]}");
			out.flush();
			return null;
		}
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(hmselid);
		String sql ="select CONCAT(t.fcode,'.',t.code) fieldname,t.sorder sorder,t.da sorttype,t1.name name from  bk_cx_hm_orders t,TARGETMENT_MANAGE t1  where t.fcode=t1.fcode and t.code=t1.code  and t.hmselid=? order by t.sorder asc";
		Collection co = bo.output(sql,Params.toArray());
		
		out.println("{'data':"+bo.outJsonString(co)+"}");
		out.flush();
		return null;
	}
	/**
	 * Lists the columns saved for a roster config as "fcode.code" plus name, in column order; a
	 * blank hmselid gives an empty list.
	 */
	public ActionForward getHmcIndexSelected(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{
		
		String hmselid = request.getParameter("hmselid");
        PrintWriter out = httpServletResponse.getWriter();
		if(StringUtils.isBlank(hmselid)){
			out.println("{'data':[]}");
			out.flush();
			return null;
		}
		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		Params.add(hmselid);
		String sql ="select CONCAT(t.fcode,'.',t.code) code,t1.name name from  bk_cx_hm_cols t,TARGETMENT_MANAGE t1  where t.fcode=t1.fcode and t.code=t1.code  and t.hmselid=? order by t.sorder asc";
		Collection co = bo.output(sql,Params.toArray());
		
		out.println("{'data':"+bo.outJsonString(co)+"}");
		out.flush();
		return null;
	}
	/**
	 * Returns a roster config as JSON built from its bean properties, and success reflects whether
	 * the config was found.
	 */
	public ActionForward hmc_open( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		HmDAO dao = new HmDAO();
		HmConfig hc =dao.LoadHmC(hmSelID);
		JSONObject hcja =JSONObject.fromObject(hc);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(hc!=null);  
		out.append(",hmconfig:");
		out.append(hcja.toString());
		out.print(",hmselid:'");
		out.print(hmSelID);
		out.append("',nmtype:");
		out.append(JSONUtils.quote(hc.getNmtype()!=null?hc.getNmtype().trim():""));	 	                                                                                       
		out.print("}"); 
		out.flush();
		return null;
		
	}

	/**
	 * Prepares the result page for a roster config. With changecol false, it builds a new
	 * ResultService from the config and the ids of one search step. With changecol true, it reuses
	 * the ResultService already stored for the main code and only updates its two flags. Either
	 * way the service is stored under HMC_RESULT_SESSIONNAME plus "_" plus the posted maincode and
	 * forwarded to "hmcresult".
	 */
	public ActionForward result_ReEdit ( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		
		String hashisdata = request.getParameter("hashisdata");
		// hashisdata counts as true for any value except a missing one or "0".
		boolean bhashisdata = hashisdata!=null&&!"0".equals(hashisdata); 
		String editable = request.getParameter("editable");
		if(editable ==null||"".equalsIgnoreCase(editable)){
			 editable ="true";
		}
		
		String pos = WebParamUtil.getChParameter(request,"pos");
		if(pos==null||"".equals(pos)){
			pos ="-1";
		}
		
		boolean bchangecol = false;
		String changecol = WebParamUtil.getChParameter(request,"changecol");
		if(changecol!=null&&!"".equals(changecol)){
			bchangecol = Boolean.parseBoolean(changecol);
		}else{
			bchangecol =false;
		}
		 
		HmDAO dao = new HmDAO();
		ResultService  rservice=null;
		HttpSession session =request.getSession();
		if(!bchangecol){
			 rservice =new ResultService();
			HmConfig hc = dao.LoadHmC(hmSelID);
				
			JSONObject.fromObject(hc);
			// The series is looked up by the config's own main code, while the service is stored
			// below under the posted maincode, so the two should match.
			CxhmSeries  _cxhmseries = (CxhmSeries) session.getAttribute(CXHM_SESSIONNAME+"_"+hc.getMaincode());
			ArrayList<CxhmSerie> _CList = _cxhmseries.getCalseries();
			int ipos=0; 
			// A pos of -1, or one not posted, selects the last step. With three steps that is
			// index 2; any other value is used as the index itself.
			ipos ="-1".equals(pos)?(_CList.size()-1):Integer.parseInt(pos);
			CxhmSerie cs = _CList.get(ipos);
			String[] ids =cs.getIds();
			String unitcode = WebParamUtil.getChParameter(request,"unitcode");
			if(unitcode ==null||"".equals(unitcode)){
				UserSession user = UserSession.getUserSession(request);
				unitcode =user.getRootunitid();
			}
			ResultHmc rhc = new ResultHmc();
			rhc.setCs(cs);
			rhc.setHc(hc);
			rhc.setPos(ipos);
			rhc.setIdResult(ids);
			rhc.setMaincode(hc.getMaincode());
			rhc.setUnitcode(unitcode);
			 rservice.setRhc(rhc);
			 rservice.setHashisdata(bhashisdata); 
			 rservice.setBchangecol(bchangecol); 
		}else{
			 rservice = (ResultService)session.getAttribute( HMC_RESULT_SESSIONNAME+"_"+maincode);
			 rservice.setHashisdata(bhashisdata);
			 rservice.setBchangecol(bchangecol); 
 
		}
		 
		 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode, rservice);
		request.setAttribute(HMC_SESSIONNAME, rservice);
		request.setAttribute("editable", editable);
		return actionMapping.findForward("hmcresult");
	}
	/**
	 * Lists the saved results of one roster config for a unit as tree nodes, newest first by
	 * stime.
	 */
	public ActionForward result_LoadList ( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception{

		String hmselid = request.getParameter("hmselid");
		String UNITCODE = WebParamUtil.getChParameter(request,"UNITCODE");
		if(UNITCODE==null||"".equals(UNITCODE)){
			UserSession user =UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();
	
		// quotes are doubled so the values stay inside their SQL literals
		treeload.treesql="select t.hmresultid id,t.hmselid fid,t.hmr_name text,CONCAT(t.hmselid,t.unitcode) qtip,'configuration_bbglpz_cls' iconCls from bk_cx_hm_result t where 'BK_ROOT'=?  and unitcode='"+StringUtils.replace(UNITCODE,"'","''")+"' and hmselid='"+StringUtils.replace(hmselid,"'","''")+"' order by t.stime desc";
		treeload.rootNodeId="BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		 List list = treeload.getSubNodes("BK_ROOT"); 
		 PrintWriter out = httpServletResponse.getWriter();
		 
		 out.println(treeload.toJsonString(list));
		 out.flush();
			return null;		 
	}
	public ActionForward result_Delete ( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String hmresultid = WebParamUtil.getChParameter(request,"hmresultid");
		CxhmDAO dao = new  CxhmDAO();
		boolean bok = dao.RemoveHmcResult(hmresultid);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Saves the current result. The id list is taken from the ResultService in the session and
	 * joined with commas, and the posted result text is stored as it is. A new hmresultid is
	 * generated when none is posted and is returned, so later saves of the same result reuse it.
	 */
	public ActionForward result_Save( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception { 
		String hmselid = request.getParameter("hmselid");
		String hmr_name = WebParamUtil.getChParameter(request,"hmr_name");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		String result =request.getParameter("result"); 
		String hmresultid = request.getParameter("hmresultid");
		String unitcode = WebParamUtil.getChParameter(request,"unitcode");
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
		}
		
		if(hmresultid==null||hmresultid.equals("")){
			hmresultid =UUID.randomUUID().toString();
			 
		} 
		
		String hisdata = request.getParameter("hisdata");
		boolean bhisdata = (hisdata!=null && !"".equals(hisdata))?Boolean.parseBoolean(hisdata):false;
		HttpSession session =request.getSession();
		ResultService  rservice ;
		// A result opened from a save is stored under its old result id, while a fresh one is
		// stored under its main code, which are the keys result_Open and result_ReEdit use.
		if(bhisdata){
			String oldhmresultid = request.getParameter("oldhmresultid");
			rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+oldhmresultid);
		}else{
			rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode);
		}
			 
		String idresult = StringHelper.join(",", rservice.getRhc().getIdResult());
		Hm_Result hmresult = new Hm_Result();
		hmresult.setHmr_name(hmr_name);
		hmresult.setHmresultid(hmresultid);
		hmresult.setHmselid(hmselid);
		hmresult.setIdresult(idresult);
		hmresult.setMaincode(maincode);
		hmresult.setResult(result);
		hmresult.setUnitcode(unitcode);
		
		CxhmDAO dao = new CxhmDAO();
		boolean bok = dao.SaveHmcResult(hmresult);
		PrintWriter out = httpServletResponse.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print(",hmresultid:'");
		out.print(hmresultid);
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * Rebuilds a ResultService from a saved result: the comma-joined id list written by
	 * result_Save is split back into an array, and the unit code is taken from the roster config,
	 * not from the saved row. The service is stored under the result id, and
	 * HMC_SAVERESULT_SESSIONNAME is set to "true" so the page knows it shows a saved result.
	 */
	public ActionForward result_Open( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception { 
		//打开列表
		String hmresultid = WebParamUtil.getChParameter(request,"hmresultid");
		 
		String editable = request.getParameter("editable");
		if(editable ==null||"".equalsIgnoreCase(editable)){
			 editable ="true";
		}
		
		CxhmDAO dao = new  CxhmDAO();
		Hm_Result hcr = dao.LoadHmcResult(hmresultid);
		HmDAO hmdao = new HmDAO();
		HmConfig hc = hmdao.LoadHmC(hcr.getHmselid());
		ResultService  rservice = new ResultService();
		ResultHmc rhc = new ResultHmc();
		rhc.setHc(hc);
		rhc.setIdResult(hcr.getIdresult().split(","));
		rhc.setMaincode(hc.getMaincode());
		rhc.setUnitcode(hc.getUnitcode());
	

		rservice.setRhc(rhc);
		rservice.setHcr(hcr); 
		// Called for its effect on the service; the returned value is not used.
		rservice.getCalSqlIMP();
		HttpSession session =request.getSession(); 
		session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid, rservice);
		request.setAttribute(HMC_SESSIONNAME, rservice);
		request.setAttribute(HMC_SAVERESULT_SESSIONNAME, "true");
		request.setAttribute("editable", editable);
		return actionMapping.findForward("hmcresult");
		
	}
	/**
	 * Streams the result rows for the page or for a download. With hisdata true, it answers with
	 * the saved content as one row and ROWSIZE equal to the number of ids. Otherwise it reads one
	 * page from the service stored for the main code and writes it as txt, xls or the default xml.
	 */
	public ActionForward result( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		//刷新结果
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		String PS_type = request.getParameter("PS_type");
		if(PS_type ==null||"".equals(PS_type)){
			PS_type = "xml";
		}
		String zip = request.getParameter("zip");
		boolean bzip = (zip!=null && !"".equals(zip))?Boolean.parseBoolean(zip):false;
		String hisdata = request.getParameter("hisdata");
		boolean bhisdata = (hisdata!=null && !"".equals(hisdata))?Boolean.parseBoolean(hisdata):false;
		HttpSession session =request.getSession();
		ResultService  rservice ;
		if(bhisdata){
			String hmresultid = request.getParameter("hmresultid");
			rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid);
			PrintWriter out = response.getWriter();
			StringBuffer sb =new StringBuffer();
			sb.append("{\"totalPorperty\":\"");
			sb.append(1);
			sb.append("\",\"data\":[{\"CONTENT\":");
			sb.append(JSONUtils.quote(rservice.getHcr().getResult()));
			sb.append(",\"ROWSIZE\":\"");
			sb.append(rservice.getRhc().getIdResult().length);
			sb.append("\",\"SEARCHFIELDS\":\"\"}");
			sb.append("]}");
			out.print(sb.toString());
			return null;
		}else{
			rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode);
		}
		
		
		String _startpos = WebParamUtil.getChParameter(request,"start");
		if(StringUtils.isBlank(_startpos)){ 
			_startpos ="0";
		}
		int  startpos = Integer.parseInt(_startpos); 
		// A request starting at 0 begins a new pass, so the service gets a new xhid; with
		// changecol set, its generated SQL is also cleared at that point.
		if(startpos ==0){
			rservice.setXhid(UUID.randomUUID().toString());
		}
		boolean hashisdata = rservice.isHashisdata();
		boolean bchangecol = rservice.isBchangecol();
		 Collection co = null;
		 String[] idResult =rservice.getRhc().getIdResult() ;
		 if(!bchangecol){
			 co =rservice.listResultSort(idResult, startpos); 
		 }else{
			 if(startpos == 0){
				 rservice.setGenSql("");
			 }
			 co = rservice.listResultNoSort(idResult, startpos);
		 }
		 // The pass is finished once this page reaches the end of the id list. For example, with
		 // 250 ids, start 200 and 50 rows returned, 200+50 is not less than 250, so the temporary
		 // data is emptied.
		 boolean finished =true;
		 if((startpos+co.size())
			 <idResult.length){
			 finished =false;
		 }
		 
		 if(finished){
			 rservice.emptyTemp();
		 }
		 String sql = rservice.getSql();
		 Hashtable _temph =new Hashtable();
		 ArrayList rSearchfields = new ArrayList();
		 Hashtable subtable =null;
		 if(hashisdata){
			  subtable = new Hashtable();
		 }
		 // Collects the output fields from the service's SQL; a sub-table map is collected only
		 // when history data is wanted. The id column is then removed, so it is not exported.
		 NrpUtils.getSqlFileds(sql,_temph ,subtable,maincode,rSearchfields);
		 _temph.remove(rservice.getIdcode());
		 String timeformat =rservice.getRhc().getHc().getTimeformat();
		 //xls,txt,xml
		 String filename ="花名册";
		 ExportAbstract export =null;
		 // txt and xls are sent as attachments with the UTF-8 URL-encoded file name; xls with zip
		 // set is named .zip instead of .xls. xml sends no Content-Disposition header, so it is
		 // not offered as a download.
		 if(PS_type.equals("txt")){
			 export =new TextExport();
			 String   fileName =filename+".txt"; 
			response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));
		}else if(PS_type.equals("xls")){
			export =new ExcelExport();
			if(bzip)
			{
				String   fileName =filename+".zip";
				response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));
			}else{
				String   fileName =filename+".xls";
				response.setHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(fileName,"UTF-8"));
			}
		}else if(PS_type.equals("xml")){
			export =new CellExport(filename);
			String   fileName =filename+".xml";
		} 
		
		export.Export(true); 
		export.setQueryCode(filename);
		if(timeformat ==null||"".equals(timeformat)){
			timeformat ="yyyy-MM-dd";
		}
		 export.setStimeFormat(new SimpleDateFormat(timeformat));

		 // txt and xls write the whole page to the binary output stream, while xml writes through
		 // the character writer along with start, finished and total count for paging.
		 if(!PS_type.equals("xml")){
			 export.setIndex_h(_temph);
			 export.setRSearchfields(rSearchfields);
			 export.setSubtable(subtable);
			 export.setMaincode(maincode);
			 export.setBzip(bzip);
			 export.ExportHead(response.getOutputStream(),co);
			 export.ContinueExport(co);
			 export.EndExport();
		 }else{
			 export.setIndex_h(_temph);
			 export.setRSearchfields(rSearchfields);
			 export.setSubtable(subtable);
			 export.setMaincode(maincode);
			 ((CellExport)export).setStartpos(startpos);
			 ((CellExport)export).setFinished(finished);
			 // The encoding is set before getWriter is called below, because a writer takes its
			 // charset when it is first obtained.
			 response.setCharacterEncoding("UTF-8"); 

			 ((CellExport)export).setTotalPorperty(idResult.length);
			 ((CellExport)export).ExportHead(response.getWriter());
			 export.ContinueExport(co);
			 export.EndExport();
		 }
		 // The page collection is cleared after export to free the rows at once.
		 co.clear();
		 co=null;
		return null;
		 
	}
	/**
	 * Removes count rows starting at row y from the result service, which is found by result id
	 * for a saved result or by main code otherwise, and reports the service's return value.
	 */
	public ActionForward result_DeleteRow( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		int y = Integer.parseInt(request.getParameter("y"));
		int count = Integer.parseInt(request.getParameter("count"));
		
		String hisdata = request.getParameter("hisdata");
		boolean bhisdata = (hisdata!=null && !"".equals(hisdata))?Boolean.parseBoolean(hisdata):false;
		HttpSession session =request.getSession();
		
		boolean bok ;
		if(bhisdata){
			String hmresultid = request.getParameter("hmresultid");
			 ResultService  rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid);
			 bok = rservice.removeRow(y, count);
			 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid, rservice);

		}else{
			 ResultService  rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode);
			 bok = rservice.removeRow(y, count);
			 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode, rservice);
		}
		  
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		
		return null;
	}
	/**
	 * Moves count rows starting at row y before row beforerow in the result service; the service
	 * is found the same way as in result_DeleteRow.
	 */
	public ActionForward result_MoveRow( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		int y = Integer.parseInt(request.getParameter("y"));
		int count = Integer.parseInt(request.getParameter("count"));
		int beforerow = Integer.parseInt(request.getParameter("beforerow"));
		
		String hisdata = request.getParameter("hisdata");
		boolean bhisdata = (hisdata!=null && !"".equals(hisdata))?Boolean.parseBoolean(hisdata):false;
		HttpSession session =request.getSession();
		
		boolean bok ;
		if(bhisdata){
			String hmresultid = request.getParameter("hmresultid");
			 ResultService  rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid);
			 bok = rservice.moveRow(y, count,beforerow);
			 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+hmresultid, rservice);

		}else{
			 ResultService  rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode);
			 bok = rservice.moveRow(y, count,beforerow);
			 session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+maincode, rservice);
		}
		  
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		
		return null;
	}
	/**
	 * Replaces the column list of a roster config, keeps its existing sort orders, and on success
	 * puts the updated config into the result service stored for the config's main code. A later
	 * result_ReEdit with changecol true reuses that service.
	 */
	public ActionForward result_ChangeCols(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String selectindex = WebParamUtil.getChParameter(request,"selectindex");
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		String unitcode = WebParamUtil.getChParameter(request,"unitcode");
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
		}
	
		HmDAO dao = new HmDAO();
		HmConfig hc = dao.LoadHmC(hmSelID);
	
		
		String[] cx_hm_cols = selectindex.split(",");
		
		//重新建立所有条件  sorder
		int i=0;
		ArrayList<HmCol> subcols = new ArrayList<HmCol>();
		Hashtable h = new Hashtable(); 
		// Each "fcode.code" entry is kept only the first time it appears, with sorder equal to its
		// position in the posted list, duplicates included. For example "A.x,B.y,A.x,C.z" gives x
		// at 0, y at 1 and z at 3.
		for (String cols : cx_hm_cols) {
			String[] col 	= cols.split("\\.");
			String fcode 	= col[0];
			String code 	= col[1];
			int sorder   	= i++;
			if(h.get(fcode+"_"+code)==null){
				HmCol hcol = new HmCol();
				hcol.setHmselid(hmSelID);
				hcol.setFcode(fcode);
				hcol.setCode(code);
				hcol.setSorder(sorder);
				subcols.add(hcol);
				h.put(fcode+"_"+code,hcol);
			}
		}
		h.clear();
		PrintWriter out = response.getWriter();
		HttpSession session =request.getSession(); 
		hc.setSubCols(subcols);
		boolean bok = dao.SaveHmC(hc, subcols, hc.getSubOrders(),unitcode);
		if(bok){
			ResultService  rservice =  (ResultService)session.getAttribute(HMC_RESULT_SESSIONNAME+"_"+hc.getMaincode());
			ResultHmc rhc =rservice.getRhc();
			rhc.setHc(hc);
			rservice.setRhc(rhc);
			session.setAttribute(HMC_RESULT_SESSIONNAME+"_"+hc.getMaincode(), rservice);
		}
		out.print("{success:");
		out.print(bok);
		out.print(",hmselid:'");
		out.print(hmSelID);
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * Saves a roster config with its columns and sort orders. The unit and category rules match
	 * cxhm_save: an ADMIN user with no posted unit saves under SYSTEM, and a new config takes FL
	 * from NFL and a fresh UUID.
	 */
	public ActionForward hmc_save( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String sortindex = WebParamUtil.getChParameter(request,"sortindex");
		String selectindex = WebParamUtil.getChParameter(request,"selectindex");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		
		String nmtype =request.getParameter("nmtype");
		if(nmtype==null){
			nmtype ="";
		}
		String timeformat = WebParamUtil.getChParameter(request,"timeformat");
		if(timeformat==null||"".equals(timeformat)){
			timeformat ="yyyy-MM-dd";
		}
		
		String hmName = WebParamUtil.getChParameter(request,"hmName");
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		String unitcode = WebParamUtil.getChParameter(request,"unitcode");
		String ucode="";
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			ucode =user.getUcode();
		}
		if("ADMIN".equals(ucode)){
			unitcode ="SYSTEM";
		}
		HmDAO dao = new HmDAO();
		String FL ="";
		if(hmSelID!=null&&!hmSelID.equals("")){
			FL  = dao.LoadHmConfigFL(hmSelID);
		}else{
			FL = WebParamUtil.getChParameter(request,"NFL");
			hmSelID = UUID.randomUUID().toString();
		}
		HmConfig tjc = new HmConfig();
		tjc.setHmselid(hmSelID);
		tjc.setCxname(hmName);
		tjc.setMaincode(maincode);
		tjc.setUnitcode(unitcode);
		tjc.setNmtype(nmtype);
		tjc.setTimeformat(timeformat);
		tjc.setFl(FL);
		String[] cx_hm_cols = selectindex.split(",");
		 
		//重新建立所有条件  sorder
		int i=0;
		ArrayList<HmCol> subcols = new ArrayList<HmCol>();
		Hashtable h = new Hashtable();
		for (String cols : cx_hm_cols) {
			String[] col 	= cols.split("\\.");
			String fcode 	= col[0];
			String code 	= col[1];
			int sorder   	= i++;
			if(h.get(fcode+"_"+code)==null){
				HmCol hcol = new HmCol();
				hcol.setHmselid(hmSelID);
				hcol.setFcode(fcode);
				hcol.setCode(code);
				hcol.setSorder(sorder);
				subcols.add(hcol);
				h.put(fcode+"_"+code,hcol);
			}
		}
		// The same Hashtable is reused for the sort list, so it is cleared first; otherwise a
		// field already chosen as a column would be dropped from the sort orders.
		h.clear();
		
		ArrayList<HmOrder> suborders = new ArrayList<HmOrder>();
		// sortindex must be a JSON array of objects with FIELDNAME in "fcode.code" form and
		// SORTTYPE. A field repeated in it keeps only its first entry, with sorder equal to that
		// entry's index k.
		JSONArray  sortjson = JSONArray.fromObject(sortindex);
		for (int k =0; k< sortjson.size() ;k++) {
			String cols =((JSONObject)sortjson.get(k)).get("FIELDNAME").toString();
			String[] col 	= cols.split("\\.");
			String fcode 	= col[0];
			String code 	= col[1];
			String da =((JSONObject)sortjson.get(k)).get("SORTTYPE").toString();
			int sorder   	= k;
			if(h.get(fcode+"_"+code)==null){
			HmOrder horder = new HmOrder();
			horder.setHmselid(hmSelID);
			horder.setFcode(fcode);
			horder.setCode(code);
			horder.setDa(da);
			horder.setSorder(sorder);
			suborders.add(horder);
			h.put(fcode+"_"+code,horder);
			}
		}
		h.clear();
		PrintWriter out = response.getWriter();
		request.getSession();
		
		tjc.setSubCols(subcols);
		tjc.setSubOrders(suborders);
		boolean bok = dao.SaveHmC(tjc, subcols, suborders,unitcode);
		out.print("{success:");
		out.print(bok);
		out.print(",hmselid:'");
		out.print(hmSelID);
		out.append("',nmtype:");
		out.append(JSONUtils.quote(tjc.getNmtype()!=null?tjc.getNmtype().trim():""));	 
		out.print("}");
		out.flush();
		return null;
	}
	public ActionForward hmc_delete( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		String hmselid = WebParamUtil.getChParameter(request,"hmselid");
		HmDAO dao = new HmDAO();
		boolean bok = dao.RemoveT(hmselid);
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		return null;
	}	
	/**
	 * Builds the search-config tree the same way hmc_list builds the roster tree, with category
	 * folders first and uncategorised configs after them, each node also carrying cxtype, nmtype
	 * and the SQL text as its tooltip.
	 */
	public ActionForward jdhm_list( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)throws Exception{

		String mainCode = request.getParameter("mainCode");
		if(mainCode==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
		}
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype ="";
		}
		// cxtype defaults to "JD". "ALL" loads every type; otherwise all, which defaults to "no",
		// chooses between LoadCxhmByTjtype and LoadCxhmByTjtypeA.
		String cxtype =request.getParameter("cxtype");
		if(cxtype ==null){
			cxtype="JD";
		}
		String all =request.getParameter("all");
		if(all==null){
			all ="no";
		}
		String unitcode =  WebParamUtil.getChParameter(request,"UNITCODE");
		String ucode="";
		if(unitcode==null||"".equals(unitcode)){
			UserSession user =UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			ucode =user.getUcode();
		}
		// Here an ADMIN user's unit becomes SYSTEM, so that user's own SYSTEM configs match
		// unitcode and are shown as editable.
		if("ADMIN".equals(ucode)){
			unitcode ="SYSTEM";
		}
		CxhmDAO dao = new CxhmDAO();
		ArrayList<CxSearchConfig> tlist =null;
		if("ALL".equalsIgnoreCase(cxtype)){
			tlist =  dao.LoadCxhmList(mainCode,unitcode,nmtype);
		}else if("no".equals(all)){
			tlist =  dao.LoadCxhmByTjtype(mainCode,unitcode,cxtype,nmtype);
		}else{
			tlist =  dao.LoadCxhmByTjtypeA(mainCode,unitcode,cxtype,nmtype);
		}
		String DIC_NAME="DIC_RS_TJCXFL";
		Map  mp = dao.Loadcxfl(); 
		Iterator it = mp.entrySet().iterator();
		StringBuffer mnsb = new StringBuffer();  
		mnsb.append("[");
		int ik=0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			StringBuffer nsb =new StringBuffer();
			int i =0;
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote((String)entry.getKey()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote((String)entry.getValue()));
			for (CxSearchConfig tja :tlist){
					if(StringUtils.isBlank(tja.getFl())||mp.get(tja.getFl())==null){
						continue;
					}
			
				if(tja.getFl().equals((String)entry.getKey())){    
					if(i ==0){
						nsb.append(",children:[");
					}
					if(i!=0)
						nsb.append(",");   
					nsb.append("{");
					nsb.append("id:");
					nsb.append(JSONUtils.quote(tja.getCxselid())); 
					nsb.append(",objname:");
					String cxname = tja.getCxname()!=null?tja.getCxname().trim():"";
					nsb.append(JSONUtils.quote(cxname));
					nsb.append(",text:");
					nsb.append(JSONUtils.quote(cxname));
					if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
						nsb.append(",cls:");
						nsb.append(JSONUtils.quote("editable-node"));
					}else{
						nsb.append(",cls:");
						nsb.append(JSONUtils.quote("uneditable-node"));
					}
					nsb.append(",leaf:");
					nsb.append(true);
					nsb.append(",cxtype:");
					nsb.append(JSONUtils.quote(tja.getCxtype()));
					nsb.append(",maincode:");
					nsb.append(JSONUtils.quote(tja.getMaincode()));		
					nsb.append(",nmtype:");
					nsb.append(JSONUtils.quote(tja.getNmtype()!=null?tja.getNmtype().trim():""));	 
					nsb.append(",unitcode:");
					nsb.append(JSONUtils.quote(tja.getUnitcode()));	
					nsb.append(",qtip:");
					nsb.append(JSONUtils.quote(tja.getSqltext()));  
					nsb.append(",iconCls:");
					// The icon class comes from the lower-cased type, so "JD" gives
					// "cxhm_jdhm_cls".
					nsb.append(JSONUtils.quote("cxhm_"+tja.getCxtype().toLowerCase()+"hm_cls"));	
					nsb.append("}");  
					
					i++;
				}
			}
	 
			nsb.append(i>0?"]":"");
			nsb.append(",leaf:");
			nsb.append(i<=0);
			nsb.append("}");
			
			if(ik !=0){
				mnsb.append(",");
			}
			mnsb.append(nsb);
			ik++;
		}
		for (CxSearchConfig tja :tlist){  
			
			if(mp.get(tja.getFl())!=null){
				continue;
			}
			
			if(ik !=0){
				mnsb.append(",");
			}
			StringBuffer nsb =new StringBuffer();
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote(tja.getCxselid()));
			nsb.append(",objname:");
			String cxname = tja.getCxname()!=null?tja.getCxname().trim():"";
			nsb.append(JSONUtils.quote(cxname));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(cxname));
			if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("editable-node"));
			}else{
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("uneditable-node"));
			}
			nsb.append(",leaf:");
			nsb.append(true);
			nsb.append(",cxtype:");
			nsb.append(JSONUtils.quote(tja.getCxtype()));
			nsb.append(",maincode:");
			nsb.append(JSONUtils.quote(tja.getMaincode()));	
			nsb.append(",nmtype:");
			nsb.append(JSONUtils.quote(tja.getNmtype()!=null?tja.getNmtype().trim():""));	 	
			nsb.append(",unitcode:");
			nsb.append(JSONUtils.quote(tja.getUnitcode()));	
			nsb.append(",qtip:");
			nsb.append(JSONUtils.quote(tja.getSqltext()));  
			nsb.append(",iconCls:");
			nsb.append(JSONUtils.quote("cxhm_"+tja.getCxtype().toLowerCase()+"hm_cls"));
			nsb.append("}");
			ik++;
			mnsb.append(nsb);
			
		}
        mnsb.append("]");	
            
		
		PrintWriter out = response.getWriter();
		out.print(mnsb.toString());
		out.flush();
		return null;
	}
	 
	//查询
	public ActionForward cxhm_searchSql( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception { 
		CxhmDAO dao = new CxhmDAO();
		String cxselid = WebParamUtil.getChParameter(request,"cxselid");
		CxSearchConfig cx = dao.LoadCXSC(cxselid);
		PrintWriter out =response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",sql:");
		out.print(JSONUtils.quote(cx.getSql()));
		out.print("}");
		out.flush();
		
		
		
		return null;
	}
	/**
	 * Starts a new one-step chain, replacing any stored series for the main code, with an "FZ"
	 * step whose only filter is outsql. It then redirects to result_ReEdit with changecol false,
	 * so the page is built from that step's ids; when pos is not posted, ReEdit takes the last
	 * step, which is this one.
	 */
	public ActionForward cxhm_searchAndOut( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		 
		String hmSelID = WebParamUtil.getChParameter(request,"hmSelID");
		String maincode = WebParamUtil.getChParameter(request,"maincode");
		
		String hashisdata =  WebParamUtil.getChParameter(request,"hashisdata");
		String editable =  WebParamUtil.getChParameter(request,"editable");
		String pos =  WebParamUtil.getChParameter(request,"pos");
		String changecol = "false";
		String outsql = WebParamUtil.getChParameter(request,"outsql");
		if(outsql ==null){
			outsql ="";
		} 
		//获取session
		HttpSession session =request.getSession();
		
		CxhmSeries  _cxhmseries = new CxhmSeries();  
		session.setAttribute(CXHM_SESSIONNAME+"_"+maincode, _cxhmseries);
		CxhmSerie serie = new CxhmSerie();
		serie.setCxtype("FZ");
		serie.setMaincode(maincode);
		serie.setSql("");
		serie.setSqltext(""); 
		if(_cxhmseries.getCalseries().size()==0){
			serie.setOutsql(outsql);
		}
		_cxhmseries.setUsession(UserSession.getUserSession(request));
		_cxhmseries.addCxhmSerie(serie);
		response.sendRedirect(request.getContextPath()+"/cxhm.do?method=result_ReEdit&maincode="+maincode+"&hmSelID="+hmSelID+"&hashisdata="+hashisdata+"&editable="+editable+"&changecol="+changecol+"&pos="+pos);
		
		return null;
	}
	/**
	 * Hands the whole request to CxhmService.result, which writes the response itself.
	 */
	public ActionForward cxhm_ShowResult( ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		CxhmService cxhmsc = new CxhmService();
		cxhmsc.result(request,response);
		return null;
	}
}
