/*
 * Struts dispatch actions keep one salary offer open per HTTP session and answer each call with
 * hand-built JSON text written straight to the response, returning null so no forward happens.
 * newOffer and openOffer build an Offer, attach its CY template, load or append employees, then
 * store the Offer and an OfferSessionBind in the session under Offer.SESSION_NAME and
 * Offer.SESSION_BIND_NAME. Most later calls read that Offer back from the session and work on it
 * in memory: calculate, edit cells or variables, delete employees, confirm or list targets.
 * offerClose and offerDelete remove both attributes again. Formula failures are reported as a
 * fomula field beside success:false.
 */
package com.galdario.sal.ff.action;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.passport.UserSession;
import com.galdario.sal.cy.bean.CY;
import com.galdario.sal.cy.bean.CYItemsVar;
import com.galdario.sal.cy.model.CYDAO;
import com.galdario.sal.ff.bean.Offer;
import com.galdario.sal.ff.bean.OfferSessionBind;
import com.galdario.sal.ff.bean.OfferSessionFactory;
import com.galdario.sal.ff.model.OfferDao;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.galdario.tree.PropertyFilterImp;
import com.galdario.util.AgentLogger;
import com.galdario.util.SqlConvertUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;
import com.lantaria.formtemplate.map.BaseMap;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Inherits getAdvanceQuery, setOperatorH, setExportkey and the outString response template from
 * QuerySeriveceAction; all are used below.
 */
public class FFAction extends QuerySeriveceAction {

	/**
	 * One DAO per action instance, used by every request that instance serves.
	 */
	private OfferDao offerdao = new OfferDao();

	/**
	 * Answers with a JSON array from the DAO for the category and the user's root unit. Both a
	 * blank cat_code and a null list give "[]", so the client always receives an array.
	 * PropertyFilterImp decides which bean properties are serialized.
	 */
	public ActionForward getYearsAndOffers(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String cat_code = request.getParameter("cat_code");
		PrintWriter out = httpServletResponse.getWriter();
		if (StringUtils.isBlank(cat_code)) {
			out.println("[]");
			return null;
		}
		// Results are scoped to the logged-in user's root unit id, never a request parameter.
		UserSession usersession = UserSession.getUserSession(request);
		String opuid = usersession.getRootunitid();
		ArrayList list = offerdao.getYearsAndOffers(cat_code,opuid);
		if (list == null) {
			out.println("[]");
		} else {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			JSONArray jsonList = JSONArray.fromObject(list, jsonConfig);
			out.println(jsonList.toString());
		}
		out.flush();
		return null;
	}

	/**
	 * 新建绩效
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward newOffer(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String cat_code = request.getParameter("cat_code");
		String s_ym = request.getParameter("s_ym");
		PrintWriter out = response.getWriter();
		// Both parameters are required; without them the reply is {success:false} and nothing is
		// saved.
		if (StringUtils.isBlank(cat_code) || StringUtils.isBlank(s_ym)) {
			out.print("{success:");
			out.print(false);
			out.println("}");
			out.flush();
			return null;
		}
		UserSession usersession = UserSession.getUserSession(request);
		String op_un_id = usersession.getRootunitid();
		
		Offer offer = new Offer();
		offer.setCat_code(cat_code);
		// A non-numeric s_ym throws NumberFormatException, which leaves the action before any
		// save.
		offer.setS_ym(Integer.parseInt(s_ym));
		offer.setS_time(new Date());
		offer.setOp_un_id(op_un_id);
		boolean bok = offerdao.saveOffer(offer);
		HttpSession session = request.getSession();
		if (bok) {
			// Any offer already held in the session is dropped before the new one is set up, so a
			// formula failure below leaves the session with no open offer rather than a stale one.
			session.removeAttribute(Offer.SESSION_NAME);
			session.removeAttribute(Offer.SESSION_BIND_NAME);
			
			// 获取绩效模板定义
			CYDAO cydao = new CYDAO();
			// The template must be on the offer before getSearchSql runs, because that method
			// reads offer.getCy().
			CY cy = cydao.loadCyConfig(offer.getCat_code());
			offer.setCy(cy);
			// 获取人员列表
			String sql = this.getSearchSql(request, offer);
			// The SQL selects distinct RS_A01.ID values; the DAO turns them into the employee rows
			// saved for this offer.
			Collection<DBRow> cls = offerdao.loadAppendEMPInfo(sql,op_un_id);
			try
			{
			// A FormulaEvalError here yields {success:false,fomula:"message"}; the offer row is
			// already saved but is not put into the session.
			offerdao.SaveOfferEMPInfo(cls,offer);
			}catch(FormulaEvalError e)
			{
				out.print("{success:");
				out.print(false);
				out.print(",fomula:");
				out.print(JSONUtils.quote(e.getMessage()));
				out.print("}");
				out.flush();
				return null;
			}
			
			// The bind records who opened the offer; openOffer compares this user code to refuse a
			// second user.
			OfferSessionBind _nsb = new OfferSessionBind(offer);
			_nsb.setUcode(usersession.getUcode());
			_nsb.setUname(usersession.getUname());
			session.setAttribute(Offer.SESSION_NAME, offer);
			session.setAttribute(Offer.SESSION_BIND_NAME, _nsb);
		}
		// Reached on both outcomes; when the save failed, s_n and is_sure still come from the
		// unsaved Offer object.
		out.print("{success:");
		out.print(bok);
		out.print(",s_n:");
		out.print(offer.getS_n());
		out.print(",is_sure:");
		out.print(JSONUtils.quote(offer.getIs_sure()));
		out.print(",id:");
		// id is s_ym and s_n concatenated as text, e.g. s_ym 7 and s_n 12 give "712".
		out.print(JSONUtils.quote(String.valueOf(offer.getS_ym()) + offer.getS_n()));
		out.println("}");
		out.flush();
		return null;
	}

	

	/**
	 * Opens an existing offer named by att1 (category), att2 (s_ym) and att3 (s_n). When bcompare
	 * is true, the employee list is recomputed and appended before the offer is loaded into the
	 * session.
	 */
	public ActionForward openOffer(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String cat_code = request.getParameter("att1");
		String s_ym = request.getParameter("att2");
		String s_n = request.getParameter("att3");
		
		UserSession usersession = UserSession.getUserSession(request);
		String op_un_id = usersession.getRootunitid();
		
		String compare = request.getParameter("bcompare");
		boolean bcompare = false;
		if (compare != null)
		{
			// Boolean.parseBoolean is true only for "true" in any case; any other text means no
			// comparison.
			bcompare = Boolean.parseBoolean(compare);
		}
		
		Offer offer = new Offer();
		offer.setCat_code(cat_code);
		offer.setS_ym(Integer.parseInt(s_ym));
		offer.setS_n(Integer.parseInt(s_n));
		offer.setOp_un_id(op_un_id);
	
		HttpSession session = request.getSession();
		// If the factory reports this offer as open and the bind belongs to another user code, the
		// reply names that user and nothing is opened. If the same user holds it, their session
		// copy is cleared and the offer is reopened.
		boolean hasopen = OfferSessionFactory.getInstance().isOpenById(offer);
		if (hasopen)
		{
			OfferSessionBind nsb = OfferSessionFactory.getInstance().getOpenById(offer);
			UserSession us = UserSession.getUserSession(request);
			if (!nsb.getUcode().equals(us.getUcode()))
			{
				PrintWriter out = response.getWriter();
				out.print("{success:");
				out.print(false);
				out.print(",ucode:'");
				out.print(nsb.getUcode());
				out.print("'");
				out.print(",uname:'");
				out.print(nsb.getUname());
				out.print("'}");
				out.flush();
				return null;
			}
			session.removeAttribute(Offer.SESSION_NAME);
			session.removeAttribute(Offer.SESSION_BIND_NAME);
		}
		
	
		
		boolean bok = offerdao.openOffer(offer);
		PrintWriter out = response.getWriter();
		if (bok) {
		
			session.removeAttribute(Offer.SESSION_NAME);
			session.removeAttribute(Offer.SESSION_BIND_NAME);
			
			// 获取绩效模板定义
			CYDAO cydao = new CYDAO();
			CY cy = cydao.loadCyConfig(offer.getCat_code());
			offer.setCy(cy);
			// Only with bcompare does the employee query run again; otherwise the offer keeps the
			// employees already stored for it.
			if (bcompare)
			{
				String sql = this.getSearchSql(request, offer);
				long statl = System.currentTimeMillis();
				Collection<DBRow> cls = offerdao.CompareAppendEMPInfo(sql,op_un_id,offer);
				long endl = System.currentTimeMillis();
				// Logs the elapsed milliseconds of the comparison step.
				AgentLogger.info("openOffer:offerdao.CompareAppendEMPInfo-->" + (endl - statl));
				try
				{
				offerdao.SaveOfferEMPInfo(cls, offer);
				}catch(FormulaEvalError e)
				{
					out.print("{success:");
					out.print(false);
					out.print(",fomula:");
					out.print(JSONUtils.quote(e.getMessage()));
					out.print("}");
					out.flush();
					return null;
				}
			}
			// Runs after the optional comparison save, so the loaded employees include any rows
			// just appended.
			offer.loadOfferEmps();
				
			OfferSessionBind _nsb = new OfferSessionBind(offer);
			_nsb.setUcode(usersession.getUcode());
			_nsb.setUname(usersession.getUname());
			session.setAttribute(Offer.SESSION_NAME, offer);
			session.setAttribute(Offer.SESSION_BIND_NAME, _nsb);
			
			out.print("{success:");
			out.print(bok);
			out.print(",s_n:");
			out.print(offer.getS_n());
			out.print(",is_sure:");
			out.print(JSONUtils.quote(offer.getIs_sure()));
			out.print(",id:");
			out.print(JSONUtils.quote(String.valueOf(offer.getS_ym()) + offer.getS_n()));
			out.println("}");
			out.flush();
		}
		else
		{
		
		// On failure the reply carries only success:false; the session attributes cleared above
		// stay cleared.
		out.print("{success:");
		out.print(bok);
		out.println("}");
		out.flush();
		}
		return null;
	}

	
	/**
	 * Deletes one employee from the session offer through the DAO; the reply is always
	 * success:true.
	 */
	public ActionForward deleteEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		UserSession usersession = UserSession.getUserSession(request);
		String empid = WebParamUtil.getChParameter(request, "empid");
		offerdao.deleteEmp(empid, offer);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Builds the WHERE text for the person search and lets the inherited advanced query turn it
	 * into SQL. For root unit "01" and cat_scope "A,B", the text is " (RS_A01.NID like '01%')  and
	 * RS_A01.<state> in ('A','B')", followed by " and (nlsql)" when the template's apply rule has
	 * one.
	 */
	private String getSearchSql(HttpServletRequest request, Offer offer) throws UnsupportedEncodingException {

		String queryCode = "SEARCH_RS_PERSON";
		if (StringUtils.isBlank(queryCode))
			throw new RuntimeException(queryCode);
		Hashtable operatorH = new Hashtable();
		setOperatorH(operatorH);
		this.setExportkey(true);
		List ql = null;
		UserSession usersession = UserSession.getUserSession(request);
		String op_un_id = usersession.getRootunitid();
		// 获取绩效模板定义
		CY cy = offer.getCy();
		String cat_scope = cy.getCat_scope();
		StringBuffer sb = new StringBuffer();
		sb.append(" (RS_A01.NID like '");
		sb.append(op_un_id);
		sb.append("%') ");
		if (!StringUtils.isBlank(cat_scope)) {
			sb.append(" and RS_A01." + BaseMap.state + " in ('");
			// Commas in cat_scope become quoted list separators, so each comma-separated value
			// becomes one IN item.
			sb.append(cat_scope.replaceAll(",", "','"));
			sb.append("')");
		}
		String nsql = cy.getApply() == null ? "" : cy.getApply().getNlsql();
		if (!StringUtils.isBlank(nsql)) {
			sb.append(" and (");
			sb.append(nsql);
			sb.append(")");
		}
		// The filter travels as the URL-encoded sqltext request attribute, together with
		// queryCode, sort and dir, all set before getAdvanceQuery is called with the same request.
		request.setAttribute("sqltext",URLEncoder.encode(sb.toString(),"UTF-8"));
		request.setAttribute("queryCode", queryCode);
		request.setAttribute("sort", "ID");
		request.setAttribute("dir", "ASC");
		ql = this.getAdvanceQuery(request);
		String sql = null;
			// Elements 3 and 4 of the query list are joined after "from" to form the rest of the
			// statement.
			sql = "select distinct RS_A01.ID from " + ql.get(3) +" "+
					ql.get(4);
		
		String tempsql = sql;
		// Date expressions are converted for Oracle before the filter step.
		if (JGlobals.getInstance().isOracle())
		{
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		}
		// If filtering throws EvalError or NotDefinedError, the trace is printed and the
		// unfiltered (or Oracle-converted) SQL is returned.
		try {
			tempsql = SqlUtil.toFilterSql(tempsql);
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (NotDefinedError e) {
			e.printStackTrace();
		}
		return tempsql;
	}
	/**
	 * Recalculates every employee of the session offer; a formula error is reported with its
	 * message instead of success:true.
	 */
	public ActionForward calAllEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
        PrintWriter out = response.getWriter();
        try
        {
		offer.calAllValue();
        }catch(FormulaEvalError e)
		{
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			return null;
		}
		boolean rok = true;
		out.print("{success:");
		out.print(rok);
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * Same as calAllEMP but for the single employee named by empid.
	 */
	public ActionForward calEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		String mempid = WebParamUtil.getChParameter(request, "empid");
		PrintWriter out = httpServletResponse.getWriter();
		try
		{
		offer.calValue(mempid);
		}catch(FormulaEvalError e)
		{
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			return null;
		}
		boolean rok = true;
		out.print("{success:");
		out.print(rok);
		out.println("}");
		out.flush();
		return null;
	}

	/**
	 * Saves one edited grid cell. The template code falls back to tabCode when TEMPLATE_CODE is
	 * blank. The in-memory offer is updated only after the database update succeeds, so both hold
	 * the same value.
	 */
	@Override
	public ActionForward CellSaveService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String targettable = request.getParameter("tabCode");
		String template = request.getParameter("TEMPLATE_CODE");
		if (StringUtils.isBlank(template))
			template = targettable;
		TargetDAO dao = new TargetDAO();
		Hashtable h = dao.GetAllUpdate(template);
		BaseBO bo = new BaseBO();
		DBRow newrow = BaseBO.getIdentify(request, template);
		boolean rok = true;
		rok = bo.UpdateByCell(request, targettable, newrow, h);
		if (rok)
		{
			String empid = WebParamUtil.getChParameter(request, "CY_ID");
			String name = WebParamUtil.getChParameter(request, "cellname");
			String value = WebParamUtil.getChParameter(request, "cellvalue");
			HttpSession session = request.getSession();
			Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		    offer.Update(empid, name, value);
			
		}
		PrintWriter out = httpServletResponse.getWriter();
		// The inherited outString has its TRUE_OR_FALSE and SHOWMSG placeholders replaced.
		// replaceAll takes a regex, but these placeholders contain no special characters, so they
		// match literally.
		out.println(outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 关闭
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward offerClose(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Only the session attributes are removed; nothing is written to the database.
		HttpSession session = request.getSession();
		session.removeAttribute(Offer.SESSION_NAME);
		session.removeAttribute(Offer.SESSION_BIND_NAME);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	
	/**
	 *     offer 执行删除

	 * 
	 **/
	public ActionForward offerDelete(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Removes the offer through the DAO, then clears both session attributes; the reply is
		// always success:true.
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);

		offerdao.removeOffer(offer);
		
		session.removeAttribute(Offer.SESSION_NAME);
		session.removeAttribute(Offer.SESSION_BIND_NAME);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}
	/**
	 * Returns {'totalPorperty':n,'data':[...]} with one {FCODE,OPERATOR:"ADD"} entry per value in
	 * the offer's target table. The entries follow the Hashtable's enumeration order, which is
	 * unspecified.
	 */
	public ActionForward queryTargetInfo(ActionMapping actionMapping,  ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		Hashtable fcodeH = offer.queryTargetInfo();
		PrintWriter out = response.getWriter();

		out.print("{'totalPorperty':");
		out.print(fcodeH.size());
		out.print(", 'data':");

		StringBuffer sb = new StringBuffer();

		int i = 0;
		sb.append("[\r\n");
		Enumeration<String> fcodes = fcodeH.elements();
		while (fcodes.hasMoreElements()) {
			// A comma is written before every entry after the first, so the array stays valid when
			// it is empty or has one entry.
			sb.append(i > 0 ? ",{" : "{");
			sb.append("FCODE:");
			String fcode = fcodes.nextElement();
			sb.append(JSONUtils.quote(fcode));
			sb.append(",OPERATOR:");
			sb.append(JSONUtils.quote("ADD"));
			sb.append("}");
			i++;
		}
		sb.append("]\r\n");
		out.print(sb.toString());
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Confirms the session offer with changcode. Any exception becomes success:false after its
	 * trace is printed. is_sure is read after the attempt, so the client sees the offer's current
	 * state.
	 */
	public ActionForward doFFConfirm(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		UserSession usersession = UserSession.getUserSession(request);
		String changcode = WebParamUtil.getChParameter(request, "changcode");

		boolean bok = false;
		try
		{
		offer.ConfirmSalFF(changcode);
        bok = true;
		}catch(Exception e)
		{
			e.printStackTrace();
			bok = false;
		}
		PrintWriter out = response.getWriter();
		
		out.print("{success:");
		out.print(bok);
		out.print(",is_sure:");
		out.print(JSONUtils.quote(offer.getIs_sure()));
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Sets the value of the template variable whose code matches, but only for variables with no
	 * formula and isvalid "1"; a blank value is stored as "". Only the session copy of the
	 * template changes, and success:true is returned even if no variable matched.
	 */
	public ActionForward VarCellSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String var_code = WebParamUtil.getChParameter(request, "VAR_CODE");
		String cat_code = WebParamUtil.getChParameter(request, "CAT_CODE");
		String value = WebParamUtil.getChParameter(request, "cellvalue");
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		ArrayList<CYItemsVar> cyItemVars = offer.getCy().getCyItemVars();
		for (CYItemsVar itemsvar : cyItemVars) {
			if (StringUtils.isBlank(itemsvar.getVar_formula())
					&& "1".equals(itemsvar.getIsvalid())
					&& var_code.equals(itemsvar.getVar_code())) {
				itemsvar.setVar_value(StringUtils.isBlank(value) ? "" : value);
			}
		}

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * Lists the same formula-free, valid variables that VarCellSave can edit. totalPorperty is the
	 * count of listed rows, written as a quoted string.
	 */
	public ActionForward VarLoadGrid(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		Offer offer = (Offer) session.getAttribute(Offer.SESSION_NAME);
		ArrayList<CYItemsVar> cyItemVars = offer.getCy().getCyItemVars();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		sb.append("[\r\n");
		for (CYItemsVar itemsvar : cyItemVars) {
			if (StringUtils.isBlank(itemsvar.getVar_formula())
					&& "1".equals(itemsvar.getIsvalid())) {
				if (i > 0)
					sb.append(",");
				sb.append("{");
				sb.append("CAT_CODE:");
				sb.append(JSONUtils.quote(itemsvar.getCat_code()));
				sb.append(",VAR_CODE:");
				sb.append(JSONUtils.quote(itemsvar.getVar_code()));
				sb.append(",VAR_TYPE:");
				sb.append(JSONUtils.quote(itemsvar.getVar_type()));
				sb.append(",VAR_NAME:");
				sb.append(JSONUtils.quote(itemsvar.getVar_name()));
				sb.append(",VAR_VALUE:");
				sb.append(JSONUtils.quote(itemsvar.getVar_value()));
				sb.append("}\r\n");
				i++;
			}
		}
		sb.append("]\r\n");
		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':'");
		out.print(i);
		out.print("', 'data':");
		out.print(sb.toString());
		out.print("}");
		return null;
	}

}
