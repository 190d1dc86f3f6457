/*
 * Serves a configuration editor as a Struts dispatch action, with one handler method per request.
 * Each handler writes a JavaScript-object-style body with unquoted keys, such as {success:true},
 * and returns null so Struts forwards nowhere. The working stdBean is kept in the session under
 * stdBean.SESSION_NAME. std_save or std_open puts it there, chg_col_row and std_save_commit read
 * and change it, and std_close drops it. The bean holds vertical and horizontal selection lists
 * and a value matrix indexed [vertical][horizontal]. Only std_save_commit writes that matrix
 * through stdDAO.
 */
package com.galdario.sal.std.action;

import com.galdario.dbutil.UUID;
import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.std.bean.stdSelBean;
import com.galdario.sal.std.bean.stdVal;
import com.galdario.sal.std.model.stdDAO;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class stdServiceAction extends DispatchAction {

	/**
	 * Runs before every handler: it logs the URI and each parameter, then sets the headers.
	 * DispatchAction.execute then picks the handler method named by the request parameter
	 * configured in the action mapping.
	 */
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {

		AgentLogger.info(httpServletRequest.getRequestURI() + ".....");

		Enumeration names = null;
		String name;

		names = httpServletRequest.getParameterNames();
		while (names.hasMoreElements()) {
			name = (String) names.nextElement();
			if (httpServletRequest.getParameter(name) != null) {
				// URLDecoder throws on malformed percent sequences, so the catch logs the raw
				// value instead and the request still goes on.
				try {
					AgentLogger.info(name
							+ "="
							+ URLDecoder.decode(httpServletRequest
									.getParameter(name), "UTF-8"));
				} catch (Exception e) {
					AgentLogger.info(name + "="
							+ httpServletRequest.getParameter(name));
				}
			}
		}

		// These three headers stop HTTP/1.0 and HTTP/1.1 clients and proxies from caching, so
		// every editor call gets a fresh response.
		httpServletResponse.setHeader("Pragma", "No-cache");

		httpServletResponse.setHeader("Cache-Control", "no-cache");

		httpServletResponse.setDateHeader("Expires", 0);

		httpServletResponse.setContentType("text/html; charset=utf-8");

		return super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);
	}

	/**
	 * Deletes the stored configuration for std_code and reports the DAO's boolean as success. It
	 * leaves the session bean untouched and reads the parameter with plain getParameter.
	 */
	public ActionForward RemoveStd(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String std_code = request.getParameter("std_code");
	

		stdDAO dao = new stdDAO();

		boolean b = dao.RemoveStdConfig(std_code);

		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(b);
		out.print("}");

		return null;
	}

	/**
	 * Drops the working bean from the session and always reports success.
	 */
	public ActionForward std_close(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();

		session.removeAttribute(stdBean.SESSION_NAME);

		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(true);
		out.print("}");

		out.flush();
		return null;
	}

	/**
	 * Loads a stored configuration and replaces the session's working bean with it. It returns the
	 * code as uuid and the bean's own serialization as std.
	 */
	public ActionForward std_open(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String std_code = WebParamUtil.getChParameter(request, "std_code");

		stdDAO dao = new stdDAO();
		stdBean stdbean = dao.LoadStdConfig(std_code);
		HttpSession session = request.getSession();

		session.removeAttribute(stdBean.SESSION_NAME);

		session.setAttribute(stdBean.SESSION_NAME, stdbean);

		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(true);
		out.print(",uuid:");
		out.print(JSONUtils.quote(stdbean.getStd_code()));
		out.print(",std:");

		out.print(stdbean.toBeanString());

		out.print("}");

		out.flush();
		return null;
	}

	/**
	 * Replaces one axis's selections with the comma-separated codes in codes_v and rebuilds the
	 * value matrix. Values are kept wherever both codes already existed. It needs a bean already
	 * in the session.
	 */
	public ActionForward chg_col_row(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		new BaseBO();
		HttpSession session = request.getSession();

		stdBean stdbean = (stdBean) session
				.getAttribute(stdBean.SESSION_NAME);
		// 获取参数
		String codes_v = WebParamUtil.getChParameter(request, "codes_v");
		String col_row = WebParamUtil.getChParameter(request, "col_row");
		//先备份一下值
		Hashtable<String,Integer> o_h_stdSels_Pos = (Hashtable<String,Integer>)stdbean.getH_stdSels_Pos().clone();
		Hashtable<String,Integer> o_v_stdSels_Pos = (Hashtable<String,Integer>)stdbean.getV_stdSels_Pos().clone();
		ArrayList<stdSelBean> o_h_stdSels = (ArrayList<stdSelBean>)stdbean.getH_stdSels().clone();
		ArrayList<stdSelBean> o_v_stdSels = (ArrayList<stdSelBean>)stdbean.getV_stdSels().clone();
		stdVal[][] o_stdVals = stdbean.getStdVals();
		
		// Any col_row other than "h" clears the vertical axis. The loop below only adds for
		// exactly "v", so another value such as "x" leaves the vertical axis empty.
		if ("h".equals(col_row)) {
			stdbean.emptyHstdSels();
		} else {
			stdbean.emptyVstdSels();
		}

		// An empty codes_v still splits into one element, the empty string, so one selection with
		// code "" is added.
		String[] v_codes = codes_v.split(",");

		for (int i = 0; i < v_codes.length; i++) {

			stdSelBean stdsel = new stdSelBean();
		
			stdsel.setSel_hv_code(v_codes[i]);
			stdsel.setStatus("true");
			stdsel.setStd_code(stdbean.getStd_code());
			if ("h".equals(col_row))
				stdbean.addHstdSels(stdsel);
			if ("v".equals(col_row))
				stdbean.addVstdSels(stdsel);

		}
		ArrayList v_stdSels = stdbean.getV_stdSels();
		ArrayList h_stdSels = stdbean.getH_stdSels();
		//newStdVals
		stdVal[][] stdVals = new stdVal[v_stdSels.size()==0?1:v_stdSels.size()][h_stdSels.size()==0?1:h_stdSels.size()];
		
		int vRow = 0;
		for (stdVal[] rowVals:stdVals) {
			
			String v_code = v_stdSels.size()==0?"":((stdSelBean)v_stdSels.get(vRow)).getSel_hv_code();
			int j=0;
			for (stdVal val :rowVals) {
				String h_code  = h_stdSels.size()==0?"":((stdSelBean)h_stdSels.get(j)).getSel_hv_code();
			
				stdVal stdval = new stdVal();
				stdval.setSel_v_code(v_code);
				stdval.setSel_h_code(h_code);
				stdval.setStd_code(stdbean.getStd_code());
				//查找原值所在位置
				double dv = 0;
				// An old value is copied only when both codes had a position before; otherwise the
				// cell becomes 0. For example, with old horizontal codes A,B at 0,1 and new codes
				// B,C, the B column takes old column 1 and the C column gets 0.
				Integer hi = o_h_stdSels_Pos.get(h_code);
	
				int hpos = hi==null?0:hi;

				Integer vi = o_v_stdSels_Pos.get(v_code);
				
				int vpos = vi==null?0:vi;
				if(hi ==null || vi==null){
					dv =0;
				}else{
					// Relies on the old matrix being at least as large as the positions stored in
					// the old maps.
					dv = o_stdVals[vpos][hpos].getStd_val();
				}
				stdval.setStd_val(dv);
				stdVals[vRow][j] = stdval;
				j++;
			}
			vRow++;
		}
		stdbean.setStdVals(stdVals);
		

		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(true);
		out.print(",uuid:");
		out.print(JSONUtils.quote(stdbean.getStd_code()));
		out.print(",std:");

		out.print(stdbean.toBeanString());

		out.print("}");

		out.flush();
		return null;
	}

	/**
	 * Builds a brand-new bean from the form fields and puts it in the session in place of any
	 * earlier one. Nothing is written to the database here; std_save_commit does that.
	 */
	public ActionForward std_save(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		new BaseBO();

		String std_code = WebParamUtil.getChParameter(request, "std_code");

		// A blank code marks a new configuration. The random UUID becomes its key and is sent back
		// as uuid so the client can use it in later calls.
		if (std_code == null || "".equals(std_code))
			std_code = UUID.randomUUID().toString();
		
		String std_name = WebParamUtil.getChParameter(request, "std_name");
		
		String tab_v = WebParamUtil.getChParameter(request, "tab_v");
	
		String index_v = WebParamUtil.getChParameter(request, "index_v");
		
		String h_tab_v = WebParamUtil.getChParameter(request, "h_tab_v");
		String h_index_v = WebParamUtil.getChParameter(request, "h_index_v");
		WebParamUtil.getChParameter(request, "h_index_t");
		String h_codes_v = WebParamUtil.getChParameter(request, "h_codes_v");

		String v_tab_v = WebParamUtil.getChParameter(request, "v_tab_v");
		String v_index_v = WebParamUtil.getChParameter(request, "v_index_v");
		WebParamUtil.getChParameter(request, "v_index_t");
		String v_codes_v = WebParamUtil.getChParameter(request, "v_codes_v");

		stdBean stdbean = new stdBean();
		// 基本属性
		stdbean.setCtime(new Date());
		stdbean.setStatus("true");

		stdbean.setStd_code(std_code);

		stdbean.setStd_name(std_name);
		stdbean.setStd_tab(tab_v);
		stdbean.setStd_index(index_v);

		// 设置纵葵
		if (v_index_v != null && !"".equals(v_index_v)) {
			stdbean.setStd_v_tab(v_tab_v);
			stdbean.setStd_v_index(v_index_v);
			String[] v_codes = v_codes_v.split(",");
			for (int i = 0; i < v_codes.length; i++) {
				stdSelBean stdsel = new stdSelBean();
				stdsel.setSel_hv_code(v_codes[i]);
				stdsel.setStatus("true");
				stdsel.setStd_code(stdbean.getStd_code());
				stdbean.addVstdSels(stdsel);
			}

		}
		// 设置横葵
		if (h_index_v != null && !"".equals(h_index_v)) {
			stdbean.setStd_h_tab(h_tab_v);
			stdbean.setStd_h_index(h_index_v);
			String[] h_codes = h_codes_v.split(",");
			for (int i = 0; i < h_codes.length; i++) {
				stdSelBean stdsel = new stdSelBean();
				stdsel.setSel_hv_code(h_codes[i]);
				stdsel.setStatus("true");
				stdsel.setStd_code(stdbean.getStd_code());
				stdbean.addHstdSels(stdsel);
			}
		}
		// 设置值
		HttpSession session = request.getSession();
		session.setAttribute(stdBean.SESSION_NAME, stdbean);

		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(true);
		out.print(",uuid:");
		out.print(JSONUtils.quote(stdbean.getStd_code()));
		out.print(",std:");

		out.print(stdbean.toBeanString());

		out.print("}");

		out.flush();
		return null;
	}

	/**
	 * Parses "@"-separated entries of the form row_col_value into a map from row key to a map from
	 * column key to value, all as strings. Entries without "_" or with fewer than three parts are
	 * skipped, and parts after the third are ignored. For example, "0_1_2.5@1_0_3" gives
	 * {"0":{"1":"2.5"},"1":{"0":"3"}}. A repeated row and column keeps the last value.
	 */
	private Map getCellValues(String cells) {
		Map rows = new HashMap();
		
		String[] info = cells.split("@");
		for (int i = 0; i < info.length; i++) {
			if (info[i].indexOf("_") != -1) {
				String[] tmp = info[i].split("_");
				if (tmp.length < 3) {
					continue;
				}
				if (rows.containsKey(tmp[0])) {
					Map row = (HashMap) rows.get(tmp[0]);
					row.put(tmp[1], tmp[2]);
					rows.put(tmp[0], row);
				} else {
					Map row = new HashMap();
					row.put(tmp[1], tmp[2]);
					rows.put(tmp[0], row);
				}
			}
		}
		return rows;
	}

	/**
	 * Applies the edited name and cell values to the session bean and then persists it. Success is
	 * reported only if both the delete and the save succeed.
	 */
	public ActionForward std_save_commit(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		new BaseBO();
		// 从session中获取std实例合并修改修改属性'

		// 获取session实体
		HttpSession session = request.getSession();
		stdBean stdbean = (stdBean) session
				.getAttribute(stdBean.SESSION_NAME);

		String std_name = WebParamUtil.getChParameter(request, "std_name");

		stdbean.setStd_name(std_name);
		request.getParameter("cells");

		Map rows = getCellValues(request.getParameter("cells"));
		// 执行一次修改操作 ,先执行删除，然后在执行插入
		
		ArrayList v_stdSels = stdbean.getV_stdSels();
		ArrayList h_stdSels = stdbean.getH_stdSels();
		// newStdVals
		stdVal[][] stdVals = new stdVal[v_stdSels.size()==0?1:v_stdSels.size()][h_stdSels.size()==0?1:h_stdSels.size()];
		for (int i = 0; i < stdVals.length; i++) {
			Map row =(Map) rows.get(i+"");
			if (row == null) {
				continue;
			}
			
			for (int j = 0; j < stdVals[i].length; j++) {
				String dv = (String) row.get(j+"");
				if (dv == null) {
					continue;
				}
				stdVal stdval = new stdVal();
				stdval.setSel_v_code(v_stdSels.size()==0?"":((stdSelBean)v_stdSels.get(i)).getSel_hv_code());
				stdval.setSel_h_code(h_stdSels.size()==0?"":((stdSelBean)h_stdSels.get(j)).getSel_hv_code());
				stdval.setStd_code(stdbean.getStd_code());
				// A non-numeric cell value throws NumberFormatException here, which ends the
				// request before any database call.
				stdval.setStd_val(Double.parseDouble(dv));
				stdVals[i][j]= stdval;
	
			}
		}
		stdbean.setStdVals(stdVals);

		stdDAO dao = new stdDAO();
		// Stored data is replaced by deleting and then inserting. If the delete returns false, the
		// save is skipped and success is false. The session still receives the changed bean either
		// way.
		boolean bdelok = dao.RemoveStdConfig(stdbean.getStd_code());
		boolean bok = bdelok ? dao.SaveStdConfig(stdbean) : bdelok;
		// 回设到session实体
		session.setAttribute(stdBean.SESSION_NAME, stdbean);
		PrintWriter out = response.getWriter();

		out.print("{success:");
		out.print(bok);
		out.print(",uuid:");
		out.print(JSONUtils.quote(stdbean.getStd_code()));
		out.print(",std:");

		out.print(stdbean.toBeanString());

		out.print("}");

		out.flush();
		return null;
	}

	
	/**
	 * Lists every stored configuration as an array of leaf tree nodes with id, trimmed name as
	 * text (or "" when the name is null), and a fixed icon class. An empty list gives "[]".
	 */
	public ActionForward std_list(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {


		stdDAO dao = new stdDAO();

		ArrayList<stdBean> tlist = null;

	
			tlist = dao.loadStdList();
		

		StringBuffer nsb = new StringBuffer();
		nsb.append("[");
		int i = 0;
		for (stdBean tja : tlist) {
			// The counter puts a comma before every item except the first, so the array has no
			// trailing comma.
			if (i != 0) {
				nsb.append(",");
			}
			nsb.append("{");
			nsb.append("id:");
			nsb.append(JSONUtils.quote(tja.getStd_code()));
			nsb.append(",text:");
			nsb.append(JSONUtils.quote(tja.getStd_name()!=null?tja.getStd_name().trim():""));

			nsb.append(",leaf:");
			nsb.append(true);

			nsb.append(",iconCls:");
			nsb.append(JSONUtils.quote("bjB_Cls"));
			nsb.append("}");
			i++;
		}

		nsb.append("]");

		PrintWriter out = response.getWriter();
		out.print(nsb.toString());
		out.flush();

		return null;
	}

	
}
