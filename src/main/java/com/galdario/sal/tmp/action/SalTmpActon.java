/*
 * Serves the asynchronous requests of a template editor as Struts dispatch methods. Each method
 * writes its own object-literal text with unquoted keys to the response and returns null, so
 * Struts forwards nowhere. The template being edited is a SalTmp kept in the HTTP session under
 * SalTmp.SESSION_NAME, next to a SalTmpSessionBind under SESSION_BIND_NAME that records the
 * editing user. A template must first be put there by salTmpNew or salTmpOpen before the editing,
 * filter, standard, index and save handlers can work on it. The remaining handlers configure a
 * DefaultTreeLoad with SQL and return its JSON node list.
 */
package com.galdario.sal.tmp.action;

import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpFilter;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpSessionBind;
import com.galdario.sal.tmp.bean.SalTmpSessionFactory;
import com.galdario.sal.tmp.bean.SalTmpStd;
import com.galdario.sal.tmp.model.SalTmpDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.tree.TreeLoadInterface;
import com.galdario.tree.TreeNode;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;
import com.altedor.util.WebParamUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction chooses the handler method by the value of the request parameter that is named in
 * the Struts mapping, so each public method with the Struts signature is one endpoint.
 */
public class SalTmpActon extends DispatchAction {
	/**
	 * Struts keeps one instance of an action, so this DAO is shared by every request. Here it
	 * loads, saves, removes and checks templates.
	 */
	private SalTmpDAO saltmpdao = new SalTmpDAO();

	/**
	 * Runs before every dispatched handler. It logs the URI and each parameter, then sets the
	 * response headers, and only then hands the request to DispatchAction.
	 */
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		AgentLogger.info(httpServletRequest.getRequestURI()+".....");
		Enumeration names=null;
		names=httpServletRequest.getParameterNames();
		while(names.hasMoreElements()){
			String name=(String)names.nextElement();
			if(httpServletRequest.getParameter(name)!=null){
				try {
					// The TEMPLATE parameter is never written to the log. Every other parameter
					// is.
					if(name.equalsIgnoreCase("TEMPLATE")){
						continue;
					}
					// A value that is not valid URL encoding, such as "50%" with an incomplete
					// escape, makes URLDecoder throw. The catch below then logs the raw value, so
					// a bad parameter cannot stop the request.
					AgentLogger.info(name+"="+URLDecoder.decode(httpServletRequest.getParameter(name),"UTF-8"));
				} catch (Exception e) {
					AgentLogger.info(name+"="+httpServletRequest.getParameter(name));
				}
			}
			
		}
		// These three headers tell browsers and proxies not to cache any reply. An Expires date of
		// 0 is the epoch, which is already past.
		httpServletResponse.setHeader("Pragma","No-cache");
		httpServletResponse.setHeader("Cache-Control","no-cache");
		httpServletResponse.setDateHeader("Expires", 0);
		// The charset has to be set before a handler calls getWriter, because the writer's
		// encoding is fixed at that moment. Setting it here covers every handler.
		httpServletResponse.setContentType("text/html; charset=utf-8");

		// Whatever the dispatched method returns goes back to Struts. Every handler in this class
		// returns null once it has written the reply itself.
		return super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);
	}
	
	public ActionForward salTmpClose(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Removes both session keys, which ends the edit. After this, handlers that read
		// SESSION_NAME find null until a template is opened or created again.
		HttpSession session=request.getSession();
		session.removeAttribute(SalTmp.SESSION_NAME);
		session.removeAttribute(SalTmp.SESSION_BIND_NAME);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	public ActionForward salTmpNew(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A new template is built from type_id and the decoded tmp_name and persisted right away.
		// The reply's success value is the result of saveTmp.
		SalTmp saltmp=new SalTmp();
		HttpSession session=request.getSession();
		String type_id=request.getParameter("type_id");
		String tmp_name=WebParamUtil.getChParameter(request, "tmp_name");
		saltmp.setTmp_name(tmp_name);
		saltmp.setType_id(type_id);
		boolean b=saltmpdao.saveTmp(saltmp);
		
		// Clears whatever template and binding the session held before. The new object then
		// becomes the one the editing handlers work on.
		session.removeAttribute(SalTmp.SESSION_NAME);
		session.removeAttribute(SalTmp.SESSION_BIND_NAME);
		// Records which user holds this tmpid. The open, save and remove handlers get a bind of
		// this type from SalTmpSessionFactory and compare its ucode with the current user's.
		SalTmpSessionBind _nsb=new SalTmpSessionBind(saltmp.getTmpid());
		UserSession usersession = UserSession.getUserSession(request);
		_nsb.setUcode(usersession.getUcode());
		_nsb.setUname(usersession.getUname());
		session.setAttribute(SalTmp.SESSION_NAME, saltmp);
		session.setAttribute(SalTmp.SESSION_BIND_NAME, _nsb);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		out.print(",tmpid:");
		// tmpid is read from saltmp after saveTmp has run, so the reply carries the id the object
		// has at that point. JSONUtils.quote wraps it in double quotes with escapes.
		out.print(JSONUtils.quote(saltmp.getTmpid()));
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpIsSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		// The session must already hold a template, because its tmpid is read with no null check.
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		boolean bsave=saltmpdao.tmpIsSave(saltmp.getTmpid());
		
		PrintWriter out = response.getWriter();
		// success is true whatever the DAO says. The DAO's answer is in issave.
		out.print("{success:");
		out.print(true);
		out.print(",issave:");
		out.print(bsave);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpOpen(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tmpid=request.getParameter("tmpid");
		
		HttpSession session=request.getSession();
		// Lock check. When the factory reports this tmpid as open, the bind's ucode is compared
		// with the ucode of the current UserSession.
		boolean hasopen=SalTmpSessionFactory.getInstance().isOpenBySalTmpid(tmpid);
		if(hasopen){
			SalTmpSessionBind nsb=SalTmpSessionFactory.getInstance().getOpenSalByTmpid(tmpid);
			UserSession us = UserSession.getUserSession(request);
			// A different user holds the template, so the open is refused. The reply names the
			// holder's code and name, and the session is left unchanged.
			if (!nsb.getUcode().equals(us.getUcode())) {
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(false);
				out.print(",ucode:'"+nsb.getUcode()+"'");
				out.print(",uname:'"+nsb.getUname()+"'");
				out.print("}");
				out.flush();
				return null;
			}
			
			
			// The same user opening again drops the session copy. The template is then reloaded
			// from the database below, which replaces any edits that were held only in the
			// session.
			session.removeAttribute(SalTmp.SESSION_NAME);
			session.removeAttribute(SalTmp.SESSION_BIND_NAME);
		}
		
		// From here on, the template comes from the database by the requested tmpid.
		SalTmp saltmp=saltmpdao.loadSalTmp(tmpid);
		
		// The id was not found, so the reply is success:false. In this branch the session is not
		// touched.
		if(saltmp==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}else{
			// The loaded template and a new bind for the current user become the session's editing
			// state. This is the same sequence that salTmpNew uses.
			session.removeAttribute(SalTmp.SESSION_NAME);
			session.removeAttribute(SalTmp.SESSION_BIND_NAME);
			SalTmpSessionBind _nsb=new SalTmpSessionBind(saltmp.getTmpid());
			UserSession usersession = UserSession.getUserSession(request);
			_nsb.setUcode(usersession.getUcode());
			_nsb.setUname(usersession.getUname());
			session.setAttribute(SalTmp.SESSION_NAME, saltmp);
			session.setAttribute(SalTmp.SESSION_BIND_NAME, _nsb);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tmpid:");
			out.print(JSONUtils.quote(saltmp.getTmpid()));
			out.print("}");
			out.flush();
		}

		return null;
	}
	
	public ActionForward loadTempData(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session=request.getSession();
		// Unlike the cell handlers, this one checks for a missing template and answers
		// success:false instead of failing.
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		if(saltmp==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}else{
			String template = saltmp.getTemplate();
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tmpid:");
			out.print(JSONUtils.quote(saltmp.getTmpid()));
			// The key TEMPLATE matches the parameter name that the save handlers read. A null
			// template is sent as "", and a non-null one is trimmed first.
			out.print(",TEMPLATE:"); 
			out.print(JSONUtils.quote(template != null ? template.trim() : ""));
			out.print("}");
			out.flush();
		}
		return null;
	}

	public ActionForward tmp_vars_save(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		// These values go straight to BK_SAL_TMP_VAR and do not touch the session template.
		// WebParamUtil.getChParameter reads the decoded request values.
		String tmpid = WebParamUtil.getChParameter(request, "TMPID");
		String var_code = WebParamUtil.getChParameter(request, "VAR_CODE");
		String var_formula = WebParamUtil.getChParameter(request, "VAR_FORMULA");
		String var_f_show = WebParamUtil.getChParameter(request, "VAR_F_SHOW");
		String tbname="BK_SAL_TMP_VAR";
		boolean bok=false;
		PrintWriter out = httpServletResponse.getWriter();
		TableData td=new TableData(tbname);
		DBRow row=new DBRow();
		// The two fields built with true as the last flag, TMPID and VAR_CODE, are the only fields
		// on the row when getByIdentify looks it up.
		row.add(new DataField(tbname,"TMPID","string",true,true,tmpid));
		row.add(new DataField(tbname,"VAR_CODE","string",true,true,var_code));
		td.addRow(row);
		DBRow orow = BaseBO.getInstance().getByIdentify(tbname, row);
		// The value fields are added only when a matching row exists. They are appended to the
		// same row object that was given to td.addRow before, and then td is updated.
		if(orow!=null){
			row.add(new DataField(tbname,"VAR_FORMULA","string",true,false,var_formula));
			row.add(new DataField(tbname,"VAR_F_SHOW","string",true,false,var_f_show));
			bok=BaseBO.getInstance().getDatabase().update(td);
		}
		// The reply reports success:true whether or not a row was found or updated.
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return  null;
	}
	
	public ActionForward salTmp_f_fm_save(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		// Writes one row of BK_SAL_TMP_F identified by TMPID and F_CODE. Unlike tmp_vars_save,
		// there is no lookup first.
		String tmpid = WebParamUtil.getChParameter(request, "TMPID");
		String f_code = WebParamUtil.getChParameter(request, "F_CODE");
		String f_formula = WebParamUtil.getChParameter(request, "F_FORMULA");
		String f_f_show = WebParamUtil.getChParameter(request, "F_F_SHOW");
		String tbname="BK_SAL_TMP_F";
		boolean bok=false;
		PrintWriter out = httpServletResponse.getWriter();
		TableData td=new TableData(tbname);
		DBRow row=new DBRow();
		// TMPID and F_CODE are built with true as the last flag, and the formula and display
		// fields with false. The same pattern appears in tmp_vars_save.
		row.add(new DataField(tbname,"TMPID","string",true,true,tmpid));
		row.add(new DataField(tbname,"F_CODE","string",true,true,f_code));
		row.add(new DataField(tbname,"F_FORMULA","string",true,false,f_formula));
		row.add(new DataField(tbname,"F_F_SHOW","string",true,false,f_f_show));
		td.addRow(row);
		// The row is handed straight to update, and the reply below is success:true whatever bok
		// holds.
		bok=BaseBO.getInstance().getDatabase().update(td);
		
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return  null;
	}



	public ActionForward ItemOrValsSelForFService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		String treeconfig = request.getParameter("treeconfig");
		String RegExp = request.getParameter("RegExp");
		String Sync = request.getParameter("Sync");
		String tm = request.getParameter("tm");

		// Configures the tree over BK_SAL_TMP_VAR: VAR_CODE is the node code, SORDER the order
		// column and TMPID the parent column. The requested node is the root.
		TreeConfig config = new TreeConfig();
		config.setCode("VAR_CODE");
		config.setIndexcode("SORDER");
		config.setParentcode("TMPID");
		config.setRootNodeId(node);
		config.setTablecode("BK_SAL_TMP_VAR");
		// The query has one placeholder, compared with tmpid, and it returns the variables of that
		// template in sorder order.
		config.setTreesql(" select t.VAR_NAME text,t.VAR_CODE id,'var_Cls' iconCls,'' qtip,t.tmpid,(t.SORDER+100) sorder from bk_sal_tmp_var t where  t.tmpid=? order by t.sorder asc");
		config.setBznodesql("");
		
		TreeLoadInterface treeload = new DefaultTreeLoad(config);
		treeload.setRequest(request);
		
		List list = null;
		// Only the exact string "true" selects the synchronous loader. Any other value, and a
		// missing parameter, use getSubNodes.
		if(Sync!=null&&Sync.equals("true")){
			list = treeload.getSyncSubNodes(node);
		}
		else{
			list = treeload.getSubNodes(node);	
		}
		HttpSession session=request.getSession();
		// The session template supplies the index nodes. It must be present, because getTmpindexs
		// is called on it unchecked.
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		ArrayList<SalTmpIndex> tmplist=saltmp.getTmpindexs();
		TreeNode tnode=null;
		List indexlist=new ArrayList();
		
		// First pass: only indexes whose index_io equals "IO_A" and whose isK() is false. These
		// come first in the reply.
		for(SalTmpIndex tmpindex:tmplist){
			if(!"IO_A".equals(tmpindex.getIndex_io()))
				continue;
			if(tmpindex.isK())
				continue;
			tnode=new TreeNode();
			tnode.setId(tmpindex.getUuid());
			// Inside this loop index_io is always "IO_A", so every name gets the prefix character.
			// In the second loop the same test is always false, so no name there gets it.
			tnode.setText((("IO_A".equals(tmpindex.getIndex_io())) ?"拟":"")+tmpindex.getIndex_name());
			tnode.setAtt1( tmpindex.getIndex_io());
			tnode.setQtip(tmpindex.getIndex_code());
			tnode.setIconCls(getIconCls( tmpindex.getIndextype() ) );
			indexlist.add(tnode);
		}
		
		// Second pass: every other index that is not isK(). These come after the IO_A nodes, and
		// the database variables come last.
		for(SalTmpIndex tmpindex:tmplist){
			if("IO_A".equals(tmpindex.getIndex_io()))
				continue;
			if(tmpindex.isK())
				continue;
			tnode=new TreeNode();
			tnode.setId(tmpindex.getUuid());
			tnode.setText((("IO_A".equals(tmpindex.getIndex_io())) ?"拟":"")+tmpindex.getIndex_name());
			tnode.setAtt1( tmpindex.getIndex_io());
			tnode.setQtip(tmpindex.getIndex_code());
			tnode.setIconCls(getIconCls( tmpindex.getIndextype() ) );
			indexlist.add(tnode);
		}
		
		// The variable nodes from the database are appended after the index nodes. A null or empty
		// result adds nothing.
		if(list!=null&&list.size()>0)indexlist.addAll(list);
		
		PrintWriter out = httpServletResponse.getWriter();
		// The whole combined list is rendered with the tree loader's own JSON conversion.
		out.println(treeload.toJsonString(indexlist));
		out.flush();
		return null;
	}
	
	public ActionForward SalTmpIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		if(saltmp==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}else{
			ArrayList<SalTmpIndex> indexs=saltmp.getTmpindexs();
			// JSONArray.fromObject turns each SalTmpIndex into a JSON object built from its bean
			// properties. The array is sent next to the template's name and id.
			JSONArray indexArray = JSONArray.fromObject(indexs);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tmp_name:");
			out.print(JSONUtils.quote(saltmp.getTmp_name()));
			out.print(",tmpid:");
			out.print(JSONUtils.quote(saltmp.getTmpid()));
			out.print(",saltmpindex:");
			out.print(indexArray.toString());
			out.print("}");
			out.flush();
		}
		return null;
		
	}
	
	public ActionForward tempDataSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The raw TEMPLATE parameter is stored on the session template only. Nothing goes to the
		// database here, and the save handlers set the template again from their own TEMPLATE
		// parameter.
		String template = request.getParameter("TEMPLATE");
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		saltmp.setTemplate(template);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward tempDataLoad(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		// Same reply as loadTempData, but without tmpid.
		if(saltmp==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}else{
			String template = saltmp.getTemplate();
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",TEMPLATE:"); 
			out.print(JSONUtils.quote(template != null ? template.trim() : ""));
			out.print("}");
			out.flush();
		}
		return null;
	}
	
	public ActionForward salTmpFilterOpen(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		// A template that has no filter yet is answered with empty strings and an encoded "[]" for
		// the stored settings.
		SalTmpFilter tmpfilter=saltmp.getTmpfilter();
		String filter_store=tmpfilter==null?null:tmpfilter.getSetting_store();
		
		String s="[]";
		try {
			if(filter_store==null){
				filter_store="[]";
			}
			// URLEncoder writes spaces as '+', which the next line turns back into spaces. For
			// example, "[{a: 1}]" becomes "%5B%7Ba%3A+1%7D%5D" and then "%5B%7Ba%3A 1%7D%5D". A
			// literal '+' in the input is encoded as %2B, so that replacement never touches it.
			s=URLEncoder.encode(filter_store,"UTF-8");
			s=s.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice. s would then keep "[]".
			e.printStackTrace();
		}
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",sql:");
		out.print(JSONUtils.quote(tmpfilter==null?"":tmpfilter.getNlsql()));
		out.print(",sqltext:");
		out.print(JSONUtils.quote(tmpfilter==null?"":tmpfilter.getSqltext()));
		out.print(",formula:");
		out.print(JSONUtils.quote(tmpfilter==null?"":tmpfilter.getFormula()));
		out.print(",setting_store:");
		// URLEncoder also encodes apostrophes as %27. So s contains no single quote that could end
		// the quoted value written here.
		out.print("'"+s+"'");
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpFilterSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// The four filter values replace the previous ones. A filter object is created only when
		// the template has none yet.
		String nlsql=WebParamUtil.getChParameter(request, "nlsql");
		String sqltext=WebParamUtil.getChParameter(request, "sqltext");
		String formula=WebParamUtil.getChParameter(request, "formula");
		String setting_store=WebParamUtil.getChParameter(request, "setting_store");
		
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		SalTmpFilter tmpfilter=saltmp.getTmpfilter();
		if(tmpfilter==null){
			tmpfilter=new SalTmpFilter();
		}
		tmpfilter.setFormula(formula);
		tmpfilter.setNlsql(nlsql);
		tmpfilter.setSetting_store(setting_store);
		tmpfilter.setSqltext(sqltext);
		
		// The filter is stored back on the template, which covers a newly created filter. Only the
		// session copy changes until a save handler runs.
		saltmp.setTmpfilter(tmpfilter);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpStdOpen(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		ArrayList<SalTmpStd> _tmpstds=saltmp.getTmpstds();
		StringBuffer sb=new StringBuffer();
		// The standard codes are joined with a comma after each one. For example, codes A and B
		// give "A,B,", and an empty list gives "".
		for(SalTmpStd tmpstd:_tmpstds){
			sb.append(tmpstd.getStd_code());
			sb.append(",");
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",if_use_std:");
		out.print(JSONUtils.quote(saltmp.getIf_use_std()));
		out.print(",tmp_stds:");
		out.print(JSONUtils.quote(sb.toString()));
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpStdSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tmp_std=WebParamUtil.getChParameter(request, "tmp_std");
		String if_use_std=WebParamUtil.getChParameter(request, "if_use_std");
		
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// The template's own list is cleared and refilled in place. Codes that were not resent are
		// dropped.
		ArrayList<SalTmpStd> _tmpstds=saltmp.getTmpstds();
		_tmpstds.clear();
		// Empty pieces are skipped, so the trailing comma produced by salTmpStdOpen round-trips.
		// For example, "A,,B," splits into "A", "" and "B", because String.split drops trailing
		// empty pieces, and only A and B are added.
		String[] tmp_stds=tmp_std.split(",");
		for(String std_code:tmp_stds){
			if(!"".equals(std_code)){
				SalTmpStd std=new SalTmpStd();
				std.setStd_code(std_code);
				std.setTmpid(saltmp.getTmpid());
				_tmpstds.add(std);
			}
		}
		saltmp.setTmpstds(_tmpstds);
		saltmp.setIf_use_std(if_use_std);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	

	public ActionForward salTmpSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String template = request.getParameter("TEMPLATE");
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Same lock check as salTmpOpen, keyed by the session template's own tmpid. A different
		// holder gets success:false with their code and name.
		boolean hasopen=SalTmpSessionFactory.getInstance().isOpenBySalTmpid(saltmp.getTmpid());
		if(hasopen){
			SalTmpSessionBind nsb=SalTmpSessionFactory.getInstance().getOpenSalByTmpid(saltmp.getTmpid());
			UserSession us = UserSession.getUserSession(request);
			if (!nsb.getUcode().equals(us.getUcode())) {
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(false);
				out.print(",ucode:'"+nsb.getUcode()+"'");
				out.print(",uname:'"+nsb.getUname()+"'");
				out.print("}");
				out.flush();
				return null;
			}
			
			// The keys are removed, but the local saltmp reference is kept. It is saved below and
			// then bound to the session again.
			session.removeAttribute(SalTmp.SESSION_NAME);
			session.removeAttribute(SalTmp.SESSION_BIND_NAME);
		}
		
		saltmp.setTemplate(template);
		
		// synchronTabInfo runs after saveTmp whatever saveTmp returned. The reply's success is the
		// saveTmp result alone.
		boolean b=saltmpdao.saveTmp(saltmp);
		saltmpdao.synchronTabInfo(saltmp);
		
		// The session gets a new bind for the current user on the saved template, which is the
		// same state salTmpOpen leaves behind.
		SalTmpSessionBind _nsb=new SalTmpSessionBind(saltmp.getTmpid());
		UserSession usersession = UserSession.getUserSession(request);
		_nsb.setUcode(usersession.getUcode());
		_nsb.setUname(usersession.getUname());
		session.setAttribute(SalTmp.SESSION_NAME, saltmp);
		session.setAttribute(SalTmp.SESSION_BIND_NAME, _nsb);
		
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpFirstSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String template = request.getParameter("TEMPLATE");
		String type_id = request.getParameter("type_id");
		String tmp_name=WebParamUtil.getChParameter(request, "tmp_name");
		// A missing or empty savetype means "save". Only "saveas" changes the id.
		String savetype=WebParamUtil.getChParameter(request, "savetype");
		if(savetype==null||"".equals(savetype)){
			savetype="save";
		}
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		String tmpid=saltmp.getTmpid();
		// For "saveas", a fresh random id from the imported dbutil UUID class replaces the current
		// one. The lock check below still uses the old id.
		if("saveas".equals(savetype)){
			tmpid=UUID.randomUUID().toString();
		}
		
		
		// The lock is checked against the id the session template has before any saveas change. A
		// different holder blocks both save and saveas.
		boolean hasopen=SalTmpSessionFactory.getInstance().isOpenBySalTmpid(saltmp.getTmpid());
		if(hasopen){
			SalTmpSessionBind nsb=SalTmpSessionFactory.getInstance().getOpenSalByTmpid(saltmp.getTmpid());
			UserSession us = UserSession.getUserSession(request);
			if (!nsb.getUcode().equals(us.getUcode())) {
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(false);
				out.print(",ucode:'"+nsb.getUcode()+"'");
				out.print(",uname:'"+nsb.getUname()+"'");
				out.print("}");
				out.flush();
				return null;
			}
			
			session.removeAttribute(SalTmp.SESSION_NAME);
			session.removeAttribute(SalTmp.SESSION_BIND_NAME);
		}
		
		// tmpid, type_id and tmp_name overwrite the template only when they are non-empty. The
		// template text is set even when the parameter is missing.
		if(tmpid!=null&&!"".equals(tmpid)){
			saltmp.setTmpid(tmpid);
		}
		if(type_id!=null&&!"".equals(type_id)){
			saltmp.setType_id(type_id);
		}
		if(tmp_name!=null&&!"".equals(tmp_name)){
			saltmp.setTmp_name(tmp_name);
		}
		saltmp.setTemplate(template);
		
		// On saveas, the session template itself now carries the new id, so later edits in this
		// session go to the copy. The bind below also names the new id.
		boolean b=saltmpdao.saveTmp(saltmp);		
		SalTmpSessionBind _nsb=new SalTmpSessionBind(saltmp.getTmpid());
		UserSession usersession = UserSession.getUserSession(request);
		_nsb.setUcode(usersession.getUcode());
		_nsb.setUname(usersession.getUname());
		session.setAttribute(SalTmp.SESSION_NAME, saltmp);
		session.setAttribute(SalTmp.SESSION_BIND_NAME, _nsb);
		
		
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward tempDataReset(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		// Sends back the template currently in the session, trimmed. Unlike tempDataLoad, there is
		// no check for a missing session template.
		String template=saltmp.getTemplate();
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",TEMPLATE:"); 
		out.print(JSONUtils.quote(template != null ? template.trim() : ""));
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward salTmpRemove(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tmpid = request.getParameter("tmpid");
		HttpSession session=request.getSession();
		
		// Removal is refused while the template is open by anyone, the current user included. This
		// differs from open and save, which let the holder through.
		boolean hasopen=SalTmpSessionFactory.getInstance().isOpenBySalTmpid(tmpid);
		if(hasopen){
			SalTmpSessionBind nsb=SalTmpSessionFactory.getInstance().getOpenSalByTmpid(tmpid);
			UserSession us = UserSession.getUserSession(request);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print(",ucode:'"+nsb.getUcode()+"'");
			out.print(",uname:'"+nsb.getUname()+"'");
			out.print("}");
			out.flush();
			return null;
		}
		
		// The reply's success is the DAO's removal result.
		boolean b=saltmpdao.RemoveSalTmp(tmpid);
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		out.print("}");
		return null;
	}
	
	public ActionForward salTmpEdit(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);

		// Only reports whether a template is in the session. The reply is success:false when none
		// is there.
		if(saltmp==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		}else{
			
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print("}");
			out.flush();
		}
		return null;
	}
	
	public ActionForward cellInsertCol(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric p, x or
		// count. That exception leaves the handler before the session template is touched.
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int count=Integer.parseInt(request.getParameter("count"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// The parsed values are passed unchanged to the session template, which does the change.
		// The reply is success:true once the call returns.
		saltmp.insertCol(p, x, count);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellInsertRow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int y=Integer.parseInt(request.getParameter("y"));
		int count=Integer.parseInt(request.getParameter("count"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Same pattern as cellInsertCol, with y instead of x.
		saltmp.insertRow(p, y, count);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellMergeCells(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y"));
		int ex=Integer.parseInt(request.getParameter("ex"));
		int ey=Integer.parseInt(request.getParameter("ey"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Five integers are required. A missing one fails in parseInt before MergeCells is called.
		saltmp.MergeCells(p, x, y, ex, ey);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}


	public ActionForward cellUnmergeCells(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y"));
		int ex=Integer.parseInt(request.getParameter("ex"));
		int ey=Integer.parseInt(request.getParameter("ey"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Same parameters as cellMergeCells, passed to UnmergeCells.
		saltmp.UnmergeCells(p, x, y, ex, ey);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellInsertSheet(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Only p is read. The reply is success:true once insertSheet returns.
		saltmp.insertSheet(p);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellDeleteSheet(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Only p is read and passed to deleteSheet.
		saltmp.deleteSheet(p);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellDeleteCol(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int count=Integer.parseInt(request.getParameter("count"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Mirror of cellInsertCol, calling deleteCol.
		saltmp.deleteCol(p, x, count);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward cellDeleteRow(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int y=Integer.parseInt(request.getParameter("y"));
		int count=Integer.parseInt(request.getParameter("count"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Mirror of cellInsertRow, calling deleteRow.
		saltmp.deleteRow(p, y, count);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	
	public ActionForward getTmpIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Looks up the index at p, x and y on the session template.
		SalTmpIndex tmpindex = saltmp.getTmpIndex(p, x, y);
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		// The index key is left out when nothing is found, so the client tests for its presence.
		// The value is the text of the index's toString.
		if(tmpindex!=null){
			out.print(",index:");
			out.print(tmpindex.toString());
		}
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward setTmpPicIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y"));
		// Here the end position is read from endx and endy, not ex and ey as in the merge
		// handlers.
		int ex=Integer.parseInt(request.getParameter("endx"));
		int ey=Integer.parseInt(request.getParameter("endy"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		SalTmpIndex tmpindex = saltmp.getTmpIndex(p, x, y);
		SalTmpIndex nindex=null;
		// An existing index at p, x and y keeps its position and only gets the fixed picture codes
		// and the name "PIC". The end values are used only for a new index.
		if(tmpindex!=null){
			tmpindex.setF_index_code("RS_A01_USERPIC");
			tmpindex.setIndex_code("RS_A01_USERPIC.PICPATH");
			tmpindex.setIndex_name("PIC");
			// The reply sends the object that addTmpIndex returns, not tmpindex.
			nindex=saltmp.addTmpIndex(tmpindex);
		}else{
			tmpindex=new SalTmpIndex();
			
			tmpindex.setF_index_code("RS_A01_USERPIC");
			tmpindex.setIndex_code("RS_A01_USERPIC.PICPATH");
			tmpindex.setIndex_name("PIC");
			
			tmpindex.setP(p);
			tmpindex.setX(x);
			tmpindex.setY(y);
			tmpindex.setEndx(ex);
			tmpindex.setEndy(ey);
			
			nindex=saltmp.addTmpIndex(tmpindex);
		}
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",index:");
		out.print(nindex.toString());
		out.print("}");
		out.flush();
		return null;
	}
	

	
	public ActionForward setTmpIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		int x=Integer.parseInt(request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y"));
		// The end position is applied only when no index exists yet at p, x and y.
		int ex=Integer.parseInt(request.getParameter("endx"));
		int ey=Integer.parseInt(request.getParameter("endy"));
		
		String f_index_code=WebParamUtil.getChParameter(request, "f_index_code");
		String index_code=WebParamUtil.getChParameter(request, "index_code");
		String index_name=WebParamUtil.getChParameter(request, "index_name");
		
		String indextype=WebParamUtil.getChParameter(request, "indextype");
		String index_io=WebParamUtil.getChParameter(request, "index_io");
		
		String his_rec_ctr=WebParamUtil.getChParameter(request, "his_rec_ctr");
		String ctr_style=WebParamUtil.getChParameter(request, "ctr_style");
		String ctr_num=WebParamUtil.getChParameter(request, "ctr_num");
		String ctl_dir=WebParamUtil.getChParameter(request, "ctl_dir");
		String precision=WebParamUtil.getChParameter(request, "precision");
		String npre=WebParamUtil.getChParameter(request, "npre");
		
		String data_format=WebParamUtil.getChParameter(request, "data_format");
		String dpre=WebParamUtil.getChParameter(request, "dpre");
		
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		// Both branches set the same fields. The new branch also sets the position and the end
		// position first.
		SalTmpIndex tmpindex = saltmp.getTmpIndex(p, x, y);
		SalTmpIndex nindex=null;
		if(tmpindex!=null){
			tmpindex.setF_index_code(f_index_code);
			tmpindex.setIndex_code(index_code);
			// The original name is set before getTmpIndexEndStr is called, so that method sees it.
			// The displayed name is the original name plus the returned suffix.
			tmpindex.setOri_index_name(index_name);
			String endstr=saltmp.getTmpIndexEndStr(tmpindex);
			tmpindex.setIndex_name(index_name+endstr);
			tmpindex.setIndextype(indextype);
			
			
			tmpindex.setData_format(data_format);
			tmpindex.setDpre(dpre);
			tmpindex.setNpre(npre);
			// A blank precision becomes 0. A non-numeric one throws NumberFormatException. For
			// example, "2" gives 2 and " " gives 0.
			tmpindex.setPrecision(Integer.parseInt(StringUtils.isBlank(precision)?"0":precision));
			
			// is_main is the string "true" only when index_code is exactly RS_A01 or RS_B01, and
			// "false" otherwise.
			tmpindex.setIs_main("RS_A01".equals(index_code)||"RS_B01".equals(index_code)?"true":"false");
			
			tmpindex.setIndex_io(index_io);
			
			tmpindex.setHis_rec_ctr(his_rec_ctr);
			tmpindex.setCtr_style(ctr_style);
			// ctr_num follows the same rule as precision: blank becomes 0.
			tmpindex.setCtr_num(Integer.parseInt(StringUtils.isBlank(ctr_num)?"0":ctr_num));
			tmpindex.setCtl_dir(ctl_dir);
			
			// The reply carries what addTmpIndex returns.
			nindex=saltmp.addTmpIndex(tmpindex);
		}else{
			tmpindex=new SalTmpIndex();
			
			tmpindex.setP(p);
			tmpindex.setX(x);
			tmpindex.setY(y);
			tmpindex.setEndx(ex);
			tmpindex.setEndy(ey);
			
			tmpindex.setF_index_code(f_index_code);
			tmpindex.setIndex_code(index_code);
			
			tmpindex.setOri_index_name(index_name);
			// The position and names are already set on the new index when its suffix is computed,
			// matching the existing-index branch.
			String endstr=saltmp.getTmpIndexEndStr(tmpindex);
			tmpindex.setIndex_name(index_name+endstr);
			tmpindex.setIndextype(indextype);
			
			tmpindex.setData_format(data_format);
			tmpindex.setDpre(dpre);
			tmpindex.setNpre(npre);
			tmpindex.setPrecision(Integer.parseInt(StringUtils.isBlank(precision)?"0":precision));
			
			tmpindex.setIs_main("RS_A01".equals(index_code)||"RS_B01".equals(index_code)?"true":"false");
			
			tmpindex.setIndex_io(index_io);
			
			tmpindex.setHis_rec_ctr(his_rec_ctr);
			tmpindex.setCtr_style(ctr_style);
			tmpindex.setCtr_num(Integer.parseInt(StringUtils.isBlank(ctr_num)?"0":ctr_num));
			tmpindex.setCtl_dir(ctl_dir);
			
			// The new index is added to the template, and the returned object is sent back below.
			nindex=saltmp.addTmpIndex(tmpindex);
		}
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",index:");
		out.print(nindex.toString());
		out.print("}");
		out.flush();
		return null;
	}
	
	public ActionForward IndexSelForFService(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		
		TreeLoadInterface treeload = new DefaultTreeLoad();
		
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		ArrayList<SalTmpIndex> tmplist=saltmp.getTmpindexs();
		TreeNode tnode=null;
		List list=new ArrayList();
		
		
		// Only indexes whose index_io is "IO_A" are listed, each with the prefix character. Unlike
		// ItemOrValsSelForFService, isK() indexes are not skipped here.
		for(SalTmpIndex tmpindex:tmplist){
			if(!"IO_A".equals(tmpindex.getIndex_io()))
				continue;
			
			tnode=new TreeNode();
			tnode.setId(tmpindex.getUuid());
			tnode.setText(("拟")+tmpindex.getIndex_name());
			tnode.setAtt1( tmpindex.getIndex_io());
			tnode.setQtip(tmpindex.getIndex_code());
			// The icon class comes from the index type through getIconCls.
			tnode.setIconCls(getIconCls( tmpindex.getIndextype() ) );
			list.add(tnode);
		}
		
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	
	public static String getIconCls(String  formtype ){
		String  icon="";
		
		// Maps a form type to an icon class by prefix. For example, "NUMBER(10,2)" gives
		// index_123_cls, "DATETIME" gives index_date_cls, and "CHECKBOX" or null gives "".
		if(formtype==null){
			icon="";
		}else
		if(formtype.startsWith("TEXTAREA")||formtype.startsWith("TEXT")||formtype.startsWith("HTMLEDITOR")){
			icon="index_abc_cls";
		}else
		if(formtype.startsWith("DATETIME")||formtype.startsWith("DATE")){
			icon="index_date_cls";
		}else
		if(formtype.startsWith("NUMBER")){
			icon="index_123_cls";
		}else
		if(formtype.startsWith("SELECT")||formtype.startsWith("TREE")){
			icon="index_select_cls";
		}else
		if(formtype.startsWith("HIDDEN")){
			icon="index_hide_cls";
		}
		
		
		return icon;
	}
	
	public ActionForward cancelTmpIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int p=Integer.parseInt(request.getParameter("p"));
		// A non-empty uuid takes priority over the position. Without it, a missing x or y counts
		// as 0, while p must always be numeric.
		String uuid=request.getParameter("uuid");
		int x=Integer.parseInt(request.getParameter("x")==null?"0":request.getParameter("x"));
		int y=Integer.parseInt(request.getParameter("y")==null?"0":request.getParameter("y"));
		HttpSession session=request.getSession();
		SalTmp saltmp=(SalTmp) session.getAttribute(SalTmp.SESSION_NAME);
		
		
		SalTmpIndex c_tmpindex=null;
		if(uuid!=null&&!"".equals(uuid)){
			c_tmpindex = saltmp.cancleIndex(uuid);
		}else{
			c_tmpindex = saltmp.cancleIndex(p,x,y);
		}
		
		PrintWriter out = response.getWriter();
		out.print("{success:");
		// success is true only when an index was cancelled. That index is then sent back as index.
		out.print(c_tmpindex!=null);
		if(c_tmpindex!=null){
			out.print(",index:");
			out.print(c_tmpindex.toString());
		}
		out.print("}");
		out.flush();
		return null;
	}

	public ActionForward getSamTmpsByType(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		String node = request.getParameter("node");
		// A non-empty node parameter is required, otherwise the reply is "[]". Its value is not
		// used, because the tree is always loaded from BK_ROOT.
		if(node!=null&&!"".equalsIgnoreCase(node)){
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			String bznodesql="select CONCAT(t.tmp_name) text,t.tmpid id,t.type_id fid, CONCAT(t.tmp_des,t.tmp_name) qtip,'Cls_table' iconCls from BK_SAL_TMP t where t.type_id=?  order by t.tmpid asc";
			// The type query compares the constant 'BK_ROOT' with its placeholder, so it yields
			// every type row when bound to BK_ROOT. The template query below lists the templates
			// of one type_id.
			treeload.treesql="select t.name text,t.code id from bk_sal_tmp_type t where 'BK_ROOT'=? order by t.orderid";
			treeload.setBznodesql(bznodesql);
			treeload.rootNodeId = "BK_ROOT";
			// The SQL is set both on the loader's treesql field and on a new TreeConfig, the same
			// pairing every tree handler below uses.
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);

			List<TreeNode> list = treeload.getSubNodes("BK_ROOT");
			// Each returned node has its check state set to false before it is rendered.
			for(TreeNode _node:list){
				_node.setCheck(false);
			}
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();
			return null;
		}else{
			PrintWriter out = httpServletResponse.getWriter();
			out.println("[]");
			out.flush();
			return null;
		}
	}
	
	public ActionForward getTypeAndTmps(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		treeload.treesql="select CONCAT(t.NAME,t.CODE) text,t.CODE id,'BK_ROOT' fid, t.NAME qtip,'taget_folder_notdel' iconCls from bk_sal_tmp_type t where 'BK_ROOT'=?  order by t.code asc";
		// Template node ids join the type and the template id. For example, type T1 and template X
		// give "T1__X".
		String bznodesql="select CONCAT(t.tmp_name) text,CONCAT(t.type_id,'__',t.tmpid) id,t.type_id fid, CONCAT(t.tmp_des,t.tmp_name) qtip,'Cls_table' iconCls from BK_SAL_TMP t where t.type_id=?  order by t.tmpid asc";
		treeload.setBznodesql(bznodesql);
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);


		String snode="BK_ROOT";
		// Starts at BK_ROOT, so the reply holds the type rows from treesql, along with whatever
		// the loader builds from bznodesql.
		List list = treeload.getSubNodes(snode);
		TreeNode node = new TreeNode();
		node.setId("NO");
		node.setText("");
		node.setFid("");
		node.setIconCls("");
		node.setQtip("");
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	
	
	public ActionForward getSalTmps(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws Exception {
		String node = request.getParameter("node");
		// A missing or empty node gives "[]". Otherwise the templates whose type_id equals node
		// are listed, ordered by tmpid.
		if(node!=null&&!"".equalsIgnoreCase(node)){
			DefaultTreeLoad treeload = new DefaultTreeLoad();
			
			treeload.treesql="select CONCAT(t.tmp_name) text,t.tmpid id,t.type_id fid, CONCAT(t.tmp_des,t.tmp_name) qtip,'Cls_table' iconCls from BK_SAL_TMP t where t.type_id=?  order by t.tmpid asc";
			
			treeload.rootNodeId = "BK_ROOT";
			treeload._config = new TreeConfig();
			treeload._config.setTreesql(treeload.treesql);
	
	
			List list = treeload.getSubNodes(node);
			PrintWriter out = httpServletResponse.getWriter();
			out.println(treeload.toJsonString(list));
			out.flush();
			return null;
		}else{
			PrintWriter out = httpServletResponse.getWriter();
			out.println("[]");
			out.flush();
			return null;
		}
	}

	public ActionForward getSalperson(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String nid= request.getParameter("NID");
		// NID is bound as a parameter. The rows are wrapped as {data:[...]} using the base
		// object's JSON output.
		String sql="select id,a0101 as text from rs_a01 where NID=?";
		Collection co = BaseBO.getInstance().output(sql,new Object[]{nid});
		String outstr = BaseBO.getInstance().outJsonString(co);
		PrintWriter out = response.getWriter();
		out.println("{data:"+outstr+"}");
		return null;
	}
	
	public ActionForward getSelectCol(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String catcode = request.getParameter("CY_CAT_CODE");
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		
		// Lists the items of the category given by CY_CAT_CODE, which is bound to the single
		// placeholder. The listed codes are left out, and the order is cy_sorder descending.
		treeload.treesql="select p.code as id,p.cy_item_name text from targetment_manage t,bk_sal_cy_items p where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.code != 'ID' and p.code != 'STATE' and p.code != 'ABK0339'  and p.code != 'ABK0302'  and p.code != 'ABK0350'  and p.code != 'ABK0352'   and p.code != 'ABK0338' order by p.cy_sorder desc";
		
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(new String [] {catcode}); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	public ActionForward getSelectCol2(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		
		// Fixed list with no parameters: the NUMBER entries of RS_ABK03 without the listed codes,
		// ordered by code.
		treeload.treesql="select  CODE ID,NAME TEXT from targetment_manage t where t.fcode='RS_ABK03' and t.type='NUMBER' " +
				"and t.code !='SYS002' and t.code !='ABK0313' and t.code !='ABK0318' and t.code !='ABK0320' and t.code !='ABK0306' and " +
				"t.code !='ABK0326' and t.code !='ABK0353' and t.code !='ABK0356' and t.code !='ABK0351' and t.code !='ABK0381' and " +
				"t.code !='ABK0400' and t.code !='ABK0324' and t.code !='ABK0305' and t.code !='ABK0322' and t.code !='ABK0323' and " +
				"t.code !='ABK0325' and t.code !='ABK0328' order by t.code";
		
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	public ActionForward getSelectCol3(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		String tabCode=request.getParameter("tabCode");
		// table names cannot be bound as parameters, so only plain identifiers are accepted
		if(tabCode!=null&&!tabCode.matches("[A-Za-z0-9_.]+")){
			out.println("[]");
			out.flush();
			return null;
		}
		// Every CODE and NAME of the named table, unordered.
		treeload.treesql="select CODE ID,NAME TEXT from "+tabCode+" ";
		
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	public ActionForward getSelectColGSTree(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String tabCode=request.getParameter("tabCode");
		String sign=request.getParameter("sign");
		// table names cannot be bound as parameters, so only plain identifiers are accepted
		if(tabCode!=null&&!tabCode.matches("[A-Za-z0-9_.]+")){
			PrintWriter out = response.getWriter();
			out.println("[]");
			out.flush();
			return null;
		}
		String treesql="";
		// When sign is "sign", two codes are left out. Either query orders by ORDERID.
		if(sign.equals("sign")){
			treesql="select CODE ID,NAME TEXT from "+tabCode+" where CODE != '010001010405' and CODE != '010001010404' ORDER BY ORDERID";
		}else{
			treesql="select CODE ID,NAME TEXT from "+tabCode+" ORDER BY ORDERID";
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		treeload.treesql=treesql;
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	
	public ActionForward getYears(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		// Gives one node per distinct year of ABK0301 in RS_ABK03, with the year formatted using
		// the 'yyyy' pattern as id and the number as text.
		String treeSql="select  distinct  bktochar(T.ABK0301,'yyyy')  as ID ,FLOOR (bktochar(T.ABK0301,'yyyy') ) AS  TEXT  from RS_ABK03 t where t.abk0301 is not null  group by t.abk0301";
		String reportid=request.getParameter("reportid");
		// A reportid containing "js", such as "rpt_js01", switches to AJS0101 of RS_AJS01.
		if(reportid != null && reportid.indexOf("js") != -1 ){
			treeSql="select  distinct  bktochar(T.AJS0101,'yyyy')  as ID ,FLOOR (bktochar(T.AJS0101,'yyyy') ) AS  TEXT  from RS_AJS01 t where T.AJS0101 is not null  group by T.AJS0101";
		}
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		treeload.treesql=treeSql;
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	public ActionForward getSelectColQm(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String catcode = request.getParameter("CY_CAT_CODE");
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		// Like getSelectCol, but limited to NUMBER items and without the SYS and RS_A01 groups.
		// There is no list of excluded codes.
		treeload.treesql="select p.code as id,p.cy_item_name text from targetment_manage t,bk_sal_cy_items p " +
				"where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and p.fcode not in('SYS','RS_A01') " +
						"and t.type='NUMBER' order by p.cy_sorder desc";
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		
		List list = treeload.getAllNodes(new String [] {catcode}); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	// 分析计算项
	public ActionForward getSelectColFx(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String catcode = request.getParameter("CY_CAT_CODE");
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		
		
		// The id joins code, the literal SIGN and col_name. For example, code ABC and column X
		// give "ABCSIGNX". Only TREE and SELECT items are listed, without STATE.
		treeload.treesql="select (p.code || 'SIGN' || p.col_name)  as id,p.cy_item_name text from targetment_manage t,bk_sal_cy_items p " +
		"where t.code= p.code and t.fcode=p.fcode and p.cat_code=? and t.formtype in ('TREE','SELECT') and p.code not in('STATE')order by p.cy_sorder desc";
		
		
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		
		List list = treeload.getAllNodes(new String [] {catcode}); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}

	public ActionForward getSalType(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String sql=request.getParameter("sql");
		Collection co = BaseBO.getInstance().output(sql);
		String outstr = BaseBO.getInstance().outJsonString(co);
		PrintWriter out = response.getWriter();
		out.println("{data:"+outstr+"}");
		return null;
	}
	
	public ActionForward getSalType2(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		
		
		// The ids join code and aboutcode with '@'. For example, A0107 and D1 give "A0107@D1".
		// Only the SELECT fields of RS_A01 are listed.
		treeload.treesql="select  CONCAT(code,'@',t.aboutcode) as id,name as text  from TARGETMENT_MANAGE t where fcode='RS_A01' AND T.FORMTYPE ='SELECT'";
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}
	
	// 计算项字典树代码
	public ActionForward getSelectCol4(ActionMapping mapping, ActionForm frm, HttpServletRequest request, HttpServletResponse response)
	throws IOException{
		String dic_code = request.getParameter("key");
		
		DefaultTreeLoad treeload = new DefaultTreeLoad();		
		PrintWriter out = response.getWriter();
		// table names cannot be bound as parameters, so only plain identifiers are accepted
		if(dic_code!=null&&!dic_code.matches("[A-Za-z0-9_.]+")){
			out.println("[]");
			out.flush();
			return null;
		}
		// The key parameter is the table name here. The query lists all of its CODE and NAME rows,
		// unordered.
		treeload.treesql="select CODE ID,NAME TEXT from "+dic_code;
		
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		
		treeload._config.setTreesql(treeload.treesql);
		List list = treeload.getAllNodes(null); 
		String buf = treeload.toJsonString(list);
		
		out.println(buf);
		out.flush();
		return null;
	}

	
}
