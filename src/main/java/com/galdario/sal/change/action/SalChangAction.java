/*
 * Struts actions that drive the editing of a salary change document (SalChang) kept in the HTTP
 * session. They list documents as a tree, create, open, close and remove them, add and delete
 * employees, recompute formula values, and serve template, index and variable data. changNew and
 * changOpen put the SalChang under SalChang.SESSION_NAME and a ChangSessionBind under
 * SalChang.SESSION_BIND_NAME. Most other actions read that SalChang back without a null check, so
 * they must run after one of those two in the same session. Edits to the employee list are written
 * back through the shared ChangDAO, and ChangSessionFactory is asked whether a document is already
 * open before an open or a remove. Each action writes its reply straight to the response writer as
 * JSON-like text and returns null, so Struts never forwards.
 */
package com.galdario.sal.change.action;

import bsh.EvalError;

import com.galdario.bsh.FormulaEvalError;
import com.galdario.bsh.NotDefinedError;
import com.galdario.bsh.util.SqlUtil;
import com.galdario.passport.UserSession;
import com.galdario.sal.change.bean.ChangSessionBind;
import com.galdario.sal.change.bean.ChangSessionFactory;
import com.galdario.sal.change.bean.SalChang;
import com.galdario.sal.change.bean.SalChangEMP;
import com.galdario.sal.change.model.ChangDAO;
import com.galdario.sal.change.model.PropertyFilterImp;
import com.galdario.sal.tmp.bean.SalTmp;
import com.galdario.sal.tmp.bean.SalTmpIndex;
import com.galdario.sal.tmp.bean.SalTmpVar;
import com.galdario.sal.util.DateJsonValueProcessor;
import com.galdario.sal.util.Util;
import com.galdario.target.action.QuerySeriveceAction;
import com.galdario.target.model.TargetDAO;
import com.galdario.tree.DefaultTreeLoad;
import com.galdario.tree.TreeConfig;
import com.galdario.util.Calhelper;
import com.galdario.util.SqlConvertUtil;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.util.WebParamUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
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

public class SalChangAction extends QuerySeriveceAction {
	/**
	 * Single DAO held by the action instance. Every request served by this instance uses it, so it
	 * must not carry per-request state.
	 */
	ChangDAO changdao = new ChangDAO();
	/**
	 * 查询数据
	 */
	public ActionForward getSalChangs(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		// The root unit id limits the tree to documents whose UNID equals the current user's root
		// unit.
		UserSession usersession = UserSession.getUserSession(request);
		String uid = usersession.getRootunitid();
		String ctimeyear = request.getParameter("ctimeyear");
		// src_tmpid
		String tmpid = request.getParameter("node");
		Integer.parseInt(Calhelper.getYear(new Date()));
		StringBuffer sb = new StringBuffer();
		// Columns are aliased to the node fields the tree loader emits. Status '1' picks the icon
		// class chang_1_cls and any other status picks chang_0_cls; changNew starts documents at
		// "0".
		sb.append("select CHANGID id ,TITLE text,TMPID fid,UNID qtip,(case when status = '1' then 'chang_1_cls' else 'chang_0_cls' end) iconCls from BK_SAL_CHANG where ");
		sb.append(" UNID='");
		sb.append(uid);
		sb.append("'");
		// A real template id filters on TMPID. A missing or empty node, or BK_ROOT, takes the
		// other branch, which forces tmpid to BK_ROOT and uses the predicate 'BK_ROOT'=?. Either
		// way the statement keeps exactly one placeholder, and tmpid holds the value that is
		// passed to getSubNodes below.
		if (tmpid != null && !"".equals(tmpid) && !"BK_ROOT".equals(tmpid)) {
			sb.append(" and TMPID=?");
		} else {
			tmpid = "BK_ROOT";
			sb.append(" and 'BK_ROOT'=?");
		}
		// 年份范围条件
		if (ctimeyear != null && !"".equals(ctimeyear)) {
			// The year is trimmed and parsed to an int before it is appended, so only a number
			// reaches the SQL text, for example " 7 " becomes "=7". A non-numeric value throws
			// NumberFormatException and the request fails.
			sb.append(" and bkYear(CTIME)=");
			sb.append(Integer.parseInt(ctimeyear.trim()));
		}
		// Rows are grouped by template, with the newest documents first within each template.
		sb.append(" order by TMPID asc,CTIME desc");

		// The SQL goes both to the loader's treesql field and to its TreeConfig, and both must
		// hold the same statement. rootNodeId tells the loader which id is the root.
		DefaultTreeLoad treeload = new DefaultTreeLoad();
		treeload.treesql = sb.toString();
		treeload.rootNodeId = "BK_ROOT";
		treeload._config = new TreeConfig();
		treeload._config.setTreesql(treeload.treesql);
		// Loads the children of tmpid, which is BK_ROOT when no template was requested, and writes
		// them out through the loader's JSON conversion.
		List list = treeload.getSubNodes(tmpid);
		PrintWriter out = httpServletResponse.getWriter();
		out.println(treeload.toJsonString(list));
		out.flush();
		return null;
	}
	/**
	 * 得到当前查询的列表状态已选人员
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward selEmpDataService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		HttpSession session = request.getSession();
		// smksel is a comma-separated list of employee states to show. When it is null or empty,
		// ball is set and every selected employee is returned.
		String smksel = request.getParameter("smksel");
		boolean ball = false;
		if (smksel == null || "".equals(smksel)) {
			ball = true;
		}
		
		// Builds a lookup set of the wanted states and skips empty tokens. For example "1,,2"
		// yields the keys "1" and "2".
		String[] smksels = ball ? new String[0] : smksel.split(",");
		HashMap hm= new HashMap();
		for (String s : smksels) {
			if (!"".equals(s)) {
				hm.put(s, s);
			}
		}
		
		// The document must already be in the session from changNew or changOpen, otherwise the
		// call to getSelEmps below throws NullPointerException.
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);

		PrintWriter out = httpServletResponse.getWriter();
		out.print("[");
		int i = 0;
		// getSelEmps is a LinkedHashMap, so the output keeps its insertion order.
		LinkedHashMap<String, SalChangEMP> emps = salchang.getSelEmps();
		Collection<SalChangEMP> _cs = emps.values();

		for (SalChangEMP emp : _cs) {
			// In filtered mode, an employee whose state is not among the requested keys is skipped
			// and does not advance the comma counter i.
			if (!ball&&hm.get(emp.getState())==null) {
				continue;
			}
			// A comma is written before every entry except the first, which keeps the array well
			// formed however many entries are filtered out. Keys are unquoted, so the output is a
			// JavaScript literal rather than strict JSON.
			out.println(i > 0 ? "," : "");
			out.println("{");
			out.println("id:");
			out.println(JSONUtils.quote(emp.getEmpid()));
			out.println(",text:");
			out.println(JSONUtils.quote(emp.getEmpname()));
			out.println(",iconCls:");
			out.println(JSONUtils.quote("pxdxgl_Cls"));
			out.println(",tips:");
			out.println(JSONUtils.quote(emp.getUn_name()));
			out.println(",leaf:");
			out.println(true);
			out.println("}");
			i++;
		}

		out.print("]");
		out.flush();
		return null;
	}
	/**
	 * 删除方案
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward salChangeRemove(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String changeid = request.getParameter("changeid");
		request.getSession();
		// Removal is refused while any session has this document open. The holder's ucode and
		// uname are sent back so the client can say who has it.
		boolean hasopen = ChangSessionFactory.getInstance().isOpenByChangid(
				changeid);
		// 过滤已经打开的方案
		if (hasopen) {

			ChangSessionBind nsb = ChangSessionFactory.getInstance()
					.getOpenChangBychangid(changeid);
			UserSession.getUserSession(request);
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
		// Reached only when the document is not open. The DAO result becomes the success flag.
		boolean b = changdao.RemoveSalChange(changeid);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		out.print("}");
		return null;
	}

	/**
	 * 薪酬变更单之新建:新建一个数据行,并以当前的薪酬单据的显示
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward changNew(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// 薪酬模板ID
		String tmpid = request.getParameter("tmpid");
		// 取得标题
		String text = WebParamUtil.getChParameter(request, "text");

		SalChang chang = new SalChang();
		// tmpid is stored as given; a missing parameter leaves it null.
		chang.setTmpid(tmpid);
		HttpSession session = request.getSession();
		UserSession usersession = UserSession.getUserSession(request);

		// 当前的标题= text+_YYYY-MM-DD
		chang.setTitle((StringUtils.isBlank(text) ? "SAL_CHANG" : text) + "_"
				+ Calhelper.CovertDateToString(new Date(), "yyyy-MM-dd"));
		// 时间
		chang.setCtime(new java.sql.Date(new Date().getTime()));
		// New documents start at status "0". In getSalChangs this selects the chang_0_cls icon.
		chang.setStatus("0");
		// 节点ID
		chang.setUnid(usersession.getRootunitid());

		boolean b = true;
		// The document is saved first and then reloaded by its id. This relies on saveSalChang
		// filling in the changid of the object it was given, and the reload gives the session a
		// fully loaded document.
		changdao.saveSalChang(chang);

		SalChang salchang = changdao.loadSalChang(chang.getChangid());

		// The bind records which user holds the document. changOpen and salChangeRemove compare
		// against this ucode.
		ChangSessionBind _nsb = new ChangSessionBind(salchang.getChangid());
		_nsb.setUcode(usersession.getUcode());
		_nsb.setUname(usersession.getUname());
		// 设置session
		session.setAttribute(SalChang.SESSION_NAME, salchang);
		session.setAttribute(SalChang.SESSION_BIND_NAME, _nsb);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(b);
		// hasEmptyVars tells the client whether template variables still need values. The same
		// reply shape is built in changOpen.
		out.print(",hasEmptyVars:"); // 是否包含空白变量
		out.print(salchang.hasEmptyVars());
		out.print(",status:");
		out.print(JSONUtils.quote(salchang.getStatus()));
		out.print(",changid:");
		out.print(JSONUtils.quote(salchang.getChangid()));
		out.print(",tmpid:");
		out.print(JSONUtils.quote(salchang.getTmpid()));
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 装载变更单
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward changOpen(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String changeid = request.getParameter("changeid");
		HttpSession session = request.getSession();
		// 判断当前变更单是否已被打开
		boolean hasopen = ChangSessionFactory.getInstance().isOpenByChangid(
				changeid);
		// 过滤已经打开的方案
		if (hasopen) {

			ChangSessionBind nsb = ChangSessionFactory.getInstance()
					.getOpenChangBychangid(changeid);
			UserSession us = UserSession.getUserSession(request);
			// 已经打开的ID相同,则继续打开,否则则终止
			if (!nsb.getUcode().equals(us.getUcode())) {
				// 打开的ID不相同,账号不同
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
			} else {
				// 使用原来有用户重新编制: 清空原来有的session
				session.removeAttribute(SalChang.SESSION_NAME);
				session.removeAttribute(SalChang.SESSION_BIND_NAME);
			}

		}

		// A null result, meaning an unknown changeid, yields success:false and leaves the session
		// untouched.
		SalChang salchang = changdao.loadSalChang(changeid);
		if (salchang == null) {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		} else {
			// 清空session
			session.removeAttribute(SalChang.SESSION_NAME);
			session.removeAttribute(SalChang.SESSION_BIND_NAME);

			// 将薪酬变更单放置在session中
			ChangSessionBind _nsb = new ChangSessionBind(salchang.getChangid());
			UserSession usersession = UserSession.getUserSession(request);
			_nsb.setUcode(usersession.getUcode());
			_nsb.setUname(usersession.getUname());

			// 设置session
			session.setAttribute(SalChang.SESSION_NAME, salchang);
			session.setAttribute(SalChang.SESSION_BIND_NAME, _nsb);

			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",hasEmptyVars:"); // 是否包含空白变量
			out.print(salchang.hasEmptyVars());
			out.print(",status:");
			out.print(JSONUtils.quote(salchang.getStatus()));
			out.print(",changid:");
			out.print(JSONUtils.quote(salchang.getChangid()));
			out.print(",tmpid:");
			out.print(JSONUtils.quote(salchang.getTmpid()));
			out.print("}");
			out.flush();
		}
		return null;
	}

	/**
	 * Builds the employee search SQL through the parent's query builder. Operator overrides and
	 * the export flag must be set on the parent before the query is built.
	 */
	private String getSearchSql(HttpServletRequest request)
			throws UnsupportedEncodingException {

		// queryCode is mandatory. A blank value throws a RuntimeException whose message is that
		// blank value.
		String queryCode = request.getParameter("queryCode");
		if (StringUtils.isBlank(queryCode)) {
			throw new RuntimeException(queryCode);
		}

		String cn = request.getParameter("cn");

		Hashtable operatorH = new Hashtable();
		// 特殊处理
		if ("SEARCH_RS_PERSON".equals(queryCode) && cn != null) {
			if ("1".equals(cn)) {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			} else if ("0".equals(cn)) {
				operatorH.put("NID", "=");
				operatorH.put("MID", "=");
				operatorH.put("KID", "=");
			} else {
				operatorH.put("NID", "r-like");
				operatorH.put("MID", "r-like");
				operatorH.put("KID", "r-like");
			}
		}
		super.setOperatorH(operatorH);
		super.setExportkey(true);

		List ql = null;
		// sqltTxt
		String sqltext = request.getParameter("sqltext");
		// A blank sqltext selects the simple query and anything else selects the advanced query.
		// Both return a list whose entries 3 and 4 are joined into the final statement.
		if (StringUtils.isBlank(sqltext)) {
			// 简单查询
			ql = super.getSimpleQuery(request);
		} else {
			// 复合查询
			ql = super.getAdvanceQuery(request);
		}

		// 最终查询语句
		String sql = null;
		// distinct keeps an employee that matches through several joined rows to a single id.
		sql = "select distinct RS_A01.ID from " + ql.get(3) + " " + ql.get(4);

		// CHECK SQL
		String tempsql = sql;

		JGlobals.getInstance();
		// On Oracle the date expressions are rewritten before filtering.
		if (JGlobals.isOracle()) {
			tempsql = SqlConvertUtil.ConvertDate2OracleSelect(tempsql);
		}

		// If filtering throws EvalError or NotDefinedError, the trace is printed and the SQL from
		// before this step is returned unchanged.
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
	 * 查询所有人员
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward adAllChangEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();

		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		// 当前用户
		UserSession usersession = UserSession.getUserSession(request);

		// removebefor is true only for a case-insensitive "true". Null or any other value keeps
		// the current employees.
		String removebefor = WebParamUtil.getChParameter(request, "removebefor");
		boolean bremove = (removebefor == null ? false : Boolean
				.parseBoolean(removebefor));

		// A blank queryCode makes getSearchSql throw, so nothing below runs.
		String searchSql = this.getSearchSql(request);

		// Matches are loaded for the user's root unit before the clear, so a failed search leaves
		// the document untouched.
		ArrayList<SalChangEMP> emps = changdao.loadAppendEMPInfo(searchSql,
				usersession.getRootunitid());

		// The clear happens before AddEmps and is not undone if AddEmps fails. In that case the
		// session copy stays cleared but is not saved.
		if (bremove) {
			salchang.ClearEmp();
		}

		PrintWriter out = response.getWriter();
		try {
			// AddEmps may evaluate formulas. A FormulaEvalError returns its message in the fomula
			// field and skips the save.
			salchang.AddEmps(emps);
		} catch (FormulaEvalError e) {
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			// 解析公式发生错误
			return null;
		}

		// Saved only after every employee was added without a formula error.
		changdao.saveSalChang(salchang);

		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 * 之将数据添加到变更单
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward adChangEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();

		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		// 当前用户
		UserSession usersession = UserSession.getUserSession(request);

		// userselect is a comma-separated list of codes for loadEMPInfo. A missing parameter makes
		// split throw.
		String userselect = WebParamUtil.getChParameter(request, "userselect");
		String removebefor = WebParamUtil.getChParameter(request, "removebefor");
		boolean bremove = (removebefor == null ? false : Boolean
				.parseBoolean(removebefor));

		String[] usercodes = userselect.split(",");

		// Employees are looked up within the current user's root unit.
		ArrayList<SalChangEMP> emps = changdao.loadEMPInfo(usercodes,
				usersession.getRootunitid());

		// Clearing happens before AddEmps, so a formula error leaves the in-session document
		// cleared but unsaved.
		if (bremove) {
			salchang.ClearEmp();
		}

		PrintWriter out = response.getWriter();
		try {
			salchang.AddEmps(emps);
		} catch (FormulaEvalError e) {
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			// 解析公式发生错误
			return null;
		}

		// The document is persisted only on success. The error path returns before this line.
		changdao.saveSalChang(salchang);

		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 * 保存一个数值
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward salSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession.getUserSession(request);

		String empid = WebParamUtil.getChParameter(request, "empid");
		String sv = WebParamUtil.getChParameter(request, "sv");

		// Only the in-session document is updated. Nothing here calls the DAO, so the value is not
		// persisted by this action.
		boolean bok = salchang.saveValue(empid, sv);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(bok);

		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 关闭薪酬变更单事件
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward salChgClose(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		// Only the session attributes are removed. The stored document is not touched, and the
		// next open loads it again from the DAO.
		session.removeAttribute(SalChang.SESSION_NAME);
		session.removeAttribute(SalChang.SESSION_BIND_NAME);
		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 删除所有人员
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteAll(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession.getUserSession(request);
		// 删除所有人员
		salchang.deleteAll();
		// 持久化当前变更单
		changdao.saveSalChang(salchang);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 删除人员
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession.getUserSession(request);
		String empid = WebParamUtil.getChParameter(request, "empid");
		// empid may list several ids separated by commas. Blank tokens such as those from "a,,b"
		// are skipped.
		String[] empids = empid.split(",");
		for (String _empid : empids) {
			if (!StringUtils.isBlank(_empid)) {
				salchang.deleteEmp(_empid);
			}
		}
		// 持久化当前变更单
		changdao.saveSalChang(salchang);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 增加单据人员
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward changEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession usersession = UserSession.getUserSession(request);

		String userselect = WebParamUtil.getChParameter(request, "userselect");
		String removebefor = WebParamUtil.getChParameter(request, "removebefor");
		boolean bremove = (removebefor == null ? false : Boolean
				.parseBoolean(removebefor));
		// 人员
		
		String[] usercodes = userselect.split(",");
		ArrayList<SalChangEMP> emps = changdao.loadEMPInfo(usercodes,
				usersession.getRootunitid());
		if (bremove) {
			salchang.ClearEmp();
		}

		PrintWriter out = response.getWriter();
		try {
			salchang.AddEmps(emps);
		} catch (FormulaEvalError e) {
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			// 解析公式发生错误
			return null;
		}

		changdao.saveSalChang(salchang);

		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();

		return null;
	}

	/**
	 * 重新计算当前所有人员
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward calAllEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession.getUserSession(request);

		PrintWriter out = response.getWriter();
		try {
			// Recomputes every employee in memory. This action does not save; a formula error
			// returns its message in fomula.
			salchang.batchCalAllValue();
		} catch (FormulaEvalError e) {
			out.print("{success:");
			out.print(false);
			out.print(",fomula:");
			out.print(JSONUtils.quote(e.getMessage()));
			out.print("}");
			out.flush();
			// 解析公式发生错误
			return null;
		}
		out.print("{success:");
		out.print(true);
		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 设置某个指标并计算值
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward calEMP(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		UserSession.getUserSession(request);

		String empid = WebParamUtil.getChParameter(request, "empid");
		String sv = WebParamUtil.getChParameter(request, "sv");
		PrintWriter out = response.getWriter();
		// Without sv, the listed employees are only recomputed. With sv, the value is set first,
		// then the employees are recomputed and the index data is returned.
		if (sv == null) {
			String[] empids = empid.split(",");
			try {
				// A formula error stops the batch and is reported as success:false with the
				// message.
				salchang.batchCalValues(empids);
			} catch (FormulaEvalError e) {
				out.print("{success:");
				out.print(false);
				out.print(",fomula:");
				out.print(JSONUtils.quote(e.getMessage()));
				out.print("}");
				out.flush();
				// 解析公式发生错误
				return null;
			}
			out.print("{success:");
			out.print(true);
			out.print("}");
			out.flush();
		} else {
			// 返回已经更新的值
			// 计算
			SalChangEMP _cemp = salchang.setValue(empid, sv);
			boolean bok = false;
			if (_cemp != null) {
				String[] empids = empid.split(",");

				try {
					// bok takes the batch result, so the reply can carry success:false even
					// without an exception.
					bok = salchang.batchCalValues(empids);
				} catch (FormulaEvalError e) {
					out.print("{success:");
					out.print(false);
					out.print(",fomula:");
					out.print(JSONUtils.quote(e.getMessage()));
					out.print("}");
					out.flush();
					// 解析公式发生错误
					return null;
				}

				// The recomputed employee's index list is sent back so the form can refresh after
				// the edit. It is serialized the same way as in loadFormInfo.
				ArrayList<SalTmpIndex> dataIndex = _cemp.getNindex();
				JsonConfig jsonConfig = new JsonConfig();
				// PropertyFilterImp decides which bean properties are left out, and the date
				// processors format java.util.Date and java.sql.Date values.
				jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
				jsonConfig.registerJsonValueProcessor(java.util.Date.class,
						new DateJsonValueProcessor(Util.YYYY_MM_DD));
				jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
						new DateJsonValueProcessor(Util.YYYY_MM_DD));
				jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
						new DateJsonValueProcessor(Util.YYYY_MM_DD_HH_MM_ss));
				JSONArray jsonList = JSONArray.fromObject(dataIndex, jsonConfig);

				out.print("{success:");
				out.print(bok);
				out.print(",indexdata:");
				out.print(jsonList.toString());
				out.print("}");
				out.flush();
			} else {
				out.print("{success:");
				out.print(bok);
				out.print("}");
				out.flush();
			}
		}

		return null;
	}

	/**
	 * getSelectedUser
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSelectedUser(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		// The document id scopes the query to employees already stored for this document.
		String changid = salchang.getChangid();

		BaseBO bo = new BaseBO();
		List Params = new ArrayList();

		Params.add(changid);

		// The id is bound as a parameter. distinct collapses repeated empid/empname pairs, and
		// results are sorted by name.
		String sql = "select distinct t.empid code,t.empname name  from bk_sal_chang_emp t where t.changid=?";
		sql += " order by t.empname asc";
		Collection co = bo.output(sql, Params.toArray());
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

	/**
	 * getSubUser 先查出人员,看下是否已经拥有
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param httpServletResponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSubUser(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {
		String node = request.getParameter("node");
		// node is required. A blank value throws a RuntimeException carrying that value.
		if (StringUtils.isBlank(node)) {
			throw new RuntimeException(node);
		}
		// 判断当前是否添加
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		String changid = salchang.getChangid();

		String name = request.getParameter("name");
		String cn = request.getParameter("cn");
		request.getParameter("isRoot");

		BaseBO bo = new BaseBO();
		List Params = new ArrayList();
		String sql = "select rs_a01.id code,rs_a01.a0101 name from rs_a01 rs_a01";

		// With cn "1", node is a prefix on nid or mid, for example "A01" becomes "A01%". Any other
		// cn requires an exact match on either column.
		if ("1".equals(cn)) {
			sql += " where (rs_a01.nid  like ? or rs_a01.mid  like ?) ";
			Params.add(node + "%");
			Params.add(node + "%");
		} else {
			sql += " where (rs_a01.nid=? or rs_a01.mid=?) ";
			Params.add(node);
			Params.add(node);
		}

		// A non-empty name adds a contains-match. For example "li" becomes "%li%".
		if (name != null && !"".equals(name)) {
			sql += " and rs_a01.a0101 like ? ";
			Params.add("%" + name + "%");
		}
		// Employees already on the document are excluded. Parameters are added in the order their
		// placeholders appear: node twice, then name, then changid.
		if (changid != null) {
			Params.add(changid);
			sql += " and rs_a01.id not in (select empid from bk_sal_chang_emp where changid=?) ";
		}

		sql += " order by rs_a01.a0101 asc";
		Collection co = bo.output(sql, Params.toArray());
		PrintWriter out = httpServletResponse.getWriter();
		out.println("{'data':" + bo.outJsonString(co) + "}");
		out.flush();
		return null;
	}

	/**
	 * 装载模板数据，判定模板数据
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadTempData(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		SalTmp saltmp = salchang.getSaltmp();
		// A document without a template gives success:false.
		if (saltmp == null) {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		} else {
			String template = saltmp.getTemplate();
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);

			out.print(",hasEmptyVars:"); // 是否包含空白变量
			out.print(salchang.hasEmptyVars());

			out.print(",status:");
			out.print(JSONUtils.quote(salchang.getStatus()));

			out.print(",changid:");
			out.print(JSONUtils.quote(salchang.getChangid()));

			out.print(",tmpid:");
			out.print(JSONUtils.quote(salchang.getTmpid()));

			out.print(",TEMPLATE:");
			// The template text is trimmed, and a null template is sent as an empty string so the
			// field is always present.
			out.print(JSONUtils.quote(template != null ? template.trim() : ""));
			out.print("}");
			out.flush();
		}
		return null;
	}

	/**
	 * 装载指标数据
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward SalTmpIndex(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);

		SalTmp saltmp = salchang.getSaltmp();
		if (saltmp == null) {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);

			out.print("}");
			out.flush();
		} else {
			// The template's index definitions are serialized with default settings, without the
			// property filter or date formatting used for employee data.
			ArrayList<SalTmpIndex> indexs = saltmp.getTmpindexs();
			JSONArray indexArray = JSONArray.fromObject(indexs);
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",tmp_name:");
			out.print(JSONUtils.quote(saltmp.getTmp_name()));
			out.print(",title:");
			out.print(JSONUtils.quote(salchang.getTitle()));
			out.print(",tmpid:");
			out.print(JSONUtils.quote(saltmp.getTmpid()));
			out.print(",saltmpindex:");
			out.print(indexArray.toString());
			out.print("}");
			out.flush();
		}
		return null;
	}

	/**
	 * 装载数据
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadFormInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 查出人员数据
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		String empid = WebParamUtil.getChParameter(request, "empid");
		// Looks up the employee in the in-session document only. An unknown empid gives
		// success:false.
		SalChangEMP ce = salchang.getEmp(empid);
		if (ce == null) {
			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(false);
			out.print("}");
			out.flush();
		} else {
			// Each employee carries its own index list with values. It is serialized with the same
			// filter and date handling as in calEMP.
			ArrayList<SalTmpIndex> dataIndex = ce.getNindex();

			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setJsonPropertyFilter(new PropertyFilterImp());
			jsonConfig.registerJsonValueProcessor(java.util.Date.class,
					new DateJsonValueProcessor(Util.YYYY_MM_DD));
			jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
					new DateJsonValueProcessor(Util.YYYY_MM_DD));
			jsonConfig.registerJsonValueProcessor(java.sql.Date.class,
					new DateJsonValueProcessor(Util.YYYY_MM_DD_HH_MM_ss));
			JSONArray jsonList = JSONArray.fromObject(dataIndex, jsonConfig);

			PrintWriter out = response.getWriter();
			out.print("{success:");
			out.print(true);
			out.print(",indexdata:");
			out.print(jsonList.toString());
			out.print("}");
			out.flush();
		}

		return null;
	}

	/**
	 * 单元格保存
	 */
	@Override
	public ActionForward CellSaveService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception {

		// The template code defaults to the table code when TEMPLATE_CODE is blank. Both the
		// update rules and the row identity are derived from it.
		String targettable = request.getParameter("tabCode");
		// 模板
		String template = request.getParameter("TEMPLATE_CODE");
		if (StringUtils.isBlank(template)) {
			template = targettable;
		}

		TargetDAO dao = new TargetDAO();

		Hashtable h = dao.GetAllUpdate(template);

		BaseBO bo = new BaseBO();

		DBRow newrow = BaseBO.getIdentify(request, template);

		boolean rok = true;

		// Writes the cell to the database first. The in-session document is updated only when that
		// write succeeds, so the two stay in step.
		rok = bo.UpdateByCell(request, targettable, newrow, h);
		// 如果rok为false,那么跳过更改。
		if (rok) {
			String empid = WebParamUtil.getChParameter(request, "EMPID");
			WebParamUtil.getChParameter(request, "CHANGID");
			String name = WebParamUtil.getChParameter(request, "cellname");
			String value = WebParamUtil.getChParameter(request, "cellvalue");
			// 变更单
			HttpSession session = request.getSession();
			SalChang salchang = (SalChang) session
					.getAttribute(SalChang.SESSION_NAME);

			// Mirrors the saved cell value into the session copy, keyed by employee and cell name.
			salchang.Update(empid, name, value);
		}

		// 返回结果
		PrintWriter out = httpServletResponse.getWriter();
		// outString holds the tokens TRUE_OR_FALSE and SHOWMSG. They are replaced with the result
		// and with the matching message key; replaceAll is safe here because neither token nor any
		// replacement contains regex metacharacters.
		out.println(SalChangAction.outString.replaceAll("TRUE_OR_FALSE",
				Boolean.toString(rok)).replaceAll("SHOWMSG",
				rok ? "Msg.common.success" : "Msg.common.failure"));
		out.flush();
		return null;
	}

	/**
	 * 终审通过
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doChngConfirm(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);

		UserSession.getUserSession(request);

		String changcode = WebParamUtil.getChParameter(request, "changcode");

		// The confirm runs on the session copy. The reply reports the status afterwards, so the
		// client can see whether it changed.
		salchang.ConfirmSalChang(changcode);

		PrintWriter out = response.getWriter();
		out.print("{success:");
		out.print(true);
		out.print(",status:");
		out.print(JSONUtils.quote(salchang.getStatus()));

		out.print(",changid:");
		out.print(JSONUtils.quote(salchang.getChangid()));

		out.print(",tmpid:");
		out.print(JSONUtils.quote(salchang.getTmpid()));

		out.print("}");
		out.flush();
		return null;
	}

	/**
	 * 读取目标信息
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryTargetInfo(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		// The table's values, not its keys, are emitted as FCODE entries. Their order follows
		// Hashtable enumeration and is not fixed.
		Hashtable fcodeH = salchang.queryTargetInfo();

		PrintWriter out = response.getWriter();
		out.print("{'totalPorperty':");
		out.print(fcodeH.size());
		out.print(", 'data':");
		StringBuffer sb = new StringBuffer();
		int i = 0;
		sb.append("[\r\n");
		for (Enumeration<String> fcodes = fcodeH.elements(); fcodes
				.hasMoreElements();) {
			// A comma precedes every entry after the first. OPERATOR is always "NONE", and
			// totalPorperty equals the number of entries.
			sb.append(i > 0 ? ",{" : "{");
			sb.append("FCODE:");
			final String fcode = fcodes.nextElement();
			sb.append(JSONUtils.quote(fcode));
			sb.append(",OPERATOR:");
			sb.append(JSONUtils.quote("NONE"));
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
	 * 手工设置某个变量的结果
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward VarCellSave(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String var_code = WebParamUtil.getChParameter(request, "VAR_CODE");

		// 模板
		WebParamUtil.getChParameter(request, "TMPID");

		String value = WebParamUtil.getChParameter(request, "cellvalue");

		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);

		// Only variables with a blank formula and isvalid "1" can be set by hand; the rest are
		// skipped. Every matching variable with this code is updated.
		ArrayList<SalTmpVar> tmpvars = salchang.getSaltmp().getTmpvars();
		for (SalTmpVar saltmpvar : tmpvars) {
			// 没有公式
			if (!StringUtils.isBlank(saltmpvar.getVar_formula().trim())
					|| !"1".equals(saltmpvar.getIsvalid())) {
				continue;
			}
			if (var_code.equals(saltmpvar.getVar_code())) {
				// A blank value is stored as an empty string. The change lives only in the
				// session's template and is not saved here.
				saltmpvar.setVar_value(StringUtils.isBlank(value) ? "" : value);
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
	 * 装载某个模板属于无公式类的变量
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward VarLoadGrid(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		SalChang salchang = (SalChang) session
				.getAttribute(SalChang.SESSION_NAME);
		// 当前变量属于某各模板下
		ArrayList<SalTmpVar> tmpvars = salchang.getSaltmp().getTmpvars();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		sb.append("[\r\n");
		// Uses the same filter as VarCellSave, so the grid lists exactly the variables that action
		// can change.
		for (SalTmpVar saltmpvar : tmpvars) {
			// 如果是无公式
			if (StringUtils.isBlank(saltmpvar.getVar_formula().trim())
					&& "1".equals(saltmpvar.getIsvalid())) {
				if (i > 0)
					sb.append(",");
				sb.append("{");
				sb.append("TMPID:");
				sb.append(JSONUtils.quote(saltmpvar.getTmpid()));

				sb.append(",VAR_CODE:");
				sb.append(JSONUtils.quote(saltmpvar.getVar_code()));

				sb.append(",VAR_TYPE:");
				sb.append(JSONUtils.quote(saltmpvar.getVar_type()));

				sb.append(",VAR_NAME:");
				sb.append(JSONUtils.quote(saltmpvar.getVar_name()));

				sb.append(",VAR_VALUE:");
				sb.append(JSONUtils.quote(saltmpvar.getVar_value()));
				sb.append("}\r\n");
				i++;
			}
		}
		sb.append("]\r\n");

		PrintWriter out = response.getWriter();
		// totalPorperty is the number of rows emitted. Here it is written as a quoted string,
		// unlike the number in queryTargetInfo.
		out.print("{'totalPorperty':'");
		out.print(i);
		out.print("', 'data':");
		out.print(sb.toString());
		out.print("}");
		return null;
	}

}
