/*
 * Builds, saves, opens, lists and runs statistics for Struts dispatch requests, and most methods
 * answer with JavaScript object text written straight to the response and return null, so no
 * forward is followed. The calculation methods read a filter object stored in the session under
 * the name given by "outparams" and copy its WHERE SQL into a TjCalModel. They then lay out the
 * cell grid with calCells2Dim, attach the user session, run Calc and store the model back in the
 * session, returning the attribute name. goDrill later reads such a stored model by that name to
 * build drill-down SQL and grid column text for one cell. The editing methods (tytj_updatesave,
 * tytj_opensub, tytj_removesub, tytj_subMove, tytj_list) work on a model kept in the session under
 * its selection id, so tytj_open or tytj_updatesave must place it there first, and tytj_save
 * writes it to the database through TjfxDAO.
 */
package com.galdario.tjfx.action;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.dbutil.UUID;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.passport.UserSession;
import com.galdario.target.export.Column;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.bean.TjNode;
import com.galdario.tjfx.cal.TjCalModel;
import com.galdario.tjfx.model.TjfxDAO;
import com.galdario.util.AgentLogger;
import com.galdario.util.Calhelper;
import com.altedor.util.WebParamUtil;
import com.lantaria.personnel.model.PersonSql;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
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

/**
 * Its only field is the outString template, so all state shared between requests lives in the
 * HttpSession attributes that the methods read and write.
 */
public class TjfxCalcAction extends DispatchAction {

	/**
	 * Runs before every dispatched method, so the logging and the no-cache, UTF-8 response headers
	 * set here apply to all of them.
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws Exception {

		AgentLogger.info(httpRequest.getRequestURI()+".....");

		Enumeration names = null;
		names = httpRequest.getParameterNames();

		// Logs each request parameter as name=value, with the value URL-decoded as UTF-8 for
		// readability.
		for (; names.hasMoreElements();) {

			String name = (String) names.nextElement();
			if (httpRequest.getParameter(name) != null) {

				// If decoding throws, for example on a malformed escape such as "%zz", the raw
				// value is logged instead, so logging never stops the request.
				try {
					AgentLogger.info(name + "="
							+ URLDecoder.decode(httpRequest.getParameter(name),"UTF-8"));
				} catch (Exception ex) {

					AgentLogger.info(name + "=" + httpRequest.getParameter(name));
				}
			}

		}

		httpResponse.setHeader("Pragma", "No-cache");
		httpResponse.setHeader("Cache-Control", "no-cache");
		httpResponse.setDateHeader("Expires", 0);
		httpResponse.setContentType("text/html; charset=utf-8");

		// DispatchAction then calls the public method named by the request parameter that the
		// Struts mapping designates.
		return super.execute(mapping, actionForm, httpRequest, httpResponse);
	}
	/**
	 * Reads the cell at row ri, column ci of a model stored in the session under attributename,
	 * and puts its filtered analysis SQL, column model text and filter field text into request
	 * attributes for the "godrill" view. ri indexes the outer array, so ri=2 and ci=0 select
	 * cells2Dim[2][0]. A null cell leaves the attributes unset but still forwards.
	 */
	public ActionForward goDrill(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws Exception{
		String _ci =httpRequest.getParameter("ci");
		String _ri = httpRequest.getParameter("ri");
		String attributename = httpRequest.getParameter("attributename");
		// Non-numeric ci or ri make parseInt throw NumberFormatException before the session is
		// read.
		int ci = Integer.parseInt(_ci);
		int ri = Integer.parseInt(_ri);
		HttpSession session = httpRequest.getSession();
		TjCalModel cm = null;
		TjCell[][] cells2Dim = null;
		// The model must already be in the session, put there by one of the *_cal methods under
		// the name they returned as attributename.
		cm =  (TjCalModel) session.getAttribute(attributename);
		TjCell c = null;
		cells2Dim = cm.getCells2Dim();
		c = cells2Dim[ri][ci];
		if(c!=null){
			String sql = c.getAnalysisSql();
			Collection filedsc = c.getFiledC();
            Hashtable fileds =c.getFiledH();
            String _cMStr = this.getCMStr(filedsc,fileds);
            String _fildesStr = this.getFilterStr(filedsc, fileds);
            // The SQL goes through SqlUtil.toFilterSql and is then quoted as a JSON string literal
            // so the view can embed it in script.
            String _sql = SqlUtil.toFilterSql(sql);
            httpRequest.setAttribute("sql",JSONUtils.quote(_sql));
            httpRequest.setAttribute("cMStr",_cMStr);
            httpRequest.setAttribute("filterStr",_fildesStr);
		}
		return mapping.findForward("godrill");
	}
	/**
	 * 计算,
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward jdtj_cal(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs an unsaved count statistic whose columns come from the "ptvalue" JSON array. When
		// no filter object is stored under the "outparams" name, the method writes nothing and
		// returns.
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq = request.getSession();
		//过滤条件
		Object obj = session_rq.getAttribute(outparams);
		PersonSql personsql= null;
		if(obj!=null){
			personsql = (PersonSql)obj;
			String ptvalue = WebParamUtil.getChParameter(request, "ptvalue");
			// ptvalue must be a JSON array whose elements each carry sql, sqltext and name; a
			// missing key makes get return null, and toString then throws.
			JSONArray json = JSONArray.fromObject(ptvalue);
			String jdtjName = WebParamUtil.getChParameter(request, "jdtjName");
			String mainCode = request.getParameter("mainCode");
			String nmtype = request.getParameter("nmtype");
			if(nmtype==null){
				nmtype = "";
			}
			// An empty name falls back to a fixed default label; a null name is kept as null.
			if("".equals(jdtjName)){
				jdtjName = "简单统计";
			}
			TjCalModel tjcal = new TjCalModel();
			tjcal.setMainCode(mainCode);
			tjcal.setTjName(jdtjName);
			// The outside WHERE SQL is used both as the filter and as the filter text shown.
			tjcal.setOut_filter(personsql.getWhereSql());
			tjcal.setOut_filtershow(personsql.getWhereSql());
			tjcal.setRevisions(revisions);
			tjcal.setCal_type(TjCell.TCOUNT);
			tjcal.setNmtype(nmtype);
			ArrayList<TjNode> colsnodes = new ArrayList<TjNode>();
			boolean rok = false;
			// Each array element becomes one column node whose sorder is its array position, so
			// element k=0 is the first column.
			for(int k=0;k<json.size();k++){
				TjNode tjn = new TjNode();
				String sql = ((JSONObject)json.get(k)).get("sql").toString();
				String sqltext = ((JSONObject)json.get(k)).get("sqltext").toString();
				String name = ((JSONObject)json.get(k)).get("name").toString();
				tjn.setColrow(TjNode.COL);
				tjn.setSorder(k);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(name);
				colsnodes.add(tjn);
			}
			tjcal.setColnodes(colsnodes);
			// Order matters: calCells2Dim builds the grid from the column nodes set just before,
			// and the user session must be attached before Calc evaluates the cells.
			tjcal.calCells2Dim();
			tjcal.setUsession(UserSession.getUserSession(request));
			tjcal.Calc();
			TjCell[][] cells2Dim = tjcal.getCells2Dim();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			int ri = 0;
			for ( TjCell[] row:  cells2Dim) {
				if(ri!=0){
					sb.append(",");
				}
				sb.append("[");
				int ci = 0;
				for (TjCell cell : row) {
					if(ci!=0){
						sb.append(",");
					}
					sb.append(cell.toString());
					ci++;
				}
				sb.append("]");
				ri++;
			}
			sb.append("]");
			//结果存入会话
			HttpSession session = request.getSession();
			// The key is TJFX_JDTJ plus "_" plus mainCode, so a new run for the same mainCode
			// replaces the previous result. goDrill finds it through the attributename echoed
			// below.
			session.setAttribute(TjCalModel.TJFX_JDTJ+"_"+mainCode, tjcal);

			PrintWriter out = response.getWriter();;
			// Keys are unquoted, so the reply is JavaScript object literal text rather than strict
			// JSON.
			out.print("{success:");
			out.print(true);
			out.print(",attributename:");
			out.print(JSONUtils.quote(TjCalModel.TJFX_JDTJ+"_"+mainCode));
			out.print("}");
			out.flush();
		}
		return null;
	}
	/**
	 * Recalculates a general statistic that tytj_open or tytj_updatesave already placed in the
	 * session under tjSelID, using the current outside filter. It writes success:false with
	 * reseaon 'null' if no model is found, or 'zero' if the model has no column nodes, both before
	 * any calculation.
	 */
	public ActionForward tytj_cal(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		//outparams
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq = request.getSession();
		//过滤条件
		Object obj = session_rq.getAttribute(outparams);
		PersonSql personsql= null;
		if(obj!=null){
			personsql = (PersonSql)obj;
			String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
			String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
			if(UNITCODE==null||"".equals(UNITCODE)){
				UserSession user = UserSession.getUserSession(request);
				UNITCODE = user.getRootunitid();
			}

			// The writer is fetched early because both early-exit branches below write to it.
			PrintWriter out = response.getWriter();

			HttpSession session = request.getSession();
			TjCalModel tjcal= (TjCalModel)session.getAttribute(tjSelID);
			if(tjcal==null){
				out.print("{success:");
				out.print(false);
				out.print(",reseaon:'null'");
				out.print("}");
				out.flush();
				return null;
			}
			// A model without columns is rejected here, so calCells2Dim and Calc only run with at
			// least one column node.
			if(tjcal.getColnodes().size()==0){
				out.print("{success:");
				out.print(false);
				out.print(",reseaon:'zero'");
				out.print("}");
				out.flush();
				return null;
			}
			// These setters change the session object itself, so the filter and revisions stay on
			// the editable model under tjSelID after this call.
			tjcal.setOut_filter(personsql.getWhereSql());
			tjcal.setOut_filtershow(personsql.getWhereSql());
			tjcal.setRevisions(revisions);
			tjcal.calCells2Dim();
			tjcal.setUsession(UserSession.getUserSession(request));
			tjcal.Calc();
			TjCell[][] cells2Dim = tjcal.getCells2Dim();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			int ri = 0;
			for ( TjCell[] row:  cells2Dim) {
				if(ri!=0){
					sb.append(",");
				}
				sb.append("[");
				int ci = 0;
				for (TjCell cell : row) {
					if(ci!=0){
						sb.append(",");
					}
					sb.append(cell.toString());
					ci++;
				}
				sb.append("]");
				ri++;
			}
			sb.append("]");

			// The same model object is now reachable both under tjSelID and under this
			// TJFX_TYTJ-prefixed name, which goDrill receives as attributename.
			session.setAttribute(TjCalModel.TJFX_TYTJ+"_"+tjSelID, tjcal);

			out.print("{success:");
			out.print(true);
			out.print(",attributename:");
			out.print(JSONUtils.quote(TjCalModel.TJFX_TYTJ+"_"+tjSelID));
			out.print("}");
			out.flush();
		}
		return null;
	}
	/**
	 * Loads a saved statistic from the database by jdtjSelID and runs it with the outside filter,
	 * then echoes tjtype and the model's name. For tjtype "EW" (any case) the record under
	 * jdtjSelID is read only for its hxindex and zxindex, and the two-id LoadTjfx builds the model
	 * that is actually run.
	 */
	public ActionForward tjfx_cal(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		//outparams
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq = request.getSession();
		//过滤条件
		Object obj = session_rq.getAttribute(outparams);
		PersonSql personsql= null;
		if(obj!=null){
			personsql = (PersonSql)obj;
			String tjtype = WebParamUtil.getChParameter(request, "tjtype");
			// Only null is replaced by "JD"; an empty string stays empty and takes the single-id
			// branch.
			if(tjtype==null){
				tjtype = "JD";
			}
			TjfxDAO dao = new TjfxDAO();
			TjCalModel tjcal = null;
			if("EW".equalsIgnoreCase(tjtype)){
				String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
				TjCalModel _tjcal = dao.LoadTjfx(jdtjSelID);
				tjcal = dao.LoadTjfx(_tjcal.getHxindex(),_tjcal.getZxindex());
			}
			else{
				String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
				tjcal = dao.LoadTjfx(jdtjSelID);
			}
			tjcal.setOut_filter(personsql.getWhereSql());
			tjcal.setOut_filtershow(personsql.getWhereSql());
			tjcal.setRevisions(revisions);
			tjcal.calCells2Dim();
			tjcal.setUsession(UserSession.getUserSession(request));
			// The elapsed milliseconds of Calc are printed to standard output.
			long starttime = System.currentTimeMillis();
			tjcal.Calc();
			long endtime = System.currentTimeMillis();
			System.out.println(endtime-starttime);
			tjcal.getMainCode();
			TjCell[][] cells2Dim = tjcal.getCells2Dim();
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			int ri = 0;
			for ( TjCell[] row:  cells2Dim) {
				if(ri!=0){
					sb.append(",");
				}
				sb.append("[");
				int ci = 0;
				for (TjCell cell : row) {
					if(ci!=0){
						sb.append(",");
					}
					sb.append(cell.toString());
					ci++;
				}
				sb.append("]");
				ri++;
			}
			sb.append("]");
			//结果存入会话
			HttpSession session = request.getSession();
			// The model is stored under its own tjfxselid, which is returned as attributename for
			// goDrill.
			session.setAttribute(tjcal.getTjfxselid(), tjcal);

			PrintWriter out = response.getWriter();

			out.print("{success:");
			out.print(true);
			out.print(",attributename:");
			out.print(JSONUtils.quote(tjcal.getTjfxselid()));
			out.print(",tjtype:");
			out.print(JSONUtils.quote(tjtype));
			out.print(",tjname:");
			out.print(JSONUtils.quote(tjcal.getTjName()));
			out.print("}");
			out.flush();
		}
		return null;
	}
	/**
	 * 基道统计列表
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward jdtj_list(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Builds the statistics tree for a mainCode. Each category from LoadTjcxfl becomes a
		// branch that holds its statistics as leaves, and every statistic without a known category
		// follows as a top-level leaf. A missing mainCode gives "[]".
		String mainCode = request.getParameter("mainCode");
		if(mainCode==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
		}
		String tjtype =request.getParameter("tjtype");
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype = "";
		}
		// tjtype defaults to "JD" and all defaults to "no"; only null triggers either default.
		if(tjtype==null){
			tjtype = "JD";
		}
		String all = request.getParameter("all");
		if(all==null){
			all ="no";
		}
		String unitcode = WebParamUtil.getChParameter(request, "UNITCODE");
		String ucode = "";
		// ucode is filled only when UNITCODE is absent, so the ADMIN switch to "SYSTEM" happens
		// only when the unit comes from the user session.
		if(unitcode==null||"".equals(unitcode)){
			UserSession user = UserSession.getUserSession(request);
			unitcode = user.getRootunitid();
			ucode = user.getUcode();
		}

		if("ADMIN".equals(ucode)){
			unitcode = "SYSTEM";
		}
		TjfxDAO dao = new TjfxDAO();
		ArrayList<TjCalModel> tlist = null;
		// "ALL" and "NOTEW" (any case) use their own DAO loaders. Any other tjtype filters by that
		// type, with all="no" choosing LoadTjfxByTjtype and any other value LoadTjfxByTjtypeA.
		if("ALL".equalsIgnoreCase(tjtype)){
			tlist = dao.LoadTjfxList(mainCode,unitcode,nmtype);
		}
		else if("NOTEW".equalsIgnoreCase(tjtype)){
			tlist = dao.LoadTjfxListNotEW(mainCode,unitcode,nmtype);
		}
		else{
			if("no".equals(all)){
				tlist = dao.LoadTjfxByTjtype(mainCode,unitcode,tjtype,nmtype);
			}
			else{
				tlist = dao.LoadTjfxByTjtypeA(mainCode,unitcode,tjtype,nmtype);
			}
		}
		String DIC_NAME = "DIC_RS_TJCXFL";
		Map mp;
		// For NOTEW the category map is empty, so the first loop adds nothing and the second loop
		// emits every statistic as a top-level leaf.
		if("NOTEW".equalsIgnoreCase(tjtype)){
			mp = new Hashtable();
		}
		else{
			mp = dao.LoadTjcxfl();
		}
		// Map keys are category ids and values are labels, and both are cast to String.
		Iterator it = mp.entrySet().iterator();
		StringBuffer mnsb = new StringBuffer();
		mnsb.append("[");
		int ik =0;
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			StringBuffer nsb = new StringBuffer();
			int i = 0;
			nsb.append("{");
			nsb.append("id:");

			nsb.append(JSONUtils.quote((String)entry.getKey()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote((String)entry.getValue()));
			// A statistic joins this branch only if its fl is non-blank, is a key of the category
			// map and equals this entry's key; all others are skipped here.
			for(TjCalModel tja:tlist){
				if(!StringUtils.isBlank(tja.getFl())&&mp.get(tja.getFl())!=null){
					if(!tja.getFl().equals((String)entry.getKey())){
						continue;
					}
				}else{
					continue;
				}

				// The children array opens at the first matching statistic, and i counts the
				// children so that commas go only between them.
				if(i==0)
					nsb.append(",children:[");
				if(i!=0){
					nsb.append(",");
				}
				nsb.append("{");
				nsb.append("id:");
				nsb.append(JSONUtils.quote(tja.getTjfxselid()));
				nsb.append(",text:");
				nsb.append(JSONUtils.quote(tja.getTjName()!=null?tja.getTjName().trim():""));
				// A node is marked editable when its unit equals the resolved unit, or when it
				// belongs to SYSTEM and the user is ADMIN; an ADMIN's unit is already SYSTEM, so
				// both tests agree in that case.
				if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
					nsb.append(",cls:");
					nsb.append(JSONUtils.quote("editable-node"));
				}
				else{
					nsb.append(",cls:");
					nsb.append(JSONUtils.quote("uneditable-node"));
				}
				nsb.append(",nmtype:");
				nsb.append(JSONUtils.quote(tja.getNmtype()!=null?tja.getNmtype().trim():""));

				nsb.append(",leaf:");
				nsb.append(true);
				nsb.append(",tjtype:");
				nsb.append(JSONUtils.quote(tja.getTjtype()));
				nsb.append(",maincode:");
				nsb.append(JSONUtils.quote(tja.getMainCode()));
				nsb.append(",unitcode:");
				nsb.append(JSONUtils.quote(tja.getUnitcode()));
				nsb.append(",qtip:");
				nsb.append(JSONUtils.quote(tja.getMainCode()+tja.getTjtype()));
				nsb.append(",iconCls:");
				nsb.append(JSONUtils.quote("TJCls_"+tja.getTjtype()+"_cls"));
				nsb.append("}");
				i++;
			}
			// A category with no matches gets no children key and leaf:true, giving for i=0 text
			// like {id:"k",text:"v",leaf:true}.
			nsb.append(i>0?"]":"");

			nsb.append(",leaf:");
			nsb.append(i>0?false:true);
			nsb.append("}");
			// ik counts the top-level entries written by both loops, so a comma precedes every
			// entry but the first.
			if(ik!=0){
				mnsb.append(",");
			}
			mnsb.append(nsb);
			ik++;
		}
		// The second loop emits, as top-level leaves, the statistics whose fl is null or is not a
		// category key.
		for(TjCalModel tja:tlist){
			if(tja.getFl()!=null&&mp.get(tja.getFl())!=null){
				continue;
			}
			if(ik!=0){
				mnsb.append(",");
			}
			StringBuffer nsb = new StringBuffer();
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote(tja.getTjfxselid()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(tja.getTjName()!=null?tja.getTjName().trim():""));
			if(tja.getUnitcode().equals(unitcode)||("SYSTEM".equals(tja.getUnitcode())&&"ADMIN".equals(ucode))){
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("editable-node"));
			}
			else{
				nsb.append(",cls:");
				nsb.append(JSONUtils.quote("uneditable-node"));
			}
			nsb.append(",nmtype:");
			nsb.append(JSONUtils.quote(tja.getNmtype()!=null?tja.getNmtype().trim():""));

			nsb.append(",leaf:");
			nsb.append(true);
			nsb.append(",tjtype:");
			nsb.append(JSONUtils.quote(tja.getTjtype()));
			nsb.append(",maincode:");
			nsb.append(JSONUtils.quote(tja.getMainCode()));
			nsb.append(",unitcode:");
			nsb.append(JSONUtils.quote(tja.getUnitcode()));
			nsb.append(",qtip:");
			nsb.append(JSONUtils.quote(tja.getMainCode()+tja.getTjtype()));
			nsb.append(",iconCls:");
			nsb.append(JSONUtils.quote("TJCls_"+tja.getTjtype()+"_cls"));
			nsb.append("}");
			ik++;
			mnsb.append(nsb);
		}

		mnsb.append("]");
		//out->plist
		PrintWriter out = response.getWriter();
		out.print(mnsb.toString());
		out.flush();
		return null;
	}
	/**
	 * 打开统计->基道统计
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward jdtj_open(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Returns nmtype and the saved setting_store of a statistic without putting the model in
		// the session. A null setting_store becomes "[]".
		TjfxDAO dao = new TjfxDAO();
		TjCalModel tjcal = null;
		String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
		tjcal = dao.LoadTjfx(jdtjSelID);
		String filter_store = tjcal.getSetting_store();
		String s = "[]";
		try {
			if(filter_store==null){
				filter_store = "[]";
			}
			// The store text is URL-encoded so that it can sit inside the single-quoted literal
			// below. URLEncoder turns spaces into "+", and the replace restores them, while a real
			// plus was already encoded as %2B. For example "a b'c" becomes "a+b%27c" and then "a
			// b%27c".
			s = URLEncoder.encode(filter_store,"UTF-8");
			s = s.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",setting_store:'");
		out.print(s);
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * 打开统计并放入会话
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_open(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Gives the same reply as jdtj_open, and also stores the loaded model in the session under
		// tjSelID, where tytj_cal, tytj_save and the sub-item methods look for it.
		TjfxDAO dao = new TjfxDAO();
		TjCalModel tjcal = null;
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		tjcal = dao.LoadTjfx(tjSelID);
		String filter_store = tjcal.getSetting_store();
		String s = "[]";
		try {
			if(filter_store==null){
				filter_store = "[]";
			}
			s = URLEncoder.encode(filter_store,"UTF-8");
			s = s.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpSession session = request.getSession();
		session.setAttribute(tjSelID, tjcal);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",setting_store:'");
		out.print(s);
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * 打开统计子项
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_opensub(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		new TjfxDAO();
		// Finds the column node whose tjfxsubid equals tjsubSelID in the session model, and
		// returns its formula, id, name and encoded setting_store, or success:false if nothing
		// matches. The model must already be in the session under tjSelID.
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		String tjsubSelID = WebParamUtil.getChParameter(request, "tjsubSelID");
		HttpSession session = request.getSession();
		TjCalModel tjcal= (TjCalModel)session.getAttribute(tjSelID);
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		if(subnodes == null){
			subnodes = new ArrayList<TjNode>();
		}
		TjNode oltn = null;
		// The loop does not break, so with duplicate ids the last match wins. Each node needs a
		// non-null tjfxsubid because equals is called on it.
		for(TjNode tn:subnodes){
			if(tn.getTjfxsubid().equals(tjsubSelID)){
				oltn = tn;
			}
		}
		if(oltn==null){
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
			return null;
		}
		String filter_store = oltn.getSetting_store();
		String s = "[]";
		try {
			if(filter_store==null){
				filter_store = "[]";
			}
			s = URLEncoder.encode(filter_store,"UTF-8");
			s = s.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",cal_formula:");
		out.print(JSONUtils.quote(oltn.getCal_formula()));
		out.print(",tjfxsubid:");
		out.print(JSONUtils.quote(oltn.getTjfxsubid()));
		out.print(",name:");
		out.print(JSONUtils.quote(oltn.getName()));
		out.print(",setting_store:'");
		out.print(s);
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * 删除统计子项
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_removesub(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Removes the first column node with tjsubSelID from the session model and renumbers the
		// rest, then reports success:true whether or not a node matched.
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		String tjsubSelID = WebParamUtil.getChParameter(request, "tjsubSelID");
		HttpSession session = request.getSession();
		TjCalModel tjcal= (TjCalModel)session.getAttribute(tjSelID);
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		if(subnodes == null){
			subnodes = new ArrayList<TjNode>();
		}
		TjNode oltn = null;
		int i = 0;
		for(TjNode tn:subnodes){
			if(tn.getTjfxsubid().equals(tjsubSelID)){
				oltn = tn;
				break;
			}
			i++;
		}
		if(oltn!=null){
			// The node is removed by object identity, which the matching loop guarantees.
			subnodes.remove(oltn);
		}
		// Renumbering keeps sorder equal to list position, so removing the node at position 1 from
		// sorders 0,1,2 leaves 0,1.
		i = 0;
		for(TjNode tn:subnodes){
			tn.setSorder(i);
			i++;
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 移动统计子项位置并重排顺序
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_subMove(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Moves the column node tjsubSelID to the drop position "index" in the session model's
		// list, then renumbers sorder from 0.
		String tjsubSelID = request.getParameter("tjsubSelID");
		String index = request.getParameter("index");
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		request.getParameter("oldfnodeid");
		request.getParameter("newfnodeid");
		HttpSession session = request.getSession();
		TjCalModel tjcal= (TjCalModel)session.getAttribute(tjSelID);
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		if(subnodes == null){
			subnodes = new ArrayList<TjNode>();
		}
		TjNode oltn = null;
		for(TjNode tn:subnodes){
			if(tn.getTjfxsubid().equals(tjsubSelID)){
				oltn = tn;
				break;
			}
		}
		// The old position is read from sorder before removal, which relies on sorder matching the
		// list position as the renumbering loops keep it.
		int presorder = oltn.getSorder();
		subnodes.remove(oltn);
		// A non-numeric index makes parseInt throw after the node has already been removed from
		// the list.
		int _index = Integer.parseInt(index);
		// index counts positions before removal, and moving a node down shifts the later items
		// left by one. In list A,B,C,D, moving B (sorder 1) to index 3 inserts at 2, giving
		// A,C,B,D. Moving D (sorder 3) to index 1 inserts at 1, giving A,D,B,C.
		_index = presorder>_index?_index:(_index-1);
		subnodes.add(_index, oltn);
		int i = 0;
		for(TjNode tn:subnodes){
			tn.setSorder(i);
			i++;
		}
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}


	/**
	 * Reply template for MoveNode; the placeholders TRUE_OR_FALSE and SHOWMSG are replaced per
	 * request on a copy, so the field itself stays unchanged.
	 */
	public String outString = "{success:TRUE_OR_FALSE,tips:'SHOWMSG'}";
	/**
	 * 将统计节点移动到新的分类下
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 *
	 */
	public  ActionForward MoveNode(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse httpServletResponse)
	throws Exception{
		//拖动目标分类编码
		String FL = request.getParameter("newParentId");
		// The target id "BK_ROOT" is stored as an empty category, and jdtj_list then lists the
		// statistic at top level unless the category map has an empty key.
		if("BK_ROOT".equals(FL)){
			FL = "";
		}
		String nodeId = request.getParameter("nodeId");
		TjfxDAO dao = new TjfxDAO();
		// DAO result decides both the success flag and the message.
		boolean rok = dao.MoveNode(nodeId, FL);
		PrintWriter out = httpServletResponse.getWriter();
		// The replacement texts contain no "$" or backslash, so replaceAll inserts them literally.
		out.println(outString.replaceAll("TRUE_OR_FALSE", Boolean.toString(rok)).replaceAll("SHOWMSG", rok?"Move Successful":"Move Failed" ));
		out.flush();
		return null;
	}
	/**
	 * 保存基道统计
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward jdtj_save(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves a statistic whose columns come from "ptvalue". An empty jdtjSelID gets a new
		// random id and takes its category from "NFL"; an existing id keeps the category stored in
		// the database. Each column node gets a fresh random sub-id on every save, and all nodes
		// share the model's setting_store.
		String ptvalue = WebParamUtil.getChParameter(request, "ptvalue");
		JSONArray json = JSONArray.fromObject(ptvalue);
		String jdtjName = WebParamUtil.getChParameter(request, "jdtjName");
		String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
		String FL = "";
		if(jdtjSelID==null||jdtjSelID.equals("")){
			jdtjSelID = UUID.randomUUID().toString();
			FL = WebParamUtil.getChParameter(request, "NFL");
		}
		else{
			TjfxDAO dao = new TjfxDAO();
			FL = dao.LoadTjfxFL(jdtjSelID);
		}
		String mainCode = request.getParameter("mainCode");
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype = "";
		}
		String setting_store = WebParamUtil.getChParameter(request, "setting_store");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
		String ucode = "";
		if(UNITCODE==null||"".equals(UNITCODE)){
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
			ucode = user.getUcode();
		}

		// As in jdtj_list, only a unit taken from the session of an ADMIN user is replaced by
		// "SYSTEM".
		if("ADMIN".equals(ucode)){
			UNITCODE = "SYSTEM";
		}

		TjCalModel tjcal = new TjCalModel();
		tjcal.setMainCode(mainCode);
		tjcal.setTjName(jdtjName);
		tjcal.setCal_type(TjCell.TCOUNT);
		tjcal.setTjfxselid(jdtjSelID);
		tjcal.setSetting_store(setting_store);
		tjcal.setNmtype(nmtype);
		tjcal.setFl(FL);
		boolean rok = false;
		ArrayList<TjNode> subnodes = new ArrayList<TjNode>();
		// Column nodes are built as in jdtj_cal, and each is also tied to the statistic id so that
		// the DAO can store it as a child record.
		for(int k=0;k<json.size();k++){
			TjNode tjn = new TjNode();
			String sql = ((JSONObject)json.get(k)).get("sql").toString();
			String sqltext = ((JSONObject)json.get(k)).get("sqltext").toString();
			String name = ((JSONObject)json.get(k)).get("name").toString();
			tjn.setTjfxselid(jdtjSelID);
			tjn.setTjfxsubid(UUID.randomUUID().toString());
			tjn.setColrow(TjNode.COL);
			tjn.setSorder(k);
			tjn.setSql(sql);
			tjn.setSqltext(sqltext);
			tjn.setName(name);
			tjn.setSetting_store(setting_store);
			subnodes.add(tjn);
		}
		TjfxDAO dao = new TjfxDAO();
		boolean bok = dao.SaveTjfx(tjcal,subnodes, UNITCODE);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",jdtjselid:'");
		// The id is HTML-escaped and then JavaScript-escaped so that it cannot break out of the
		// single-quoted literal; for example "a'b" becomes "a\'b" and "<" becomes "&lt;".
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(jdtjSelID)));
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * Deletes the statistic jdtjSelID through RemoveT and reports its boolean result; session
	 * copies are not touched.
	 */
	public ActionForward jdtj_delete(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String jdtjSelID = WebParamUtil.getChParameter(request, "jdtjSelID");
		TjfxDAO dao = new TjfxDAO();
		boolean bok = dao.RemoveT(jdtjSelID);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * 保存统计主表
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_save(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves the model held in the session, read under oldtjSelID when that is non-empty and
		// otherwise under tjSelID, after giving it tjSelID as its id and setting its name,
		// category and setting_store. Its category is kept unless blank, in which case "NFL" is
		// used.
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		String oldtjSelID = WebParamUtil.getChParameter(request, "oldtjSelID");
		String tjName = WebParamUtil.getChParameter(request, "tjName");
		String setting_store = WebParamUtil.getChParameter(request, "setting_store");
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
		String ucode = "";
		if(UNITCODE==null||"".equals(UNITCODE)){
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
			ucode = user.getUcode();
		}

		if("ADMIN".equals(ucode)){
			UNITCODE = "SYSTEM";
		}

		PrintWriter out = response.getWriter();

		HttpSession session = request.getSession();
		TjCalModel tjcal = null;
		if(oldtjSelID!=null&&!"".equals(oldtjSelID)){
			tjcal = (TjCalModel) session.getAttribute(oldtjSelID);
		}
		else{
			tjcal = (TjCalModel) session.getAttribute(tjSelID);
		}
		String FL = tjcal!=null?tjcal.getFl():null;
		if(StringUtils.isBlank(FL)){
			FL = WebParamUtil.getChParameter(request, "NFL");
		}

		// A missing session model gives success:false; the category lookup above already tolerates
		// a null model.
		if(tjcal==null){
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
			return null;
		}
		// The session object read under oldtjSelID now carries the new id, but this method does
		// not store it under tjSelID.
		tjcal.setTjfxselid(tjSelID);
		tjcal.setFl(FL);
		tjcal.setTjName(tjName);
		tjcal.setSetting_store(setting_store);
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		boolean rok = false;
		TjfxDAO dao = new TjfxDAO();
		// The model is saved together with its current column nodes from the session.
		boolean bok = dao.SaveTjfx(tjcal, subnodes,UNITCODE);
		out.print("{success:");
		out.print(bok);
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",tjselid:'");
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(tjSelID)));
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * 统计子项保存
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_updatesave(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Adds or updates one column node of a model kept in the session, creating an empty "TY"
		// model when none is there, and stores the model under tjSelID without touching the
		// database. An empty tjsubSelID or tjSelID gets a new random id; both ids are echoed back
		// so later calls address the same objects.
		String mainCode = request.getParameter("mainCode");
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype = "";
		}
		String sql = WebParamUtil.getChParameter(request, "sql");
		String cal_formula = WebParamUtil.getChParameter(request, "cal_formula");
		String sqltext = WebParamUtil.getChParameter(request, "sqltext");
		String tjName = WebParamUtil.getChParameter(request, "tjName");
		String tjsubSelID = WebParamUtil.getChParameter(request, "tjsubSelID");
		String setting_store = WebParamUtil.getChParameter(request,
				"setting_store");
		if (tjsubSelID == null || tjsubSelID.equals("")) {
			tjsubSelID = UUID.randomUUID().toString();
		}
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
		if (UNITCODE == null || "".equals(UNITCODE)) {
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
		}

		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		if (tjSelID == null || tjSelID.equals("")) {
			tjSelID = UUID.randomUUID().toString();
		}
		HttpSession session = request.getSession();
		TjCalModel tjcal = (TjCalModel) session.getAttribute(tjSelID);
		if(tjcal==null){
			tjcal = new TjCalModel();
			tjcal.setMainCode(mainCode);
			tjcal.setTjtype("TY");
			tjcal.setTjName("");
			tjcal.setCal_type(TjCell.TCOUNT);
			tjcal.setTjfxselid(tjSelID);
			tjcal.setSetting_store("[]");
			tjcal.setNmtype(nmtype);
		}
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		// A null column list is replaced by a new list attached to the model, so the node added
		// below lands in the model.
		if(subnodes == null){
			subnodes = new ArrayList<TjNode>();
			tjcal.setColnodes(subnodes);
		}
		TjNode oltn = null;
		// The loop does not break, so with duplicate sub-ids the last match is updated.
		for(TjNode tn:subnodes){
			if(tn.getTjfxsubid().equals(tjsubSelID)){
				oltn = tn;
			}
		}

		TjNode tjn = null;
		if(oltn==null){
		    tjn = new TjNode();
		    tjn.setTjfxselid(tjSelID);
			tjn.setTjfxsubid(tjsubSelID);
			tjn.setColrow(TjNode.COL);
			// A new node's sorder is the current list size, which places it last; for example, a
			// third node added to a list of two gets sorder 2.
			tjn.setSorder(subnodes.size());
			tjn.setCal_formula(cal_formula);
			tjn.setSql(sql);
			tjn.setSqltext(sqltext);
			tjn.setName(tjName);
			tjn.setSetting_store(setting_store);
			subnodes.add(tjn);
		}else{
			tjn = oltn;
			tjn.setTjfxselid(tjSelID);
			tjn.setTjfxsubid(tjsubSelID);
			tjn.setColrow(TjNode.COL);
			tjn.setCal_formula(cal_formula);
			tjn.setSql(sql);
			tjn.setSqltext(sqltext);
			tjn.setName(tjName);
			tjn.setSetting_store(setting_store);
		}

		// Storing is needed for a newly created model; for an existing one it puts back the same
		// object.
		session.setAttribute(tjSelID, tjcal);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",tjselid:'");
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(tjSelID)));
		out.print("',tjsubselid:'");
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(tjsubSelID)));
		out.print("'}");
		out.flush();
		return null;
	}
	/**
	 * 统计子项列表
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward tytj_list(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Lists the column nodes of the session model under tjSelID as leaf entries, or "[]" when
		// the id or the model is missing. The qtip joins sqltext and sorder with nothing between
		// them, so "A=1" with sorder 2 gives "A=12".
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");

		if(tjSelID==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
		}
		HttpSession session = request.getSession();
		TjCalModel tjcal= (TjCalModel)session.getAttribute(tjSelID);
		if(tjcal==null){
			PrintWriter out = response.getWriter();
			out.print("[]");
			out.flush();
			return null;
		}
		ArrayList<TjNode> subnodes = tjcal.getColnodes();
		StringBuffer nsb = new StringBuffer();
		nsb.append("[");
		int i = 0;
		for(TjNode tn:subnodes){
			if(i!=0){
				nsb.append(",");
			}
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote(tn.getTjfxsubid()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(tn.getName()!=null?tn.getName().trim():""));
			nsb.append(",leaf:");
			nsb.append(true);
			nsb.append(",qtip:");
			nsb.append(JSONUtils.quote(tn.getSqltext()+tn.getSorder()));
			nsb.append("}");
			i++;
		}
		nsb.append("]");

		//out->plist
		PrintWriter out = response.getWriter();
		out.print(nsb.toString());
		out.flush();
		return null;
	}
	/**
	 * 保存二维统计
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward ewtj_save(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves a two-way statistic record with tjtype "EW" that holds the ids in hxindex and
		// zxindex and an empty node list. Id and category are handled as in jdtj_save, and the id
		// is returned under the "jdtjselid" key.
		String tjName = WebParamUtil.getChParameter(request, "tjName");
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		String hxindex = WebParamUtil.getChParameter(request, "hxindex");
		String zxindex = WebParamUtil.getChParameter(request, "zxindex");
		String FL = "";
		if(tjSelID==null||tjSelID.equals("")){
			tjSelID = UUID.randomUUID().toString();
			FL = WebParamUtil.getChParameter(request, "NFL");
		}
		else{
			TjfxDAO dao = new TjfxDAO();
			FL = dao.LoadTjfxFL(tjSelID);
		}
		String mainCode = request.getParameter("mainCode");
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype = "";
		}
		String UNITCODE = WebParamUtil.getChParameter(request, "UNITCODE");
		String ucode = "";
		if(UNITCODE==null||"".equals(UNITCODE)){
			UserSession user = UserSession.getUserSession(request);
			UNITCODE = user.getRootunitid();
			ucode = user.getUcode();
		}

		if("ADMIN".equals(ucode)){
			UNITCODE = "SYSTEM";
		}
		TjCalModel tjcal = new TjCalModel();
		tjcal.setMainCode(mainCode);
		tjcal.setTjtype("EW");
		tjcal.setTjName(tjName);
		tjcal.setCal_type(TjCell.TCOUNT);
		tjcal.setTjfxselid(tjSelID);
		tjcal.setHxindex(hxindex);
		tjcal.setZxindex(zxindex);
		tjcal.setNmtype(nmtype);
		tjcal.setFl(FL);
		boolean rok = false;
		ArrayList<TjNode> subnodes = new ArrayList<TjNode>();
		TjfxDAO dao = new TjfxDAO();
		boolean bok = dao.SaveTjfx(tjcal,subnodes, UNITCODE);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",tjName:");
		out.print(JSONUtils.quote(tjcal.getTjName()));
		out.print(",jdtjselid:'");
		out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(tjSelID)));
		out.print("'}");
		out.flush();
		return null;
	}

	/**
	 * 打开统计->二维分析
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward ewtj_open(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Loads a saved statistic, stores it in the session under tjSelID, and returns its id,
		// name, nmtype, hxindex and zxindex.
		TjfxDAO dao = new TjfxDAO();
		TjCalModel tjcal = null;
		String tjSelID = WebParamUtil.getChParameter(request, "tjSelID");
		tjcal = dao.LoadTjfx(tjSelID);

		HttpSession session = request.getSession();
		session.setAttribute(tjSelID, tjcal);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",tjSelID:");
		out.print(JSONUtils.quote(tjcal.getTjfxselid()));
		out.print(",tjName:");
		out.print(JSONUtils.quote(tjcal.getTjName()));
		out.append(",nmtype:");
		out.append(JSONUtils.quote(tjcal.getNmtype()!=null?tjcal.getNmtype().trim():""));
		out.print(",hxindex:");
		out.print(JSONUtils.quote(tjcal.getHxindex()));
		out.print(",zxindex:");
		out.print(JSONUtils.quote(tjcal.getZxindex()));
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Combines two saved statistics: columns come from the sub-nodes of hxindex and rows from
	 * those of zxindex. When no filter object is stored under "outparams", it returns without
	 * writing anything.
	 */
	public ActionForward ewtj_cal(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq = request.getSession();
		//过滤条件
		Object obj = session_rq.getAttribute(outparams);
		PersonSql personsql= null;
		if(obj!=null){
			personsql = (PersonSql)obj;
		}
		else{
			return null;
		}
		String mainCode = request.getParameter("mainCode");
		String nmtype = request.getParameter("nmtype");
		if(nmtype==null){
			nmtype = "";
		}
		String hxindex = WebParamUtil.getChParameter(request, "hxindex");
		String zxindex = WebParamUtil.getChParameter(request, "zxindex");


		TjfxDAO dao = new TjfxDAO();
		// The model loaded for hxindex becomes the combined model; the one for zxindex supplies
		// only its id and name.
		TjCalModel tjcal = dao.LoadT(hxindex);
		TjCalModel tjcal_row = dao.LoadT(zxindex);
		ArrayList<TjNode> col_subnodes = dao.LoadTsubs(hxindex);
		ArrayList<TjNode> row_subnodes = dao.LoadTsubs(zxindex);
		tjcal.setColnodes(col_subnodes);
		tjcal.setRownodes(row_subnodes);
		tjcal.setNmtype(nmtype);
		// Ids "a" and "b" give "a_b", and names "X" and "Y" give "X/Y".
		tjcal.setTjfxselid(tjcal.getTjfxselid()+"_"+tjcal_row.getTjfxselid());
		tjcal.setTjName(tjcal.getTjName()+"/"+tjcal_row.getTjName());
		tjcal.setOut_filter(personsql.getWhereSql());
		tjcal.setOut_filtershow(personsql.getWhereSql());
		tjcal.setRevisions(revisions);
		tjcal.calCells2Dim();
		tjcal.setUsession(UserSession.getUserSession(request));
		tjcal.Calc();
		TjCell[][] cells2Dim = tjcal.getCells2Dim();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int ri = 0;
		for ( TjCell[] row:  cells2Dim) {
			if(ri!=0){
				sb.append(",");
			}
			sb.append("[");
			int ci = 0;
			for (TjCell cell : row) {
				if(ci!=0){
					sb.append(",");
				}
				sb.append(cell.toString());
				ci++;
			}
			sb.append("]");
			ri++;
		}
		sb.append("]");
		//结果存入会话
		HttpSession session = request.getSession();
		// The key is TJFX_EWTJ plus "_" plus mainCode, so a new run replaces the previous two-way
		// result for that mainCode.
		session.setAttribute(TjCalModel.TJFX_EWTJ+"_"+mainCode, tjcal);

		PrintWriter out = response.getWriter();;
		out.print("{success:");
		out.print(true);
		out.print(",attributename:");
		out.print(JSONUtils.quote(TjCalModel.TJFX_EWTJ+"_"+mainCode));
		out.print(",tjtype:");
		out.print(JSONUtils.quote("EW"));
		out.print(",tjname:");
		out.print(JSONUtils.quote(tjcal.getTjName()));
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 * Computes a count and one more figure for a single filter. Two column nodes share filtersql
	 * and the formula; the first cell is evaluated as a count, and the second with the numeric
	 * cal_type to two decimal places. Nothing is written when no filter object is stored under
	 * "outparams".
	 */
	public ActionForward dxtj_cal(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		//outparams
		String outparams = WebParamUtil.getChParameter(request, "outparams");
		String revisions = WebParamUtil.getChParameter(request, "revisions");
		HttpSession session_rq = request.getSession();
		//过滤条件
		Object obj = session_rq.getAttribute(outparams);
		PersonSql personsql= null;
		if(obj!=null){
			personsql = (PersonSql)obj;
			String dataType = WebParamUtil.getChParameter(request, "dataType");
			String index = WebParamUtil.getChParameter(request, "index");
			String jzdate = WebParamUtil.getChParameter(request, "jzdate");
			String mainCode = WebParamUtil.getChParameter(request, "mainCode");
			String nmtype = request.getParameter("nmtype");
			if(nmtype==null){
				nmtype = "";
			}
			String cal_type = WebParamUtil.getChParameter(request, "cal_type");
			String filtersql = WebParamUtil.getChParameter(request, "filtersql");
			String cal_formula = index;
			// For DATE data (any case) the index is wrapped in a formula divided by 365: with
			// jzdate it uses @BkDays, so index "F" and jzdate "J" give "@BkDays(F,'J')/365";
			// without jzdate it uses @BkDefaultDays(F)/365. Any other dataType uses the index as
			// the formula unchanged.
			if("DATE".equalsIgnoreCase(dataType)){
				if(jzdate!=null&&!jzdate.equals("")){
					new Date(Calhelper.CovertStringToDate(jzdate,"yyyy-MM-dd").getTime());
					cal_formula = "@BkDays("+index+",'"+jzdate+"')/365";
				}
				else{
					new Date(new java.util.Date().getTime());
					cal_formula = "@BkDefaultDays("+index+")/365";
				}

			}
			TjCalModel tjcal = new TjCalModel();
			tjcal.setOut_filter(personsql.getWhereSql());
			tjcal.setOut_filtershow(personsql.getWhereSql());
			tjcal.setRevisions(revisions);
			tjcal.setMainCode(mainCode);
			tjcal.setCal_type(TjCell.TCOUNT);
			tjcal.setNmtype(nmtype);
			ArrayList<TjNode> colsnodes = new ArrayList<TjNode>();
			for(int i=0;i<=1;i++){
				TjNode tjn = new TjNode();
				String sql = filtersql;
				String sqltext = filtersql;
				// The first node's name is "2" and the second node's name is the cal_type text.
				String name = i==0?"2":cal_type;
				tjn.setColrow(TjNode.COL);
				tjn.setSql(sql);
				tjn.setSqltext(sqltext);
				tjn.setName(name);
				colsnodes.add(tjn);
			}
			tjcal.setColnodes(colsnodes);
			// Unlike the other calculation methods, no model-level Calc runs here; each cell below
			// is given its own settings and calculated alone.
			tjcal.calCells2Dim();
			// A non-numeric cal_type throws NumberFormatException after the grid is built.
			int caltype = Integer.parseInt(cal_type);
			TjCell[][] cells2Dim = tjcal.getCells2Dim();
			// ik counts non-null cells in row-major order, so only the first non-null cell is set
			// up as a count, and every later one gets caltype and two digits.
			int ik = 0;
			for ( TjCell[] row:  cells2Dim) {
				for (TjCell cell : row) {
					if(cell==null) continue;
					if(ik==0){
						cell.setCal_type(TjCell.TCOUNT);
						cell.getColnode().setCal_formula(cal_formula);
						cell.setUsession(UserSession.getUserSession(request));
						cell.Calc();
					}
					else{
						cell.setCal_type(caltype);
						cell.getColnode().setCal_formula(cal_formula);
						cell.setDigital(2);
						cell.setUsession(UserSession.getUserSession(request));
						cell.Calc();
					}
					ik++;
				}
			}

			PrintWriter out = response.getWriter();

			out.print("{success:");
			out.print(true);
			out.print(",count:");
			// Both figures are read from the first row at columns 0 and 1 and printed unquoted,
			// the count from getValue and the second from getShowValue.
			out.print(cells2Dim[0][0].getValue());
			out.print(",value:");
			out.print(cells2Dim[0][1].getShowValue());
			out.print("}");
			out.flush();
		}
		return null;
	}


	/**
	 * Builds grid column definition text with one object per field id, each on its own
	 * tab-indented line and separated by commas. A field id "x.y" becomes the key "Y_X", so
	 * "t.name" gives "NAME_T", which is looked up in NrpUtils' index table for header, width and
	 * form type. An id without a dot, or a key missing from the table, throws.
	 */
	private String getCMStr(Collection filedsc,Hashtable fileds){
		StringBuffer outStr = new StringBuffer();
		Iterator it = filedsc.iterator();
		int i = 0;
		Hashtable index_h = NrpUtils.getIndex_h();
		while(it.hasNext()){
			String keycode = (String)it.next();
			String[] code = keycode.split("\\.");
			String key = code[1].toUpperCase() + "_" + code[0].toUpperCase();
			Column c = (Column)index_h.get(key);
			outStr.append(i>0?"\t," :"\t");
			outStr.append("{");
			outStr.append("header:'"+c.getName()+"'");
			outStr.append(",dataIndex:'" + key 	+"'");
			// hidden:true is added only for the HIDDEN form type when fileds maps the id to
			// Boolean true; a null value there fails on unboxing.
			if("HIDDEN".equalsIgnoreCase(c.getFormtype())){
				if((Boolean)fileds.get(keycode))
					outStr.append(",hidden:true");
			}
			outStr.append(",width:"+c.getGridwidth() );
			outStr.append("}\r\n");
			i++;
		}
		String _cMStr = outStr.toString();
		// Removes every "BEIK_REG_ and _BEIK_REG" sequence together with its quote, so
		// "BEIK_REG_abc_BEIK_REG" in quotes becomes abc.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
		return _cMStr;
	}
	/**
	 * Builds array text with two string-typed filter entries per field id, the Y_X key and the
	 * same key prefixed with KEY_; for example "t.name" gives NAME_T and KEY_NAME_T. The second
	 * entry of each pair is preceded by a comma, so only the first entry of the array has none.
	 */
	private String getFilterStr(Collection filedsc,Hashtable fileds){
		StringBuffer outStr = new StringBuffer();
		outStr.append("[\r\n");
		Iterator it = filedsc.iterator();
		int i = 0;
		while(it.hasNext()){
			String keycode = (String)it.next();
			NrpUtils.getIndexName(keycode);
			String[] code = keycode.split("\\.");
			outStr.append(i>0?"\t," :"\t");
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
		String _cMStr = outStr.toString();
		// The same marker removal as in getCMStr.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");
		return _cMStr;
	}

}
